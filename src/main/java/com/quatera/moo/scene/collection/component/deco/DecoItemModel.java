/*
 * Holds one shop decoration for the collection grid. Its display status is computed once, when the
 * model is created, from the game data. Roulette items are visible once collected and silhouetted
 * otherwise. Shop items are visible when purchased; when unpurchased, they are silhouetted if
 * still locked by level and grayed out if not. The model also supplies the checkerboard rule, the
 * rarity icon and sort order.
 */
package com.quatera.moo.scene.collection.component.deco;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.ShadowUtils;

/**
 * 装飾のModel層
 */
public class DecoItemModel implements Comparable<DecoItemModel> {
	public final Shop shop;
	/**
	 * Assigned by setStatus at construction and read by DecoItem for colour, overlay and tap
	 * handling.
	 */
	public Status status;
	private final boolean roulette;

	public DecoItemModel(Shop shop, GameData data, boolean roulette) {
		this.shop = shop;
		this.roulette = roulette;
		setStatus(data);
	}

	private void setStatus(GameData gameData) {
		if (isRoulette()) {
			if (CollectionManager.isRouletteDecoCollected(gameData, shop.id)) {
				status = Status.VISIBLE;
			} else {
				status = Status.SILHOUETTE;
			}
		} else {
			// For example, an unpurchased item needing level 5 at level 4 is SILHOUETTE, and at
			// level 5 it is GRAY_OUT.
			if (!CollectionManager.isDecoPurchased(gameData, shop) && isLocked(gameData)) {
				status = Status.SILHOUETTE;
			} else if (!CollectionManager.isDecoPurchased(gameData, shop)) {
				status = Status.GRAY_OUT;
			} else {
				status = Status.VISIBLE;
			}
		}
	}


	public boolean isBgFill(int position) {
		// p is the index within a page and p / COLUMN its row. The box is filled when row parity
		// differs from index parity; because COLUMN is even, index parity equals column parity. So
		// p = 1 and p = 6 are filled, while p = 0 and p = 7 are not.
		int p = position % DecoComponent.ITEMS_PER_PAGE;
		return p / DecoComponent.COLUMN % 2 != p % 2;
	}

	private boolean isLocked(GameData gameData) {
		// A sell_flag of 0 never locks the item; otherwise it stays locked while the player's
		// level is below unlocked_lv.
		if (shop.sell_flag == 0) {
			return false;
		} else {
			return !(gameData.coreData.lv >= shop.unlocked_lv);
		}
	}

	public boolean isRoulette() {
		return roulette;
	}

	public boolean isRare() {
		return shop.rare == 2;
	}

	public boolean isSuperRare() {
		return shop.rare == 3;
	}

	public boolean isWaterDeco() {
		return (shop.land_effect == 2 || shop.land_effect == 3);
	}

	public AtlasImage getRareIcon(RootStage rootStage) {
		TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ROULETTE, TextureAtlas.class);
		// The region key combines the rarity with the lower-cased name of the current Lang
		// constant.
		TextureAtlas.AtlasRegion atlasRegion = atlas.findRegion(getRareIconImageKey(rootStage.gameData.sessionData.lang));
		return new AtlasImage(atlasRegion) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 5, -5);
				super.draw(batch, parentAlpha);
			}
		};
	}

	private String getRareIconImageKey(Lang lang) {
		if (isRare()) {
			return "roulette_popup_rare_" + lang.name().toLowerCase();
		} else if (isSuperRare()) {
			return "roulette_popup_superrare_" + lang.name().toLowerCase();
		} else {
			return "";
		}
	}

	@Override
	public int compareTo(DecoItemModel o) {
		// Sorting puts lower orders values first.
		return shop.orders - o.shop.orders;
	}

	public enum Status {
		VISIBLE, GRAY_OUT, SILHOUETTE
	}
}
