/*
 * Shows a scrollable, zoomable farm for one entry of a list of ids, with prev and next buttons to
 * step through the list and a close button to leave. The constructor copies the list and finds the
 * starting index. init then builds the background, the ViewFarmLayer inside a FarmScroll, and the
 * buttons. next and prev move currentIndex around the list with wrap-around and then hand off to
 * showFarm, which subclasses implement.
 */
package com.quatera.moo.scene.social2.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.constant.ColorConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.scene.farm.FarmLogic;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.FarmScroll;

public abstract class ViewFarmScene extends SceneObject {

	GameData currentData;
	ViewFarmLayer farmLayer;
	final FarmLogic farmLogic;
	FillRectObject bgcolor;

	public enum ViewMode {
		RECOMMENDED,
		FRIEND,
		ETC
	}

	Array<String> friendList = new Array<>(); // ソーシャルフレンドのidリスト
	int currentIndex;
	protected final ViewMode viewMode;
	public final FarmScene farmScene;

	/**
	 * If currentCode is not in the list, currentIndex keeps its default of 0, so the first id
	 * becomes the starting entry.
	 */
	public ViewFarmScene(RootStage rootStage, FarmScene farmScene, Array<String> friendList, String currentCode, ViewMode viewMode) {
		super(rootStage);
		this.farmScene = farmScene;
		this.viewMode = viewMode;
		this.friendList.addAll(friendList);
		for (int i = 0; i < friendList.size; i++) {
			if (friendList.get(i).equals(currentCode)) {
				this.currentIndex = i;
				break;
			}
		}
		this.setName("ViewFarmScene");
		farmLogic = new FarmLogic(rootStage, null);
	}

	@Override
	protected void init(Group contentLayer) {
		// finishLoading blocks until the queued atlas is loaded, so its regions can be fetched
		// right away below.
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.VIEW_FARM);
		rootStage.assetManager.finishLoading();

		this.setSize(this.getParent().getWidth(), this.getParent().getHeight());
		this.fill.setVisible(false);

		Color color1 = RootStage.isLargeTexture ? ColorConstants.PLAIN_ETC2 : ColorConstants.PLAIN;
		this.bgcolor = new FillRectObject(color1.r, color1.g, color1.b, 1f);
		this.bgcolor.setSize(this.getWidth(), this.getHeight());
		contentLayer.addActor(this.bgcolor);

		// With an empty list no farm layer or scroll is built, so farmZoom does nothing and only
		// the background and close button appear.
		if (0 < this.friendList.size) {
			this.farmLayer = new ViewFarmLayer(rootStage, this);
			this.autoDisposables.add(farmLayer);
			this.scroll = new FarmScroll(this.farmLayer);
			this.scroll.setSmoothScrolling(true);
			this.scroll.setOverscroll(
					false,
					false);
			this.scroll.setSize(contentLayer.getWidth(), contentLayer.getHeight());
			// Inserted directly after the background so the farm draws above it and below the
			// buttons added later.
			contentLayer.addActorAfter(this.bgcolor, this.scroll);

			this.farmLayer.beginFarmScale();
			// Layout has to run after the farm is scaled and before the scroll percents are set,
			// because the pane only knows its scroll range once laid out; 0.5 on both axes then
			// centres the view.
			this.scroll.layout();

			this.scroll.setScrollPercentX(0.5f);
			this.scroll.setScrollPercentY(0.5f);
			// Snaps the visible position to the new target instead of animating in from the
			// corner.
			this.scroll.updateVisualScroll();
			this.scroll.setFlingTime(0.33f);

			// Stepping is only offered with at least two ids, so the buttons are left out
			// otherwise.
			if (2 <= this.friendList.size) {
				TextureAtlas.AtlasRegion ar;

				//prev
				ar = rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_button_next");
				AbstractButton prev = new AbstractButton(rootStage, ar) {
					@Override
					public void onClick() {
						ViewFarmScene.this.prev();
					}
				};
				contentLayer.addActor(prev);
				// Placed 80 units left of the next button, which sits in the bottom-right corner.
				PositionUtil.setAnchor(prev, Align.bottomRight, -80, 0);
				prev.setTouchSize(150, 150);
				prev.setDefaultScale(0.7f);

				//next
				ar = rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_button_next");
				AbstractButton next = new AbstractButton(rootStage, ar) {
					@Override
					public void onClick() {
						ViewFarmScene.this.next();
					}
				};
				contentLayer.addActor(next);
				PositionUtil.setAnchor(next, Align.bottomRight, 0, 0);
				next.setTouchSize(150, 150);
				next.setDefaultScale(0.7f);
				// Both buttons use the same region, so flipping only next's image and shadow makes
				// the pair point in opposite directions.
				next.image.setFlip(true);
				next.shadow.setFlip(true);
			}
		}

        CloseButton close = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                ViewFarmScene.this.closeScene();
            }
        };
        // Shrinks the close button relative to whatever scale it already has.
        close.setScale(close.getScaleX() * 0.79f);
        contentLayer.addActor(close);
        PositionUtil.setAnchor(close, Align.topRight, -5, -5);
	}

	FarmScroll scroll;

	@Override
	protected void dispose() {
	}

	public void farmZoom(int screenX, float scale) {
		if (farmLayer != null) {
			farmLayer.farmZoom(screenX, scale);
		}
	}

	/**
	 * Wraps to the start: with three ids, index 2 becomes 0.
	 */
	public void next() {
		this.currentIndex++;
		if (this.currentIndex >= this.friendList.size) {
			this.currentIndex = 0;
		}
		showFarm();
	}

	/**
	 * Wraps to the end: with three ids, index 0 becomes 2.
	 */
	public void prev() {
		this.currentIndex--;
		if (this.currentIndex < 0) {
			this.currentIndex = this.friendList.size - 1;
		}
		showFarm();
	}

	/**
	 * Returns currentData as last stored; this class never assigns it itself.
	 */
	public GameData getCurrentUserData() {
		return currentData;
	}

	/**
	 * Invoked by next and prev after currentIndex has already moved, so it sees the new index.
	 */
	public abstract void showFarm();
}
