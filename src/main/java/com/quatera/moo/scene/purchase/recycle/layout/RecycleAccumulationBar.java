/*
 * Draws a vertical fill gauge for a recycling total, with a number label, a label showing the cap
 * of one gauge, and a bird that flaps when the total crosses into a new multiple of that cap.
 * Callers set a target with setPercentage. A ShowingPercentageManager, run once per stage update
 * by a forever action added in init, moves a displayed value toward that target by 7.3 per run.
 * After each step it re-clips, restacks and relabels the two AccumulationGage images, which take
 * turns so that each new multiple of the cap fills over a full gauge of the one before. init must
 * run before setShowingPercentage, since the manager is created there.
 */
package com.quatera.moo.scene.purchase.recycle.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class RecycleAccumulationBar extends AbstractComponent {

	private final RootStage rootStage;
	private BirdImage birdImage;
	/**
	 * Two fill images that share one cap; the current level decides which one is drawn on top and
	 * which one is full.
	 */
	AccumulationGage accumulationGage1, accumulationGage2;
	/**
	 * Capacity of one gauge in percent; values above it spill into the next level, so 250 with a
	 * cap of 100 is level 2.
	 */
	final int gageMaxPercentage; // 上限％
	TextObject numerator; // 分子
	private ShowingPercentageManager showingPercentageManager;
	/**
	 * Target value; the drawn value follows it over several updates rather than jumping to it.
	 */
	private int percentage;
	/**
	 * Holds the two labels created in init so that dispose can release them.
	 */
	private final Array<Disposable> disposables;

	public RecycleAccumulationBar(final RootStage rootStage, final int gageMaxPercentage) {
		this.rootStage = rootStage;
		this.gageMaxPercentage = gageMaxPercentage;
		disposables = new Array<Disposable>();
	}

	@Override
	public void init() {
		// Initialize images
		final TextureAtlas recycleAtlas = rootStage.assetManager.get("image/recycle.txt", TextureAtlas.class);
		final AtlasImage back = new AtlasImage(recycleAtlas.findRegion("recycle_bar_back"));

		// Both gauges get the same cap but different atlas regions.
		accumulationGage1 = new AccumulationGage(recycleAtlas.findRegion("recycle_bar1"), gageMaxPercentage);
		accumulationGage2 = new AccumulationGage(recycleAtlas.findRegion("recycle_bar2"), gageMaxPercentage);

		final AtlasImage surface = new AtlasImage(recycleAtlas.findRegion("recycle_bar_frame")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.75f, 2, -2);
				super.draw(batch, parentAlpha);
			}
		};

		// Attach images
		this.addActor(back);
		// Child order sets draw order: back, then the two gauges, then the frame on top; sortGages
		// later swaps only the two gauges, which keeps them between back and frame.
		this.addActor(accumulationGage1);
		this.addActor(accumulationGage2);
		this.addActor(surface);

		// Scale images
		final float scale = 0.75f;
		back.setScale(scale);
		accumulationGage1.setScale(scale);
		accumulationGage2.setScale(scale);
		surface.setScale(scale);

		// Set component size
		this.setSize(surface.getWidth() * surface.getScaleX(), surface.getHeight() * surface.getScaleY());

		// Set image position
		final float yOffset = 16;
		PositionUtil.setAnchor(back, Align.bottom, 0, yOffset);
		PositionUtil.setAnchor(accumulationGage1, Align.bottom, 0, yOffset);
		PositionUtil.setAnchor(accumulationGage2, Align.bottom, 0, yOffset);
		PositionUtil.setAnchor(surface, Align.bottom, 0, yOffset - 16);

		// Attach and position the bird actor
		birdImage = new BirdImage(recycleAtlas);
		this.addActor(birdImage);
		birdImage.setScale(0.75f);
		PositionUtil.setAnchor(birdImage, Align.top, -30, birdImage.getHeight() * birdImage.getScaleY() - 10);

		// Initialize labels
		numerator = new TextObject(rootStage, 128, 64);
		final TextObject denominator = new TextObject(rootStage, 128, 64);
		disposables.add(numerator);
		disposables.add(denominator);
		numerator.setFont(2);
		denominator.setFont(2);
		// The numerator starts at 0 and is rewritten by the manager; the denominator shows the
		// cap, as in "/100%" for a cap of 100.
		numerator.setText("0", 27, 1, Color.WHITE, -1);
		denominator.setText("/" + gageMaxPercentage + "%", 16, 1, Color.WHITE, -1);

		// Attach and position labels
		this.addActor(numerator);
		this.addActor(denominator);
		PositionUtil.setAnchor(numerator, Align.top, 2, yOffset - 31);
		PositionUtil.setAnchor(denominator, Align.top, 10, yOffset - 65);

		// Bind the manager to the actor
		showingPercentageManager = new ShowingPercentageManager(this);
		// Actions.run completes at once and forever restarts it, so the manager runs once on each
		// act of this actor, which drives the animated fill.
		this.addAction(Actions.forever(Actions.run(showingPercentageManager)));
	}

	/**
	 * Only stores the target; the display catches up through the manager's per-frame steps.
	 */
	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}

	public int getPercentage() {
		return percentage;
	}

	/**
	 * Jumps the display straight to the stored target, with no stepwise animation and no bird.
	 */
	public void setShowingPercentage(float percentage) {
		showingPercentageManager.setShowingPercentage(this.percentage);
	}

	/**
	 * Called by the manager when the displayed value crosses into a higher level.
	 */
	void startFlyingBirdAction() {
		birdImage.startAnimation();
	}

	/**
	 * Image clipped vertically so that only its bottom fraction, percentage divided by the cap, is
	 * drawn.
	 */
	private static class AccumulationGage extends AtlasImage {

		private final int gageMaxPercentage;

		private float percentage;

		public AccumulationGage(TextureAtlas.AtlasRegion region, int gageMaxPercentage) {
			super(region);
			this.gageMaxPercentage = gageMaxPercentage;
			this.percentage = 0;
		}

		public void setPercentage(float percentage) {
			// Clamped to 0..cap, so the manager can pass either a full cap or a remainder.
			this.percentage = MathUtils.clamp(percentage, 0, gageMaxPercentage);
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			// The batch is flushed before the scissor is set so that sprites queued by earlier
			// actors are not clipped, and flushed again after drawing so that this image is
			// rendered while the clip is still active.
			batch.flush();
			// Clip height is the scaled height times the fill fraction, so at 50 of 100 only the
			// lower half shows; clipBegin returns false for an empty area, so at 0% nothing is
			// drawn and clipEnd is skipped.
			boolean saveClip = clipBegin(getX(), getY(), getWidth(), getHeight() * getScaleY() * (this.percentage / gageMaxPercentage));
			if (saveClip) {
				super.draw(batch, parentAlpha);
				batch.flush();
				clipEnd();
			}
		}
	}

	private class ShowingPercentageManager implements Runnable {

		private final RecycleAccumulationBar accumulationbar;
		private float showingPercentage;

		public ShowingPercentageManager(RecycleAccumulationBar accumulationbar) {
			showingPercentage = 0;
			this.accumulationbar = accumulationbar;
		}

		@Override
		public void run() {
			final float nextPercentage = accumulationbar.getPercentage();
			// Does nothing while the display already equals the target, so the run is cheap when
			// idle.
			if (nextPercentage == showingPercentage) return;
			if (nextPercentage < showingPercentage) {
				// Steps down by 7.3 per run without going below the target, and never starts the
				// bird.
				showingPercentage = Math.max(showingPercentage - 7.3f, nextPercentage);
			} else {
				// 複数ゲージに跨って加算される場合がある 00-99%の区間ごとに異なるものを示す
				final int currentLevel = (int) (showingPercentage / accumulationbar.gageMaxPercentage);
				showingPercentage = Math.min(showingPercentage + 7.3f, nextPercentage);
				final int nextLevel = (int) (showingPercentage / accumulationbar.gageMaxPercentage);
				if (currentLevel < nextLevel) accumulationbar.startFlyingBirdAction(); // レベルアップしたのでアニメーション
			}
			applyShowingPercentage();
		}

		/**
		 * 中身を換算して、入れ替えなど諸々する
		 */
		private void applyShowingPercentage() {
			// 重ね方の調整
			final int accumulationLevel = (int) (showingPercentage / accumulationbar.gageMaxPercentage);

			sortGages(accumulationLevel);

			accumulationbar.accumulationGage1.setPercentage(getGage1Percentage(accumulationLevel));
			accumulationbar.accumulationGage2.setPercentage(getGage2Percentage(accumulationLevel));
			// The label shows the floor, so 102.3 reads as 102.
			final int displayed = (int) Math.floor(showingPercentage);
			accumulationbar.numerator.setText(String.valueOf(displayed), 27, 1, Color.WHITE, -1);
		}

		private void sortGages(int level) {
			// 重ね方を調整
			if (level % 2 == 0) {
				// 偶数では 1面が2面の上に 奇数なら逆
				accumulationbar.accumulationGage1.remove();
				accumulationbar.addActorAfter(accumulationbar.accumulationGage2, accumulationbar.accumulationGage1);
			} else {
				accumulationbar.accumulationGage2.remove();
				accumulationbar.addActorAfter(accumulationbar.accumulationGage1, accumulationbar.accumulationGage2);
			}
		}

		/**
		 * Level 0 returns the raw value, even levels return the remainder, and odd levels return a
		 * full cap lying under gage2; with a cap of 100, a value of 250 gives 50.
		 */
		private float getGage1Percentage(int level) {
			if (level == 0) {
				// レベルが無いならそのまま
				return showingPercentage;
			} else if (level % 2 == 0) {
				// 偶数なら余り
				return showingPercentage - level * accumulationbar.gageMaxPercentage;
			} else {
				return accumulationbar.gageMaxPercentage;
			}
		}

		/**
		 * Mirrors getGage1Percentage: empty at level 0, the remainder on odd levels and full on
		 * even ones; with a cap of 100, a value of 150 gives 50.
		 */
		private float getGage2Percentage(int level) {
			if (level == 0) {
				return 0;
			} else if (level % 2 == 1) {
				// 奇数なら余り
				return showingPercentage - level * accumulationbar.gageMaxPercentage;
			} else {
				// 偶数なら100%
				return accumulationbar.gageMaxPercentage;
			}
		}

		/**
		 * Sets the display without stepping and redraws at once; the next run goes on stepping
		 * from this value.
		 */
		public void setShowingPercentage(float showingPercentage) {
			this.showingPercentage = showingPercentage;
			applyShowingPercentage();
		}
	}

	/**
	 * Four-frame bird played as a short flap; only the first frame exists until the first
	 * animation.
	 */
	private static class BirdImage extends Group {

		private static final int NUMBER_OF_FRAME_IMAGE = 4;
		/**
		 * Frame indices shown in turn, each held for 0.125 s, so one flap lasts 7 × 0.125 = 0.875
		 * s and ends on the first frame.
		 */
		private static final int[] ANIMATION_ORDER = new int[] {0, 1, 2, 3, 2, 3, 0};
		private static final float FRAME_PER_SECONDS = 0.125f;
		private static final String BASE_BIRD_REGION_NAME = "recycle_bar_bird";

		SequenceAction flyingBirdAction;
		AtlasImage[] birds;
		private TextureAtlas recycleAtlas;

		BirdImage(TextureAtlas recycleAtlas) {
			// Initialize images
			this.recycleAtlas = recycleAtlas;
			birds = new AtlasImage[NUMBER_OF_FRAME_IMAGE];

			// Only attach and load the first image, load the rest when needed.
			birds[0] = new AtlasImage(this.recycleAtlas.findRegion(BASE_BIRD_REGION_NAME + 1));
			this.addActor(birds[0]);
			// The group takes its size from the first frame; the later frames are added at the
			// same origin.
			this.setSize(birds[0].getWidth(), birds[0].getHeight());
		}

		public void startAnimation() {
			// birds[1] is null only before the first call, so frames 2 to 4 are loaded and added
			// once.
			if (birds[1] == null) {
				// Load the following frames only if they have not been loaded yet.
				for (int i = 1; i < NUMBER_OF_FRAME_IMAGE; i++) {
					birds[i] = new AtlasImage(recycleAtlas.findRegion(BASE_BIRD_REGION_NAME + (i + 1)));
					this.addActor(birds[i]);
				}
			}
			if (flyingBirdAction != null) return; // 実行中は無視

			flyingBirdAction = Actions.sequence();
			for (int i : ANIMATION_ORDER) {
				flyingBirdAction.addAction(createShowAction(i));
				flyingBirdAction.addAction(Actions.delay(FRAME_PER_SECONDS));
			}
			// Clearing the field at the end lets the next level-up start a new flap.
			flyingBirdAction.addAction(Actions.run(new Runnable() {
				@Override
				public void run() {
					flyingBirdAction = null;
				}
			}));
			addAction(flyingBirdAction);
		}

		private Action createShowAction(final int shownFrameIndex) {
			final AtlasImage[] frames = birds;
			return Actions.run(new Runnable() {
				@Override
				public void run() {
					// Needs all four frames, which startAnimation loads before it builds the
					// sequence.
					for (int i = 0; i < NUMBER_OF_FRAME_IMAGE; i++) {
						frames[i].setVisible(i == shownFrameIndex);
					}
				}
			});
		}
	}

    @Override
    public void dispose() {
        // Releases the two labels created in init; the images are not in this list.
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
    }
}
