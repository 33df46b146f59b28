/*
 * Turns a horizontal scroll pane into a pager. Flick scrolling is switched off, and a drag
 * listener moves the content with the finger. On release, the listener snaps to a page chosen from
 * the swipe distance. The listener keeps the touch-down x, the scroll position after the last snap
 * and the current page index between events.
 */
package com.quatera.moo.scene.collection.layout;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.framework.RootStage;

public class PagingScrollPaneH extends ScrollPaneH {

	public PagingScrollPaneH(final RootStage rootStage, final Actor widget, final int maxPage) {
		super(rootStage, widget);
		// Flick scrolling is disabled so that only this listener moves the pane and every release
		// ends on a page boundary.
		setFlickScroll(false);

		addListener(new DragListener() {
			private float downX;
			// Scroll position at the last snap. Drag offsets are added to it, so a drag continues
			// from the current page.
			private float scrollX = 0;
			private int page = 0;

			@Override
			public boolean touchDown(final InputEvent event, final float x, final float y, final int pointer, final int button) {
				this.downX = x;
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void drag(final InputEvent event, final float x, final float y, final int pointer) {
				// Moving the finger left gives a positive diff and scrolls right; for example,
				// downX 300 and x 250 give scrollX + 50.
				final float diff = downX - x;
				setScrollX(scrollX + diff);
			}

			@Override
			public void touchUp(final InputEvent event, final float x, final float y, final int pointer, final int button) {
				final float downUpDiff = downX - x;
				// The swipe threshold is a tenth of the pane width. With width 480, a 60-unit left
				// swipe goes to the next page, while a 30-unit swipe stays and snaps back.
				if (downUpDiff >= getWidth() / 10f) {
					page++;
				} else if (downUpDiff <= -getWidth() / 10f) {
					page--;
				}
				// ページ番号を有効範囲に収める
				page = Math.max(0, Math.min(page, maxPage - 1));
				// Maps the page to a fraction: with maxPage 5, page 2 gives 0.5. A single page or
				// none gives 0, which also avoids dividing by zero.
				setScrollPercentX(maxPage > 1 ? (float) page / (float) (maxPage-1) : 0f);
				// Stores the snapped position as the base for the next drag's offsets.
				scrollX = getScrollX();
				super.touchUp(event, x, y, pointer, button);
			}
		});
	}
}
