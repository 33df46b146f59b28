/*
 * Decoration reward: the constructor resolves the Shop entry for the id once, and both the name
 * and the image read from it. The image is resized by its current scale, then rescaled by
 * ScaleCalculation to fit the fixed square that width and height report; its order is 5.
 */
package com.quatera.moo.scene.info.model.reward;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.info.layout.ScaleCalculation;

public class InfoDeco implements InfoReward, WithId {
	private final int id;
	private final int amount;
	private final Shop shop;

	public InfoDeco(int id, int amount) {
		this.id = id;
		this.amount = amount;
		this.shop = ShopHolder.INSTANCE.findById(id);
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
		return shop.getName(lang);
	}

	@Override
	public Actor getImage(RootStage rootStage) {
		DecoImage decoImage = DecoImage.create(rootStage.assetManager, shop.id);
		// Divides each dimension by the current scale before rescaling, e.g. width 100 at scale
		// 0.5 becomes 200, so ScaleCalculation.apply works from that adjusted size.
		decoImage.setSize(decoImage.getWidth() / decoImage.getScaleX(), decoImage.getHeight() / decoImage.getScaleY());
		decoImage.setTouchable(Touchable.disabled);
		// Logged before and after rescaling so the two lines can be compared.
		Logger.debug(String.format("デコのイメージ width[%6.2f] height[%6.2f] scale[%6.2f] - [%s]",
				decoImage.getWidth(), decoImage.getHeight(), decoImage.getScaleX(), getName(rootStage.gameData.sessionData.lang)));
		decoImage.setScale(ScaleCalculation.apply(decoImage.getWidth(), decoImage.getHeight()));
		Logger.debug(String.format("デコのイメージ width[%6.2f] height[%6.2f] scale[%6.2f] - [%s]",
				decoImage.getWidth(), decoImage.getHeight(), decoImage.getScaleX(), getName(rootStage.gameData.sessionData.lang)));
		return decoImage;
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
		return 5;
	}
}
