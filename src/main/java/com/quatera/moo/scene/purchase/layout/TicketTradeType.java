/*
 * Classifies a trade item by rarity and material; each Material carries a localization key for its
 * category label, and an empty key means no label.
 */
package com.quatera.moo.scene.purchase.layout;

/** 交換商品の分類 */
public class TicketTradeType {
    public final Rarity rarity;
    public final Material material;

    public TicketTradeType(Rarity rarity, Material material) {
        this.rarity = rarity;
        this.material = material;
    }

    public enum Rarity {SUPER_RARE, RARE, NORMAL}

    public enum Material {
        HOME("trade_cate2"),
        /**
         * Shares HOME's key, so both show the same category name.
         */
        HOME_BG("trade_cate2"),
        ITEM(""),
        DECO("trade_cate1"),
        ICON("trade_cate3");

        private final String localizedNameKey;

        Material(String localizedNameKey) {
            this.localizedNameKey = localizedNameKey;
        }

        public String getLocalizedNameKey() {
            return localizedNameKey;
        }

        /**
         * ITEM is the only constant with an empty key, so it alone returns false; the result is a
         * boxed Boolean.
         */
        public Boolean shouldShowName() {
            return !localizedNameKey.isEmpty();
        }
    }
}
