/*
 * Draws a quest progress gauge from two bingo-atlas images: a nine-patch frame and a meter laid
 * inside it, both shrunk by 1/BINGO_SCALE. init builds and places both images and sizes the
 * component to the scaled frame. setBingoQuestModel then stores the model and stretches the meter
 * horizontally by count over required count. init must run first, because refresh reads the meter
 * that init creates.
 */
package com.quatera.moo.scene.bingo;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.bingo.model.BingoQuestModel;

import static com.quatera.moo.constant.TextureAtlasConstants.BINGO_SCALE;

public class ProgressBarComponent extends AbstractComponent {
	private final RootStage rootStage;
	private Image border, meter;
	private BingoQuestModel bingoQuestModel;

	public ProgressBarComponent(RootStage rootStage) {
		this.rootStage = rootStage;
	}

	@Override
	public void init() {
		TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.BINGO, TextureAtlas.class);
		TextureAtlas.AtlasRegion region = atlas.findRegion("bingo_progress_gage");

		// 枠
		final NinePatch ninePatch = new NinePatch(region, 1, 0, 0, 1);
		this.border = new Image(ninePatch);
		this.border.setScale(1f / BINGO_SCALE);
		this.setSize(this.border.getWidth() * this.border.getScaleX(), this.border.getHeight() * this.border.getScaleY());

		this.addActor(border);
		PositionUtil.setCenter(border, 0, 0);

		// メーター
		TextureAtlas.AtlasRegion meterRegion = atlas.findRegion("bingo_progress_bar");
		final NinePatch meterNinePatch = new NinePatch(meterRegion, 0, 0, 0, 0);
		this.meter = new Image(meterNinePatch);
		this.addActor(meter);
		this.meter.setScaleY(1f / BINGO_SCALE);
		// The gap is measured in unscaled atlas pixels, so it is divided by BINGO_SCALE like the
		// images themselves.
		PositionUtil.setAnchor(meter, Align.left, calcMeterLeftMargin() / BINGO_SCALE, 0);
	}

	/** 枠とメーターの間の隙間 */
	private float calcMeterLeftMargin() {
		return (border.getHeight() - meter.getHeight()) / 2f;
	}

	/** 空ゲージをクエストの達成度に合わせて縮める */
	private float calcMeterScale() {
		if (bingoQuestModel == null) return 1;
		// The same gap is left at both ends, so the full meter is centred in the frame.
		float maxWidth = border.getWidth() - calcMeterLeftMargin() * 2;
		float maxScale = maxWidth / meter.getWidth();
		// Example: frame width 200, gap 5 and meter width 10 give maxScale 19; count 3 of 6 gives
		// 9.5, and count 8 of 6 is capped at 19.
		float scale = maxScale * bingoQuestModel.getCount() / bingoQuestModel.getRequiredCount();
		return Math.min(maxScale, scale);
	}

	public void setBingoQuestModel(BingoQuestModel bingoQuestModel) {
		this.bingoQuestModel = bingoQuestModel;
		refresh();
	}

	private void refresh() {
		// The fill ratio is worked out in atlas pixels and then divided by BINGO_SCALE to match
		// the frame's shrink.
		meter.setScaleX(calcMeterScale() / BINGO_SCALE);
	}

}
