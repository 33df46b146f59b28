/*
 * Builds the shop's tab and item model from game data once, in the constructor. It creates a
 * ShopTabModel for each tab type that is not locked, keyed by tab number, then wraps every shop
 * entry in a ShopItemModel and files it into the storage tab, its selling tab, or both, adding up
 * per-tab new-item counts. The selected tab is restored from session data, overridden in two
 * tutorial ranges, and setCurrentTab writes the choice back. Each tab's item list is then sorted
 * by the shop's order field.
 */
package com.quatera.moo.scene.shop.model;

import com.badlogic.gdx.utils.IntMap;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.logic.DebugLogic;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.shop.ShopLogic;

import java.util.Comparator;
import java.util.TimeZone;

public class ShopModel {
    private final GameData gameData;
    /**
     * Holds only unlocked tabs, so get returns null for a locked type such as egg, or square
     * before its tutorial is done.
     */
    public final IntMap<ShopTabModel> tabs = new IntMap<>(7);
    /**
     * Chosen by matching the session's stored tab index; stays null if no unlocked tab has that
     * index and no tutorial override applies.
     */
    private ShopTabModel currentTab;

    public ShopModel(final GameData gameData) {
        this.gameData = gameData;
        for (final ShopTabModel.TabType tabType : ShopTabModel.TabType.values()) {
            ShopTabModel m = new ShopTabModel(gameData, tabType);
            if (!m.isLocked()) {
                this.tabs.put(tabType.tabNumber, m);
                // The session stores the tab's index, not its tab number; manmade, for example,
                // has tab number 2 but index 1.
                if (m.type.index == gameData.sessionData.shopTab) {
                    this.currentTab = m;
                }
            }
        }
        // Progress 80 or 81 forces the storage tab, and 90 or 91 forces the manmade tab; these
        // overrides are not written back to session data.
        if (isHatakeTutorial()) {
            this.currentTab = this.tabs.get(ShopTabModel.TabType.storage.tabNumber);
        } else if (isCollaboDecoTutorial()) {
            this.currentTab = this.tabs.get(ShopTabModel.TabType.manmade.tabNumber);
        }
        final ShopTabModel storageTab = this.tabs.get(ShopTabModel.TabType.storage.tabNumber);
        // Only ids still in stock add to the storage badge; a new id with zero stock is skipped.
        for (final Integer shopItemId : gameData.userData.new_decos) {
            if (UserDataManager.getStorage(gameData, shopItemId) > 0) {
                ShopTabModel shopTabModel = storageTab;
                shopTabModel.newCount++;
            }
        }
        final ShopTabModel squareTab = this.tabs.get(ShopTabModel.TabType.square.tabNumber);
        // The square badge counts the whole new_square_decos list rather than individual items,
        // and is set only when the tab is unlocked.
        if (squareTab != null) {
            squareTab.newCount = gameData.userData.new_square_decos.size();
        }
        DebugLogic.setupShopDebugTab(gameData, this.tabs.get(ShopTabModel.TabType.debug.tabNumber));
        for (final Shop shop : ShopHolder.INSTANCE.findAll()) {
            // Removing an item's new icon decrements whichever tab is current at that moment, not
            // necessarily the tab the item was filed into.
            final ShopItemModel model = new ShopItemModel(gameData, shop) {
                @Override
                public void onRemoveNewIcon() {
                    super.onRemoveNewIcon();
                    ShopModel.this.currentTab.newCount--;
                }
            };
            // The same model instance can sit in both the storage tab and its selling tab.
            if (model.status == ShopItemModel.Status.storage) {
                storageTab.items.add(model);
            }
            if (isSelling(model)) {
                ShopTabModel tab = this.tabs.get(shop.tab_number);
                // Items whose tab_number names a locked or unknown tab are dropped from the
                // selling lists.
                if (tab != null) {
                    tab.items.add(model);
                    if (model.isNew(gameData)) {
                        tab.newCount++;
                    }
                }
            }
        }
        for (final IntMap.Entry<ShopTabModel> entry : this.tabs) {
            entry.value.items.sort(new Comparator<ShopItemModel>() {
                @Override
                public int compare(ShopItemModel o1, ShopItemModel o2) {
                    // item 10001 is always listed first
                    if (o1.shop.id == UserDataManager.HATAKE_ID) {
                        return -1;
                    }
                    if (o2.shop.id == UserDataManager.HATAKE_ID) {
                        return 1;
                    }
                    // Otherwise ascending by orders; orders 5 and 3 give 2, so the item with order
                    // 3 comes first.
                    return o1.shop.orders - o2.shop.orders;
                }
            });
        }
    }

    public ShopTabModel getCurrentTab() {
        return this.currentTab;
    }

    /**
     * Persisting the index lets the next ShopModel reopen on the same tab.
     */
    public void setCurrentTab(ShopTabModel currentTab) {
        this.currentTab = currentTab;
        this.gameData.sessionData.shopTab = currentTab.type.index;
    }

    private boolean isSelling(ShopItemModel model) {
        // Hidden when sell_flag is 0, when no tab is set (tab_number 0), or when the level check
        // fails.
        if (model.shop.sell_flag == 0 || model.shop.tab_number == 0 || !model.canShowLevel()) {
            return false;
        }
        return true;
    }

    private boolean isHatakeTutorial() {
        return this.gameData.coreData.tutorial_progress >= 80 && this.gameData.coreData.tutorial_progress < 82;
    }

    private boolean isCollaboDecoTutorial() {
        return this.gameData.coreData.tutorial_progress >= 90 && this.gameData.coreData.tutorial_progress < 92;
    }

    public boolean shouldShowRewardBannerDialog(TimeZone tz) {
        // Passes the current wall-clock time, so the result can change between calls.
        long now = System.currentTimeMillis();
        return ShopLogic.shouldShowRewardBanner(this.gameData, tz, now);
    }
}
