/*
 * Builds the dialog that offers a rewarded video for rubies and runs the playback flow. The
 * constructor queues a main-UI-thread task that computes the video state, and init lays out its
 * widgets from that state. A click rechecks availability on the main thread, records a START
 * history entry and sends save data; only after the save succeeds does it close the dialog and
 * start the video. Callbacks from the video hop back to the game thread to grant rubies, save data
 * and restore music. While an interval is still running, a repeating action updates a countdown
 * and swaps in the playable layout once it expires.
 */
package com.quatera.moo.framework.ad;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BadgeObject;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.RewardButtons;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.component.dialog.VideoUnavailableDialog;
import com.quatera.moo.constant.Constants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmScene;

import java.util.concurrent.TimeUnit;

public class RewardedVideoDialog extends CommonWindow {

	private final boolean ios;
	private AtlasImage rubyIcon;
	private CommonButton playbackButton;
	private CommonButton gdprButton;
	private RewardButtons rewardButtons;
	private TextObject message;
	private BitmapTextObject bto;
	private TextObject restTimeTextObject;
	/**
	 * Set only in the RemainingInterval state, and removed by refresh once the wait is over.
	 */
	private RepeatAction refreshAction;
	/**
	 * Assigned by the runnable queued in the constructor, and never changed afterwards. refresh
	 * changes the layout but leaves this field as it was.
	 */
	private RewardedVideoState rewardedVideoState;
	private ResourceManager.TextureAtlasSet atlasSet;
	private final FarmScene farmScene;

	public RewardedVideoDialog(RootStage rootStage, FarmScene farmScene) {
		super(rootStage);
		Logger.debug("call setMainUIThreadRunnable RewardedVideoDialog 1");
		// The state is read on the main UI thread. init reads this field, so the task must have
		// run before init.
		rootStage.environment.setMainUIThreadRunnable(new Runnable() {
			@Override
			public void run() {
				rewardedVideoState = RewardedVideoState.getRewardVideoState(rootStage.environment.getRewardedVideoManager());
			}
		});
		this.farmScene = farmScene;
		// Fixed at construction, so init and dispose choose the same shop atlas set.
		this.ios = Gdx.app.getType() == Application.ApplicationType.iOS;
	}

	@Override
	protected void init(Group parent) {
		super.init(parent);

		if (this.ios) {
			this.atlasSet = ResourceManager.TextureAtlasSet.SHOP_IOS;
		} else {
			this.atlasSet = ResourceManager.TextureAtlasSet.SHOP_ANDROID;
		}
		ResourceManager.INSTANCE.loadTextureAtlas(atlasSet);

		// Blocks until every queued asset, including the shop atlas just requested, is loaded
		// before any widgets are built.
		rootStage.assetManager.finishLoading();

		TextObject title = new TextObject(rootStage, 1024, 64);
		String text = LocalizeHolder.INSTANCE.getText("rw_text4");
		title.setFont(1);
		title.setText(text, 32, 0, Color.BLACK, -1);
		window.addActor(title);
		PositionUtil.setAnchor(title, Align.top, 0, -50);
		autoDisposables.add(title);

		message = new TextObject(rootStage, 1024, 256);
		String str = rewardedVideoState.getContentText();
		message.setFont(1);
		message.setText(str, 27, 0, Color.BLACK, -1);
		window.addActor(message);
		PositionUtil.setAnchor(message, Align.center, 0, 90);
		autoDisposables.add(message);

		TextureAtlas gameBaseTextureAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		rubyIcon = new AtlasImage(gameBaseTextureAtlas.findRegion("common_icon_money2"));
		window.addActor(rubyIcon);
		rubyIcon.setScale(rubyIcon.getScaleX() * 0.7f);
		PositionUtil.setAnchor(rubyIcon, Align.center, 0, 5);
		// The ruby icon and the reward amount below it appear only when a video can be played now.
		if (rewardedVideoState != RewardedVideoState.Available) {
			rubyIcon.setVisible(false);
		}

		bto = new BitmapTextObject(rootStage, 32, 32);
		window.addActor(bto);
		bto.setText(Integer.toString(SettingHolder.INSTANCE.getSetting().reward_video_ruby), 30,
				0, -1);
		bto.setColor(Color.BLACK);
		PositionUtil.setAnchor(bto, Align.center, 0, -35);
		autoDisposables.add(bto);
		if (rewardedVideoState != RewardedVideoState.Available) {
			bto.setVisible(false);
		}

		// The countdown widget exists only in this state. Otherwise restTimeTextObject stays null,
		// which holds because refresh is scheduled only in this state too.
		if (rewardedVideoState == RewardedVideoState.RemainingInterval) {
			restTimeTextObject = new TextObject(rootStage, 512, 128);
			restTimeTextObject.setFont(2);
			restTimeTextObject.setColor(Color.BLACK);
			window.addActor(restTimeTextObject);
			PositionUtil.setAnchor(restTimeTextObject, Align.center, 0, 0);
			autoDisposables.add(restTimeTextObject);
			updateRestTimeText();
		}

		playbackButton = new CommonButton(rootStage) {
			@Override
			public void onClick() {
				Logger.debug("call setMainUIThreadRunnable RewardedVideoDialog 2");
				//メインスレッドでチェックを呼ぶ
				rootStage.environment.setMainUIThreadRunnable(new Runnable() {
					@Override
					public void run() {
						final RewardedVideoManager manager = rootStage.environment.getRewardedVideoManager();
						final Constants.VideoHistoryConstants.MediaType playMediaType = manager.getPlayMediaTypeForNow();
						//動画を再生できない場合はダイアログを表示する
						if (isVideoUnavailableOnTheMain() || playMediaType == Constants.VideoHistoryConstants.MediaType.MEDIA_TYPE_INVALID) {
							showVideoUnavailableDialog();
							return;
						}
						// The loading layer stays up until the save-data callback runs on either
						// path.
						rootStage.loadingLayer.setVisible(true);
						// The START entry is written to gameData before sendSaveData runs.
						RewardedVideoManager.Logic.issueVideoWatchHistory(rootStage.gameData, Constants.VideoHistoryConstants.Placement.FARM_RUBY, playMediaType, Constants.VideoHistoryConstants.EventType.START);
						// The video is shown only if this save succeeds. On failure the loading
						// layer is hidden and the unavailable dialog appears instead, so no video
						// plays.
						rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
							@Override
							public void onSuccess() {
								Logger.debug("call setMainUIThreadRunnable RewardedVideoDialog 3");
								rootStage.environment.setMainUIThreadRunnable(new Runnable() {
									@Override
									public void run() {
										// 動画再生中は音楽を止める（動画が終わったら再開される）
										rootStage.bgmManager.pause();
										RewardedVideoDialog.this.closeScene();
										// A new callback object is passed for each playback. It
										// reaches the dialog's fields and closeScene through the
										// outer instance.
										manager.showRewardedVideo(new RewardedVideoCallbackImpl());
										rootStage.loadingLayer.setVisible(false);
									}
								});
							}

							@Override
							public void onFailure(int errorCode) {
								rootStage.loadingLayer.setVisible(false);
								Logger.debug("動画再生開始前のセーブデータ送信で失敗");
								showVideoUnavailableDialog();
							}
						});
					}
				});
			}
		};
		window.addActor(playbackButton);
		PositionUtil.setCenter(playbackButton, -150, -130);
		playbackButton.setScaleX(playbackButton.getScaleX() * 0.86f);
		playbackButton.setScaleY(playbackButton.getScaleY() * 1.1f);
		playbackButton.image.setScaleY(playbackButton.image.getScaleY() * 1.2f);
		playbackButton.shadow.setScaleY(playbackButton.shadow.getScaleY() * 1.2f);
		playbackButton.touchArea.setScaleY(playbackButton.touchArea.getScaleY() * 1.6f);
		playbackButton.touchArea.setScaleX(playbackButton.touchArea.getScaleX() * 1.2f);
		playbackButton.se = "";
		PositionUtil.setCenter(playbackButton.image, 0, 0);
		PositionUtil.setCenter(playbackButton.shadow, 15, -10);
		autoDisposables.add(playbackButton);

		TextureAtlas textureAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		AtlasImage baseImage = new AtlasImage(textureAtlas.findRegion("common_icon_base6")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3, -2);
				super.draw(batch, parentAlpha);
			}
		};
		playbackButton.imageGroup.addActor(baseImage);
		PositionUtil.setCenter(baseImage, 0, 4);
		TextObject textObject = new TextObject(rootStage, 128, 32);
		playbackButton.imageGroup.addActor(textObject);
		textObject.setFont(1);
		textObject.setText(LocalizeHolder.INSTANCE.getText("rw_text6", ""), 20, 0, -1);
		textObject.setColor(Color.BLACK);
		textObject.setScaleX(1.75f);
		textObject.setScaleY(1.5f);
		autoDisposables.add(textObject);
		PositionUtil.setCenter(textObject, 0, 0);
		setupBadge(playbackButton);
		// The button is built in every state but hidden unless a video is playable, so refresh can
		// reveal it later.
		if (rewardedVideoState != RewardedVideoState.Available) {
			playbackButton.setVisible(false);
		}

		rewardButtons = RewardButtons.create(rootStage, farmScene, this);
		if (ios) {
			rewardButtons.setScale(rewardButtons.getScaleX() * 1.12f);
		}
		window.addActor(rewardButtons);
		// x is 215 when playable, 150 on iOS otherwise. On Android otherwise it is 150 with two
		// visible buttons and 70 with any other count (150 - 80).
		if (rewardedVideoState == RewardedVideoState.Available) {
			// 再生可パターン
			PositionUtil.setCenter(rewardButtons, 215, getRewardButtonsYPosition());
		} else if (ios) {
			PositionUtil.setCenter(rewardButtons, 150, getRewardButtonsYPosition());
		} else {
			float offsetX = (rewardButtons.getVisibledButtonsCount() == 2) ? 0 : -80;
			PositionUtil.setCenter(rewardButtons, 150 + offsetX, getRewardButtonsYPosition());
		}

		CloseButton closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				RewardedVideoDialog.this.closeScene();
			}
		};
		closeButton.setScale(closeButton.getScaleX() * 0.79f);
		closeButton.se = null;
		window.addActor(closeButton);
		PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);
		autoDisposables.add(closeButton);

		// UMP同意フォーム再表示ボタン
		// Android の場合のみ
		if (Gdx.app.getType() == Application.ApplicationType.Android && rootStage.environment.needPrivacyConsentRequest()) {
			gdprButton = new CommonButton(rootStage) {
				@Override
				public void onClick() {
					rootStage.environment.showPrivacyOptionsForm();
				}
			};
			window.addActor(gdprButton);
			PositionUtil.setCenter(gdprButton, -250, 0);
			gdprButton.setScaleX(gdprButton.getScaleX() * 0.86f);
			gdprButton.setScaleY(gdprButton.getScaleY() * 1.1f);
			gdprButton.image.setScaleY(gdprButton.image.getScaleY() * 1.2f);
			gdprButton.shadow.setScaleY(gdprButton.shadow.getScaleY() * 1.2f);
			gdprButton.touchArea.setScaleY(gdprButton.touchArea.getScaleY() * 1.6f);
			gdprButton.touchArea.setScaleX(gdprButton.touchArea.getScaleX() * 1.2f);
			gdprButton.se = "";
			PositionUtil.setCenter(gdprButton.image, 0, 0);
			PositionUtil.setCenter(gdprButton.shadow, 15, -10);
			autoDisposables.add(gdprButton);

			TextureAtlas baseTextureAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			AtlasImage baseImage2 = new AtlasImage(baseTextureAtlas.findRegion("common_icon_base6")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3, -2);
					super.draw(batch, parentAlpha);
				}
			};
			gdprButton.imageGroup.addActor(baseImage2);
			PositionUtil.setCenter(baseImage2, 0, 4);
			TextObject textObject2 = new TextObject(rootStage, 128, 64);
			gdprButton.imageGroup.addActor(textObject2);
			textObject2.setFont(1);
			textObject2.setText(LocalizeHolder.INSTANCE.getText("ump_button", ""), 20, 0, -1);
			textObject2.setColor(Color.BLACK);
			textObject2.setScaleX(1.75f);
			textObject2.setScaleY(1.5f);
			autoDisposables.add(textObject2);
			PositionUtil.setCenter(textObject2, 0, 0);
		}

		if (rewardedVideoState == RewardedVideoState.RemainingInterval) {
			// The check runs every 0.5 s for as long as the dialog lives, until refresh removes
			// it.
			refreshAction = Actions.forever(Actions.delay(0.5f, Actions.run(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			})));
			addAction(refreshAction);
		}
	}

	private void setupBadge(final CommonButton button) {
		BadgeObject badge = new BadgeObject(rootStage, BadgeObject.BackgroundMode.NORMAL);
		badge.setScaleX(0.62f);
		badge.setScaleY(0.5f);
		button.imageGroup.addActor(badge);
		PositionUtil.setAnchor(badge, Align.topRight, 5, 25);

		TextureAtlas textureAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		AtlasImage image = new AtlasImage(textureAtlas.findRegion("top_icon_bikkuri"));
		image.setScale(2.0f);
		badge.addActor(image);
		PositionUtil.setCenter(image, 0, -2);
	}

	/**
	 * Clamps negative time to zero, then peels off whole hours, minutes and seconds from the
	 * millisecond count. Example: 3,725,000 ms gives 1 h, leaving 125,000 ms, which gives 2 min
	 * and 5,000 ms, so 5 s and the text "01:02:05".
	 */
	void updateRestTimeText() {
		long restTime = Math.max(0, getRestTime());
		long hour = restTime / TimeUnit.HOURS.toMillis(1);
		restTime -= hour * TimeUnit.HOURS.toMillis(1);
		long min = restTime / TimeUnit.MINUTES.toMillis(1);
		restTime -= min * TimeUnit.MINUTES.toMillis(1);
		long sec = restTime / TimeUnit.SECONDS.toMillis(1);

		String text = toTwoDigits(hour)
				+ ":"
				+ toTwoDigits(min)
				+ ":"
				+ toTwoDigits(sec);
		// The text width is the window width minus 180.
		restTimeTextObject.setText(text, 36, 0, (int) window.getWidth() - 180);
	}

	private long getRestTime() {
		return RewardedVideoManager.Logic.getRestTime(rootStage.gameData);
	}

	/**
	 * Pads 0–9 with a leading zero. Values of 10 or more come back unchanged, so 100 or more hours
	 * shows three digits. Inputs here are never negative because the rest time is clamped first.
	 */
	private static String toTwoDigits(long value) {
		if ((value / 10) != 0) {
			return String.valueOf(value);
		}
		return "0" + value;
	}

	/**
	 * Each state supplies the localized body text shown in the message area.
	 */
	private enum RewardedVideoState {
		//端末側の理由で見られない
		Unavailable {
			@Override
			public String getContentText() {
				return LocalizeHolder.INSTANCE.getText("system_17");
			}
		},
		//時間間隔が空いていないために見られない
		RemainingInterval {
			@Override
			public String getContentText() {
				return LocalizeHolder.INSTANCE.getText("rw_text14");
			}
		},
		//広告を再生できる
		Available {
			@Override
			public String getContentText() {
				return LocalizeHolder.INSTANCE.getText("rw_text5", SettingHolder.INSTANCE.getSetting().reward_video_ruby);
			}
		};

		/**
		 * Device-level unavailability wins over everything. Only when the manager is available
		 * does isAvailableOnTheMain choose between Available and RemainingInterval.
		 */
		public static RewardedVideoState getRewardVideoState(RewardedVideoManager rewardedVideoManager) {
			if (!rewardedVideoManager.isAvailable()) {
				return Unavailable;
			}

			if (rewardedVideoManager.isAvailableOnTheMain()) {
				return Available;
			}

			return RemainingInterval;
		}

		public abstract String getContentText();
	}

	/**
	 * Returns while the rest time is zero or more, so the layout switches only once getRestTime
	 * goes negative. Meanwhile the clamped countdown shows 00:00:00.
	 */
	private void refresh() {
		updateRestTimeText();
		if (getRestTime() >= 0) {
			return;
		}

		// Stops the repeating check, then shows the same widgets and the x position that init uses
		// for Available.
		removeAction(refreshAction);
		message.setText(RewardedVideoState.Available.getContentText(), 27, 0, Color.BLACK, -1);
		rubyIcon.setVisible(true);
		bto.setVisible(true);
		restTimeTextObject.setVisible(false);
		playbackButton.setVisible(true);
		PositionUtil.setCenter(rewardButtons, 215, getRewardButtonsYPosition());
	}

	/**
	 * Queries the manager again at click time rather than trusting the state read when the dialog
	 * opened.
	 */
	private boolean isVideoUnavailableOnTheMain() {
		return !rootStage.environment.getRewardedVideoManager().isAvailableOnTheMain();
	}

	/**
	 * Posts to the game thread because callers run on the main UI thread. The new dialog is shown
	 * with this dialog as its parent.
	 */
	private void showVideoUnavailableDialog() {
		final RewardedVideoDialog parent = this;
		rootStage.environment.runGameThread(new Runnable() {
			@Override
			public void run() {
				new VideoUnavailableDialog(rootStage).showScene(parent);
			}
		});
	}

	@Override
	public void dispose() {
		super.dispose();
		// Unloads the set chosen in init from the same ios flag.
		if (this.ios) {
			ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.SHOP_IOS);
		} else {
			ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.SHOP_ANDROID);
		}
	}

	/**
	 * Every callback does its work inside runGameThread, so game data and scenes are touched only
	 * on the game thread.
	 */
	private class RewardedVideoCallbackImpl implements RewardedVideoManager.RewardedVideoCallback {

		@Override
		public void onClientSideRewarded(final String adNetworkName, final Constants.VideoHistoryConstants.MediaType mediaType) {
			rootStage.environment.runGameThread(new Runnable() {
				@Override
				public void run() {
					Logger.debug("Complete rewarded video. Receive rewards on a client.");
					final int reward = SettingHolder.INSTANCE.getSetting().reward_video_ruby;
					final ApiCause cause = new ApiCause(ApiCause.CauseType.REWARDED_VIDEO, adNetworkName);
					UserDataManager.addRuby(rootStage.gameData, reward, cause);
					RewardedVideoManager.Logic.updateLastWatchRewardedVideo(rootStage.gameData);
					RewardedVideoManager.Logic.issueVideoWatchHistory(rootStage.gameData, Constants.VideoHistoryConstants.Placement.FARM_RUBY, mediaType, Constants.VideoHistoryConstants.EventType.FINISH);
					rootStage.saveDataManager.sendSaveData(rootStage);
					new VideoRewardReceiveDialog(rootStage, farmScene).showQueue();
				}
			});
		}

		@Override
		public void onServerSideRewarded(String adNetworkName) {
			rootStage.environment.runGameThread(new Runnable() {
				@Override
				public void run() {
					Logger.debug("Complete rewarded video. A coupon will come into Mailbox.");
					RewardedVideoManager.Logic.updateLastWatchRewardedVideo(rootStage.gameData);
					rootStage.saveDataManager.sendSaveData(rootStage);
				}
			});
		}

		@Override
		public void didDismissRewardedVideo() {
			rootStage.environment.runGameThread(new Runnable() {
				@Override
				public void run() {
					Logger.debug("Dismiss rewarded video");
					rootStage.loadingLayer.setVisible(false);
					rootStage.bgmManager.resume();
					closeScene();

					if (Gdx.app.getType() == Application.ApplicationType.iOS) {
						// On iOS with a platform version of at least 14 and IDFA denied, the
						// message appears only when idfaOpenAfterOneDay allows it. Recording the
						// current time afterwards restarts that wait.
						if (Gdx.app.getVersion() >= 14 && rootStage.environment.GetIDFAStatus() == Environment.IDFAStatus.Denied) {
							if (rootStage.gameData.localSaveData.idfaOpenAfterOneDay()) {
								// 1日経過したらダイアログを表示
								new MessageDialog(rootStage, LocalizeHolder.INSTANCE.getText("idfa_video1"),
										LocalizeHolder.INSTANCE.getText("idfa_video2"), true) {
									@Override
									public void onOk() {
										closeScene();
									}
								}.showQueue();
								rootStage.gameData.localSaveData.last_open_idfa_denied_dialog = System.currentTimeMillis();
							}
						}
					}
				}
			});
		}

		@Override
		public void didFailToLoadRewardedVideo() {
			rootStage.environment.runGameThread(new Runnable() {
				@Override
				public void run() {
					Logger.debug("Failed to load rewarded video");
					rootStage.loadingLayer.setVisible(false);
					rootStage.bgmManager.resume();
					closeScene();
				}
			});
		}
	}

	/**
	 * Used by both init and refresh, so every layout places the reward buttons at the same height.
	 */
	private float getRewardButtonsYPosition() {
		// iOSの場合少し上にずらす
		return ios ? 10 : 0;
	}
}
