/*
 * A placed tile in the layout that is saved through Jackson: id, position, flip, item and set
 * time. It also holds a runtime deco object and an index that are never serialized. Sorting comes
 * from x + y minus the tile's size, and that size is looked up from ShopHolder by id each time it
 * is needed.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.scene.farm.farmlayer.deco.DecoObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TileData implements Comparable<TileData> {
	public int id;
	public int blocker;
	public int x, y;
	public boolean is_flip;
	public int item_id;//itemデコレーションのid
	public long set_time;

	@JsonIgnore
	public DecoObject deco;

	public TileData() {

	}

	/**
	 * Copies the fields one by one; deco is copied as a reference, so both tiles share one
	 * DecoObject.
	 */
	public TileData(TileData tileData) {
		this.id = tileData.id;
		this.blocker = tileData.blocker;
		this.x = tileData.x;
		this.y = tileData.y;
		this.is_flip = tileData.is_flip;
		this.item_id = tileData.item_id;
		this.set_time = tileData.set_time;
		this.deco = tileData.deco;
	}

	@JsonIgnore
	@Override
	public int compareTo(TileData other) {
		return this.sortValue() - other.sortValue();
	}

	@JsonIgnore
	public int sortValue() {
		return this.x + this.y - getTileSize();
	}

	@JsonIgnore
	public int getTileSize() {
		Shop shop = ShopHolder.INSTANCE.findById(this.id);
		return shop.size;
	}

	@Override
	public String toString() {
		return " TileData { id:" + this.id + " blocker:" + this.blocker + " x:" + this.x + " y:" + this.y + " tile_size:" + this.getTileSize() + " set_time:" + this.set_time + " is_flip:" + this.is_flip;
	}
	@JsonIgnore
	public int func2Index;
}
