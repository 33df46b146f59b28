package com.badlogic.gdx.scenes.scene2d.utils;

/**
 * libGDX's DragAndDrop with a way to break off a drag in progress. It lives in libGDX's package
 * because it works on DragAndDrop's package-private drag state.
 */
public class DragAndDrop2 extends DragAndDrop {

	/**
	 * Ends the current drag at once: the drag actor leaves the stage and the target under it is
	 * reset. Nothing is dropped and the source gets no dragStop. Does nothing when no drag is in
	 * progress.
	 */
	public void cancelDrag() {
		if (payload == null) return;
		if (target != null) {
			target.reset(dragSource, payload);
		}
		if (dragActor != null && removeDragActor) {
			dragActor.remove();
		}
		final DragListener listener = sourceListeners.get(dragSource);
		if (listener != null) {
			listener.cancel();
		}
		dragSource = null;
		payload = null;
		target = null;
		isValidTarget = false;
		dragActor = null;
		activePointer = -1;
	}
}
