/*
 * Shows a reward pane for a cleared quest: a shadowed background, a localized heading, the quest
 * title, and one icon with its amount for each positive reward. init builds these children and
 * starts one timed action sequence. The sequence slides the pane down and plays a sound, then
 * enables taps and calls onShow. After a hold it slides the pane back up and calls close. A tap
 * cancels that sequence and starts a faster exit instead. Both paths end in close, which detaches
 * the pane and calls onHide at most once. Subclasses supply onShow and onHide.
 */
package com.quatera.moo.scene.quest.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.quest.model.QuestDetailModel;

public abstract class QuestClearPane extends AbstractComponent {
	private final RootStage rootStage;
	private final QuestDetailModel model;
	/**
	 * Makes close idempotent, so removal from the parent and onHide happen at most once per pane.
	 */
	private boolean isClosed;
	/**
	 * Unordered list of the text objects this pane creates. dispose releases them after
	 * super.dispose.
	 */
	private final Array<Disposable> autoDisposables = new Array<>(false, 16);
	private static final float BACK_WIDTH = 360;
	private static final float BACK_HEIGHT = 280;
	/**
	 * The pane is 20 larger than the background in each dimension. PANE_HEIGHT is also the slide
	 * distance used by the show and hide moves.
	 */
	public static final float PANE_WIDTH = BACK_WIDTH + 20;
	public static final float PANE_HEIGHT = BACK_HEIGHT + 20;

	public QuestClearPane(final RootStage rootStage, final QuestDetailModel model) {
		this.rootStage = rootStage;
		this.model = model;
	}

	@Override
	public void init() {
		setSize(PANE_WIDTH, PANE_HEIGHT);
		// Taps stay off while the pane slides in. The action sequence turns them on and off again,
		// so onTap can only fire while the pane is fully shown.
		setTouchable(Touchable.disabled);
		addListener(new ActorGestureListener() {
			@Override
			public void tap(final InputEvent event, final float x, final float y, final int count, final int button) {
				onTap();
			}
		});

		final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		final TextureAtlas questAtlas = rootStage.assetManager.get(TextureAtlasConstants.QUEST, TextureAtlas.class);
		final AtlasImage backImage = new AtlasImage(questAtlas.findRegion("quest_window_minipop")) {
			@Override
			public void draw(final Batch batch, final float parentAlpha) {
				// The shadow is drawn first so the image itself covers it.
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.625f, 7, -7);
				super.draw(batch, parentAlpha);
			}
		};
		this.addActor(backImage);
		// The 0.7 factor is relative to the quest atlas scale. For example, a QUEST_SCALE of 2
		// gives an actual scale of 0.35.
		backImage.setScale(0.7f / TextureAtlasConstants.QUEST_SCALE);
		PositionUtil.setAnchor(backImage, Align.center, 0, 0);

		final EdgingTextObject title = new EdgingTextObject(rootStage, 512, 64);
		autoDisposables.add(title);
		title.setFont(1);
		title.setEdgeColor(Color.WHITE);
		title.setText(LocalizeHolder.INSTANCE.getText("qu_text1", ""), 45, 0, -1);
		title.setColor(new Color(0.24609375f, 0.53515625f, 0.78125f, 1));
		title.setScale(0.72f);
		this.addActor(title);
		PositionUtil.setCenter(title, 0, 80);

		final TextObject music = new TextObject(rootStage, 512, 128);
		autoDisposables.add(music);
		this.addActor(music);
		music.setFont(1);
		music.setText(model.getTitle(), 27, 0, 32 * 9);
		music.setColor(Color.BLACK);
		// 2 / 3f makes the division a float one, so the offset is 56 / 3 ≈ 18.67 rather than the
		// integer 18.
		PositionUtil.setAnchor(music, Align.center, 0, 28 * 2 / 3f);

		// startX places the current icon and textX its amount, 65 to the right. Each reward that
		// is shown advances them by 130 and 125; a zero reward takes no slot. With only xp and
		// ruby, xp sits at icon -90 and text -25, and ruby at icon 40 and text 100.
		int startX = -25 - 65;
		int textX = -25;
		final int xp = model.getXp();
		final int shell = model.getShell();
		final int ruby = model.getRuby();

		if (xp > 0) {
			final AtlasImage xpImage = new AtlasImage(atlas.findRegion("common_icon_XP"));
			this.addActor(xpImage);
			xpImage.setScale(xpImage.getScaleX() * 0.50f);
			PositionUtil.setAnchor(xpImage, Align.center, startX, -45);

			final BitmapTextObject xpText = new BitmapTextObject(rootStage, 128, 64);
			this.addActor(xpText);
			autoDisposables.add(xpText);
			xpText.setColor(Color.BLACK);
			final int[] textSize = xpText.setText(Integer.toString(xp), 40, 0, -1);
			// The result of setText is read as the label width. Labels wider than 75 are scaled to
			// fit in 75; a width of 100 gives a scale of 0.75.
			if (textSize[0] > 75) {
				xpText.setScale(75f / textSize[0]);
			}
			PositionUtil.setAnchor(xpText, Align.center, textX, -45);

			startX += 130;
			textX += 125;
		}

		if (shell > 0) {
			final AtlasImage shellImage = new AtlasImage(atlas.findRegion("common_icon_money1"));
			this.addActor(shellImage);
			shellImage.setScale(shellImage.getScaleX() * 0.50f);
			PositionUtil.setAnchor(shellImage, Align.center, startX, -45);

			final BitmapTextObject shellText = new BitmapTextObject(rootStage, 128, 64);
			this.addActor(shellText);
			autoDisposables.add(shellText);
			shellText.setColor(Color.BLACK);
			final int[] textSize = shellText.setText(Integer.toString(shell), 40, 0, -1);
			if (textSize[0] > 75) {
				shellText.setScale(75f / textSize[0]);
			}
			PositionUtil.setAnchor(shellText, Align.center, textX, -45);
			startX += 130;
			textX += 125;
		}

		if (ruby > 0) {
			final AtlasImage rubyImage = new AtlasImage(atlas.findRegion("common_icon_money2"));
			this.addActor(rubyImage);
			rubyImage.setScale(rubyImage.getScaleX() * 0.50f);
			PositionUtil.setAnchor(rubyImage, Align.center, startX, -45);

			final BitmapTextObject rubyText = new BitmapTextObject(rootStage, 128, 64);
			this.addActor(rubyText);
			autoDisposables.add(rubyText);
			rubyText.setColor(Color.BLACK);
			final int[] textSize = rubyText.setText(Integer.toString(ruby), 40, 0, -1);
			if (textSize[0] > 75) {
				rubyText.setScale(75f / textSize[0]);
			}
			PositionUtil.setAnchor(rubyText, Align.center, textX, -45);
		}

		// Run by the action sequence after the slide-in completes.
		final Runnable se = new Runnable() {
			@Override
			public void run() {
				rootStage.seManager.play("se/success1.mp3");
			}
		};

		// Timeline: slide down by PANE_HEIGHT over 0.25 s, play the sound, wait 0.3 s, then enable
		// taps and call onShow. After a 2.7 s hold, disable taps, slide back up over 0.25 s and
		// close. Without a tap, the whole sequence lasts 3.5 s.
		this.addAction(Actions.sequence(
				Actions.moveBy(0, -PANE_HEIGHT, 0.25f),
				Actions.run(se),
				Actions.delay(0.3f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						QuestClearPane.this.setTouchable(Touchable.enabled);
						QuestClearPane.this.onShow(model);
					}
				}),
				Actions.delay(2.7f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						// Disabled before the exit slide, so a tap cannot start a second exit
						// during this one.
						QuestClearPane.this.setTouchable(Touchable.disabled);
					}
				}),
				Actions.moveBy(0, PANE_HEIGHT, 0.25f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						QuestClearPane.this.close();
					}
				})
		));
	}

	/**
	 * clearActions cancels whatever remains of the timed sequence, so its own slide-up and close
	 * never run. The pane then moves up 1.2 × 300 = 360 in 0.25 s, which is 60 past its starting
	 * point, and closes.
	 */
	private void onTap() {
		this.setTouchable(Touchable.disabled);
		this.clearActions();
		this.addAction(Actions.sequence(
				Actions.moveBy(0, (PANE_HEIGHT * 1.2f), 0.25f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						QuestClearPane.this.close();
					}
				})
		));
	}

	private void close() {
		if (isClosed) {
			return;
		}
		isClosed = true;
		// Requires the pane to still have a parent; removing itself detaches it from the stage.
		this.getParent().removeActor(this);
		onHide(model);
	}

	@Override
	public void dispose() {
		super.dispose();
		for (Disposable disposable : autoDisposables) {
			disposable.dispose();
		}
	}

	/**
	 * Called once taps are enabled, after the slide-in, the sound and a 0.3 s pause.
	 */
	public abstract void onShow(final QuestDetailModel model);

	/**
	 * Called from close after the pane has left its parent, at most once per pane.
	 */
	public abstract void onHide(final QuestDetailModel model);
}
