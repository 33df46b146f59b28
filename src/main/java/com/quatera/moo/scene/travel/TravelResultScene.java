/*
 * Shows the rewards from a finished travel and hands them out when the player takes them. The
 * constructor builds a TravelResultModel from the slot index and reward, then starts loading the
 * travel background atlas. init waits for that load and lays out the background, decorations, one
 * icon per reward and a receive button; dispose unloads the atlas. Clicking the button, or going
 * back once tutorial progress reaches 100, runs onReceive, which grants the reward through the
 * model and plays staggered gain effects on the farm scene. When the model reports the goal
 * achieved, granting moves into TravelEventCallback, which is handed to an EventScene.
 */
package com.quatera.moo.scene.travel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.EventManager;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.collection.CollectionScene;
import com.quatera.moo.scene.event.EventScene;
import com.quatera.moo.scene.farm.EffectLayer;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.ranking.RankingEventScene;
import com.quatera.moo.scene.travel.logic.TravelLogic;
import com.quatera.moo.scene.travel.logic.TravelReward;
import com.quatera.moo.scene.travel.model.TravelResultModel;

class TravelResultScene extends SceneObject {
	private final TravelResultModel model;
	private final FarmScene farmScene;
	/**
	 * Atlas set chosen from model.explore. It is loaded in the constructor, read in init through
	 * its first asset name, and unloaded in dispose.
	 */
	private final ResourceManager.TextureAtlasSet bg;
	/**
	 * Set by receive to the EventScene or RankingEventScene created for this result; it stays null
	 * when neither is created.
	 */
	SceneObject eventScene = null;

	public TravelResultScene(RootStage rootStage, FarmScene farmScene, int idx, TravelReward reward) {
		super(rootStage);
		this.model = new TravelResultModel(rootStage, idx, reward);
		this.bg = TravelLogic.getBgAtlasName(model.explore);
		ResourceManager.INSTANCE.loadTextureAtlas(bg);
		this.farmScene = farmScene;
	}

	@Override
	protected void init(Group layer) {
		Group travelResultLayer = new Group();
		layer.addActor(travelResultLayer);

		// Blocks until queued assets are loaded, including the background atlas started in the
		// constructor, so the get below finds it loaded.
		rootStage.assetManager.finishLoading();
		// Only the first region of the set's first asset is used as the background.
		TextureAtlas.AtlasRegion bgRegion = rootStage.assetManager.get(bg.assetNames[0], TextureAtlas.class).getRegions().first();
		AtlasImage bgImg = new AtlasImage(bgRegion);
		// Multiplies the current scale by 0.48/0.47, about 1.021. The blur copy below gets the
		// same factor so the two images line up.
		bgImg.setScale(bgImg.getScaleX() * 0.48f / 0.47f);
		// The layer takes the scaled background size, so the corner and top anchors used for the
		// decorations and text refer to the background's edges.
		travelResultLayer.setSize(bgImg.getWidth() * bgImg.getScaleX(), bgImg.getHeight() * bgImg.getScaleY());
		PositionUtil.setCenter(travelResultLayer, 0, 0);

		travelResultLayer.addActor(bgImg);
		PositionUtil.setCenter(bgImg, 0, 0);

		// A second copy of the background, drawn with the single-colour shader at 40 percent alpha
		// over the first.
		AtlasImage blurBgImg = new AtlasImage(bgRegion) {
			private final ShaderProgram shader = ShaderProgramHolder.getSingleColorShader();
			@Override
			public void draw (Batch batch, float parentAlpha) {
				// The colour is reset on every draw, so colour changes made to this actor
				// elsewhere do not persist.
				this.setColor(1, 1, 1, 0.4f);

				batch.setShader(shader);
				super.draw(batch, parentAlpha);
				// Restores the batch's default shader so actors drawn after this one are not drawn
				// with the single-colour shader.
				batch.setShader(null);
			}
		};
		travelResultLayer.addActor(blurBgImg);
		blurBgImg.setScale(blurBgImg.getScaleX() * 0.48f / 0.47f);
		PositionUtil.setCenter(blurBgImg, 0, 0);

		TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

		TextureAtlas.AtlasRegion flowerRegion1 = commonAtlas.findRegion("LvUP_illust_flower1");
		AtlasImage flower1 = new AtlasImage(flowerRegion1);
		flower1.setScale(flower1.getScaleX() * 0.7f);
		travelResultLayer.addActor(flower1);
		// The offsets push each decoration slightly past the layer's corner.
		PositionUtil.setAnchor(flower1, Align.topLeft, -25, 8);

		AtlasImage flower2 = new AtlasImage(flowerRegion1);
		flower2.setFlip(true);
		flower2.setScale(flower2.getScaleX() * 0.7f);
		travelResultLayer.addActor(flower2);
		PositionUtil.setAnchor(flower2, Align.topRight, 25, 8);

		TextureAtlas.AtlasRegion flowerRegion2 = commonAtlas.findRegion("LvUP_illust_flower2");
		AtlasImage flower3 = new AtlasImage(flowerRegion2);
		flower3.setScale(flower3.getScaleX() * 0.7f);
		travelResultLayer.addActor(flower3);
		PositionUtil.setAnchor(flower3, Align.bottomRight, 25, -23);

		TextureAtlas.AtlasRegion charaRegion = commonAtlas.findRegion("LvUP_illust_chara");
		AtlasImage chara = new AtlasImage(charaRegion);
		chara.setScale(chara.getScaleX() * 0.7f);
		travelResultLayer.addActor(chara);
		PositionUtil.setAnchor(chara, Align.bottomLeft, -45, -23);

		TextObject headerText = new TextObject(rootStage, 256, 32);
		// Registered so the text object is released with the scene; the same is done for every
		// TextObject here and for each Icon's amount text.
		autoDisposables.add(headerText);
		headerText.setFont(1);
		headerText.setText(LocalizeHolder.INSTANCE.getText("ep_text12", ""), 29, 0, Color.BLACK, -1);
		travelResultLayer.addActor(headerText);
		PositionUtil.setAnchor(headerText, Align.top, 0, -50);

		TextObject noticeText = new TextObject(rootStage, 512, 32);
		autoDisposables.add(noticeText);
		noticeText.setFont(1);
		noticeText.setText(LocalizeHolder.INSTANCE.getText("ep_text7", ""), 24, 0, Color.BLACK, -1);
		travelResultLayer.addActor(noticeText);
		PositionUtil.setAnchor(noticeText, Align.top, 0, -100);

		// Starts at 2 because the shell and dinner item icons are always shown, and each positive
		// optional reward adds one. This count must match the icons created below, since every
		// icon's x offset is derived from it.
		int itemCount = 2;
		if (model.reward.xp > 0) itemCount++;
		if (model.reward.ruby > 0) itemCount++;
		if (model.reward.expansion > 0) itemCount++;
		if (model.reward.egg > 0) itemCount++;
		if (model.reward.material > 0) itemCount++;
		if (model.reward.islandExpansion > 0) itemCount++;
		if (model.reward.eventPoint > 0) itemCount++;

		TextureAtlas common_atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		TextureAtlas item_atlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);

		Icon icon1 = new Icon(common_atlas.findRegion("common_icon_money1"), model.reward.shell);
		travelResultLayer.addActor(icon1);
		// idx is the slot of the next icon. Display order is shell, XP, ruby, dinner item,
		// material, expansion, egg, island expansion, event point.
		int idx = 0;
		// x = (idx - itemCount/2) * (width + 10) - width * (itemCount%2 - 1) / 2, with integer
		// division on the counts. With the Icon width of 90 and three icons, the second term is 0
		// and the icons land at -100, 0 and 100. With two icons it adds 45, giving -55 and 45.
		PositionUtil.setAnchor(icon1, Align.center,
				(idx - (itemCount / 2)) * (icon1.getWidth() + 10) - icon1.getWidth() * ((itemCount % 2) - 1) / 2, 0);
		idx++;

		if (model.reward.xp > 0) {
			Icon icon = new Icon(common_atlas.findRegion("common_icon_XP"), model.reward.xp);
			travelResultLayer.addActor(icon);
			PositionUtil.setAnchor(icon, Align.center,
					(idx - (itemCount / 2)) * (icon.getWidth() + 10) - icon.getWidth() * ((itemCount % 2) - 1) / 2, 0);
			idx++;
		}

		if (model.reward.ruby > 0) {
			Icon icon = new Icon(common_atlas.findRegion("common_icon_money2"), model.reward.ruby);
			travelResultLayer.addActor(icon);
			PositionUtil.setAnchor(icon, Align.center,
					(idx - (itemCount / 2)) * (icon.getWidth() + 10) - icon.getWidth() * ((itemCount % 2) - 1) / 2, 0);
			idx++;
		}

		// Looked up by the explore's dinner item id and shown even when the amount is 0.
		Icon icon2 = new Icon(item_atlas.findRegion("item" + model.explore.reward_dinner_item_id), model.reward.dinnerItemAmount);
		travelResultLayer.addActor(icon2);
		// Item atlas images get another 0.7 on top of the 0.7 applied in Icon, so they end at 0.49
		// of their region size.
		icon2.image.setScale(icon2.image.getScaleX() * 0.7f);
		PositionUtil.setAnchor(icon2, Align.center,
				(idx - (itemCount / 2)) * (icon2.getWidth() + 10) - icon2.getWidth() * ((itemCount % 2) - 1) / 2, 0);
		idx++;

		if (model.reward.material > 0) {
			// material, expansion, egg and islandExpansion are used as item ids, both as the atlas
			// suffix here and as the item shown by the matching effect in onReceive. Each is shown
			// with amount 1.
			Icon icon = new Icon(item_atlas.findRegion("item" + model.reward.material), 1);
			travelResultLayer.addActor(icon);
			icon.image.setScale(icon.image.getScaleX() * 0.7f);
			PositionUtil.setAnchor(icon, Align.center,
					(idx - (itemCount / 2)) * (icon.getWidth() + 10) - icon.getWidth() * ((itemCount % 2) - 1) / 2, 0);
			idx++;
		}

		if (model.reward.expansion > 0) {
			Icon icon = new Icon(item_atlas.findRegion("item" + model.reward.expansion), 1);
			travelResultLayer.addActor(icon);
			icon.image.setScale(icon.image.getScaleX() * 0.7f);
			PositionUtil.setAnchor(icon, Align.center,
					(idx - (itemCount / 2)) * (icon.getWidth() + 10) - icon.getWidth() * ((itemCount % 2) - 1) / 2, 0);
			idx++;
		}

		if (model.reward.egg > 0) {
			Icon icon = new Icon(item_atlas.findRegion("item" + model.reward.egg), 1);
			travelResultLayer.addActor(icon);
			icon.image.setScale(icon.image.getScaleX() * 0.7f);
			PositionUtil.setAnchor(icon, Align.center,
					(idx - (itemCount / 2)) * (icon.getWidth() + 10) - icon.getWidth() * ((itemCount % 2) - 1) / 2, 0);
			idx++;
		}

		if (model.reward.islandExpansion > 0) {
			Icon icon = new Icon(item_atlas.findRegion("item" + model.reward.islandExpansion), 1);
			travelResultLayer.addActor(icon);
			icon.image.setScale(icon.image.getScaleX() * 0.7f);
			PositionUtil.setAnchor(icon, Align.center,
					(idx - (itemCount / 2)) * (icon.getWidth() + 10) - icon.getWidth() * ((itemCount % 2) - 1) / 2, 0);
			idx++;
		}

		// This is the last slot, so idx is not advanced.
		if (model.reward.eventPoint > 0) {
			Icon icon = new Icon(common_atlas.findRegion("top_button_event"), model.reward.eventPoint);
			travelResultLayer.addActor(icon);
			PositionUtil.setAnchor(icon, Align.center,
					(idx - (itemCount / 2)) * (icon.getWidth() + 10) - icon.getWidth() * ((itemCount % 2) - 1) / 2, 0);
		}

		CommonSmallButton receiveButton = new CommonSmallButton(rootStage) {
			@Override
			public void init() {
				super.init();
				// Widens the button image and its shadow by 1.2 horizontally, then re-centres
				// both, with the shadow moved 7 right and 7 down.
				this.image.setScaleX(this.image.getScaleX() * 1.2f);
				this.shadow.setScaleX(this.shadow.getScaleX() * 1.2f);

				PositionUtil.setCenter(this.image, 0, 0);
				PositionUtil.setCenter(this.shadow, 7, -7);

				// In the tutorial the button ignores touches for 1.5 seconds, then advances the
				// story, and only after that accepts touches again.
				if (farmScene.isTutorial()) {
					this.setTouchable(Touchable.disabled);
					this.addAction(Actions.sequence(
							Actions.delay(1.5f, Actions.run(new Runnable() {
								@Override
								public void run() {
									farmScene.storyManager.next();
								}
							})),
							Actions.touchable(Touchable.enabled)));
				}
			}
			@Override
			public void onClick() {
				Logger.debug("Receive");
				// The reward is granted before the scene closes.
				onReceive();

				closeScene();
			}
		};
		travelResultLayer.addActor(receiveButton);
		receiveButton.setDefaultScale(0.9f);

		TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		AtlasImage okIcon = new AtlasImage(atlas.findRegion("common_icon_base6")) {
			/**
			 * 影付きで表示する
			 */
			@Override
			public void draw(final Batch batch, final float parentAlpha) {
				// Draws the shadow before the icon itself so the shadow sits beneath it.
				ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.55f, 2, -2);
				super.draw(batch, parentAlpha);
			}
		};
		// The icon and the label go into the button's imageGroup so they belong to the button.
		receiveButton.imageGroup.addActor(okIcon);
		PositionUtil.setCenter(okIcon, 0, 4);
		okIcon.setScale(okIcon.getScaleX() * 0.77f);

		TextObject okTextObj = new TextObject(rootStage, 256, 64);
		autoDisposables.add(okTextObj);
		okTextObj.setFont(1);
		okTextObj.setText(LocalizeHolder.INSTANCE.getText("w_receive", ""), 36, 0, Color.BLACK, -1);
		receiveButton.imageGroup.addActor(okTextObj);
		PositionUtil.setCenter(okTextObj, 0, 0);

		PositionUtil.setCenter(receiveButton, 0, -158);

		// Shrinks the whole layer uniformly when it is taller than the game height less a 50
		// margin. A shorter layer keeps its scale.
		float windowHeight = RootStage.GAME_HEIGHT - 50f;
		if (travelResultLayer.getHeight()> windowHeight) {
			travelResultLayer.setScale(windowHeight / travelResultLayer.getHeight());
		}

		rootStage.seManager.play("se/success1.mp3");
	}

	@Override
	protected void dispose() {
		ResourceManager.INSTANCE.unloadTextureAtlas(bg);
	}

	@Override
	protected void onBack() {
		// Back is ignored until tutorial progress reaches 100, so during the tutorial the reward
		// can only be taken through the button.
		if (rootStage.gameData.coreData.tutorial_progress < 100) return;

		// Going back also grants the reward, before the normal back handling runs.
		onReceive();
		super.onBack();
	}

	/**
	 * Grants the reward, then queues one gain effect per reward at the screen centre, each
	 * starting 1 second after the previous one. The effect order differs from the icon order: XP,
	 * shell, dinner item, material, expansion, egg, island expansion, ruby, event point. For
	 * example, with only XP and ruby as extras, XP starts at 0, shell at 1, dinner at 2 and ruby
	 * at 3 seconds.
	 */
	private void onReceive() {
		// 報酬受け取り処理
		this.receive();

		EffectLayer effects = rootStage.effectLayer;
		int x = RootStage.GAME_WIDTH / 2;
		int y = RootStage.GAME_HEIGHT / 2;
		float delay = 0;
		if (this.model.reward.xp > 0) {
			effects.showGetXp(farmScene, this.model.reward.xp, x, y, delay);
			delay += 1.0f;
		}
		effects.showGetShell(farmScene, this.model.reward.shell, x, y, delay);
		delay += 1.0f;
		effects.showGetItem(farmScene, this.model.explore.reward_dinner_item_id, this.model.reward.dinnerItemAmount, x, y, delay);
		delay += 1.0f;

		if (this.model.reward.material > 0) {
			effects.showGetItem(farmScene, this.model.reward.material, 1, x, y, delay);
			delay += 1.0f;
		}
		if (this.model.reward.expansion > 0) {
			effects.showGetItem(farmScene, this.model.reward.expansion, 1, x, y, delay);
			delay += 1.0f;
		}
		if (this.model.reward.egg > 0) {
			effects.showGetItem(farmScene, this.model.reward.egg, 1, x, y, delay);
			delay += 1.0f;
		}
		if (this.model.reward.islandExpansion > 0) {
			effects.showGetItem(farmScene, this.model.reward.islandExpansion, 1, x, y, delay);
			delay += 1.0f;
		}
		if (this.model.reward.ruby > 0) {
			effects.showGetRuby(farmScene, this.model.reward.ruby, x, y, delay);
			delay += 1.0f;
		}
		if (this.model.reward.eventPoint > 0) {
			effects.showGetEventPoint(farmScene, this.model.reward.eventPoint, x, y, delay);
		}
	}

	private void receive() {
		// When the goal is achieved, model.receive and enableCheck move into TravelEventCallback,
		// which is handed to a new EventScene along with the event points. The ranking milestone
		// check below is skipped on this path.
		if (this.model.isAchieveGoal()) {
			eventScene = new EventScene(this.rootStage, farmScene, new TravelEventCallback(), this.model.reward.eventPoint);
			eventScene.useAnimation = false;
		} else {
			// The tutorial flag is passed to model.receive.
			this.model.receive(farmScene.isTutorial());
			this.rootStage.getEnvironment().getPlatformServiceManager().enableCheck();

			// A completed ranking milestone creates a RankingEventScene with EVENT status.
			if (this.model.isCompleteRankingEventMilestone()) {
				// イベント用画面へ加算報告
				RankingEventScene rankingInfo = new RankingEventScene(this.rootStage, farmScene, RankingEventManager.RankingEventStatus.EVENT);
				eventScene = rankingInfo;
			}
		}
	}

	/**
	 * Shows the reward.meet entry in a CollectionScene. The farm's main status is hidden while it
	 * is open and shown again when it closes; in the tutorial, closing also advances the story
	 * action.
	 */
	private void showCollectionScene() {
		CollectionScene collectionScene = new CollectionScene(this.rootStage, Array.with(this.model.reward.meet), farmScene) {
			@Override
			public void onShowAnimationComplete() {
				super.onShowAnimationComplete();
				farmScene.mainStatus.setVisible(false);
			}

			@Override
			public void onCloseAnimation() {
				super.onCloseAnimation();
				farmScene.mainStatus.setVisible(true);
				if (farmScene.isTutorial()) {
					farmScene.storyManager.nextAction();
				}
			}
		};
		collectionScene.useAnimation = false;
		collectionScene.showQueue();
	}

	/**
	 * A group of fixed 90 by 100 size holding a shadowed image and an amount label. The layout in
	 * init spaces the icons by this fixed width.
	 */
	private class Icon extends Group {
		private final AtlasImage image;

		public Icon(TextureAtlas.AtlasRegion ar, int amount) {
			this.setSize(90, 100);

			image = new AtlasImage(ar) {
				@Override
				public void draw(final Batch batch, final float parentAlpha) {
					ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.55f, 3, -3);
					super.draw(batch, parentAlpha);
				}
			};
			image.setScale(image.getScaleX() * 0.7f);
			addActor(image);
			// The image is raised 20 above centre so the amount text fits under it at the bottom.
			PositionUtil.setAnchor(image, Align.center, 0, 20);

			BitmapTextObject amountObj = new BitmapTextObject(rootStage, 128, 32);
			autoDisposables.add(amountObj);
			amountObj.setFont(2);
			// The amount is shown as plain digits in bitmap font 2.
			amountObj.setText(Integer.toString(amount), 30, 0, Color.BLACK, -1);
			addActor(amountObj);
			PositionUtil.setAnchor(amountObj, Align.bottom, 0, 0);
		}
	}

	public boolean isGrokeSlot() {
		return this.model.isGrokeSlot();
	}

	/**
	 * Passed to EventScene by receive. onFinish does the granting that receive skipped, then opens
	 * the collection scene when the model reports character progress complete.
	 */
	private class TravelEventCallback implements EventManager.EventCallback {
		@Override
		public void onFinish() {
			model.receive(farmScene.isTutorial());
			rootStage.getEnvironment().getPlatformServiceManager().enableCheck();
			if (model.isCharaProgressComplete()) {
				showCollectionScene();
			}
		}
	}

}
