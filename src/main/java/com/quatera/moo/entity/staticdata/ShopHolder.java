/*
 * Holder for Shop rows, reached through INSTANCE, that rejects the loaded data whenever any shop
 * has a size of zero or less.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.asset.model.AssetInfo;
import com.quatera.moo.framework.Logger;

import java.io.IOException;

public class ShopHolder extends AbstractDLJsonDataHolder<Shop> {
	public static final ShopHolder INSTANCE = new ShopHolder();

	private ShopHolder() {
		super(Shop.class);
	}

	/**
	 * Keeps only the shops whose unlocked_lv equals level exactly, so shops unlocked at lower
	 * levels are left out.
	 */
	public Array<Shop> findByUnlockLevel(int level) {
		Array<Shop> all = findAll();
		Array<Shop> unlocked = Array.of(Shop.class);

		for (Shop shop: all) {
			if (shop.unlocked_lv == level) {
				unlocked.add(shop);
			}
		}
		return unlocked;
	}

	/**
	 * super.load runs first so that findAll() sees the new rows; every bad id is logged before a
	 * single IllegalStateException is thrown, so one failed load reports every bad shop.
	 */
	@Override
	public void load(FileHandle file, AssetInfo assetInfo) throws IOException {
		super.load(file, assetInfo);
		Array<Shop> illegalShops = new Array<>();
		for (Shop shop : findAll()) {
			if (shop.size <= 0) {
				illegalShops.add(shop);
			}
		}
		if (illegalShops.size != 0) {
			for (Shop shop : illegalShops) {
				Logger.debug("Shopのサイズが不正: id=" + shop.id);
			}
			throw new IllegalStateException("Shopのサイズが不正");
		}
	}
}
