/*
 * Shows a status panel for one social user: a shadowed background, character icon, level, name and
 * a follow button, plus a pulsing hint balloon when no follow has been recorded yet. init builds
 * every child and must run before update or refresh, since both write into those children. update
 * copies a GameData's code, icon, level and name into the panel and the follow button. Tapping the
 * button reads the model's relation to that code and opens a confirmation dialog to follow or to
 * unfollow. On OK the user is fetched through the DB proxy and passed to the FollowExecutor; on
 * success refresh re-sends the code to the button and the loading layer closes.
 */
package com.quatera.moo.scene.social2.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.FollowButton;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.LevelDisplay;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.social2.FollowExecutor;
import com.quatera.moo.scene.social2.Social2DataManager;
import com.quatera.moo.scene.social2.Social2UserDBProxy;
import com.quatera.moo.scene.social2.model.Social2Model;
import com.quatera.moo.scene.social2.model.Social2User;
import com.quatera.moo.scene.social2.model.Social2UserStatus;

public class FriendStatus extends AbstractComponent {
	Group charaIconLayer;
	LevelDisplay levelDisplay;
	TextObject nameTextObject;
	FollowButton followButton;
	private final RootStage rootStage;
	private final Social2Model model;

	/**
	 * Code of the user last passed to update; null until then, and update(null) leaves it
	 * unchanged. The button handler and refresh both read it.
	 */
	private String currentCode;

	private FollowExecutor followExecutor;

	/**
	 * Hint balloon and its two children. All three are created together in init only when no
	 * follow has been recorded; otherwise they stay null.
	 */
	private Group balloonGroup;
	private com.quatera.moo.component.AtlasImage windowInfo;
	private TextObject windowText;

	public FriendStatus(RootStage rootStage, Social2Model model, FollowExecutor followExecutor) {
		this.rootStage = rootStage;
		this.model = model;
		this.followExecutor = followExecutor;
	}

	@Override
	public void init() {
		TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		TextureAtlas.AtlasRegion image = commonAtlas.findRegion("common_window_status");
		AtlasImage back = new AtlasImage(image) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.6f, 3, -3);
				super.draw(batch, parentAlpha);
			}
		};
		back.setOrigin(Align.left);
		back.setScale(0.75f);
		addActor(back);
		back.setPosition(0, -13);
		// The panel takes its size from the scaled background. For example, a 400x120 region
		// becomes 300x90 at scale 0.75.
		setSize(back.getWidth() * back.getScaleX(), back.getHeight() * back.getScaleY());

		addActor(charaIconLayer = new Group());
		charaIconLayer.setSize(64, 64);
		PositionUtil.setAnchor(charaIconLayer, Align.bottomLeft, -20f, 0.5f);

		levelDisplay = new LevelDisplay(rootStage);
		levelDisplay.setScale(0.6f);
		addActor(levelDisplay);
		PositionUtil.setAnchor(levelDisplay, Align.left, 65, 45);

		nameTextObject = new TextObject(rootStage, 256, 64);
		nameTextObject.setFont(1);
		nameTextObject.setColor(0, 0, 0, 1);
		addActor(nameTextObject);
		PositionUtil.setAnchor(nameTextObject, Align.left, 95, 0);

		addActor(followButton = new FollowButton(rootStage, null) {
			@Override
			public void onClick() {
				Logger.debug("followArea tap");
				// Status is looked up at tap time, so the dialog offered matches the current
				// relation to the shown user. NONE and FOLLOWER lead to follow, FOLLOWING and
				// FRIEND lead to unfollow, and any other value does nothing.
				Social2UserStatus status = FriendStatus.this.model.getStatusOf(FriendStatus.this.currentCode);
				switch (status) {
				case NONE:
				case FOLLOWER: {
					// フォロー処理
					String msg = LocalizeHolder.INSTANCE.getText("s_text18");
					MessageDialog messageDialog = new MessageDialog(rootStage, "", msg, true) {
						@Override
						public void onOk() {
							// The loading layer opens before any network work starts. Each success
							// or failure path below closes it through hideWaitTime, passing its
							// follow-up action as a Runnable.
							rootStage.loadingLayer.showAndInitWaitMode();
							rootStage.loadingLayer.showNoTips();
							// The proxy is asked for just this one code and answers with a map
							// keyed by code, from which the user is read back.
							Social2DataManager.queryDBProxy(rootStage.gameData, Array.with(FriendStatus.this.currentCode), new Social2UserDBProxy.Social2UserDBProxyCallback() {
								@Override
								public void onSuccess(ObjectMap<String, Social2User> response) {
									Social2User user = response.get(FriendStatus.this.currentCode);
									FriendStatus.this.followExecutor.follow(user, new Social2DataManager.SocialCallback<Social2DataManager.Social2Response>() {
										@Override
										public void onSuccess(Social2DataManager.Social2Response response) {
											// フォロー後は吹き出しを非表示にする
											Runnable hideBalloon = new Runnable() {
												@Override
												public void run() {
													// balloonGroup is null when init skipped the hint,
													// and windowInfo and windowText are only set
													// alongside it, so this one check guards all three.
													if (balloonGroup != null) {
														balloonGroup.setVisible(false);
														windowInfo.setVisible(false);
														windowText.setVisible(false);
													}
												}
											};

											// Re-sends the code to the follow button before the
											// loading layer closes and the balloon is hidden.
											FriendStatus.this.refresh();

											rootStage.loadingLayer.hideWaitTime(hideBalloon);
										}
										@Override
										public void onFailure(int responseCode, Social2DataManager.Social2Response response) {
											Runnable hideDialog = new Runnable() {
												@Override
												public void run() {
													// Follow failures go to the executor's failure
													// dialog with the response code and body. Lookup
													// failures and unfollow failures show the generic
													// network error dialog instead.
													FollowExecutor.FollowExecutorUtil.showFailureDialog(rootStage, responseCode, response);
												}
											};
											rootStage.loadingLayer.hideWaitTime(hideDialog);
										}
									});
								}
								@Override
								public void onFailure(int responseCode) {
									Runnable hideDialog = new Runnable() {
										@Override
										public void run() {
											NetworkErrorDialog errDialog = new NetworkErrorDialog(rootStage);
											errDialog.showScene(rootStage.popupLayer);
										}
									};
									rootStage.loadingLayer.hideWaitTime(hideDialog);
								}
							});
						}
						@Override
						public void init(Group rootGroup) {
							super.init(rootGroup);
							CloseButton closeButton = new CloseButton(rootStage) {
								@Override
								public void onClick() {
									closeScene();
								}
							};
							autoDisposables.add(closeButton);
							closeButton.setScale(closeButton.getScaleX() * 0.79f);
							closeButton.se = null;
							window.addActor(closeButton);
							PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);
						}
						@Override
						public void showContent(String text) {
							super.showContent(text);
							// Moves the message horizontally to the dialog width minus the content
							// width over 1.6, keeping its Y. For a 600-wide dialog and 400-wide
							// content that is 600 - 250 = 350.
							PositionUtil.setAnchor(content, Align.bottom, this.getWidth() - content.getWidth() / 1.6f, content.getY());
						}
					};
					messageDialog.showScene(rootStage.popupLayer);
					break;
				}
				case FOLLOWING:
				case FRIEND: {
					// リムーブ処理
					String msg = LocalizeHolder.INSTANCE.getText("s_text19");
					MessageDialog messageDialog = new MessageDialog(rootStage, "", msg, true) {
						@Override
						public void onOk() {
							rootStage.loadingLayer.showAndInitWaitMode();
							rootStage.loadingLayer.showNoTips();
							Social2DataManager.queryDBProxy(rootStage.gameData, Array.with(FriendStatus.this.currentCode), new Social2UserDBProxy.Social2UserDBProxyCallback() {
								@Override
								public void onSuccess(ObjectMap<String, Social2User> response) {
									Social2User user = response.get(FriendStatus.this.currentCode);
									FriendStatus.this.followExecutor.unfollow(user, new Social2DataManager.SocialCallback<Social2DataManager.Social2Response>() {
										@Override
										public void onSuccess(Social2DataManager.Social2Response response) {
											FriendStatus.this.refresh();
											// Unfollow has no balloon to hide, so an empty
											// Runnable is handed to hideWaitTime.
											rootStage.loadingLayer.hideWaitTime(new Runnable() {
												@Override
												public void run() {
												}
											});
										}

										@Override
										public void onFailure(int responseCode, Social2DataManager.Social2Response response) {
											Runnable hideDialog = new Runnable() {
												@Override
												public void run() {
													NetworkErrorDialog errDialog = new NetworkErrorDialog(rootStage);
													errDialog.showScene(rootStage.popupLayer);
												}
											};
											rootStage.loadingLayer.hideWaitTime(hideDialog);
										}
									});
								}
								@Override
								public void onFailure(int responseCode) {
									Runnable hideDialog = new Runnable() {
										@Override
										public void run() {
											NetworkErrorDialog errDialog = new NetworkErrorDialog(rootStage);
											errDialog.showScene(rootStage.popupLayer);
										}
									};
									rootStage.loadingLayer.hideWaitTime(hideDialog);
								}
							});
						}
						@Override
						public void init(Group rootGroup) {
							super.init(rootGroup);
							CloseButton closeButton = new CloseButton(rootStage) {
								@Override
								public void onClick() {
									closeScene();
								}
							};
							autoDisposables.add(closeButton);
							closeButton.setScale(closeButton.getScaleX() * 0.79f);
							closeButton.se = null;
							window.addActor(closeButton);
							PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);
						}
						@Override
						public void showContent(String text) {
							super.showContent(text);
							PositionUtil.setAnchor(content, Align.bottom, this.getWidth() - content.getWidth() / 1.6f, content.getY());
						}
					};
					messageDialog.showScene(rootStage.popupLayer);
					break;
				}
				default:
					break;
				}
			}
		});
		// Scaled before the balloon is anchored below, because that anchor uses the button's
		// scaled height.
		followButton.setScale(followButton.getScaleX() * 0.8f);
		PositionUtil.setAnchor(followButton, Align.right, -10, 0);

		// When the model already lists followed users, checkFollowedSomeone is called first, so
		// the hasFollowedSomeone test that decides whether to build the balloon comes after it.
		if (model.getFollowingUsers(true).size != 0) {
			Social2DataManager.checkFollowedSomeone(rootStage.gameData);
		}

		if (!Social2DataManager.hasFollowedSomeone(rootStage.gameData)) {
			balloonGroup = new Group();
			TextureAtlas commonAtlas2 = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			windowInfo = new AtlasImage(commonAtlas2.findRegion("common_window_info"));
			windowInfo.setScale(0.55f);
			// The group is sized from the unscaled region: half its width and its height divided
			// by 2.5.
			balloonGroup.setSize(windowInfo.getWidth() / 2.f, windowInfo.getHeight() / 2.5f);
			windowText = new TextObject(rootStage, 256, 128);
			windowText.setFont(1);
			String helpText = LocalizeHolder.INSTANCE.getText("s_text14");
			windowText.setColor(Color.BLACK);

			// Only the last setText argument differs by language: 170 for ZH_TW and 160 in every
			// other case.
			switch (rootStage.getEnvironment().getLang()) {
				case JA -> windowText.setText(helpText, 15.5f, 0, 160);
				case ZH_TW -> windowText.setText(helpText, 15.5f, 0, 170);
				case TH -> windowText.setText(helpText, 15.5f, 0, 160);
				default -> windowText.setText(helpText, 15.5f, 0, 160);
			}
			balloonGroup.addActor(windowInfo);
			balloonGroup.addActor(windowText);
			addActor(balloonGroup);
			// Anchored 180 across and at the follow button's scaled height. For example, an
			// 80-high button at scale 0.8 puts it at 64.
			PositionUtil.setAnchor(balloonGroup, Align.bottom, 180, followButton.getHeight() * followButton.getScaleY());
			PositionUtil.setCenter(windowInfo, 0, 10);
			PositionUtil.setCenter(windowText, 0, 30);

			// Applied after setCenter so the extra 5-unit drop for ZH_TW is not overwritten.
			if (rootStage.getEnvironment().getLang() == Lang.ZH_TW) {
				windowText.moveBy(0, -5);
			}

			// Pulses forever: it grows to 1.1 over 0.5 s and shrinks back to 1.0 over 0.5 s, so
			// each cycle takes one second.
			balloonGroup.addAction(Actions.forever(Actions.sequence(
					Actions.scaleTo(1.1f, 1.1f, 0.5f, Interpolation.pow2),
					Actions.scaleTo(1.0f, 1.0f, 0.5f, Interpolation.pow2))));
		}
		// Starts with placeholder dashes until real data arrives.
		update(null);
	}

	public void update(GameData logData) {
		// A null argument only resets level and name to dashes. currentCode, the icon layer and
		// the follow button keep their previous values.
		if (logData == null) {
			levelDisplay.setLevelText("-");
			nameTextObject.setText("-", 23, 4, Color.BLACK, 240);
			return;
		}
		currentCode = logData.coreData.code;

		// Cleared first so repeated updates replace the icon instead of stacking a new one on top.
		charaIconLayer.clear();
		GeneralIcon icon = new GeneralIcon(rootStage, GeneralIcon.IconType.ICON, logData.coreData.icon_id, 1.f, true);
		icon.setScale(1.6f);
		charaIconLayer.addActor(icon);
		PositionUtil.setAnchor(icon, Align.bottomLeft, 0, 0);

		levelDisplay.setLevelText(Integer.toString(logData.coreData.lv));
		String userName = logData.coreData.user_name;
		nameTextObject.setText(userName, 23, 4, Color.BLACK, 240);

		followButton.setSocialUserCode(currentCode);
	}

	public void refresh() {
		// Does nothing before the first non-null update, since there is no code to send.
		if (currentCode == null) return;

		followButton.setSocialUserCode(currentCode);
	}

	@Override
	public void dispose() {
		nameTextObject.dispose();
		levelDisplay.dispose();
		// windowText exists only when the hint balloon was built.
		if (windowText != null) {
			windowText.dispose();
		}
		followButton.dispose();

		Logger.debug("FriendStatus#dispose");
	}
}
