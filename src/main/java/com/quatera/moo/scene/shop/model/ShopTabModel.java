/*
 * Describes a single shop tab: its localized title, its type, the items filed into it and a
 * new-item badge count, which ShopModel fills in and adjusts. The nested TabType enum lists every
 * tab. Each entry pairs a tab number, which matches the tab_number in shop data and keys
 * ShopModel's map, with a separate index stored in session data. Each entry also supplies an icon
 * key, an atlas and a lock rule. Egg is always locked, square unlocks after the expansion
 * tutorial, and the rest are never locked.
 */
package com.quatera.moo.scene.shop.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.logic.SquareDecoManager;

public class ShopTabModel {
    public final String title;
    public final TabType type;
    /**
     * Ordered, typed array with room for 1024 items, so ShopModel can sort it in place.
     */
    public final Array<ShopItemModel> items = new Array<>(true, 1024, ShopItemModel.class);
    /**
     * Raised by ShopModel while building, and lowered when an item's new icon is removed.
     */
    public int newCount = 0;
    private final GameData gameData;

    public ShopTabModel(GameData gameData, TabType type) {
        this.gameData = gameData;
        this.type = type;
        // Resolved once at construction with an empty default; square's title key is itself empty.
        this.title = LocalizeHolder.INSTANCE.getText(type.getTitleLocalizeKey(), "");
    }

    public boolean isLocked() {
        // Delegates to the type's rule and uses the game state at the time of the call.
        return this.type.isLocked(this.gameData);
    }

    public enum TabType {
        /**
         * The first constructor argument is the tab number and the second is the index; debug is
         * tab number 0 with index 7.
         */
        debug(0, 7) {
            // Debug and storage use the common atlas; every other type keeps the default shop
            // atlas.
            @Override
            public String getAtlasName() {
                return "image/common.txt";
            }

            @Override
            public String getIconKey() {
                return "shop_icon_new2";
            }

            @Override
            String getTitleLocalizeKey() {
                return "w_decor";
            }
        },
        build(1, 2) {
            @Override
            public String getIconKey() {
                return "shop_icon_build";
            }

            @Override
            String getTitleLocalizeKey() {
                return "pt_building_tab";
            }
        },
        manmade(2, 1) {
            @Override
            public String getIconKey() {
                return "shop_icon_manmade";
            }

            @Override
            String getTitleLocalizeKey() {
                return "pt_artifit_tab";
            }
        },
        nature(3, 0) {
            @Override
            public String getIconKey() {
                return "shop_icon_nature";
            }

            @Override
            String getTitleLocalizeKey() {
                return "pt_nature_tab";
            }
        },
        fence(4, 3) {
            @Override
            public String getIconKey() {
                return "shop_icon_fence";
            }

            @Override
            String getTitleLocalizeKey() {
                return "pt_fence_tab";
            }
        },
        egg(5, 4) {
            @Override
            public String getIconKey() {
                return "shop_icon_egg";
            }

            @Override
            String getTitleLocalizeKey() {
                return "pt_egg_tab";
            }

            @Override
            public boolean isLocked(GameData gameData) {
                // Always locked, so ShopModel never creates an egg tab and its items are not
                // listed for sale.
                return true;
            }
        },
        storage(6, 6) {
            @Override
            public String getAtlasName() {
                return "image/common.txt";
            }

            @Override
            public String getIconKey() {
                return "shop_icon_box";
            }

            @Override
            String getTitleLocalizeKey() {
                return "pt_box_tab";
            }
        },
        square(7, 5) {
            @Override
            public boolean isLocked(GameData gameData) {
                // The only lock that depends on game progress.
                return !SquareDecoManager.isFinishedExpansionTutorial(gameData);
            }

            @Override
            public String getIconKey() {
                return "shop_icon_square";
            }

            @Override
            String getTitleLocalizeKey() {
                return "";
            }
        };

        /**
         * Value saved in sessionData.shopTab; a different numbering from tabNumber.
         */
        public final int index;
        /**
         * Matches Shop.tab_number and keys ShopModel.tabs.
         */
        public final int tabNumber;

        abstract String getTitleLocalizeKey();

        public abstract String getIconKey();

        TabType(int tabNumber, int index) {
            this.tabNumber = tabNumber;
            this.index = index;
        }

        public String getAtlasName() {
            // Default atlas for types that do not override it.
            return "image/shop.txt";
        }

        public boolean isLocked(GameData gameData) {
            return false;
        }

        /**
         * Linear search that never returns null: an unknown number such as 9 falls back to build.
         */
        public static TabType findByTabNumber(int tabNumber) {
            for (TabType tabType : values()) {
                if (tabType.tabNumber == tabNumber) {
                    return tabType;
                }
            }
            return build;
        }
    }
}
