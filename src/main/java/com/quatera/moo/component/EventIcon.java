/*
 * Shows a pulsing event label. makeContentLayer builds a group sized to the shadowed event icon,
 * with localized text centred on it. The font size of that text is lowered until it fits, and the
 * group's scale loops between 0.75 and 1. init sizes the component to that group and places the
 * group at its bottom-left.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class EventIcon extends AbstractComponent {

	private final RootStage rootStage;
	/**
	 * Created in makeContentLayer; dispose checks for null because init may never have run.
	 */
	private TextObject to;

	public EventIcon(final RootStage rootStage) {
		this.rootStage = rootStage;
	}

	@Override
	public void init() {
		final Group iconGroup = makeContentLayer();
		setSize(iconGroup.getWidth(), iconGroup.getHeight());
		addActor(iconGroup);
		//alignmentだけ設定する
		iconGroup.setPosition(0, 0, com.badlogic.gdx.utils.Align.bottomLeft);
	}

	@Override
	public void dispose() {
		super.dispose();
		if (to != null) {
			to.dispose();
		}
	}

	private Group makeContentLayer() {
		final Group layer = new Group();
		// The pulse pivots at x 95 on the bottom edge.
		layer.setOrigin(95, 0);

		final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

		final TextureAtlas.AtlasRegion region = atlas.findRegion("event_icon");
		final AtlasImage icon = new AtlasImage(region) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2, -2);
				super.draw(batch, parentAlpha);
			}
		};
		layer.setSize(icon.getWidth(), icon.getHeight());
		layer.addActor(icon);
		PositionUtil.setCenter(icon, 0, 0);

		to = new TextObject(rootStage, 128, 64);
		final String text = LocalizeHolder.INSTANCE.getText("limited_event11");
		to.setFont(1);
		float size = 26f;
		// Fits the font: it starts at size 26 with wrap 120 and lowers the size by 1 while the
		// second value returned by setText exceeds 40. Example: if that value is 48 at size 26 and
		// 38 at size 24, the loop tries 25, then 24, and stops.
		int[] rect = to.setText(text, size, 0, 120);
		while (rect[1] > 40) {
			size -= 1;
			// Stops before trying size 0, so the last size tried is 1 even if the text still does
			// not fit.
			if(size <= 0) {
				break;
			}
			rect = to.setText(text, size, 0, 120);
		}
		layer.addActor(to);
		PositionUtil.setCenter(to, 0, 5);

		//演出
		layer.addAction(Actions.forever(Actions.sequence(
				Actions.scaleTo(0.75f, 0.75f, 0.75f, Interpolation.fade),
				Actions.scaleTo(1f, 1f, 0.75f, Interpolation.fade)
		)));

		return layer;
	}
}
