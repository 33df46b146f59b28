/*
 * Item reward: the constructor looks up the Item for the id once, and when that lookup gives null
 * the name is empty and the image is a blank Actor instead of failing.
 */
package com.quatera.moo.scene.info.model.reward;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.info.layout.ScaleCalculation;

public class InfoItem implements InfoReward, WithId {
	private final int id;
	private final int amount;

	private final Item item;

	public InfoItem(int id, int amount) {
		this.id = id;
		this.amount = amount;

		this.item = ItemHolder.INSTANCE.findById(id);
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public int getAmount() {
		return amount;
	}

	@Override
	public String getName(Lang lang) {
		if(item == null) {
			return "";
		} else {
			return item.getName(lang);
		}
	}

	@Override
	public Actor getImage(RootStage rootStage) {
		Actor actor;
		if(item == null) {
			actor = new Actor();
		} else {
			Image image = new Image(rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class)
					.findRegion(String.format("item%d", item.id)));
			image.setTouchable(Touchable.disabled);
			// The image keeps its natural size and only its scale changes, so it fits the square
			// that width and height report.
			image.setScale(ScaleCalculation.apply(image.getWidth(), image.getHeight()));
			actor = image;
		}
		return actor;
	}

	@Override
	public float width() {
		return ScaleCalculation.imageSize();
	}

	@Override
	public float height() {
		return ScaleCalculation.imageSize();
	}

	@Override
	public int getOrder() {
		return 4;
	}
}
