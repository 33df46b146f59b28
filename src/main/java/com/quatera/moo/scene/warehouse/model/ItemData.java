/*
 * Pairs an item with a count; equality and hash use only the item id, so entries for the same item
 * are equal whatever their counts.
 */
package com.quatera.moo.scene.warehouse.model;

import com.quatera.moo.entity.staticdata.Item;

import java.util.Comparator;

public class ItemData {

  public final Item item;
  public final int number;

  public ItemData(Item item, int number) {
    this.item = item;
    this.number = number;
  }

  public static final Comparator<ItemData> decendingNumberOwned = new Comparator<ItemData>() {
    @Override
    public int compare(ItemData a, ItemData b) {
      // Larger counts sort first: a.number 5 and b.number 2 give -3.
      return b.number - a.number;
    }
  };

  @Override
  public int hashCode(){
    int hash = 7;
    hash = 79 * hash + this.item.id;
    return hash;
  }

  @Override
  public boolean equals(Object obj) {
    if(obj == null)return false;
    if(getClass() != obj.getClass())return false;
    final ItemData other = (ItemData)obj;
    return this.item.id == other.item.id;
  }
}
