/*
 * Handles the result of loading save data on the title screen. On success it checks the save's
 * version against the app version on the game thread. A save from a newer app triggers the scene's
 * failure hook and a forced-update dialog. Otherwise it adds a repeating action that waits for
 * assets, then starts store and social fetches, applies optional debug shortcuts, fades out and
 * installs the farm scene. On failure it shows a network error dialog after a short delay.
 */
package com.quatera.moo.scene.title;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.dialog.ForceUpdateDialog;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.framework.iap.QueryCallback;
import com.quatera.moo.logic.DebugLogic;
import com.quatera.moo.logic.RouletteManager;
import com.quatera.moo.logic.SaleManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.social.SocialDataManager;

class SaveDataCallbackImpl implements SaveDataManager.SaveDataCallback {
	private final TitleScene scene;
	private final RootStage rootStage;
	private final boolean skipTutorial;
	private final boolean clearAdventure;
	/**
	 * Repeats every frame, handing the transition to waitAssets, until goToFarmScene removes it
	 * from the scene.
	 */
	private RepeatAction goToFarmAction;

	public SaveDataCallbackImpl(final TitleScene scene, final boolean skipTutorial, final boolean clearAdventure) {
		this.scene = scene;
		this.rootStage = scene.rootStage;
		this.skipTutorial = skipTutorial;
		this.clearAdventure = clearAdventure;
		this.goToFarmAction = Actions.forever(Actions.run(new Runnable() {
			@Override
			public void run() {
				ResourceManager.INSTANCE.waitAssets(new Runnable() {
					@Override
					public void run() {
						goToFarmScene();
					}
				});
			}
		}));
	}

	@Override
	public void onSuccess() {
		rootStage.environment.runGameThread(new Runnable() {
			@Override
			public void run() {
				// Per the log line, this fails when the save's version is greater than the app's
				// version.
				if (!rootStage.saveDataManager.isValidSaveDataVersion(rootStage.gameData, rootStage.environment.getAppVersion())) {
					Logger.debug(String.format("Savedata version is greater than app version. %s > %s", rootStage.gameData.userData.save_version, rootStage.environment.getAppVersion()));
					// The failure hook and the dialog run only after the loading wait is hidden.
					rootStage.loadingLayer.hideWaitTime(new Runnable() {
						@Override
						public void run() {
							scene.failToStartGame();

							ForceUpdateDialog dialog = new ForceUpdateDialog(rootStage);
							dialog.showQueue();
						}
					});
				} else {
					scene.addAction(goToFarmAction);
				}
			}
		});
	}

	private void goToFarmScene() {
		// Removing the forever action first keeps it from starting the transition again.
		scene.removeAction(goToFarmAction);
		queryPriceStrings();
		rootStage.environment.getIapManager().initInAppPurchaseIOS();
		rootStage.environment.getTapjoyManager().setUserID();
		RouletteManager.fetch(rootStage);
		SaleManager.fetch(rootStage);

		SocialDataManager.fetchRequestsCount(rootStage);

		if (skipTutorial) {
			DebugLogic.skipTutorial(rootStage);
		}
		if (clearAdventure) {
			DebugLogic.clearAdventure(rootStage);
		}

		final FarmScene farm = new FarmScene(rootStage);
		final Runnable fadeOutFinish = new Runnable() {
			@Override
			public void run() {
				rootStage.setRootScene(farm);
				// A progress value below 100 means the tutorial is unfinished. For example, 40
				// starts the tutorial, while 100 fades the farm in directly.
				if (rootStage.gameData.coreData.tutorial_progress < 100) {
					farm.startTutorial();
				} else {
					rootStage.fadeLayer.fadeIn(null);
				}
			}
		};

		// The order is: hide the loading wait, then fade out, then swap in the farm scene inside
		// the fade's callback.
		rootStage.loadingLayer.hideWaitTime(new Runnable() {
			@Override
			public void run() {
				rootStage.fadeLayer.fadeOut(fadeOutFinish);
			}
		});
	}

	@Override
	public void onFailure(int status) {
		rootStage.environment.runGameThread(new Runnable() {
			@Override
			public void run() {
				showErrorDialog();
			}
		});
	}

	private void showErrorDialog() {
		scene.failToStartGame();
		// The block layer replaces the loading layer while the dialog is pending.
		rootStage.loadingLayer.setVisible(false);
		rootStage.blockLayer.setVisible(true);
		// After 0.1 seconds the dialog is queued only if no other popup is waiting, so it doesn't
		// stack behind another one.
		Action action = Actions.delay(0.1f, Actions.run(new Runnable() {
			@Override
			public void run() {
				if (rootStage.popupLayer.getQueueSize() <= 0) {
					new NetworkErrorDialog(rootStage).showQueue();
				}
			}
		}));
		scene.addAction(action);
	}

	private void queryPriceStrings() {
		//priceStringsが既にゲットされている場合は省略
		if (rootStage.gameData.sessionData.priceStrings.size <= 0) {
			final Array<String> productIds = rootStage.gameData.sessionData.rubyHolder.findAllProductIds();
			rootStage.environment.getIapManager().queryPriceStrings(productIds, new QueryCallback() {
				@Override
				public void onResult(final ObjectMap<String, String> queryResult) {
					// The merge is posted to the game thread, as the other callbacks in this class
					// do.
					rootStage.environment.runGameThread(new Runnable() {
						@Override
						public void run() {
							rootStage.gameData.sessionData.priceStrings.putAll(queryResult);
						}
					});
				}

				@Override
				public void onFailure() {
					Logger.debug("課金アイテム価格文字列一覧取得失敗");
				}
			});
		}
	}
}
