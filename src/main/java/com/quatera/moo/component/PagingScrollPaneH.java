/*
 * A horizontal scroll pane that snaps to whole pages. Flick scrolling is off, and a drag listener
 * moves the content with the finger. On release it turns at most one page, and only if the drag
 * covered a tenth of the pane's width, then snaps to that page. Page p maps to scroll percent p /
 * (maxPage - 1). The current page lives in the listener, and setMaxPage does not re-snap.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.quatera.moo.framework.RootStage;

/**
 * 横方向にページ単位でスクロールするスクロールペイン
 */
public class PagingScrollPaneH extends ScrollPaneH {
	private int maxPage;
	private PagingScrollPaneHDragListener scrollController;

	/**
	 * コンストラクタ
	 * @param rootStage ルートステージ
	 * @param actor 乗せる子
	 * @param maxPage 最大ページ数(0はあり得ない)
	 */
	public PagingScrollPaneH(final RootStage rootStage, final Actor actor, final int maxPage) {
		super(rootStage, actor);
		this.maxPage = maxPage;
		// Turning off flick leaves paging to the drag listener alone.
		this.setFlickScroll(false);

		scrollController = new PagingScrollPaneHDragListener(this);
		addListener(scrollController);
	}

	/**
	 * 最大ページ数取得
	 * @return 最大ページ数
	 */
	public int getMaxPage() {
		return maxPage;
	}

	/**
	 * 最大ページ数セット
	 * @param maxPage 最大ページ数
	 */
	public void setMaxPage(int maxPage) {
		this.maxPage = maxPage;
	}

	/**
	 * ページ設定
	 * @param page ページ数
	 */
	public void setPage(final int page) {
		scrollController.updatePage(page);
	}

	private static class PagingScrollPaneHDragListener extends DragListener {
		private float downX;
		/**
		 * The scroll position at the last snap, used as the base that drag offsets are added to.
		 */
		private float scrollX = 0;
		private int page = 0;
		private PagingScrollPaneH scroll;

		public PagingScrollPaneHDragListener(PagingScrollPaneH scroll) {
			super();
			this.scroll = scroll;
		}

		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
			downX = x;
			// If maxPage has shrunk below the current page, this jumps to the last page (percent
			// 1) before the drag starts.
			if (scroll.getMaxPage() - 1 < page) {
				page = scroll.getMaxPage() - 1;
				scroll.setScrollPercentX(1);
				scrollX = scroll.getScrollX();
			}
			return super.touchDown(event, x, y, pointer, button);
		}

		@Override
		public void drag(InputEvent event, float x, float y, int pointer) {
			// Moving the finger left gives a positive dx. Pressing at 300 and dragging to 200
			// scrolls 100 further right.
			final float dx = downX - x;
			scroll.setScrollX(scrollX + dx);
		}

		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
			final float dx = downX - x;
			// For a width of 600 the threshold is 60. A drag of 80 moves to the next page, and a
			// drag of -30 stays put.
			if (dx >= (scroll.getWidth() / 10)) {
				page++;
			} else if (dx <= -(scroll.getWidth() / 10)) {
				page--;
			}
			updatePage(page);
			super.touchUp(event, x, y, pointer, button);
		}

		/**
		 * ページ更新
		 * @param page ページ番号
		 */
		public void updatePage(final int page) {
			this.page = MathUtils.clamp(page, 0, scroll.getMaxPage() - 1);

			// A single page maps to 0, which avoids dividing by zero. With five pages, page 2 maps
			// to 0.5.
			if (scroll.getMaxPage() == 1) {
				scroll.setScrollPercentX(0);
			} else {
				scroll.setScrollPercentX((float) this.page / (float) (scroll.getMaxPage() - 1));
			}
			// Stores the snapped position as the base for the next drag.
			scrollX = scroll.getScrollX();
		}
	}
}
