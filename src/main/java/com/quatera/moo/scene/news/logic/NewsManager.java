/*
 * Decides whether to show a news web page over the farm scene once the tutorial is done, then
 * reports completion through a callback. checkNews posts a News request to the connection manager.
 * Both the success and the failure callbacks hand their work back to the game thread through
 * runGameThread. On success, shouldShowNews compares the saved news data with the response's
 * last_update; if it passes, a FramedWebViewScene is queued and updateData records the new
 * timestamps. On every path onFinish runs once: at once if the tutorial is unfinished, on failure,
 * when no news is due, or when the web view scene closes.
 */
package com.quatera.moo.scene.news.logic;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.api.news.News;
import com.quatera.moo.api.news.model.NewsRes;
import com.quatera.moo.component.FramedWebViewScene;
import com.quatera.moo.constant.Url;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.FarmScene;

public class NewsManager {

	private NewsManager() {
	}

	public static void checkNews(final RootStage rootStage, final FarmScene farmScene, final Runnable onFinish) {
		if (rootStage.gameData.coreData.tutorial_progress < 100) {
			onFinish.run();
			return;
		}
		final String device = rootStage.environment.getOsName();
		final String url = Url.getNewsUrl(rootStage.gameData.sessionData.lang, device);
		final News news = new News(url) {

			@Override
			public void onSuccess(final NewsRes response) {
				rootStage.environment.runGameThread(new Runnable() {

					@Override
					public void run() {
						// Runs on the game thread, so reading and then writing gameData here does
						// not overlap other game-thread work.
						if (shouldShowNews(rootStage.gameData, response.last_update)) {
							// Showing is wrapped in a farm scene action, so the web view is built
							// when the farm scene next runs its actions rather than inside this
							// callback.
							farmScene.addAction(Actions.run(new Runnable() {

								@Override
								public void run() {
									new FramedWebViewScene(rootStage, url) {

										@Override
										public void closeScene() {
											// onFinish is tied to closing the scene, so whatever
											// waits on it resumes only after the player dismisses
											// the news.
											super.closeScene();
											onFinish.run();
										}
									}.showQueue();
									// Timestamps are saved as soon as the scene is queued, not
									// when it closes.
									updateData(rootStage.gameData, response.last_update);
								}
							}));
						} else {
							onFinish.run();
						}
					}
				});
			}

			@Override
			public void onFailure(int statusCode, byte[] bytes) {
				rootStage.environment.runGameThread(new Runnable() {

					@Override
					public void run() {
						onFinish.run();
					}
				});
			}
		};
		rootStage.connectionManager.post(news);
	}

	/**
	 * Returns true when 21600000 ms have passed since last_show, or when the server's last_update
	 * differs in either direction from the stored last_modified.
	 */
	static boolean shouldShowNews(GameData gameData, long lastModified) {
		if (gameData.coreData.tutorial_progress < 100) {
			return false;
		}
		// 6時間
		if (gameData.userData.news_data.last_show + 21600000L <= System.currentTimeMillis()) {
			Logger.debug("\u524d\u56de\u306eNews\u8868\u793a\u304b\u3089\u4e00\u5b9a\u6642\u9593\u7d4c\u904e\u3057\u305f\u306e\u3067\u3001\u8868\u793a\u3059\u308b");
			return true;
		}
		if (gameData.userData.news_data.last_modified != lastModified) {
			Logger.debug("\u30da\u30fc\u30b8\u66f4\u65b0\u3055\u308c\u3066\u3044\u308b\u306e\u3067\u304a\u77e5\u3089\u305b\u753b\u9762\u8868\u793a");
			return true;
		}
		return false;
	}

	private static void updateData(GameData gameData, long last_modified) {
		gameData.userData.news_data.last_modified = last_modified;
		gameData.userData.news_data.last_show = System.currentTimeMillis();
		// Flags the session so the changed news data is treated as modified save data.
		gameData.sessionData.isModifySaveData = true;
	}

}
