/*
 * Asks the player to hand over the items that a nyoro island quest phase needs. The constructor
 * picks the message for the phase type and builds a model of the required item from the spot's
 * item id and count. init lays out the required item, an arrow, the phase reward on its base, the
 * confirm button and a close button. The confirm button calls tryToConfirm: if too few items are
 * owned, a ShortItemDialog is shown, and its afterPaid closes this dialog and confirms; if enough
 * are owned, it closes and confirms directly. Subclasses supply onConfirm, which closeAndConfirm
 * calls after closeScene.
 */
package com.quatera.moo.scene.adventure;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.ItemInformationBalloon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonMessageDialog;
import com.quatera.moo.component.dialog.ShortItemDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.adventure.layout.CharaQuestItem;
import com.quatera.moo.scene.adventure.layout.CharaQuestReward;
import com.quatera.moo.scene.adventure.layout.NyoroIslandQuestSpot;
import com.quatera.moo.scene.adventure.model.CharaQuestItemModel;
import com.quatera.moo.scene.adventure.model.NyoroIslandQuestPhase;

public abstract class NyoroIslandQuestPayConfirmationDialog extends CommonMessageDialog {
	final AdventureScene scene;
	private final NyoroIslandQuestSpot nyoroSpot;
	private final CharaQuestItemModel requiredItemModel;
	/**
	 * Created in the constructor and added to the window in init; ConfirmationButton.init adds its
	 * base and label through this field.
	 */
	final CommonSmallButton button;

	public NyoroIslandQuestPayConfirmationDialog(RootStage rootStage, AdventureScene scene, NyoroIslandQuestSpot nyoroSpot) {
		// getMessage is static so it can build the message argument before super is called.
		super(rootStage, LocalizeHolder.INSTANCE.getText("adventure3_text1"), getMessage(nyoroSpot.nyoroQuestPhase.phaseType));
		this.scene = scene;
		this.nyoroSpot = nyoroSpot;
		// The model's own and required counts are what tryToConfirm later compares.
		this.requiredItemModel = new CharaQuestItemModel(rootStage.gameData, nyoroSpot.getItemId(), nyoroSpot.getItemCount());
		this.button = new ConfirmationButton();
		this.autoDisposables.add(button);
		this.openSe = "se/get.wav";
	}

	/**
	 * PAPA_MATERIALS1–3 map to adventure3_text2 with 1–3, MAMA_FOODS1–3 map to adventure3_text3
	 * with 1–3, and any other phase gets an empty message.
	 */
	private static String getMessage(NyoroIslandQuestPhase.PhaseType type) {
		if (type == NyoroIslandQuestPhase.PhaseType.PAPA_MATERIALS1) {
			return LocalizeHolder.INSTANCE.getText("adventure3_text2", 1);
		} else if (type == NyoroIslandQuestPhase.PhaseType.PAPA_MATERIALS2) {
			return LocalizeHolder.INSTANCE.getText("adventure3_text2", 2);
		} else if (type == NyoroIslandQuestPhase.PhaseType.PAPA_MATERIALS3) {
			return LocalizeHolder.INSTANCE.getText("adventure3_text2", 3);
		} else if (type == NyoroIslandQuestPhase.PhaseType.MAMA_FOODS1) {
			return LocalizeHolder.INSTANCE.getText("adventure3_text3", 1);
		} else if (type == NyoroIslandQuestPhase.PhaseType.MAMA_FOODS2) {
			return LocalizeHolder.INSTANCE.getText("adventure3_text3", 2);
		} else if (type == NyoroIslandQuestPhase.PhaseType.MAMA_FOODS3) {
			return LocalizeHolder.INSTANCE.getText("adventure3_text3", 3);
		} else {
			return "";
		}
	}

	@Override
	protected void init(Group root) {
		super.init(root);
		final CharaQuestItem requiredItem = new CharaQuestItem(this.rootStage, this.requiredItemModel);
		this.autoDisposables.add(requiredItem);
		this.window.addActor(requiredItem);
		PositionUtil.setAnchor(requiredItem, Align.left, 145, 40);
		// The information balloon is added to root rather than to the window and starts hidden,
		// centred on the root.
		requiredItem.balloon = new ItemInformationBalloon(rootStage);
		root.addActor(requiredItem.balloon);
		PositionUtil.setCenter(requiredItem.balloon, 0, 0);
		requiredItem.balloon.setVisible(false);

		{
			//矢印画像
			final TextureAtlas atlas = this.rootStage.assetManager.get("image/adventure.txt", TextureAtlas.class);
			final TextureAtlas.AtlasRegion arrowRegion = atlas.findRegion("adventure_item_arrow");
			final AtlasImage arrow = new AtlasImage(arrowRegion) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.75f, 4f, -4f);
					super.draw(batch, parentAlpha);
				}
			};
			this.window.addActor(arrow);
			PositionUtil.setAnchor(arrow, Align.center, 0, 30);
		}

		{
			final TextureAtlas atlas = this.rootStage.assetManager.get("image/adventure.txt", TextureAtlas.class);
			final TextureAtlas.AtlasRegion baseRegion = atlas.findRegion("adventure_item_base");
			final AtlasImage base = new AtlasImage(baseRegion) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.75f, 4f, -4f);
					super.draw(batch, parentAlpha);
				}
			};
			this.window.addActor(base);
			// The base and the reward share the right anchor at nearly the same offset, so the reward
			// sits on the base.
			PositionUtil.setAnchor(base, Align.right, -130, 30);
		}

		final CharaQuestReward reward = new CharaQuestReward(this.rootStage, this.nyoroSpot.nyoroQuestPhase.getRewardItem(), 150, 150, this.scene.farmScene);
		this.window.addActor(reward);
		this.autoDisposables.add(reward);
		PositionUtil.setAnchor(reward, Align.right, -145, 30);

		// The confirm button is shrunk to 0.8 and anchored 70 units above the window's bottom.
		this.button.setScale(this.button.getScaleX() * 0.8f);
		this.window.addActor(this.button);
		PositionUtil.setAnchor(this.button, Align.bottom, 0, 70);

		final CloseButton closeBtn = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				NyoroIslandQuestPayConfirmationDialog.this.closeScene();
			}
		};
		this.autoDisposables.add(closeBtn);
		closeBtn.setScale(closeBtn.getScaleX() * 0.79f);
		closeBtn.se = null;
		this.window.addActor(closeBtn);
		PositionUtil.setAnchor(closeBtn, Align.topRight, 5, 5);
	}

	@Override
	protected void showContent(String message) {
		// Replaces the default content: the message wraps at width 630, starts fully transparent
		// and fades in over 0.3 seconds.
		this.content = new TextObject(this.rootStage, 1024, 256);
		this.content.setFont(1);
		this.content.setText(message, 27, 1, Color.BLACK, 630);
		this.autoDisposables.add(this.content);
		this.content.getColor().a = 0f;
		this.window.addActor(this.content);
		PositionUtil.setAnchor(this.content, Align.top, 0, -110);
		this.content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
	}

	/**
	 * Example: owning 3 of 5 required items gives an insufficient map of {item id: 2} and shows
	 * the shortage dialog; owning 5 or more goes straight to closeAndConfirm.
	 */
	void tryToConfirm() {
		final int own = this.requiredItemModel.own;
		final int required = this.requiredItemModel.required;
		if (own < required) {
			final IntIntMap insufficientItem = new IntIntMap();
			final int insufficientCount = required - own;
			if (insufficientCount > 0) {
				insufficientItem.put(this.requiredItemModel.item.id, insufficientCount);
			}
			// The ApiCause records the phase type name along with the adventure cause type.
			final ShortItemDialog shortDialog = new ShortItemDialog(this.rootStage, this.scene.farmScene, "", insufficientItem,
					new ApiCause(ApiCause.CauseType.ADVENTURE, "NyoroQuest:phase = " + this.nyoroSpot.nyoroQuestPhase.phaseType.name()), false) {

				@Override
				protected void init(final Group root) {
					super.init(root);
					final TextObject text = new TextObject(rootStage, 256, 32);
					this.autoDisposables.add(text);
					text.setFont(1);
					text.setText(LocalizeHolder.INSTANCE.getText("ex_text10"), 22, 0, Color.BLACK, -1);
					this.button.imageGroup.addActor(text);
					text.setScale(text.getScaleX() * 1.3f);
					PositionUtil.setCenter(text, 0, -13);
				}

				@Override
				protected void showTitle(final String title) {
					// The title passed in is ignored, and the localized di_text4 text is shown as
					// the title instead.
					super.showTitle(LocalizeHolder.INSTANCE.getText("di_text4", ""));
					this.title.setText(LocalizeHolder.INSTANCE.getText("di_text4", ""), 26, 0, Color.BLACK, -1);
				}

				@Override
				protected void afterPaid() {
					super.afterPaid();
					NyoroIslandQuestPayConfirmationDialog.this.closeAndConfirm();
				}
			};
			shortDialog.showScene(this);
		} else {
			closeAndConfirm();
		}
	}

	void closeAndConfirm() {
		// closeScene runs before onConfirm, so the subclass's handling starts after this dialog
		// has begun closing.
		this.closeScene();
		this.onConfirm();
	}

	protected abstract void onConfirm();

	/**
	 * Confirm button whose image group gets a shadowed base and a localized label, and whose click
	 * runs tryToConfirm.
	 */
	private class ConfirmationButton extends CommonSmallButton {

		public ConfirmationButton() {
			super(NyoroIslandQuestPayConfirmationDialog.this.rootStage);
			this.se = "";
		}

		@Override
		public void init() {
			super.init();
			// Shifts the button's touch area 10 units to the right of its default position.
			this.touchArea.moveBy(10, 0);
			final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			final AtlasImage base = new AtlasImage(atlas.findRegion("common_icon_base1")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2f, -2f);
					super.draw(batch, parentAlpha);
				}
			};
			NyoroIslandQuestPayConfirmationDialog.this.button.imageGroup.addActor(base);
			PositionUtil.setCenter(base, 0, 2);

			final TextObject text = new TextObject(rootStage, 128, 32);
			// The label is registered with the dialog's autoDisposables, so it is disposed with
			// the dialog.
			NyoroIslandQuestPayConfirmationDialog.this.autoDisposables.add(text);
			NyoroIslandQuestPayConfirmationDialog.this.button.imageGroup.addActor(text);
			text.setFont(1);
			text.setText(LocalizeHolder.INSTANCE.getText("adventure2_text2"), 24.8f, 0, -1);
			text.setColor(Color.BLACK);
			// Dividing the scale by 0.62 enlarges the label about 1.61 times; a scale of 1 becomes
			// about 1.613.
			text.setScale(text.getScaleX() / 0.62f);
			PositionUtil.setCenter(text, 0, 0);
		}

		@Override
		public void onClick() {
			tryToConfirm();
		}
	}
}
