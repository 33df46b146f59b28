/*
 * Base for rewards drawn as a single atlas icon with a drop shadow: subclasses supply the atlas
 * path, region name, text id and icon size, and this class derives the name, the bounds and the
 * actor from them. width and height add SHADOW_MARGIN to the icon size so the group leaves room
 * for the shadow offset.
 */
package com.quatera.moo.scene.info.model.reward;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public abstract class AbstractInfoRewardImpl implements InfoReward {

	private final int amount;

	protected String localizedText(String id) {
		return LocalizeHolder.INSTANCE.getText(id);
	}

	protected AbstractInfoRewardImpl(int amount) {
		this.amount = amount;
	}

	@Override
	public int getAmount() {
		return amount;
	}

	@Override
	public String getName(Lang lang) {
		return localizedText(getTextId());
	}

	protected abstract String getTexture();

	protected abstract String getRegion();

	protected abstract String getTextId();

	protected abstract float imageWidth();

	protected abstract float imageHeight();

	@Override
	public float width() {
		return imageWidth() + SHADOW_MARGIN;
	}

	@Override
	public float height() {
		return imageHeight() + SHADOW_MARGIN;
	}

	@Override
	public Actor getImage(RootStage rootStage) {
		Group group = new Group();
		group.setSize(width(), height());
		group.setTouchable(Touchable.disabled);
		{
			// 影
			TextureRegion tr = rootStage.assetManager.get(getTexture(), TextureAtlas.class).findRegion(getRegion());
			Image image = new Image(tr);
			image.setSize(width() - SHADOW_MARGIN, height() - SHADOW_MARGIN);
			image.setColor(0, 0, 0, 0.5f);
			image.setTouchable(Touchable.disabled);
			group.addActor(image);
			PositionUtil.setAnchor(image, Align.bottomRight, 0, 0);
		}
		{
			TextureRegion tr = rootStage.assetManager.get(getTexture(), TextureAtlas.class).findRegion(getRegion());
			Image image = new Image(tr);
			image.setSize(width() - SHADOW_MARGIN, height() - SHADOW_MARGIN);
			image.setTouchable(Touchable.disabled);
			group.addActor(image);
			PositionUtil.setAnchor(image, Align.topLeft, 0, 0);
		}

		return group;
	}
}
