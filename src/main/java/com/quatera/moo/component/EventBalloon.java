/*
 * Shows a pulsing event-points badge. init builds an inner group holding a shadowed point icon, a
 * smaller shadowed event-button image anchored to its left, and the outlined number. It then loops
 * the group's scale between 0.75 and 1. flip mirrors the icon, shifts the text, and moves the
 * scale origin from the right side to the left. setPoint rewrites the number; updateStretchAction
 * and setInnerScale act on the inner group only once init has created it.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class EventBalloon extends AbstractComponent {

	private final boolean flip;

	private final RootStage rootStage;
	private final BoldEdgingTextObject textObject;

	/**
	 * Number shown by the text; refresh renders it in decimal.
	 */
	private int point;

	public EventBalloon(final RootStage rootStage, final int num) {
		this(rootStage, num, false);
	}

	public EventBalloon(final RootStage rootStage, final int num, final boolean flip) {
		this.rootStage = rootStage;
		this.point = num;
		this.textObject = new BoldEdgingTextObject(rootStage, 128, 64);
		this.flip = flip;
	}

	/**
	 * Holds all the visuals and carries the pulse; it is null until init, which is why
	 * updateStretchAction and setInnerScale check it.
	 */
	private Group inner;

	@Override
	public void init() {
		final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

		Group iconGroup = new Group();
		addActor(iconGroup);
		inner = iconGroup;

		final TextureAtlas.AtlasRegion region = atlas.findRegion("event_icon_pt");
		final AtlasImage icon = new AtlasImage(region) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.55f, 2, -2);
				super.draw(batch, parentAlpha);
			}
		};
		icon.setFlip(flip);
		iconGroup.addActor(icon);
		// The component takes the icon's scaled size, and the inner group matches it so its origin
		// can be placed relative to that width.
		setSize(icon.getWidth() * icon.getScaleX(), icon.getHeight() * icon.getScaleY());
		iconGroup.setSize(getWidth(), getHeight());
		PositionUtil.setCenter(icon, 0, 0);

		final TextureAtlas.AtlasRegion region2 = atlas.findRegion("top_button_event");
		final AtlasImage icon2 = new AtlasImage(region2) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.55f, 1, -1);
				super.draw(batch, parentAlpha);
			}
		};
		iconGroup.addActor(icon2);
		// Shrinks the button image by 0.35 × 0.7 / 0.58, about 0.42, on top of its current scale.
		icon2.setScale(icon2.getScaleX() * 0.35f * 0.7f / 0.58f);
		PositionUtil.setAnchor(icon2, com.badlogic.gdx.utils.Align.left, 3, 5);

		iconGroup.addActor(textObject);
		textObject.setFont(2);
		textObject.setColor(new Color(0.6784314f, 0.07450981f, 0.12156863f, 1f));
		textObject.setEdgeColor(Color.WHITE);
		textObject.setScale(textObject.getScaleX() * 1.1f);
		// The text sits right of centre, with a different offset when the layout is flipped.
		if (flip) {
			PositionUtil.setCenter(textObject, 17.5f, 2.5f);
		} else {
			PositionUtil.setCenter(textObject, 15, 0);
		}
		refresh();
		if(flip) {
			// The scale origin sits 20 units in from the left when flipped and from the right
			// otherwise, so the pulse shrinks toward that side.
			iconGroup.setOrigin(20, 0);
		} else {
			iconGroup.setOrigin(iconGroup.getWidth() - 20, 0);
		}

		//演出
		iconGroup.addAction(Actions.forever(Actions.sequence(
				Actions.scaleTo(0.75f, 0.75f, 0.75f, Interpolation.fade),
				Actions.scaleTo(1f, 1f, 0.75f, Interpolation.fade)
		)));
	}

	private void refresh() {
		textObject.setText(Integer.toString(point), 40, 0, -1);
	}

	public final void setPoint(final int point) {
		this.point = point;
		refresh();
	}

	/**
	 * Clearing first also removes the looping pulse, so the given action replaces it completely.
	 */
	public void updateStretchAction(Action action) {
		if(inner == null) return;
		inner.clearActions();
		inner.addAction(action);
	}

	public void setInnerScale(float scale) {
		if(inner == null) {
			return;
		}
		inner.setScale(scale);
	}

	@Override
	public void dispose() {
		super.dispose();
		// The text object is released after the component's own dispose.
		textObject.dispose();
	}
}
