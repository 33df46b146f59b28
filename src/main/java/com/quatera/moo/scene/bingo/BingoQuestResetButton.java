/*
 * Builds the visuals of the bingo quest reset button inside the imageGroup inherited from
 * CommonButton. The layers are a base plate, money and movie icons drawn with shadows, a localized
 * edged label, and a flat-colored overlay on top. The overlay signals the disabled state. init
 * must run before setEnabled, because the overlay field is assigned there. dispose releases the
 * label after the superclass cleanup.
 */
package com.quatera.moo.scene.bingo;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public abstract class BingoQuestResetButton extends CommonButton {

	private AtlasImage white;

	private Array<Disposable> disposables = new Array<>();

	public BingoQuestResetButton(RootStage rootStage) {
		super(rootStage);
	}

	@Override
	public void init() {
		super.init();

		TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");

		AtlasImage base = new AtlasImage(atlas.findRegion("common_icon_base6"));
		base.setScaleX(1.18f);
		base.setScaleY(0.8f);
		imageGroup.addActor(base);
		PositionUtil.setCenter(base, 0, 2);

		AtlasImage money = new AtlasImage(atlas.findRegion("common_icon_money2")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// Draws the shadow before the sprite so the shadow appears beneath the icon.
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2f, -1);
				super.draw(batch, parentAlpha);
			}
		};
		AtlasImage movie = new AtlasImage(atlas.findRegion("top_button_movie")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2f, -1);
				super.draw(batch, parentAlpha);
			}
		};
		money.setScale(0.5f);
		movie.setScale(0.5f);
		imageGroup.addActor(money);
		imageGroup.addActor(movie);
		PositionUtil.setAnchor(money, Align.left, 8, 0);
		PositionUtil.setAnchor(movie, Align.left, 56, 2);

		BoldEdgingTextObject text = new BoldEdgingTextObject(rootStage, 256, 64);
		disposables.add(text);
		text.setFont(1);
		text.setColor(Color.BLACK);
		text.setEdgeColor(Color.WHITE);
		text.setText(LocalizeHolder.INSTANCE.getText("bingo_text4"), 24, 0, 256);
		imageGroup.addActor(text);
		// Offset right of center to leave room for the two icons anchored at the left.
		PositionUtil.setCenter(text, 30, 0);

		white = new AtlasImage(atlas.findRegion("common_button_halfsquare2")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// Swaps in a single-color shader only for this image, then resets the batch to its
				// default shader so later draws are unaffected.
				batch.setShader(ShaderProgramHolder.getSingleColorShader());
				super.draw(batch, parentAlpha);
				batch.setShader(null);
			}
		};
		white.setColor(0.7f, 0.7f, 0.7f, 0.66f);
		// Added after the other images so, when visible, it covers all of them.
		imageGroup.addActor(white);
		PositionUtil.setCenter(white, 0, 0);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The overlay is visible exactly when the button is disabled.
		white.setVisible(!enabled);
	}

	@Override
	public void dispose() {
		super.dispose();
		for (Disposable disposable : disposables) {
			disposable.dispose();
		}
	}
}
