/*
 * Holds one icon record bound from JSON by Jackson, with localized names, an enable flag, exchange
 * item details and a rarity. getName picks a name per Lang with English as the fallback, and
 * compareTo orders by icon_priority rather than by id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Icon implements Comparable<Icon> {
  public int id;
  public int icon_priority;
  /**
   * IconHolder.findEnableIcons drops every icon where this field is 0.
   */
  public int enable_flag;
  public String icon_name_ja;
  public String icon_name_en;
  public String icon_name_zh_tw;
  public String icon_name_th;
  public int icon_type;
  public int exchange_item_type;
  public int exchange_item_id;
  public int exchange_item_amount;
  public int icon_rarity;

  @JsonIgnoreProperties
  public String getName(final Lang lang) {
    if (lang == Lang.JA) {
      return icon_name_ja;
    }
    if (lang == Lang.ZH_TW) {
      return icon_name_zh_tw;
    }
    if (lang == Lang.TH) {
      return icon_name_th;
    }
    return icon_name_en;
  }

  @Override
  public int compareTo(final Icon o) {
    // Sorting uses priority, so ascending order puts icon_priority 1 before 4 (1 - 4 = -3); icons
    // of equal priority compare as 0 whatever their ids.
    return this.icon_priority - o.icon_priority;
  }

  @Override
  public String toString() {
    return "Icon{" +
        "id=" + id +
        ", icon_priority=" + icon_priority +
        ", enable_flag=" + enable_flag +
        ", icon_name_ja=" + icon_name_ja +
        ", icon_name_en=" + icon_name_en +
        ", icon_name_zh_tw=" + icon_name_zh_tw +
        ", icon_name_th=" + icon_name_th +
        ", icon_type=" + icon_type +
        ", exchange_item_type=" + exchange_item_type +
        ", exchange_item_id=" + exchange_item_id +
        ", exchange_item_amount='" + exchange_item_amount +
        ", icon_rarity='" + icon_rarity +
        '}';
  }
}
