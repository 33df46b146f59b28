/*
 * Holds the visited home's background, floor and decoration layers, stacked in that order, plus
 * three randomly walking characters. It also handles pinch zoom inside the scene's ScrollPane. A
 * second finger's touchDown records the starting scroll and zoom through beginHomeScale. Each zoom
 * event then scales relative to that start, clamps to 1..2 and rescrolls so the viewport centre
 * stays put. Zoom is expressed as a factor over a base scale that maps the 1320x990 home onto a
 * 1024-wide area.
 */
package com.quatera.moo.scene.social2.view.home;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;

public class ViewHomeLayer extends Group implements Disposable {
	/**
	 * Filled before the deco layer is built, because ViewHomeDecoLayer.refresh adds these
	 * characters as children.
	 */
	final Array<ViewHomeRandomWalkChara> charas = new Array<>(ViewHomeRandomWalkChara.class);
	private final RootStage rootStage;
	ViewHomeScene viewHomeScene;
	private final ViewHomeBgLayer viewHomeBgLayer;
	private final ViewHomeFloorLayer viewHomeFloorLayer;
	private final ViewHomeDecoLayer viewHomeDecoLayer;

	public ViewHomeLayer(RootStage rootStage, ViewHomeScene viewHomeScene) {
		this.rootStage = rootStage;
		this.viewHomeScene = viewHomeScene;
		// A base scale of 1024/1320 (about 0.776) makes the laid-out size 1024 x 768, since 990 *
		// 1024 / 1320 = 768.
		this.setScale(1024f / 1320f);
		this.setSize(getScaleX() * 1320, getScaleY() * 990);

		// Must run before the deco layer is constructed, or that layer's first refresh would find
		// no characters.
		putDefaultCharaObjects();

		/** --- 背景 --- **/
		viewHomeBgLayer = new ViewHomeBgLayer(rootStage, this);
		viewHomeBgLayer.setTouchable(Touchable.disabled);
		this.addActor(viewHomeBgLayer);

		/** --- 通路 --- **/
		viewHomeFloorLayer = new ViewHomeFloorLayer(rootStage, this);
		viewHomeFloorLayer.setTouchable(Touchable.disabled);
		this.addActor(viewHomeFloorLayer);

		/** --- DECOオブジェクト --- **/
		viewHomeDecoLayer = new ViewHomeDecoLayer(rootStage, this);
		this.addActor(viewHomeDecoLayer);

		viewHomeDecoLayer.addListener(new ActorGestureListener(15, 0.2f, 0.2f, 1f) {
			@Override
			public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Pointer 1 is the second finger, so the start state for the pinch is recorded the
				// moment it lands.
				if (pointer == 1) { //2本目の指でズーム開始
					beginHomeScale();
				}
				super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void zoom(InputEvent event, float initialDistance, float distance) {
				homeZoom(initialDistance, distance);
			}
		});
	}

	public void homeZoom(float initialDistance, float distance) {
		// A negative initial distance only records a fresh starting state and does not scale.
		if (initialDistance < 0) {
			beginHomeScale();
			return;
		}
		setHomeScale(distance / initialDistance, startScale, startX, startY);
	}

	/**
	 * Dividing the current scaled width by 1024 gives the zoom factor, e.g. 1.15 at the default.
	 * The target is clamped to 1..2 and the call returns early if already at that limit. The pane
	 * is rescrolled so the centre point scales by diff: width 1000, scrollX 200 and diff 1.5 give
	 * a centre of 700 and a new scrollX of 550.
	 */
	public void setHomeScale(float ratio, float startScale, float startX, float startY) {
		final float w = this.getScaleX() * ViewHomeScene.HOME_WIDTH;
		final float scale = w / 1024;
		float newScale = startScale * ratio;
		if (newScale > 2) {
			if (Math.abs(scale - 2) < 0.001f) {
				return;
			}
			newScale = 2;
		}
		if (newScale < 1) {
			if (Math.abs(scale - 1) < 0.001f) {
				return;
			}
			newScale = 1;
		}

		final float diff = newScale / scale;
		final ScrollPane pane = viewHomeScene.scroll;
		final float halfHomeW = pane.getWidth() / 2;
		final float halfHomeH = pane.getHeight() / 2;
		final float cx = halfHomeW + pane.getScrollX();
		final float cy = halfHomeH + pane.getScrollY();
		setHomeScale(newScale);
		pane.setScrollX(cx * diff - pane.getWidth() / 2);
		pane.setScrollY(cy * diff - pane.getHeight() / 2);
		pane.updateVisualScroll();
	}

	public void beginHomeScale() {
		final ScrollPane pane = viewHomeScene.scroll;
		// Updating the visual scroll first makes the recorded positions match what is on screen.
		pane.updateVisualScroll();
		startX = pane.getScrollX();
		startY = pane.getScrollY();
		final float w = this.getScaleX() * ViewHomeScene.HOME_WIDTH;
		startScale = w / 1024;
	}

	/**
	 * Sets the zoom factor on top of the 1024/1320 base scale and resizes to match. It then
	 * re-lays out the pane, if present, so its scroll range follows the new size.
	 */
	public void setHomeScale(final float newScale) {
		Logger.debug("home scale:" + newScale);
		this.setScale(newScale * (1024f / 1320f));
		this.setSize(getScaleX() * 1320, getScaleY() * 990);
		final ScrollPane pane = viewHomeScene.scroll;
		if (pane != null) {
			pane.layout();
		}
	}

	/**
	 * Zoom factor applied by ViewHomeScene.defaultCamera on entry and on every room update.
	 */
	static final float DEFAULT_SCALE = 1.15f;
	private float startX;
	private float startY;
	private float startScale;

	public void refresh() {
		viewHomeBgLayer.refresh();
		viewHomeDecoLayer.refresh();
		viewHomeFloorLayer.refresh();
	}

	private void putDefaultCharaObjects() {
		// キャラID 1〜3
		for (int i = 0; i < 3; i++) {
			// Character IDs 1, 2 and 3.
			final Chara chara = CharaHolder.INSTANCE.findById(i + 1);
			final ViewHomeRandomWalkChara walk = new ViewHomeRandomWalkChara(this, rootStage.assetManager, chara);
			charas.add(walk);
		}
	}

	public void resetCharasPosition() {
		for (final ViewHomeRandomWalkChara walk : charas) {
			walk.randomPosition();
		}
	}

	@Override
	public void dispose() {
		viewHomeBgLayer.dispose();
	}
}
