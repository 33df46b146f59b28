/*
 * Builds the main tab of the event screen from top to bottom: a banner with the event end time,
 * the rewards for the next milestone (or a completion badge once every milestone is reached), the
 * player's rank and points, and a bottom bar with a help button and one action button. The action
 * button checks GrokeEventDataManager.getMyBoss when it is clicked. If that returns null, it
 * closes this scene and queues the travel scene. Otherwise it fetches boss data behind the loading
 * layer, then opens the cargo scene or a network error dialog. Created objects that need releasing
 * are added to autoDisposables.
 */
package com.quatera.moo.scene.grokeevent.tab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.api.groke.cargo.model.Cargo;
import com.quatera.moo.api.groke.ranking.model.MilestoneReward;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.HelpInfoButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyRectObject;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.logic.TextureManager;
import com.quatera.moo.scene.grokeevent.AbstractTabContent;
import com.quatera.moo.scene.grokeevent.GrokeCargoScene;
import com.quatera.moo.scene.grokeevent.GrokeEventConstants;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;
import com.quatera.moo.scene.grokeevent.GrokeEventScene;
import com.quatera.moo.scene.grokeevent.component.RewardComponent;
import com.quatera.moo.scene.travel.TravelScene;

public class MainTabContent extends AbstractTabContent {

	private BoldEdgingTextObject rankingText, rankingPoint;
	private EventEndTime eventEndTime;
	/**
	 * Cached from the parent in the constructor and shared by all of the builders and callbacks
	 * below.
	 */
	final RootStage rootStage;

	public MainTabContent(GrokeEventScene parent) {
		super(parent);
		this.rootStage = parent.rootStage;
	}

	@Override
	public String getTabName() {
		return LocalizeHolder.INSTANCE.getText("groke_event1");
	}

	@Override
	public void init() {
		// The sections are added in this order, and scene2d draws later children over earlier
		// ones, so the bottom bar is drawn last.
		initTitle();
		initNextReward();
		initRanking();
		initUnder();
	}

	private void initTitle() {
		//イベント画像がロードできなかった場合は指定のアイコンを表示
		AtlasImage banner = getBannerImage();
		addActor(banner);
		PositionUtil.setAnchor(banner, Align.top, 0, -5);
		// The banner's width becomes the tab width minus 10. For example, a 790-wide tab and a
		// 390-wide image give a scale of 780/390 = 2.0.
		banner.setScale((getWidth() - 10) / banner.getWidth());

		//イベント終了時刻表示
		eventEndTime = new EventEndTime(rootStage, getEventModel().getEndDate());
		// EventEndTime is registered for disposal with the tab's other objects, then scaled to
		// 1.12 and centred 20 above the tab centre.
		autoDisposables.add(eventEndTime);
		addActor(eventEndTime);
		eventEndTime.setScale(1.12f);
		PositionUtil.setCenter(eventEndTime, 0, 20);
	}

	private void initNextReward() {
		final TextureAtlas grokeEvent = rootStage.assetManager.get(TextureAtlasConstants.GROKE_EVENT, TextureAtlas.class);

		AtlasImage topBar = new AtlasImage(grokeEvent.findRegion("groke_event_bar"));
		addActor(topBar);
		// The bar is stretched to the full tab width, and it is centred at y -50, the same point
		// where the rewards row or the completion badge is placed.
		topBar.setScale(getWidth() / topBar.getWidth());
		PositionUtil.setCenter(topBar, 0, -50);

		if(GrokeEventManager.hasAchievedAllMilestones(rootStage.gameData)) {
			TextureAtlas atlas = rootStage.assetManager.get("image/event.txt", TextureAtlas.class);
			AtlasImage base = new AtlasImage(atlas.findRegion("event_complete_base"));
			// The badge region name ends with the lowercase language name, for example
			// event_complete_ja for Lang.JA.
			AtlasImage clearCompleteImage = new AtlasImage(atlas.findRegion("event_complete_" + rootStage.gameData.sessionData.lang.name().toLowerCase()));
			addActor(base);
			addActor(clearCompleteImage);
			base.setScale(0.75f);
			clearCompleteImage.setScale(0.75f);
			PositionUtil.setCenter(base, 0, -38);
			// The badge is centred 9 units lower than its base (at -47 against -38).
			PositionUtil.setCenter(clearCompleteImage, 0, -47);
		}else {
			Group rewards = new Group();
			HorizontalGroup boxes = new HorizontalGroup();
			// Each next-milestone reward gets one box. An empty list leaves the row without boxes,
			// and the row then holds only the remaining-count text.
			for (MilestoneReward reward : getEventModel().getNextMilestoneRewards()) {
				RewardComponent rewardComponent = new RewardComponent(rootStage, reward);
				autoDisposables.add(rewardComponent);
				boxes.addActor(rewardComponent);
			}
			boxes.space(10);
			boxes.pack();
			// setScale does not change getWidth or getHeight, so the 0.57 factor is applied again
			// by hand when the group is sized below.
			boxes.setScale(0.57f);
			rewards.addActor(boxes);

			//次のマイルストーンまで　~回
			TextObject rest = new TextObject(rootStage, 512, 64);
			rest.setFont(1);
			int remainingClearCount = getEventModel().getClearCountToNextMilestoneReward();
			// Index 0 of the array returned by setText is used as the width of the laid-out text,
			// and that width is used to size the row.
			int width = rest.setText(LocalizeHolder.INSTANCE.getText("groke_event8", String.valueOf(remainingClearCount)), 21f, Align.left, -1)[0];
			autoDisposables.add(rest);
			rewards.addActor(rest);

			// With boxes 300 by 200 and text 150 wide, the row becomes 300*0.57 + 20 + 150 = 341
			// wide and 200*0.57 = 114 high. The 20 is the gap between boxes and text.
			rewards.setSize(boxes.getWidth() * 0.57f + 20 + width, boxes.getHeight() * 0.57f);
			PositionUtil.setAnchor(boxes, Align.left, 0, 0);
			// The boxes are pinned to the left edge of the row and the text to its right edge, so
			// the row's size sets the gap between them.
			PositionUtil.setAnchor(rest, Align.right, 0, 0);
			addActor(rewards);
			PositionUtil.setCenter(rewards, 0, -50);
		}
	}

	private void initRanking() {
		TextureAtlas common = parent.rootStage.assetManager.get("image/common.txt");

		// One vertical offset shared by every element in the rank and points row.
		float rankingHeight = -115f;
		WavyRectObject wavyLeft = new WavyRectObject(parent.rootStage);
		wavyLeft.setSize(640, 100);
		addActor(wavyLeft);
		PositionUtil.setCenter(wavyLeft, -170, rankingHeight);
		wavyLeft.setScale(0.5f);
		autoDisposables.add(wavyLeft);

		String str = LocalizeHolder.INSTANCE.getText("ranking_event02", "");
		TextObject rankingTitle = new TextObject(parent.rootStage, 256, 32);
		rankingTitle.setColor(Color.BLACK);
		rankingTitle.setFont(1);
		rankingTitle.setText(str, 24, Align.bottom, -1);
		addActor(rankingTitle);
		// The title's left edge is placed 320 left of the tab centre, and the rank's right edge 20
		// left of it, so both fit inside the left panel.
		rankingTitle.setPosition(getWidth() / 2 - 320, getHeight() / 2 + rankingHeight, Align.left);
		autoDisposables.add(rankingTitle);

		String topStr = rankingText(parent.eventModel.getMyRank());
		rankingText = new BoldEdgingTextObject(parent.rootStage, 256, 32);
		autoDisposables.add(rankingText);
		rankingText.setColor(GrokeEventConstants.TEXT_RED_COLOR);
		rankingText.setEdgeColor(Color.WHITE);
		rankingText.setFont(1);
		rankingText.setText(topStr, 24, Align.left, -1);
		addActor(rankingText);
		rankingText.setPosition(getWidth() / 2 - 20, getHeight() / 2 + rankingHeight, Align.right);

		WavyRectObject wavyRight = new WavyRectObject(parent.rootStage);
		wavyRight.setSize(640, 100);
		addActor(wavyRight);
		// The right panel is tinted pink, which sets it apart from the untinted left panel.
		wavyRight.setColor(0.98039215686f, 0.7843137254f, 0.7843137254f, 1);
		PositionUtil.setCenter(wavyRight, 170, rankingHeight);
		wavyRight.setScale(0.5f);
		autoDisposables.add(wavyRight);

		AtlasImage start = new AtlasImage(common.findRegion("top_button_event"));
		addActor(start);
		PositionUtil.setCenter(start, 50, rankingHeight);
		start.setScale(0.5f);

		String pointStr = LocalizeHolder.INSTANCE.getText("ranking_event18", getEventModel().getPoint());
		rankingPoint = new BoldEdgingTextObject(parent.rootStage, 256, 32);
		autoDisposables.add(rankingPoint);
		rankingPoint.setColor(GrokeEventConstants.TEXT_RED_COLOR);
		rankingPoint.setEdgeColor(Color.WHITE);
		rankingPoint.setFont(1);
		rankingPoint.setText(pointStr, 28, Align.left, -1);
		addActor(rankingPoint);
		// The points' right edge is placed 320 right of the centre, which mirrors the title's left
		// edge.
		rankingPoint.setPosition(getWidth() / 2 + 320, getHeight() / 2 + rankingHeight, Align.right);
	}

	private void initUnder() {
		final TextureAtlas grokeEventAtlas = parent.rootStage.assetManager.get(TextureAtlasConstants.GROKE_EVENT);

		AtlasImage base = new AtlasImage(grokeEventAtlas.findRegion("groke_event_base_under"));
		addActor(base);
		base.setScale(getWidth() / base.getWidth());
		PositionUtil.setCenter(base, 0, -195);

		//help_info_button
		HelpInfoButton helpInfo = new HelpInfoButton(rootStage, parent, GrokeEventManager.getGrokeEventUrl(rootStage));
		addActor(helpInfo);
		// The help button is shrunk to 90% of the scale it already has, and it is then centred 50
		// in from the tab's left edge.
		helpInfo.setScale(helpInfo.getScaleX()*0.9f);
		PositionUtil.setCenter(helpInfo, -getWidth() / 2 + 50, -195);

		CommonButton pickup = new CommonButton(rootStage) {
			@Override
			public void onClick() {
				// This check runs at click time, while the button label below is chosen once, when
				// the tab is built.
				if(GrokeEventDataManager.getMyBoss(rootStage.gameData) == null) {
					showTravelScene();
				} else {
					showCargoScene();
				}
			}
		};
		autoDisposables.add(pickup);
		pickup.setScale(pickup.getScaleX() * 1.3f);
		addActor(pickup);
		PositionUtil.setCenter(pickup, 0, -195);

		TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		AtlasImage btn = new AtlasImage(common.findRegion("common_icon_base9"));
		btn.setScale(1.2f, 0.775f);
		// The background and the label are added to the button's imageGroup, so they move and
		// scale with the button. The background is stretched unevenly, to 1.2 wide and 0.775 high.
		pickup.imageGroup.addActor(btn);
		PositionUtil.setCenter(btn, -1, 3);

		BoldEdgingTextObject pickupButton = new BoldEdgingTextObject(rootStage,256,64);
		pickupButton.setFont(1);
		pickupButton.setColor(GrokeEventConstants.TEXT_RED_COLOR);
		pickupButton.setEdgeColor(Color.WHITE);
		// A null result from getMyBoss gives the groke_event7 label, and any other result gives
		// groke_event6, matching the branches in onClick.
		String buttonStr = GrokeEventDataManager.getMyBoss(rootStage.gameData) == null ? LocalizeHolder.INSTANCE.getText("groke_event7") : LocalizeHolder.INSTANCE.getText("groke_event6");
		pickupButton.setText(buttonStr, 33f, 0, -1);
		pickup.imageGroup.addActor(pickupButton);
		autoDisposables.add(pickupButton);
		PositionUtil.setCenter(pickupButton, 0, 3);
	}

	void showCargoScene() {
		// The wait layer is shown before the request. Both callbacks hide it through hideWaitTime
		// and continue in the Runnable they pass to it.
		rootStage.loadingLayer.showAndInitWaitMode();
		rootStage.loadingLayer.showNoTips();
		GrokeEventDataManager.fetchMyBossInfo(rootStage, new GrokeEventDataManager.Callback<Cargo>() {
			@Override
			public void onSuccess(Cargo item) {
				rootStage.loadingLayer.hideWaitTime(new Runnable() {
					@Override
					public void run() {
						// Cargo availability is checked only after the fetch succeeds. If cargo is
						// not enabled, the event scene simply closes.
						if(GrokeEventManager.isEnabledCargo(rootStage.gameData)) {
							GrokeCargoScene dialog = new GrokeCargoScene(rootStage, parent.farmScene) {
								@Override
								public void onShowAnimationComplete() {
									// Once the cargo scene has finished appearing, this scene's
									// content layer is hidden and the farm's main status is shown.
									MainTabContent.this.parent.contentLayer.setVisible(false);
									farmScene.mainStatus.setVisible(true);
								}

								@Override
								public void closeScene() {
									super.closeScene();
									// Closing the cargo scene also closes the event scene that
									// opened it.
									MainTabContent.this.parent.closeScene();
								}
							};
							dialog.useAnimation = false;
							dialog.showScene(parent);
						} else {
							parent.closeScene();
						}
					}
				});
			}

			@Override
			public void onError() {
				rootStage.loadingLayer.hideWaitTime(new Runnable() {
					@Override
					public void run() {
						new NetworkErrorDialog(rootStage) {
							@Override
							public void dispose() {
								super.dispose();
								// When the error dialog is disposed, the event scene closes and
								// the stage returns to the title.
								MainTabContent.this.parent.closeScene();
								rootStage.goToTitle();
							}
						}.showScene(parent);
					}
				});
			}
		});
	}

	void showTravelScene() {
		// The event scene is closed before the travel scene is queued.
		parent.closeScene();
		TravelScene travelScene = new TravelScene(rootStage, parent.farmScene) {
			@Override
			public void onCloseAnimation() {
				// The farm scene is hidden while the travel scene is fully shown and becomes
				// visible again when the travel scene's close animation runs.
				MainTabContent.this.parent.farmScene.setVisible(true);
			}

			@Override
			public void onShowAnimationComplete() {
				MainTabContent.this.parent.farmScene.setVisible(false);
			}
		};
		travelScene.showQueue();
	}

	private AtlasImage getBannerImage() {
		// If there is no downloaded event image, the default atlas banner is used.
		if(rootStage.gameData.sessionData.grokeEventImage == null) {
			return getDefaultBannerImage();
		}
		try {
			Texture texture = TextureManager.loadBytes(rootStage.gameData.sessionData.grokeEventImage);
			// The texture is registered for disposal only when it loads. It is wrapped in a region
			// that covers the whole texture.
			autoDisposables.add(texture);
			return new AtlasImage(new TextureAtlas.AtlasRegion(texture, 0, 0, texture.getWidth(), texture.getHeight()));
		} catch (Throwable t) {
			Logger.debug("モランイベントトップ画像テクスチャ読み込み失敗", t);
			return getDefaultBannerImage();
		}
	}

	private AtlasImage getDefaultBannerImage() {
        final TextureAtlas grokeEventAtlas = parent.rootStage.assetManager.get(TextureAtlasConstants.GROKE_EVENT);
		Lang lang = rootStage.gameData.sessionData.lang;
		// For Lang.JA the base region name is used; any other language adds an underscore and its
		// lowercase enum name.
		String resourceName = lang == Lang.JA ? "groke_event_banner" : "groke_event_banner_" + lang.name().toLowerCase();
        return new AtlasImage(grokeEventAtlas.findRegion(resourceName));
	}
}
