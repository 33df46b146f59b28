package com.quatera.moo.scene.farm.home.homelayer.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.quatera.moo.component.home.HomeDecoImage;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.scene.farm.farmlayer.chara.FarmChara;
import com.quatera.moo.scene.farm.home.HomeScene;

/**
 * A character inside the home. It is drawn at the home scale and sorted with the items by its
 * tile on the home grid.
 */
public class HomeCharaObject extends FarmChara {
	protected final HomeScene homeScene;

	public HomeCharaObject(AssetManager assetManager, HomeScene homeScene, Chara chara) {
		super(assetManager, chara.id);
		this.homeScene = homeScene;
		setScale(HomeDecoImage.HOME_SCALE);
	}

	/**
	 * Home tile under the character's bottom centre, as {x, y}.
	 */
	public int[] getHomeTile() {
		return PositionUtil.getHomeTilePosition(getX() + getWidth() / 2f, getY(), 1f);
	}

	/**
	 * Draw-order key on the same scale as HomeTileData.sortValue: a larger x + y is further front.
	 */
	@Override
	public int sortValue() {
		final int[] tile = getHomeTile();
		return tile[0] + tile[1];
	}
}
