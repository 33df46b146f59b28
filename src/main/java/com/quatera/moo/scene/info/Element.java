/*
 * Node of a doubly linked list that holds one value, with flags for which links are present and
 * whether the node is the head. setNext links both ways by calling setPrevious on the new
 * neighbour, which clears that neighbour's head flag. remove splices the node out and passes head
 * status on.
 */
package com.quatera.moo.scene.info;

public class Element<E> {

	private Element<E> next;
	private Element<E> previous;

	private boolean holdPrevious = false;
	private boolean holdNext = false;
	/**
	 * A new node counts as a lone head until it is given a previous node.
	 */
	private boolean head = true;

	private final E value;

	public Element(final E value) {
		this.value = value;
	}

	public E get() {
		return this.value;
	}

	public boolean hasNext() {
		return this.holdNext;
	}

	public void setNext(final Element<E> next) {
		this.next = checkNonNull(next);
		this.holdNext = true;
		this.next.setPrevious(this);
	}

	protected void removeNext() {
		this.next = null;
		this.holdNext = false;
	}

	public Element<E> getNext() {
		return this.next;
	}

	/**
	 * Call only when hasNext() is true; next is null otherwise.
	 */
	public E getNextValue() {
		return this.next.get();
	}

	protected boolean hasPrevious() {
		return this.holdPrevious;
	}

	protected void setPrevious(final Element<E> previous) {
		this.previous = checkNonNull(previous);
		this.holdPrevious = true;
		this.head = false;
	}

	protected void removePrevious() {
		this.previous = null;
		this.holdPrevious = false;
	}

	protected Element<E> getPrevious() {
		return this.previous;
	}

	protected E getPreviousValue() {
		return this.previous.get();
	}

	private void toHead() {
		this.head = true;
	}

	public boolean isHead() {
		return this.head;
	}

	private static <T> Element<T> checkNonNull(final Element<T> element) {
		if (element == null)
			throw new IllegalArgumentException("element requires non-null value");
		return element;
	}

	/**
	 * For A-B-C, B.remove() makes A point to C and C point back to A; for A-B, A.remove() makes B
	 * the head with no previous node.
	 */
	public void remove() {
		if (hasPrevious() && hasNext()) {
			previous.setNext(next);
		} else if (hasPrevious()) {
			previous.removeNext();
		} else if (hasNext()) {
			next.toHead();
			next.removePrevious();
		}
		this.head = false;
	}
}
