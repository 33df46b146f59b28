/*
 * Holds one tab of the home storage screen: the tab's category, the decoration models listed under
 * it, a counter of new items, the room it belongs to and a localized title. The title is looked up
 * once in the constructor from the category's localize key, so it keeps the text that was loaded
 * at construction time. Each constant of the nested enum supplies its own icon key and title key
 * by overriding the two abstract methods.
 */
package com.quatera.moo.scene.home_storage.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.HomeRoomData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;

public class HomeStorageTabModel {
    public final HomeStorageTabType type;
    /**
     * Ordered libGDX Array presized to 1024 and typed so its backing array is
     * HomeStorageDecoModel[]; the capacity only reserves room, and the array still grows past it.
     */
    public final Array<HomeStorageDecoModel> items = new Array<>(true, 1024, HomeStorageDecoModel.class);
    /**
     * Starts at zero and is public and mutable; nothing in this class updates it.
     */
    public int newCount = 0;
    public final HomeRoomData currentRoom;
    public final String title;

    public HomeStorageTabModel(HomeRoomData currentRoom, HomeStorageTabType type) {
        this.type = type;
        this.currentRoom = currentRoom;
        this.title = LocalizeHolder.INSTANCE.getText(type.getTitleLocalizeKey());
    }

    public enum HomeStorageTabType {
        NORMAL(0) {
            @Override
            public String getIconKey() {
                return "store_icon_chair";
            }
            @Override
            String getTitleLocalizeKey() {
                return "home_box1";
            }
        },
        DESKTOP(1) {
            @Override
            public String getIconKey() {
                return "store_icon_cup";
            }
            @Override
            String getTitleLocalizeKey() {
                return "home_box2";
            }
        },
        CARPET(2) {
            @Override
            public String getIconKey() {
                return "store_icon_carpet";
            }
            @Override
            String getTitleLocalizeKey() {
                return "home_box3";
            }
        },
        WALL_ORNAMENT(3) {
            @Override
            public String getIconKey() {
                return "store_icon_clock";
            }
            @Override
            String getTitleLocalizeKey() {
                return "home_box4";
            }
        },
        WALL_PAPER(4) {
            @Override
            public String getIconKey() {
                return "store_icon_wall";
            }
            @Override
            String getTitleLocalizeKey() {
                return "home_box5";
            }
        },
        debug(5) {
            @Override
            public String getIconKey() {
                return "shop_icon_new2";
            }
            @Override
            String getTitleLocalizeKey() {
                return "w_decor";
            }
        };

        /**
         * Explicit tab position, which for the constants declared here matches each one's ordinal,
         * 0 through 5.
         */
        public final int index;

        HomeStorageTabType(int index) {
            this.index = index;
        }

        public abstract String getIconKey();
        /**
         * Package-private, so only code in this package, such as the constructor above, reads the
         * title key.
         */
        abstract String getTitleLocalizeKey();
    }
}
