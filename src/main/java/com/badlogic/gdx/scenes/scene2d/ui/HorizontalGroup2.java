package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.SnapshotArray;

/**
 * Lays its children out in one row, left to right (right to left when reversed), starting at the
 * left pad with space between them. Unlike libGDX's HorizontalGroup, the alignment places each
 * child vertically within the group's own height (minus the pads): top, bottom, or centered by
 * default. Children that are not Layouts keep their own size; their scale is not counted.
 */
public class HorizontalGroup2 extends WidgetGroup {
	private float prefWidth, prefHeight;
	private boolean sizeInvalid = true;
	private int align;
	private boolean reverse;
	private float space;
	private float padTop, padLeft, padRight;

	public HorizontalGroup2() {
		setTouchable(Touchable.childrenOnly);
	}

	@Override
	public void invalidate() {
		super.invalidate();
		sizeInvalid = true;
	}

	private void computeSize() {
		sizeInvalid = false;
		final SnapshotArray<Actor> children = getChildren();
		final int n = children.size;
		prefWidth = padLeft + padRight + space * (n - 1);
		if (n == 0) prefWidth = padLeft + padRight;
		prefHeight = 0;
		for (int i = 0; i < n; i++) {
			final Actor child = children.get(i);
			if (child instanceof Layout) {
				final Layout layout = (Layout) child;
				prefWidth += layout.getPrefWidth();
				prefHeight = Math.max(prefHeight, layout.getPrefHeight());
			} else {
				prefWidth += child.getWidth();
				prefHeight = Math.max(prefHeight, child.getHeight());
			}
		}
		prefHeight += padTop;
	}

	@Override
	public void layout() {
		final float groupHeight = getHeight() - padTop;
		float x = !reverse ? padLeft : getWidth() - padRight + space;
		final SnapshotArray<Actor> children = getChildren();
		for (int i = 0, n = children.size; i < n; i++) {
			final Actor child = children.get(i);
			float width, height;
			if (child instanceof Layout) {
				final Layout layout = (Layout) child;
				height = Math.max(Math.min(layout.getPrefHeight(), groupHeight), layout.getMinHeight());
				final float maxHeight = layout.getMaxHeight();
				if (maxHeight > 0 && height > maxHeight) height = maxHeight;
				width = layout.getPrefWidth();
			} else {
				width = child.getWidth();
				height = child.getHeight();
			}

			float y = 0;
			if ((align & Align.top) != 0) {
				y += groupHeight - height;
			} else if ((align & Align.bottom) == 0) {
				y += (groupHeight - height) / 2;
			}

			if (reverse) x -= width + space;
			child.setBounds(x, y, width, height);
			if (!reverse) x += width + space;
		}
	}

	@Override
	public float getPrefWidth() {
		if (sizeInvalid) computeSize();
		return prefWidth;
	}

	@Override
	public float getPrefHeight() {
		if (sizeInvalid) computeSize();
		return prefHeight;
	}

	/**
	 * Lays the children out from right to left.
	 */
	public HorizontalGroup2 reverse() {
		reverse = true;
		invalidateHierarchy();
		return this;
	}

	public HorizontalGroup2 space(float space) {
		this.space = space;
		invalidateHierarchy();
		return this;
	}

	public HorizontalGroup2 padTop(float padTop) {
		this.padTop = padTop;
		invalidateHierarchy();
		return this;
	}

	public HorizontalGroup2 padLeft(float padLeft) {
		this.padLeft = padLeft;
		invalidateHierarchy();
		return this;
	}

	public HorizontalGroup2 padRight(float padRight) {
		this.padRight = padRight;
		invalidateHierarchy();
		return this;
	}

	/**
	 * Only the top and bottom flags are used.
	 */
	public HorizontalGroup2 align(int align) {
		this.align = align;
		invalidate();
		return this;
	}

	public HorizontalGroup2 top() {
		align |= Align.top;
		align &= ~Align.bottom;
		invalidate();
		return this;
	}

	public HorizontalGroup2 bottom() {
		align |= Align.bottom;
		align &= ~Align.top;
		invalidate();
		return this;
	}
}
