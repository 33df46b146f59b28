/*
 * Shows a friend's farm by fetching it over the network for the code at the current index. While
 * the request runs, it puts up a loading blocker and fills the status bar from cached user info.
 * On success, on the game thread, it shows the farm, stores it as currentData, refreshes the
 * status bar and sets a mystery-box flag that depends on the view mode. On failure, it hides the
 * blocker and only then shows a network error dialog.
 */
package com.quatera.moo.scene.social2.view;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.LoadingLayer;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.MysteryBoxManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.social2.Social2DataManager;
import com.quatera.moo.scene.social2.Social2UserComponent;
import com.quatera.moo.scene.social2.model.Social2Model;
import com.quatera.moo.scene.social2.model.Social2User;

public class FriendViewFarmScene extends ViewFarmScene{

	private static final String NETWORK_ERR_CONTENT = "w_network_error";

	private static final String NETWORK_ERR_TITLE = "";

	public FriendStatus friendStatus;

	private final Social2Model model;

	private final Social2UserComponent.FollowExecutor followExecutor;

	public FriendViewFarmScene(RootStage rootStage, FarmScene parent, Array<String> friendList, String currentCode, Social2Model model, Social2UserComponent.FollowExecutor followExecutor, ViewMode viewMode) {
		super(rootStage, parent, friendList, currentCode, viewMode);
		this.model = model;
		this.followExecutor = followExecutor;
	}

	@Override
	protected void init(Group contentLayer) {
		super.init(contentLayer);
		// friendStatus is created here and registered for automatic disposal, so showFarm and
		// refresh need init to have run first.
		friendStatus = new FriendStatus(rootStage, model, followExecutor);
		autoDisposables.add(friendStatus);
		contentLayer.addActor(friendStatus);
		PositionUtil.setAnchor(friendStatus, Align.bottom, 0f, 5f);

		// An empty friend list leaves the scene with no farm loaded.
		if (friendList.size > 0) {
			showFarm();
		}
	}

	@Override
	protected void dispose() {
		super.dispose();
		// Unloads the view-farm atlas and drops the last fetched data when the scene is disposed.
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.VIEW_FARM);
		currentData = null;
	}

	public void refresh() {
		friendStatus.refresh();
		farmLayer.refresh();
	}

	@Override
	public void showFarm() {
		// code is captured now, so the flag set on success uses the code that was requested even
		// if currentIndex changes before the reply.
		final String code = friendList.get(currentIndex);
		Logger.debug("loading..." + code);

		// Fills the status bar from cached data right away; this passes null when the user is not
		// in the cache.
		friendStatus.update(createDummyGameDataOfCurrentCodeUser(code));
		showWaitBlocker();
		Social2DataManager.fetchFriendValley(rootStage, code, new Social2DataManager.SocialCallback<GameData>() {

			@Override
			public void onSuccess(final GameData response) {
				// The callback may arrive off the game thread, so all scene changes are posted to
				// it.
				rootStage.environment.runGameThread(new Runnable() {

					@Override
					public void run() {
						hideWaitBlocker(null);
						farmLayer.showUserData(response);
						currentData = response;
						friendStatus.update(currentData);

						// Recommended view sets a general flag; every other mode sets a flag for
						// this friend's code.
						if (viewMode == ViewMode.RECOMMENDED) {
							MysteryBoxManager.mboxOsusumeShowFlag(rootStage.gameData);
						} else {
							MysteryBoxManager.mboxFriendShowFlag(rootStage.gameData, code);
						}
					}

				});
			}

			@Override
			public void onFailure(int status, final GameData response) {
				rootStage.environment.runGameThread(new Runnable() {

					@Override
					public void run() {
						// The error dialog waits until the blocker has finished hiding.
						hideWaitBlocker(new Runnable() {

							@Override
							public void run() {
								showErrorDialog();
							}

						});
					}

				});
			}

		});
	}

	/**
	 * Builds a GameData that holds only code, level and name from the cached Social2User, with all
	 * other parts null.
	 */
	private GameData createDummyGameDataOfCurrentCodeUser(String code) {
		GameData data = null;
		Social2User user = Social2DataManager.getUserFromCache(rootStage.gameData, code);
		if (user != null) {
			CoreData dummyCoreData = new CoreData();
			dummyCoreData.code = user.code;
			dummyCoreData.lv = user.level;
			dummyCoreData.user_name = user.name;
			data = new GameData(dummyCoreData, null, (TileData[][]) null, null, null);
		}
		return data;
	}

	private void showErrorDialog() {
		String title = LocalizeHolder.INSTANCE.getText(NETWORK_ERR_TITLE, "");
		String content = LocalizeHolder.INSTANCE.getText(NETWORK_ERR_CONTENT, "");
		MessageDialog dialog = new MessageDialog(rootStage, title, content, true) {
			@Override
			public void onOk() {
			}
		};
		// OK adds no action of its own beyond what MessageDialog does.
		dialog.showScene(this);
	}

	private void showWaitBlocker() {
		LoadingLayer loading = rootStage.loadingLayer;
		loading.showAndInitWaitMode();
		loading.showNoTips();
	}

	/**
	 * onHide may be null, in which case the blocker just hides.
	 */
	private void hideWaitBlocker(final Runnable onHide) {
		LoadingLayer loading = rootStage.loadingLayer;
		loading.hideWaitTime(new Runnable() {

			@Override
			public void run() {
				if (onHide != null) {
					onHide.run();
				}
			}

		});
	}

}
