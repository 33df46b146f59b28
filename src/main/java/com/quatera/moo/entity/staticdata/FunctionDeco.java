/*
 * Holds one static-data record whose public fields Jackson fills by matching JSON property names:
 * names in four languages, asset file names, time and cost figures, and a series of per-spot
 * prices. getName picks the name for a Lang, compareTo orders records by ascending id, and
 * toString renders every field on one line. FunctionDecoHolder indexes these records by shop_id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

import java.util.Arrays;

/**
 * ignoreUnknown lets deserialization skip JSON properties that have no matching field here instead
 * of failing, so extra columns in the source data do not stop loading.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FunctionDeco implements Comparable<FunctionDeco> {
  public int id;
  public String name_ja;
  public String name_en;
  public String name_zh_tw;
  public String name_th;
  public int shop_id;
  public String disabled_file;
  public String default_asset_file1;
  public String default_asset_file2;
  /**
   * This is the only array field, and toString prints it through Arrays.toString, which yields
   * "null" when the property was absent from the JSON.
   */
  public String[] type3_default_asset_file;
  public int unlock_expansion_id;
  public int required_sec;
  public int required_ruby;
  public int repair_sec;
  public int repair_cost;
  public int repair_ruby;
  public int orders;
  public int function_type;
  public int required_chara;
  public int required_chara_status;
  public int resevetion_type;
  public int price2_shell;
  public int price3_shell;
  public int price4_shell;
  public int price5_shell;
  public int reservation_spot3_price;
  public int reservation_spot4_price;
  public int reservation_spot5_price;
  public int reservation_spot6_price;
  public int reservation_spot7_price;
  public int reservation_spot8_price;
  public int reservation_spot9_price;
  public int reservation_spot10_price;

  @JsonIgnoreProperties
  public String getName(final Lang lang) {
    // JA, ZH_TW and TH each map to their own field, and every other value falls through to
    // name_en; null does too, since only == tests run. A missing translation returns null rather
    // than the English name.
    if (lang == Lang.JA) {
      return name_ja;
    }
    if (lang == Lang.ZH_TW) {
      return name_zh_tw;
    }
    if (lang == Lang.TH) {
      return name_th;
    }
    return name_en;
  }

  @Override
  public int compareTo(final FunctionDeco o) {
    // Subtracting ids gives the sign the Comparable contract needs: ids 3 and 7 give -4, so id 3
    // sorts first, and equal ids give 0.
    return this.id - o.id;
  }

  @Override
  public String toString() {
    return "FunctionDeco{" +
        "id=" + id +
        ", name_ja='" + name_ja + '\'' +
        ", name_en='" + name_en + '\'' +
        ", name_zh_tw='" + name_zh_tw + '\'' +
        ", name_th='" + name_th + '\'' +
        ", shop_id=" + shop_id +
        ", disabled_file='" + disabled_file + '\'' +
        ", default_asset_file1='" + default_asset_file1 + '\'' +
        ", default_asset_file2='" + default_asset_file2 + '\'' +
        ", type3_default_asset_file=" + Arrays.toString(type3_default_asset_file) +
        ", unlock_expansion_id=" + unlock_expansion_id +
        ", required_sec=" + required_sec +
        ", required_ruby=" + required_ruby +
        ", repair_sec=" + repair_sec +
        ", repair_cost=" + repair_cost +
        ", repair_ruby=" + repair_ruby +
        ", orders=" + orders +
        ", function_type=" + function_type +
        ", required_chara=" + required_chara +
        ", required_chara_status=" + required_chara_status +
        ", resevetion_type=" + resevetion_type +
        ", price2_shell=" + price2_shell +
        ", price3_shell=" + price3_shell +
        ", price4_shell=" + price4_shell +
        ", price5_shell=" + price5_shell +
        ", reservation_spot3_price=" + reservation_spot3_price +
        ", reservation_spot4_price=" + reservation_spot4_price +
        ", reservation_spot5_price=" + reservation_spot5_price +
        ", reservation_spot6_price=" + reservation_spot6_price +
        ", reservation_spot7_price=" + reservation_spot7_price +
        ", reservation_spot8_price=" + reservation_spot8_price +
        ", reservation_spot9_price=" + reservation_spot9_price +
        ", reservation_spot10_price=" + reservation_spot10_price +
        '}';
  }
}
