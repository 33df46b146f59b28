package com.quatera.moo.scene.farm;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.LayoutSaveDataManager;
import com.quatera.moo.logic.MoominValleyLayoutSaveDataManager;
import com.quatera.moo.scene.savelayout.SaveLayoutScene;

/**
 * The layout mode of the valley: while it is on, the layer covers the valley and takes its
 * touches, and the shop offers storage only. showSaveLayoutScene turns it on, photographs the
 * valley without the icons for the thumbnail, fetches the saved layouts and opens the save scene;
 * the mode ends when that scene closes.
 */
public class LayoutModeLayer extends Group {
	public enum Mode {
		NORMAL,
		SAVE_LAYOUT,
	}

	private final RootStage rootStage;
	private final FarmScene farmScene;
	private Mode mode = Mode.NORMAL;

	public LayoutModeLayer(RootStage rootStage, FarmScene farmScene) {
		this.rootStage = rootStage;
		this.farmScene = farmScene;
		setSize(rootStage.getWidth(), rootStage.getHeight());
		setTouchable(Touchable.enabled);
		addListener(new InputListener());
		setVisible(false);
	}

	public Mode getMode() {
		return mode;
	}

	private void setMode(Mode mode) {
		this.mode = mode;
		setVisible(mode != Mode.NORMAL);
	}

	public void showSaveLayoutScene() {
		if (mode != Mode.NORMAL) {
			return;
		}
		setMode(Mode.SAVE_LAYOUT);
		// The icons and the status are hidden for the frame the thumbnail is taken from.
		final boolean mainStatusVisible = rootStage.mainStatusLayer.isVisible();
		farmScene.iconLayer.setVisible(false);
		rootStage.mainStatusLayer.setVisible(false);
		rootStage.addScreenshotRequirement(new RootStage.CaptureCallback() {
			@Override
			public void onSuccess(final Pixmap map) {
				farmScene.iconLayer.setVisible(true);
				rootStage.mainStatusLayer.setVisible(mainStatusVisible);
				fetchAndShow(map);
			}

			@Override
			public void onFailure() {
				farmScene.iconLayer.setVisible(true);
				rootStage.mainStatusLayer.setVisible(mainStatusVisible);
				setMode(Mode.NORMAL);
			}
		});
	}

	private void fetchAndShow(final Pixmap pixmap) {
		final MoominValleyLayoutSaveDataManager manager = MoominValleyLayoutSaveDataManager.INSTANCE;
		rootStage.loadingLayer.showAndInitWaitMode();
		rootStage.loadingLayer.showNoTips();
		manager.fetchLayoutSaveDatas(rootStage, new LayoutSaveDataManager.Callback<Void>() {
			@Override
			public void onSuccess(Void layout) {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.loadingLayer.hideWaitTime(new Runnable() {
							@Override
							public void run() {
								// The popup queue sets its own close callback, so the scene's close ends the mode.
								new SaveLayoutScene<MoominValleyLayoutSaveDataManager, MoominValleyLayoutSaveDataManager.MoominValleyLayoutSaveData>(
										rootStage, farmScene, manager, pixmap) {
									@Override
									public void closeScene() {
										super.closeScene();
										LayoutModeLayer.this.setMode(Mode.NORMAL);
									}
								}.showQueue();
							}
						});
					}
				});
			}

			@Override
			public void onFailure() {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.loadingLayer.hideWaitTime(null);
						pixmap.dispose();
						setMode(Mode.NORMAL);
						new NetworkErrorDialog(rootStage).showScene(rootStage.popupLayer);
					}
				});
			}
		});
	}
}
