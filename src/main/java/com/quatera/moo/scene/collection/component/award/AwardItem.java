/*
 * Draws one award card: a meter (or a completed icon once all three tasks are cleared), a
 * two-digit number, three stars, the award icon, the wrapped name and a progress count. init
 * builds all of it from the model's status and progress. clearEffectAction later steps the model's
 * progress and redraws the fill and count. On passing the target it plays a sound and puts a green
 * star over the next silhouette. The text objects it creates are collected so dispose releases
 * them.
 */
package com.quatera.moo.scene.collection.component.award;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.AtlasImageRegionObject;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.collection.layout.Star;

public class AwardItem extends AbstractComponent {
	private static final float FIT_SCALE = 0.95f;

	static final float HEIGTH = 319;

	static final float METER_WIDTH = 333;
	static final float WIDTH = 399.6f;

	private final Array<Disposable> disposeItems = new Array<Disposable>();
	private final Group starGroup = new Group();
	private final Group meter = new Group();

	private final RootStage rootStage;
	private final AwardItemModel model;
	/**
	 * Display number printed as two digits, so 3 shows as 03.
	 */
	private final int position;

	private Star starLeft;
	private Star starCenter;
	private Star starRight;
	private AtlasImageRegionObject levelImage;
	/**
	 * Progress count text, rewritten on each step of the clear effect.
	 */
	private final BitmapTextObject clearCountText;

	public AwardItem(RootStage rootStage, AwardItemModel model, int position) {
		this.rootStage = rootStage;
		this.model = model;
		this.position = position;
		this.clearCountText = new BitmapTextObject(rootStage, 256, 64);
		setSize(WIDTH, HEIGTH);
		meter.setSize(METER_WIDTH, HEIGTH);
	}

	@Override
	public void init() {
		addActor(meter);
		PositionUtil.setCenter(meter, 0, 0);
		final TextureAtlas textureAtlas = rootStage.assetManager.get(TextureAtlasConstants.QUEST, TextureAtlas.class);
		final TextureAtlas awardAtlas = rootStage.assetManager.get("image/award.txt", TextureAtlas.class);

		// A fully cleared award shows only the completed icon. Every other status builds a
		// shadow-only backing, a fill image and a frame, and only that branch sets levelImage,
		// which the clear effect's fill updates use.
		switch (model.status) {
			case TASK3_CLEAR:
				final AtlasImage meterImage = new AtlasImage(textureAtlas.findRegion("quest_icon_comp")) {
					@Override
					public void draw(Batch batch, float parentAlpha) {
						ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2f, -2f);
						super.draw(batch, parentAlpha);
					}
				};
				meter.addActor(meterImage);
				meterImage.setScale((0.7f / TextureAtlasConstants.QUEST_SCALE) * FIT_SCALE);
				PositionUtil.setCenter(meterImage, 0, 0);
				break ;
			default:
				final AtlasImage meterBackSprite = new AtlasImage(textureAtlas.findRegion("quest_meter")) {
					@Override
					public void draw(Batch batch, float parentAlpha) {
						ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.1f, 0f, 0f);
					}
				};
				meterBackSprite.setScale(FIT_SCALE * (0.7f / TextureAtlasConstants.QUEST_SCALE) * 0.985f);
				meter.addActor(meterBackSprite);
				PositionUtil.setCenter(meterBackSprite, 0, 0);

				TextureAtlas.AtlasRegion meterRegion = textureAtlas.findRegions("quest_meter").first();
				levelImage = new AtlasImageRegionObject(meterRegion);
				levelImage.setScale((0.7f / TextureAtlasConstants.QUEST_SCALE) * 0.96f);
				meter.addActor(levelImage);
				PositionUtil.setCenter(levelImage, 0, 0);
				// The fill gets the model's clear level, a fraction capped at 1, as its second
				// size argument.
				levelImage.setTextureRegionSize(1, model.getClearLevel());

				// The frame key depends on whether the model was built for the clear effect.
				final AtlasImage meterFrameSprite = new AtlasImage(textureAtlas.findRegion(model.getEdgeFrameKey())) {
					@Override
					public void draw(Batch batch, float parentAlpha) {
						if (model.status != CollectionManager.AwardClearStatus.TASK3_CLEAR) {
							ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2f, -2f);
						}
						super.draw(batch, parentAlpha);
					}
				};
				meterFrameSprite.setScale(FIT_SCALE * (0.7f / TextureAtlasConstants.QUEST_SCALE));
				meter.addActor(meterFrameSprite);
				PositionUtil.setCenter(meterFrameSprite, 0, 0);
		}

		final BitmapTextObject numberText = new BitmapTextObject(rootStage, 64, 32);
		numberText.setFont(2);
		disposeItems.add(numberText);
		numberText.setText(String.format("%02d", position), 27, 0, model.getTextColor(), -1);
		meter.addActor(numberText);
		PositionUtil.setAnchor(numberText, Align.top, 0, -30);

		starLeft = model.getLeftStar(rootStage);
		starCenter = model.getMiddleStar(rootStage);
		starRight = model.getRightStar(rootStage);
		starGroup.addActor(starLeft);
		starGroup.addActor(starCenter);
		starGroup.addActor(starRight);
		meter.addActor(starGroup);
		// Each star slot is one scaled star width plus 2 px, and the group is three slots wide so
		// the left, centre and right anchors spread the stars evenly.
		final float starWidth = (starLeft.getWidth() * starLeft.getScaleX()) + 2;
		final float starHeight = (starLeft.getHeight() * starLeft.getScaleY());
		starGroup.setSize(starWidth * 3, starHeight);
		PositionUtil.setAnchor(starLeft, Align.left, 0, 0);
		PositionUtil.setAnchor(starCenter, Align.center, 0, 0);
		PositionUtil.setAnchor(starRight, Align.right, 0, 0);
		PositionUtil.setAnchor(starGroup, Align.top, 0, -65);

		try {
			// A missing icon region is logged and the card is shown without an icon rather than
			// failing init.
			final String imageId = String.format("award-icon%d", model.award.id);
			final AtlasImage iconImage = new AtlasImage(awardAtlas.findRegion(imageId));
			meter.addActor(iconImage);
			iconImage.setScale(170 / iconImage.getWidth());
			PositionUtil.setAnchor(iconImage, Align.left, -30, 0);
		} catch (Exception e) {
			Logger.debug("Failed to find icon for award#id=" + model.award.id, e);
		}

		final TextObject questNameText = new TextObject(rootStage, 256, 256);
		questNameText.setFont(1);
		disposeItems.add(questNameText);
		// Name width left beside the icon: 333 × 0.93 − 170 + 30 ≈ 169.7, cast to 169.
		final float maxWidth = ((meter.getWidth() * 0.93f) - 170 - -30);
		float fontSize = 25;
		int lines[] = questNameText.setText(model.getName(rootStage), fontSize, 4,
				model.getTextColor(), (int) maxWidth);
		// Shrinks the font one point at a time until the second value setText returns is 120 or
		// less.
		while (120 < lines[1]) {
			--fontSize;
			lines = questNameText.setText(model.getName(rootStage), fontSize, 4,
					model.getTextColor(), (int) maxWidth);
		}
		meter.addActor(questNameText);
		PositionUtil.setAnchor(questNameText, Align.left, 140, 0);

		clearCountText.setFont(2);
		disposeItems.add(clearCountText);
		fitTextSize(model.getClearCountText(rootStage));
		meter.addActor(clearCountText);
		PositionUtil.setAnchor(clearCountText, Align.bottom, 0, 25);
	}

	@Override
	public String toString() {
		return model.award.name_ja;
	}

	@Override
	public void dispose() {
		for (Disposable dis : disposeItems) {
			dis.dispose();
		}
	}

	/**
	 * Returns a one-shot action that, when run, attaches a looping action to this item; every 0.3
	 * s the loop writes the next progress value and updates fill and count. With a model built for
	 * the clear effect and a target of 10, progress 9 and then 10 are shown. The third tick, now
	 * at 11, plays the sound, adds the new star and clears this item's actions, which ends the
	 * loop.
	 */
	public Action clearEffectAction() {
		final int targetProgress = model.getTargetProgress();
		final int currentProgress = model.getProgress();
		final Action seq = Actions.forever(Actions.sequence(Actions.delay(0.3f),
				Actions.run(new Runnable() {
					private int progress = currentProgress;
					@Override
					public void run() {
						if (progress <= targetProgress) {
							// Post-increment: the current value is stored, and the runnable's
							// counter moves on for the next tick.
							model.setProgress(progress++);
							setVisualProgress();
							setClearCountText();
						} else {
							rootStage.seManager.play("se/success1.mp3");
							setNewStar();
							clearActions();
						}
					}
				})));
		return Actions.run(new Runnable() {
			@Override
			public void run() {
				addAction(seq);
			}
		});
	}

	private void setVisualProgress() {
		// Multiplying by 1f makes the ratio a float division, so 9 of 10 gives 0.9 instead of 0.
		levelImage.setTextureRegionSize(1, model.getProgress() * 1f / model.getTargetProgress());
	}

	private void setClearCountText() {
		fitTextSize(String.format("<%d/%d>", model.getProgress(), model.getTargetProgress()));
	}

	private void fitTextSize(String str) {
		// Tries sizes from 39 downward and keeps the first whose first returned value is under 333
		// × 0.95 × 0.7 ≈ 221.4; if none fits, the text is left at size 1.
		for (int fontSize = 39; fontSize > 0; --fontSize) {
			final int[] lines = clearCountText
					.setText(str, fontSize, 0, model.getTextColor(), -1);
			if (lines[0] < (meter.getWidth() * FIT_SCALE) * 0.7f) {
				break;
			}
		}
	}

	/**
	 * Uses the status read when the model was built, so the new green star covers the slot of the
	 * task just finished: left from NOT_CLEAR, centre from TASK1_CLEAR, right from TASK2_CLEAR.
	 * Any other status adds nothing.
	 */
	private void setNewStar() {
		final Star newStar = Star.smallGreen(rootStage);
		if (model.status == CollectionManager.AwardClearStatus.NOT_CLEAR) {
			starGroup.addActor(newStar);
			PositionUtil.setAnchor(newStar, Align.left, 0, 0);

			starLeft.setVisible(false);
		} else if (model.status == CollectionManager.AwardClearStatus.TASK1_CLEAR) {
			starGroup.addActor(newStar);
			PositionUtil.setAnchor(newStar, Align.center, 0, 0);

			starCenter.setVisible(false);
		} else if (model.status == CollectionManager.AwardClearStatus.TASK2_CLEAR) {
			starGroup.addActor(newStar);
			PositionUtil.setAnchor(newStar, Align.right, 0, 0);

			starRight.setVisible(false);
		}
	}
}
