/*
 * Builds the model behind one tab of the purchase screen. The constructor fixes the tab type,
 * resolves its localized title and picks the item source for that type, and setUpItems later fills
 * the items array from that source. The nested TabType enum supplies each tab's title key, icon
 * key, unlock check and fixed index, while findAtlasName maps the type to the texture atlas its
 * images are drawn from. CurrentInfoWindow tracks the one info icon shown at a time, hiding the
 * previous one before showing a new one.
 */
package com.quatera.moo.scene.purchase.model.tab;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.iap.IapManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.purchase.layout.TicketTradeItem;

public class PurchaseTabModel {
    public final TabType type;
    public final String title;
    /**
     * Ordered array with initial capacity 128, typed to PurchaseItemModel; it is reused across
     * setups, so holders of this reference see the refreshed contents.
     */
    public final Array<PurchaseItemModel> items = new Array<PurchaseItemModel>(true, 128, PurchaseItemModel.class);
    public final CurrentInfoWindow currentInfoWindow = new CurrentInfoWindow();

    /**
     * Item source chosen by the constructor from the tab type; setUpItems delegates to it, so
     * items can only be loaded through this source.
     */
    private final PurchaseTabItems tabItem;

    public PurchaseTabModel(GameData gameData, TabType tabType) {
        this.type = tabType;
        title = LocalizeHolder.INSTANCE.getText(type.getDefaultTitleLocalizeKey(), "");

        PurchaseTabItems tabItems;
        switch (tabType) {
            case SHELL:
                tabItems = new PurchaseShellTabItems(gameData);
                break;
            case RUBY:
                tabItems = new PurchaseRubyTabItems(gameData);
                break;
            case RECYCLE:
            // RECYCLE and EXPANSION_ITEM_SHOP share a source that returns an empty array, so
            // setUpItems leaves these tabs with no items.
            case EXPANSION_ITEM_SHOP:
                // 追加時にはPlaceholderの実装を変更していただければ動作します
                tabItems = new PurchaseTabItems() {
                    @Override
                    public Array<PurchaseItemModel> setup(IapManager iapManager) {
                        return Array.with();
                    }
                };
                break;
            case TICKET_TRADE:
                tabItems = new PurchaseTicketTradeTabItems(gameData);
                break;
            default:
                tabItems = null;
        }
        this.tabItem = tabItems;
    }

    /**
     * Each type maps to a fixed atlas path or constant; the trailing null is reached only if the
     * type matches none of the cases.
     */
    public String findAtlasName() {
        switch (type) {
            case SHELL:
            case RUBY:
                return "image/common.txt";
            case RECYCLE:
                return "image/shop.txt";
            case TICKET_TRADE:
                return "image/recycle.txt";
            case EXPANSION_ITEM_SHOP:
                return TextureAtlasConstants.ITEM;
        }
        return null;
    }

    /**
     * Clears before adding so that each call replaces the list rather than appending; two calls on
     * a tab whose source yields 5 items leave 5 items, not 10.
     */
    public void setUpItems(IapManager iapManager) {
        this.items.clear();
        this.items.addAll(tabItem.setup(iapManager));
    }

    /**
     * Inner, non-static class, so each tab model owns its own window state.
     */
    public class CurrentInfoWindow {
        /**
         * 現在開いているIconInfoを保持するキュー
         * Popup的に使うのが目的なので一つしか取らない
         */
        private final Array<TicketTradeItem.InfoIcon> internalQueue = new Array<TicketTradeItem.InfoIcon>(1);

        /**
         * Keeps at most one icon shown: if one is held it is removed first and hidden unless it is
         * the same icon, then the new icon is shown and stored.
         */
        public void update(TicketTradeItem.InfoIcon iconInfo) {
            if (internalQueue.size == 1) {
                TicketTradeItem.InfoIcon current = remove();
                // Identity comparison: passing the icon already held skips onHideIcon, so it gets
                // onShowIcon again with no hide in between.
                if (current != iconInfo) {
                    current.onHideIcon();
                }
            }
            iconInfo.onShowIcon();
            internalQueue.add(iconInfo);
        }

        /**
         * Only called when the queue holds exactly one entry, so get(0) is in range; clearing
         * empties it for the following add.
         */
        private TicketTradeItem.InfoIcon remove() {
            TicketTradeItem.InfoIcon info = internalQueue.get(0);
            internalQueue.clear();
            return info;
        }
    }

    /**
     * index is set explicitly per constant rather than taken from the ordinal, so reordering the
     * declarations keeps RUBY at 0, SHELL at 1 and so on.
     */
    public enum TabType {
        RUBY(0) {
            @Override
            String getDefaultTitleLocalizeKey() {
                return "pt_ruby_tab";
            }

            @Override
            public String getIconKey() {
                return "common_icon_money2";
            }

            @Override
            public boolean isOpened(GameData gameData) {
                return true;
            }
        },
        SHELL(1) {
            @Override
            String getDefaultTitleLocalizeKey() {
                return "pt_shell_tab";
            }

            @Override
            public String getIconKey() {
                return "common_icon_money1";
            }

            @Override
            public boolean isOpened(GameData gameData) {
                return true;
            }
        },
        RECYCLE(2) {
            @Override
            String getDefaultTitleLocalizeKey() {
                return "recycle_text1";
            }

            @Override
            public String getIconKey() {
                return "shop_icon_recycle";
            }

            @Override
            public boolean isOpened(GameData gameData) {
                return UserDataManager.canUseRecycleAndTicketTrade(gameData);
            }
        },
        TICKET_TRADE(3) {
            @Override
            String getDefaultTitleLocalizeKey() {
                return "trade_text1";
            }

            @Override
            public String getIconKey() {
                return "shop_icon_change";
            }

            @Override
            public boolean isOpened(GameData gameData) {
                return UserDataManager.canUseRecycleAndTicketTrade(gameData);
            }
        },
        EXPANSION_ITEM_SHOP(4) {
            @Override
            String getDefaultTitleLocalizeKey() {
                return "sh_text8";
            }

            @Override
            public String getIconKey() {
                return "item10003";
            }

            @Override
            public boolean isOpened(GameData gameData) {
                // Unlocks once the player's level reaches the configured threshold; equality
                // counts, so with a threshold of 10 a level-10 player sees the tab.
                return gameData.coreData.lv >= SettingHolder.INSTANCE.getSetting().expansion_shop_unlock_lv;
            }
        };

        public final int index;

        TabType(int i) {
            this.index = i;
        }

        /**
         * Package-private; the constructor uses it to look up the tab title.
         */
        abstract String getDefaultTitleLocalizeKey();

        public abstract String getIconKey();

        public abstract boolean isOpened(GameData gameData);
    }
}
