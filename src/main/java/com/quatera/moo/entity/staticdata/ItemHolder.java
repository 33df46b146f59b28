/*
 * Queries the shared item static data with linear scans over findAll, returning new Arrays of the
 * same Item objects in findAll order.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class ItemHolder extends AbstractHolder<Item> {
	public static final ItemHolder INSTANCE = new ItemHolder();

	private ItemHolder() {
		super("item", Item.class);
	}

	/** 指定のタイプのアイテムリストを取得 */
	public Array<Item> findByType(int type) {
		Array<Item> items = findAll();
		Array<Item> result =  Array.of(Item.class);
		for (Item item : items) {
			if (item.item_type == type) {
				result.add(item);
			}
		}
		return result;
	}

	/** 指定のタイプとレベルでアイテムリストを取得 */
	public Array<Item> findByTypeAndLevel(int type, int lv) {
		Array<Item> items = findAll();
		Array<Item> result =  Array.of(Item.class);
		for (Item item : items) {
			if (item.item_type == type && item.unlocked_lv <= lv ) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * Returns the first CROP item that unlocks at exactly lv, or null if there is none; other
	 * types are skipped.
	 */
	public Item findByUnlockedLevel(int lv) {
		Array<Item> items = findAll();
		for (Item item : items) {
			if (item.unlocked_lv == lv) {
				if (item.item_type == Item.ItemType.CROP) {
					return item;
				}
			}
		}
		return null;
	}
	/**
	 * Same level rule as findByTypeAndLevel, but across every type.
	 */
	public Array<Item> findByLevel(int lv) {
		Array<Item> result =  Array.of(Item.class);
		Array<Item> items = findAll();
		for (Item item : items) {
			if (item.unlocked_lv <= lv) {
				result.add(item);
			}
		}
		return result;
	}

	/** 指定レベルまでに作れるアイテムリストを取得 */
	public Array<Item> findMakeableItemsByLevel(int lv) {
		Array<Item> result =  Array.of(Item.class);
		result.addAll(findByTypeAndLevel(Item.ItemType.CROP, lv));
		result.addAll(findByTypeAndLevel(Item.ItemType.FOOD, lv));
		result.addAll(findByTypeAndLevel(Item.ItemType.OHTERS, lv));
		return result;
	}
}
