/*
 * Shows a ribbon image with centered lines of text that RibbonModel builds from game data and the
 * environment's time zone. The constructor makes three reusable black labels, and init adds the
 * ribbon and sizes the component to it. reset refills the vertical group and depends on init
 * having run, because it fits each font to the component width. dispose releases the labels.
 */
package com.quatera.moo.scene.home_limited.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.home_limited.model.RibbonModel;

public class Ribbon extends AbstractComponent {
	/**
	 * A fixed pool of three labels; reset indexes it by line, so more than three strings from the
	 * model would make get(i) throw.
	 */
	private final Array<TextObject> labels = new Array<>(true, 3, TextObject.class);
	private final VerticalGroup2 labelGroup = new VerticalGroup2();
	private final RootStage rootStage;
	private final RibbonModel model;

	public Ribbon(RootStage rootStage) {
		this.rootStage = rootStage;
		this.model = new RibbonModel(rootStage.gameData);
		for (int i = 0; i < 3; i++) {
			TextObject text = new TextObject(rootStage, 512, 32);
			labels.add(text);
			text.setFont(1);
			text.setColor(Color.BLACK);
		}
	}

	@Override
	public void init() {
		final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		final AtlasImage ribbon = new AtlasImage(atlas.findRegion("common_window_ribon")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 5, -5);
				super.draw(batch, parentAlpha);
			}
		};
		ribbon.setScale(0.625f);
		setSize(ribbon.getWidth() * ribbon.getScaleX(), ribbon.getHeight() * ribbon.getScaleY());
		addActor(ribbon);
		PositionUtil.setAnchor(ribbon, Align.center, 0, 0);
		addActor(labelGroup);
		// Negative spacing makes consecutive lines overlap by 6 units.
		labelGroup.space(-6);
	}

	public void reset() {
		// Clearing first lets reset run repeatedly without stacking duplicate labels.
		labelGroup.clear();
		labelGroup.setOrigin(Align.top);
		labelGroup.setSize(getWidth(), 0);
		final Array<String> strings = model.createTexts(rootStage.environment.getTimeZone());
		for (int i = 0, max = strings.size; i < max; i++) {
			final String labelTxt = strings.get(i);

			final TextObject label = labels.get(i);
			// リボン幅の7割に収まるまでフォントサイズを下げる
			int[] rect = null;
			int fontSize = 20;
			for (;;) {
				rect = label.setText(labelTxt, fontSize, 0, -1);
				// Each line starts at size 20 and shrinks until it fits in 70 percent of the
				// ribbon, so a ribbon 400 wide allows 280 pixels; the loop stops at size 1.
				if (getWidth() * 0.7f < rect[0] && --fontSize > 0) {
					continue;
				}
				break;
			}
			labelGroup.addActor(label);
		}
		// The group is sized to its preferred size only after all labels are added, so the
		// centering uses the final height, raised by 3.
		labelGroup.setSize(labelGroup.getPrefWidth(), labelGroup.getPrefHeight());
		PositionUtil.setCenter(labelGroup, 0, 3);
	}

	@Override
	public void dispose() {
		super.dispose();
		for (TextObject text : labels) {
			text.dispose();
		}
	}
}
