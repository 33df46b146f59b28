/*
 * Caches the preferred size computed from the children until invalidate marks it stale, and layout
 * stacks the children downward from the top edge, aligning each one horizontally. getPrefWidth and
 * getPrefHeight recompute lazily through computeSize. space calls invalidateHierarchy because it
 * changes the preferred size, so parents must measure again; center and left call only invalidate
 * because alignment changes placement, not size.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.SnapshotArray;

/**
 * Lays its children out in one column from the top down, with space between them. Unlike
 * libGDX's VerticalGroup, the alignment places each child horizontally within the group's own
 * width: left, right, or centered by default. Children that are not Layouts keep their own size;
 * their scale is not counted.
 */
public class VerticalGroup2 extends WidgetGroup {
	private float prefWidth, prefHeight;
	private boolean sizeInvalid = true;
	private int align;
	private float space;

	public VerticalGroup2() {
		setTouchable(Touchable.childrenOnly);
	}

	@Override
	public void invalidate() {
		super.invalidate();
		// Runs for every invalidation, including those that invalidateHierarchy passes through
		// this group, so the next getPref call recomputes.
		sizeInvalid = true;
	}

	private void computeSize() {
		sizeInvalid = false;
		final SnapshotArray<Actor> children = getChildren();
		final int n = children.size;
		// Gaps go only between children: three children of height 20 with space 5 give 2*5 + 60 =
		// 70. An empty group gives 0 rather than -space.
		prefHeight = n == 0 ? 0 : space * (n - 1);
		prefWidth = 0;
		for (int i = 0; i < n; i++) {
			final Actor child = children.get(i);
			if (child instanceof Layout) {
				final Layout layout = (Layout) child;
				// The preferred width is that of the widest child.
				prefWidth = Math.max(prefWidth, layout.getPrefWidth());
				prefHeight += layout.getPrefHeight();
			} else {
				prefWidth = Math.max(prefWidth, child.getWidth());
				prefHeight += child.getHeight();
			}
		}
	}

	@Override
	public void layout() {
		final float groupWidth = getWidth();
		// Starts one space above the top edge so that the first y -= height + space lands the
		// child flush with the top: height 100, space 5 and child height 20 give y = 105 - 25 =
		// 80.
		float y = getHeight() + space;
		final SnapshotArray<Actor> children = getChildren();
		for (int i = 0, n = children.size; i < n; i++) {
			final Actor child = children.get(i);
			float width, height;
			if (child instanceof Layout) {
				final Layout layout = (Layout) child;
				// The preferred width is capped at the group width but never set below the min
				// width, so a child can overflow. A positive max width is applied afterwards and
				// wins over the min.
				width = Math.max(Math.min(layout.getPrefWidth(), groupWidth), layout.getMinWidth());
				final float maxWidth = layout.getMaxWidth();
				if (maxWidth > 0 && width > maxWidth) width = maxWidth;
				height = layout.getPrefHeight();
			} else {
				width = child.getWidth();
				height = child.getHeight();
			}

			float x = 0;
			// Right is checked first, so it wins when both flags are set. With neither flag the
			// child is centered: group width 100 and child width 40 give x = 30.
			if ((align & Align.right) != 0) {
				x += groupWidth - width;
			} else if ((align & Align.left) == 0) {
				x += (groupWidth - width) / 2;
			}

			y -= height + space;
			child.setBounds(x, y, width, height);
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

	public VerticalGroup2 space(float space) {
		this.space = space;
		invalidateHierarchy();
		return this;
	}

	public VerticalGroup2 center() {
		// Replaces every flag, so an earlier left or right is dropped and layout centers.
		align = Align.center;
		invalidate();
		return this;
	}

	public VerticalGroup2 left() {
		align |= Align.left;
		// Clearing right is needed because layout checks right before left.
		align &= ~Align.right;
		invalidate();
		return this;
	}
}
