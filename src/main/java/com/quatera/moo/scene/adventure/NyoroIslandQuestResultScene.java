/*
 * Shows a result dialog for the quest on a quest spot, then hands control back to the adventure
 * scene. init loads the result atlas and builds one dialog group: a background with a translucent
 * overlay, corner ornaments, a localized message naming the helping character, the reward layout
 * and a receive button. dispose unloads that atlas again. Clicking receive sends the reward flying
 * and hides the dialog, and after a delay either runs the ticket tutorial or closes the scene.
 */
package com.quatera.moo.scene.adventure;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.adventure.layout.CharaQuestReward;
import com.quatera.moo.scene.adventure.layout.NyoroIslandQuestSpot;
import com.quatera.moo.scene.adventure.logic.CharaQuestRewardType;
import com.quatera.moo.scene.adventure.model.CharaQuestRewardModel;

public class NyoroIslandQuestResultScene extends SceneObject {
	/**
	 * Source of the helping character, the reward item and the ticket tutorial; its own scene
	 * reference supplies the farm scene the reward flies to when received.
	 */
	final NyoroIslandQuestSpot nyoroSpot;
	private Group dialog;
	private final AdventureScene scene;
	/**
	 * Kept past init so the click handler can start the reward's flying animation and read its
	 * model.
	 */
	private CharaQuestReward reward;

	public NyoroIslandQuestResultScene(AdventureScene parent, RootStage rootStage,
									   final NyoroIslandQuestSpot nyoroSpot) {
		super(rootStage);
		this.scene = parent;
		this.nyoroSpot = nyoroSpot;
	}

	@Override
	protected void init(Group group) {
		// finishLoading blocks until the queued atlas is loaded, so the assetManager.get lookups
		// below find loaded assets; dispose unloads the same atlas set.
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.ADVENTURE_RESULT);
		rootStage.assetManager.finishLoading();
		group.addActor(dialog = new Group());
		rootStage.assetManager.finishLoading();
		TextureAtlas.AtlasRegion back = rootStage.assetManager.get("image/travel_illust_back1.txt", TextureAtlas.class).getRegions().first();
		AtlasImage backImage = new AtlasImage(back);
		{
			// Enlarges the background by 0.48/0.47, so a scale of 1 becomes about 1.0213; the
			// dialog takes this scaled size so the corner-anchored actors sit on the enlarged
			// edges.
			backImage.setScale(backImage.getScaleX() * 0.48f / 0.47f);
			dialog.setSize(backImage.getWidth() * backImage.getScaleX(), backImage.getHeight() * backImage.getScaleY());
			PositionUtil.setCenter(dialog, 0f, 0f);
			dialog.addActor(backImage);
			PositionUtil.setCenter(backImage, 0f, 0f);

			// A second copy of the same region, drawn on top through a single-color shader at 40
			// percent alpha; the shader is reset to null afterwards so the actors drawn later use
			// the batch's default shader.
			AtlasImage highlight = new AtlasImage(back) {
				private final ShaderProgram shader = ShaderProgramHolder.getSingleColorShader();
				@Override
				public void draw(Batch batch, float parentAlpha) {
					setColor(1f, 1f, 1f, 0.4f);
					batch.setShader(shader);
					super.draw(batch, parentAlpha);
					batch.setShader(null);
				}
			};
			{
				// Uses the same scale factor as the background so the overlay covers it exactly.
				highlight.setScale(highlight.getScaleX() * 0.48f / 0.47f);
				dialog.addActor(highlight);
				PositionUtil.setCenter(highlight, 0f, 0f);
			}
		}

		TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		// Each ornament is anchored with offsets that push it partly past the dialog's edge;
		// flower2 is flower1 mirrored for the opposite top corner.
		AtlasImage flower1 = new AtlasImage(common.findRegion("LvUP_illust_flower1"));
		{
			flower1.setScale(flower1.getScaleX() * 0.7f);
			dialog.addActor(flower1);
			PositionUtil.setAnchor(flower1, Align.topLeft, -25f, 8f);
		}
		AtlasImage flower2 = new AtlasImage(common.findRegion("LvUP_illust_flower1"));
		{
			flower2.setFlip(true);
			flower2.setScale(flower2.getScaleX() * 0.7f);
			dialog.addActor(flower2);
			PositionUtil.setAnchor(flower2, Align.topRight, 25f, 8f);
		}
		AtlasImage flower3 = new AtlasImage(common.findRegion("LvUP_illust_flower2"));
		{
			flower3.setScale(flower3.getScaleX() * 0.7f);
			dialog.addActor(flower3);
			PositionUtil.setAnchor(flower3, Align.bottomRight, 25f, -23f);
		}
		AtlasImage chara = new AtlasImage(common.findRegion("LvUP_illust_chara"));
		{
			chara.setScale(chara.getScaleX() * 0.7f);
			dialog.addActor(chara);
			PositionUtil.setAnchor(chara, Align.bottomLeft, -45f, -23f);
		}
		TextObject localizedText = new TextObject(rootStage, 512, 64);
		autoDisposables.add(localizedText);
		{
			localizedText.setFont(1);
			// The message key takes the helping character's name, in the session language, as its
			// argument.
			localizedText.setText(LocalizeHolder.INSTANCE.getText("adventure2_text4",
					nyoroSpot.nyoroQuestPhase.getHelpingChara().getName(rootStage.gameData.sessionData.lang)), 30, 0, Color.BLACK, -1);
			dialog.addActor(localizedText);
			PositionUtil.setAnchor(localizedText, Align.center, 0f, 180f);
		}
		// Builds a 350 by 250 reward layout from the quest phase's reward item and also hands it
		// the farm scene.
		reward = new CharaQuestReward(rootStage, nyoroSpot.nyoroQuestPhase.getRewardItem(), 350, 250, scene.farmScene);
		dialog.addActor(reward);
		PositionUtil.setAnchor(reward, Align.center, 0f, 20f);
		CommonSmallButton button = new CommonSmallButton(rootStage) {
			@Override
			public void init() {
				super.init();
				image.setScaleX(image.getScaleX() * 1.2f);
				shadow.setScaleX(shadow.getScaleX() * 1.2f);
				PositionUtil.setCenter(image, 0f, 0f);
				PositionUtil.setCenter(shadow, 7f, -7f);
			}

			@Override
			public void onClick() {
				onReceiveButtonClicked();
			}
		};
		dialog.addActor(button);
		button.setDefaultScale(0.9f);
		{
			TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			AtlasImage icon = new AtlasImage(atlas.findRegion("common_icon_base6")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					// Draws the icon's shadow before the icon itself, so the shadow lies
					// underneath it.
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2f, -2f);
					super.draw(batch, parentAlpha);
				}
			};
			button.imageGroup.addActor(icon);
			PositionUtil.setCenter(icon, 0f, 4f);
			icon.setScale(icon.getScaleX() * 0.77f);

			TextObject label = new TextObject(rootStage, 256, 64);
			autoDisposables.add(label);
			{
				label.setFont(1);
				label.setText(LocalizeHolder.INSTANCE.getText("w_receive"), 36, 0, Color.BLACK, -1);
				button.imageGroup.addActor(label);
				PositionUtil.setCenter(label, 0f, 0f);
			}
		}
		PositionUtil.setCenter(button, 0f, -158f);
		// Caps the dialog at 50 units below the game height. For example, a 1000-high dialog with
		// a limit of 850 is scaled by 0.85, while a dialog within the limit keeps its scale.
		float height = RootStage.GAME_HEIGHT - 50f;
		if(dialog.getHeight() > height) {
			dialog.setScale(height / dialog.getHeight());
		}
		rootStage.seManager.play("se/success1.mp3");
	}

	@Override
	protected void dispose() {
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.ADVENTURE_RESULT);
	}

	@Override
	protected void onBack() {
	}

	/**
	 * The reward model is captured and the flying animation is started before the dialog is
	 * hidden. The parent's touch area is shown at once, while the closing step waits 1.5 seconds
	 * on the fade layer.
	 */
	void onReceiveButtonClicked() {
		useAnimation = false;
		reward.flyingReward(rootStage, nyoroSpot.scene.farmScene);
		final CharaQuestRewardModel rewardModel = reward.model;

		setVisible(false);
		scene.touchArea.setVisible(true);
		rootStage.fadeLayer.addAction(Actions.sequence(Actions.delay(1.5f), Actions.run(new Runnable() {
			@Override
			public void run() {
				// show the ticket tutorial when a roulette ticket is received before story step 19 is finished
				boolean showTicketTutorial = rewardModel.reward_item_type == CharaQuestRewardType.ROULETTE_TICKET &&
						UserDataManager.getStoryProgress(rootStage.gameData, 19) != 100;
				// When the tutorial runs, closeScene is handed over as its callback, so the scene
				// closes only once the tutorial runs that callback.
				if (showTicketTutorial) {
					nyoroSpot.startTicketTutorial(new Runnable() {
						@Override
						public void run() {
							closeScene();
						}
					});
				} else {
					closeScene();
				}
			}
		})));
	}
}
