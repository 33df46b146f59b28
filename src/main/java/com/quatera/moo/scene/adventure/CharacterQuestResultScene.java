/*
 * Shows the result dialog for a finished character quest spot. init loads the result atlas and
 * applies the quest outcome to the spot's model through applyQuestResult. It then builds the
 * dialog: background, decorations, a line naming the character, the reward and a receive button.
 * Whether the ranking event is running at init time is stored once in earnedRankingEventPoint.
 * That flag decides the layout and whether closeScene shows an event point effect. Closing starts
 * the reward's flying animation, then opens a bonus item scene if the model has a bonus, or
 * otherwise starts the ticket tutorial or closes the spot after a delay; dispose unloads the atlas
 * that init loaded.
 */
package com.quatera.moo.scene.adventure;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.adventure.layout.CharaQuestReward;
import com.quatera.moo.scene.adventure.layout.CharaQuestSpot;
import com.quatera.moo.scene.adventure.logic.AdventureDataManager;
import com.quatera.moo.scene.adventure.logic.CharaQuestRewardType;

public class CharacterQuestResultScene extends SceneObject {
	private final AdventureScene scene;
	private final CharaQuestSpot cqSpot;
	private Group dialog;
	private CharaQuestReward reward;
	/**
	 * Set once in init from the event status at that moment, and read again in closeScene, so a
	 * status change while the dialog is open does not change what closing does.
	 */
	private boolean earnedRankingEventPoint;

	public CharacterQuestResultScene(final AdventureScene scene, final RootStage rootStage, final CharaQuestSpot spot) {
		super(rootStage);
		this.scene = scene;
		this.cqSpot = spot;
	}

	@Override
	protected void init(final Group root) {
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.ADVENTURE_RESULT);
		// finishLoading blocks until queued assets are loaded, so the synchronous assetManager.get
		// calls below can find their atlases.
		this.rootStage.assetManager.finishLoading();
		// The quest outcome is committed when the scene initialises, before any UI exists, not
		// when the player presses the button.
		this.applyQuestResult();
		earnedRankingEventPoint = RankingEventManager.getEventStatus(rootStage.gameData, System.currentTimeMillis()) == RankingEventManager.RankingEventStatus.EVENT;

		{
			root.addActor(this.dialog = new Group());
			this.rootStage.assetManager.finishLoading();
			final TextureAtlas backAtlas = this.rootStage.assetManager.get("image/travel_illust_back1.txt", TextureAtlas.class);
			final AtlasImage backImage = new AtlasImage(backAtlas.getRegions().first());
			// Multiplies the scale by 0.48 / 0.47, about 1.021, so a region at scale 1 ends up
			// about 2% larger; the dialog size on the next line uses this scaled size, so children
			// anchored to the dialog follow the enlarged background.
			backImage.setScale((backImage.getScaleX() * 0.48f) / 0.47f);
			this.dialog.setSize(backImage.getWidth() * backImage.getScaleX(), backImage.getHeight() * backImage.getScaleY());
			PositionUtil.setCenter(this.dialog, 0, 0);
			this.dialog.addActor(backImage);
			PositionUtil.setCenter(backImage, 0, 0);
			// Draws the same background region again with the single-colour shader at alpha 0.4;
			// the shader is reset to null afterwards so later actors in the batch draw with the
			// default shader.
			final AtlasImage whiteLightImage = new AtlasImage(backAtlas.getRegions().first()) {
				private final ShaderProgram shader = ShaderProgramHolder.getSingleColorShader();

				@Override
				public void draw(final Batch batch, final float parentAlpha) {
					this.setColor(1f, 1f, 1f, 0.4f);
					batch.setShader(shader);
					super.draw(batch, parentAlpha);
					batch.setShader(null);
				}
			};
			whiteLightImage.setScale((whiteLightImage.getScaleX() * 0.48f) / 0.47f);
			this.dialog.addActor(whiteLightImage);
			PositionUtil.setCenter(whiteLightImage, 0, 0);

			final TextureAtlas commonAtlas = this.rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			final TextureAtlas.AtlasRegion flowerRegion = commonAtlas.findRegion("LvUP_illust_flower1");
			final AtlasImage flower1 = new AtlasImage(flowerRegion);
			flower1.setScale(flower1.getScaleX() * 0.7f);
			this.dialog.addActor(flower1);
			// The decorations are anchored to the dialog's corners with small outward offsets,
			// mirrored left and right, with the second flower flipped.
			PositionUtil.setAnchor(flower1, Align.topLeft, -25, 8);
			final AtlasImage flower2 = new AtlasImage(flowerRegion);
			flower2.setFlip(true);
			flower2.setScale(flower2.getScaleX() * 0.7f);
			this.dialog.addActor(flower2);
			PositionUtil.setAnchor(flower2, Align.topRight, 25, 8);

			final TextureAtlas.AtlasRegion flowerRegion2 = commonAtlas.findRegion("LvUP_illust_flower2");
			final AtlasImage flower3 = new AtlasImage(flowerRegion2);
			flower3.setScale(flower3.getScaleX() * 0.7f);
			this.dialog.addActor(flower3);
			PositionUtil.setAnchor(flower3, Align.bottomRight, 25, -23);

			final TextureAtlas.AtlasRegion chara = commonAtlas.findRegion("LvUP_illust_chara");
			final AtlasImage charaImage = new AtlasImage(chara);
			charaImage.setScale(charaImage.getScaleX() * 0.7f);
			this.dialog.addActor(charaImage);
			PositionUtil.setAnchor(charaImage, Align.bottomLeft, -45, -23);

			{
				final TextObject infoText = new TextObject(rootStage, 512, 64);
				this.autoDisposables.add(infoText);
				infoText.setFont(1);
				// The character's name is looked up by the quest's chara_id in the session
				// language and inserted into the localized sentence.
				infoText.setText(LocalizeHolder.INSTANCE.getText("adventure2_text4",
						CharaHolder.INSTANCE.findById(cqSpot.model.adventure2.chara_id).getName(rootStage.gameData.sessionData.lang)), 30, 0, Color.BLACK, -1);
				this.dialog.addActor(infoText);
				PositionUtil.setAnchor(infoText, Align.center, 0, 180);
			}

			// The reward widget is created before its position is known, because where it goes
			// depends on earnedRankingEventPoint.
			this.reward = new CharaQuestReward(rootStage, this.cqSpot.model.rewardModel, 350, 250, scene.farmScene);
			this.dialog.addActor(this.reward);
			this.autoDisposables.add(this.reward);
			if (earnedRankingEventPoint) {
				// With the event running, the reward moves 140 left and the event icon sits 140
				// right at the same height, with the point count 80 units below the icon.
				PositionUtil.setAnchor(reward, Align.center, -140, 20);

				{
					final TextureAtlas atlas = this.rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
					final TextureAtlas.AtlasRegion eventRegion = atlas.findRegion("top_button_event");
					final AtlasImage buttonEvent = new AtlasImage(eventRegion) {
						@Override
						public void draw(Batch batch, float parentAlpha) {
							ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1f, -1f);
							super.draw(batch, parentAlpha);
						}
					};
					this.dialog.addActor(buttonEvent);
					PositionUtil.setAnchor(buttonEvent, Align.center, 140, 20);
					{
						// イベントポイントの取得数を表示
						TextObject earnablePointText = new TextObject(this.rootStage, 128, 128);
						earnablePointText.setFont(2);
						earnablePointText.setColor(Color.BLACK);
						// The earnable points are read here for display, and closeScene reads them
						// again with a separate call when it grants the effect.
						earnablePointText.setText(String.valueOf(AdventureDataManager.getEarnableRankingEventPointAtTime()), 35, 0, -1);
						this.dialog.addActor(earnablePointText);
						this.autoDisposables.add(earnablePointText);
						PositionUtil.setAnchor(earnablePointText, Align.center, 140, -60);
					}
				}
			} else {
				PositionUtil.setAnchor(this.reward, Align.center, 0, 20);
			}
			// Receive button: init widens the image and shadow by 1.2 horizontally and recentres
			// them, the shadow offset by (7, -7); a click runs closeScene, which does the
			// remaining work.
			final CommonSmallButton touchToClose = new CommonSmallButton(rootStage) {
				@Override
				public void init() {
					super.init();
					image.setScaleX(image.getScaleX() * 1.2f);
					shadow.setScaleX(shadow.getScaleX() * 1.2f);
					PositionUtil.setCenter(image, 0, 0);
					PositionUtil.setCenter(shadow, 7, -7);
				}

				@Override
				public void onClick() {
					CharacterQuestResultScene.this.closeScene();
				}
			};
			this.dialog.addActor(touchToClose);
			this.autoDisposables.add(touchToClose);
			touchToClose.setDefaultScale(0.9f);
			{
				final TextureAtlas atlas = this.rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
				final TextureAtlas.AtlasRegion baseOverlay = atlas.findRegion("common_icon_base6");
				final AtlasImage buttonBase = new AtlasImage(baseOverlay) {
					@Override
					public void draw(Batch batch, float parentAlpha) {
						ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2f, -2f);
						super.draw(batch, parentAlpha);
					}
				};
				// The base and the label go into the button's imageGroup so they move and scale
				// with the button image.
				touchToClose.imageGroup.addActor(buttonBase);
				PositionUtil.setCenter(buttonBase, 0, 4);
				buttonBase.setScale(buttonBase.getScaleX() * 0.77f);
			}
			{
				final TextObject text = new TextObject(this.rootStage, 256, 64);
				this.autoDisposables.add(text);
				text.setFont(1);
				text.setText(LocalizeHolder.INSTANCE.getText("w_receive"), 36, 0, Color.BLACK, -1);
				touchToClose.imageGroup.addActor(text);
				PositionUtil.setCenter(text, 0, 0);
			}
			PositionUtil.setCenter(touchToClose, 0, -158);
			// Keeps the dialog inside the screen: if maxHeight were 600 and the dialog 750 high,
			// the scale becomes 600 / 750 = 0.8; shorter dialogs keep their size.
			final float maxHeight = RootStage.GAME_HEIGHT - 50;
			if (this.dialog.getHeight() > maxHeight) {
				this.dialog.setScale(maxHeight / this.dialog.getHeight());
			}
		}

		this.rootStage.seManager.play("se/success1.mp3");
	}

	/**
	 * Runs the four model steps in this order, and each runs once per init: pay, reward, bonus,
	 * then mark the spot cleared.
	 */
	private void applyQuestResult() {
		cqSpot.model.pay();
		cqSpot.model.getReward();
		cqSpot.model.getBonus();
		cqSpot.model.toClearState();
	}

	@Override
	protected void dispose() {
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.ADVENTURE_RESULT);
	}

	@Override
	public void closeScene() {
		// Disables the closing animation before super.closeScene, so the scene closes at once and
		// the reward's flying animation starts right away.
		this.useAnimation = false;
		super.closeScene();
		this.reward.flyingReward(this.rootStage, cqSpot.scene.farmScene);
		if (earnedRankingEventPoint) {
			// The start point of the event point effect is the reward image position converted to
			// stage coordinates, so it can be drawn on the effect layer.
			final Vector2 coordinates = new Vector2(this.reward.image.getX(), this.reward.image.getY());
			this.reward.image.localToStageCoordinates(coordinates);

			int eventPointsGranted = AdventureDataManager.getEarnableRankingEventPointAtTime();
			this.rootStage.effectLayer.showGetEventPoint(cqSpot.scene.farmScene, eventPointsGranted, (int) coordinates.x, (int) coordinates.y, 0.75f);
		}
		// When a bonus exists, the bonus item scene takes over the rest of the flow; otherwise the
		// adventure scene's touch area is re-enabled here.
		if (this.cqSpot.model.bonusModel != null) {
			(new CharacterQuestBonusItemScene(this.scene, this.rootStage, this.cqSpot)).showScene(this.scene);
		} else {
			this.scene.touchArea.setVisible(true);
			// DECO rewards wait 0 seconds and all other types wait 1.5 seconds before the last
			// step runs.
			float delay = cqSpot.model.rewardModel.reward_item_type == CharaQuestRewardType.DECO ? 0f : 1.5f;
			// The delayed step is queued on the fade layer, so it still runs after this scene has
			// closed.
			this.rootStage.fadeLayer.addAction(Actions.sequence(Actions.delay(delay), Actions.run(new Runnable() {
				@Override
				public void run() {
					// A roulette ticket reward starts the ticket tutorial only while story
					// progress 19 is not 100; every other case closes the spot.
					if (cqSpot.model.rewardModel.reward_item_type == CharaQuestRewardType.ROULETTE_TICKET
							&& UserDataManager.getStoryProgress(rootStage.gameData, 19) != 100) {
						//ルーレットチケットを獲得した場合、チケットの使い方説明チュートリアルを開始する
						cqSpot.startTicketTutorial();
					} else {
						cqSpot.close();
					}
				}
			})));
		}
	}
}
