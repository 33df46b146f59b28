/*
 * Wraps one shop entry for display and purchase: it fixes a Status at construction and passes the
 * label, colours, icon, cost and click handling on to that Status constant. The status is worked
 * out once from game data, checking the purchase limit, stored copies, level lock and then
 * currency type, so later changes to level, storage or farm counts show only in a newly built
 * model. Debug models skip those checks and map straight from currency. Status constants override
 * only what differs from the enum's defaults, and the four currency statuses share isShort, which
 * compares getPossession with the price.
 */
package com.quatera.moo.scene.shop.model;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.constant.Constants;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.farm.EffectLayer;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.shop.ShopCallback;
import com.quatera.moo.scene.shop.ShopItem;

public class ShopItemModel {
    private final boolean debug;
    private final GameData gameData;
    public final Shop shop;
    public final Status status;

    /**
     * Package-private shortcut for a non-debug model.
     */
    ShopItemModel(GameData gameData, Shop shop) {
        this(gameData, shop, false);
    }

    public ShopItemModel(final GameData gameData, final Shop shop, final boolean debug) {
        this.gameData = gameData;
        this.shop = shop;
        this.debug = debug;
        // Must come after the field assignments, because getStatus and isLimit read shop, debug
        // and this.gameData.
        this.status = getStatus(gameData);
    }

    public boolean isForDebug() {
        return debug;
    }

    public boolean isNew(final GameData gameData) {
        return gameData.userData.new_decos.contains(shop.id);
    }

    public boolean isBig() {
        // True for shop size 7 or more.
        return shop.size >= 7;
    }

    public boolean isCollaboDeco() {
        return shop.collabo_flag != 0;
    }

    public boolean isFunctional() {
        return shop.effect != 0;
    }

    public boolean isForOnlyAutumnLand() {
        return shop.isForOnlyAutumnLand();
    }

    public boolean isForOnlySnowLand() {
        return shop.isForOnlySnowLand();
    }

    public boolean isForAllLand() {
        return shop.isForAllLand();
    }
    public boolean isForOnlyNormalLand() {
        return shop.isForOnlyNormalLand();
    }

    public String getShopName() {
        return shop.getName(gameData.sessionData.lang);
    }

    private boolean isLocked(GameData gameData) {
        // Locked while level is below the unlock level: at level 9 an item unlocking at 10 is
        // locked; at 10 it is not.
        return gameData.coreData.lv < shop.unlocked_lv;
    }

    private boolean isLimit() {
        // A purchase_limit of zero means no limit.
        if (shop.purchase_limit == 0) {
            return false;
        }

        // Limit is reached once the farm count equals or exceeds it; with a limit of 1, one placed
        // copy makes it sold out.
        return (UserDataManager.getFarmDecoCount(gameData, shop.id) >= shop.purchase_limit);
    }

    /**
     * The order decides overlaps: a sold-out entry shows limit even with stored copies, and stored
     * copies stay usable even when the level would lock the entry.
     */
    private Status getStatus(GameData gameData) {
        // Debug entries ignore limit, storage and lock and go only by currency.
        if (debug) {
            switch (shop.currency_type) {
                case 1:
                    return Status.ruby;
                case 2:
                    return Status.shell;
                case 3:
                    return Status.egg;
                case 4:
                    return Status.goldenEgg;
                default:
                    // デバッグステータスのデフォルトステータスをshellに固定
                    return Status.shell;
            }
        }
        if (isLimit()) {
            return Status.limit;
        }
        if (UserDataManager.getStorage(gameData, shop.id) > 0) {
            return Status.storage;
        }
        if (isLocked(gameData)) {
            return Status.locked;
        }
        switch (shop.currency_type) {
            case 1:
                return Status.ruby;
            case 2:
                return Status.shell;
            case 3:
                return Status.egg;
            case 4:
                return Status.goldenEgg;
            default:
                // 未定義の通貨を選択されたときは購入できないようにする。
                return Status.limit;
        }
    }

    /**
     * Only the locked and limit statuses are grayed out.
     */
    public boolean isGrayOut() {
        return (this.status == Status.locked || this.status == Status.limit);
    }

    boolean canShowLevel() {
        // Unlock levels above the maximum level are never shown.
        if (shop.unlocked_lv > Constants.MAX_LV) {
            return false;
        }
        // Shows unlock levels up to one above the player's; at level 5 an entry for 6 shows its
        // level but one for 7 does not.
        return shop.unlocked_lv <= gameData.coreData.lv + 1;
    }

    /**
     * Only logs; it changes no game data.
     */
    public void onRemoveNewIcon() {
        Logger.debug("New icon was removed");
    }

    public String getLabel() {
        return this.status.getLabel(gameData, this.shop);
    }

    public int getStoragedDecoCount() {
        return UserDataManager.getStorage(gameData, shop.id);
    }

    /**
     * One constant per display and click case. The currency constants check for a shortfall and
     * charge the price; locked, limit and storage only route clicks to their own callbacks and
     * charge nothing.
     */
    public enum Status {
        ruby {
            @Override
            public TextureAtlas.AtlasRegion getIconRegion(final AssetManager assetManager) {
                return assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_icon_money2");
            }

            @Override
            public Color getLabelColor(final GameData gameData, final Shop shop) {
                // The label turns SHORT_COLOR when the player has less than the price.
                return this.isShort(gameData, shop) ? SHORT_COLOR : Color.BLACK;
            }

            @Override
            public void onClicked(final GameData gameData, final ShopItem shopItem, final ShopCallback callback) {
                // A ruby shortfall has its own callback; the shell and egg statuses use
                // onClickShort.
                if (this.isShort(gameData, shopItem.model.shop)) {
                    callback.onClickRubyShort(shopItem);
                    return;
                }
                callback.onDeployNewDeco(shopItem);
            }

            @Override
            public boolean payCost(final GameData gameData, final Shop shop) {
                // Deducts the price as a negative amount, tagged with the shop id, and reports the
                // charge by returning true.
                UserDataManager.addRuby(gameData, -shop.price, new ApiCause(ApiCause.CauseType.SHOP, "id=" + shop.id));
                return true;
            }

            @Override
            public int getPossession(final GameData gameData) {
                return gameData.coreData.ruby;
            }

            @Override
            public void showEffect(final EffectLayer effectLayer, final FarmScene farmScene, final Shop shop) {
                // Shows the spent amount at the screen centre, 40 above the middle.
                effectLayer.showGetRuby(farmScene, -shop.price, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2 + 40, 0);
            }
        },
        shell {
            @Override
            public TextureAtlas.AtlasRegion getIconRegion(final AssetManager assetManager) {
                return assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_icon_money1");
            }

            @Override
            public Color getLabelColor(final GameData gameData, final Shop shop) {
                return this.isShort(gameData, shop) ? SHORT_COLOR : Color.BLACK;
            }

            @Override
            public void onClicked(final GameData gameData, final ShopItem shopItem, final ShopCallback callback) {
                if (this.isShort(gameData, shopItem.model.shop)) {
                    callback.onClickShort(shopItem);
                    return;
                }
                callback.onDeployNewDeco(shopItem);
            }

            @Override
            public boolean payCost(final GameData gameData, final Shop shop) {
                UserDataManager.addShell(gameData, -shop.price, new ApiCause(ApiCause.CauseType.SHOP, "id=" + shop.id));
                return true;
            }

            @Override
            public int getPossession(final GameData gameData) {
                return gameData.coreData.shell;
            }

            @Override
            public void showEffect(final EffectLayer effectLayer, final FarmScene farmScene, final Shop shop) {
                effectLayer.showGetShell(farmScene, -shop.price, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2 + 40, 0);
            }
        },
        egg {
            // Resolved when the Status enum is first initialised, so ItemHolder must be loaded
            // before any Status constant is touched.
            private final Item eggItem = ItemHolder.INSTANCE.findByType(7).first();

            @Override
            public TextureAtlas.AtlasRegion getIconRegion(final AssetManager assetManager) {
                return assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class)
                        .findRegion("item" + eggItem.id);
            }

            @Override
            public Color getLabelColor(final GameData gameData, final Shop shop) {
                return this.isShort(gameData, shop) ? SHORT_COLOR : Color.BLACK;
            }

            @Override
            public void onClicked(final GameData gameData, final ShopItem shopItem, final ShopCallback callback) {
                if (this.isShort(gameData, shopItem.model.shop)) {
                    callback.onClickShort(shopItem);
                    return;
                }
                callback.onDeployNewDeco(shopItem);
            }

            @Override
            public boolean payCost(final GameData gameData, final Shop shop) {
                // Eggs are paid by taking the price out of the warehouse count for the egg item.
                WarehouseManager.addWarehouse(gameData, eggItem.id, -shop.price, ApiCause.CauseType.SHOP);
                return true;
            }

            @Override
            public int getPossession(final GameData gameData) {
                return WarehouseManager.getWarehouse(gameData, eggItem.id);
            }
        },
        goldenEgg {
            private final Item eggItem = ItemHolder.INSTANCE.findByType(8).first();

            @Override
            public TextureAtlas.AtlasRegion getIconRegion(final AssetManager assetManager) {
                return assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class)
                        .findRegion("item" + eggItem.id);
            }

            @Override
            public Color getLabelColor(final GameData gameData, final Shop shop) {
                return this.isShort(gameData, shop) ? SHORT_COLOR : Color.BLACK;
            }

            @Override
            public void onClicked(final GameData gameData, final ShopItem shopItem, final ShopCallback callback) {
                if (this.isShort(gameData, shopItem.model.shop)) {
                    callback.onClickShort(shopItem);
                    return;
                }
                callback.onDeployNewDeco(shopItem);
            }

            @Override
            public boolean payCost(final GameData gameData, final Shop shop) {
                WarehouseManager.addWarehouse(gameData, eggItem.id, -shop.price, ApiCause.CauseType.SHOP);
                return true;
            }

            @Override
            public int getPossession(final GameData gameData) {
                return WarehouseManager.getWarehouse(gameData, eggItem.id);
            }
        },
        locked {
            @Override
            public String getLabel(final GameData gameData, final Shop shop) {
                // With unlocked_lv 10 the label reads "Lv.10".
                return String.format("Lv.%d", shop.unlocked_lv);
            }

            @Override
            public Color getNameColor() {
                return Color.BLACK;
            }

            @Override
            public void onClicked(final GameData gameData, final ShopItem shopItem, final ShopCallback callback) {
                // The log uses the English name whatever the session language.
                Logger.debug(String.format("Locked %d %s", shopItem.model.shop.id, shopItem.model.shop.getName(Lang.EN)));
                callback.onClickLocked(shopItem);
            }
        },
        limit {
            @Override
            public void onClicked(final GameData gameData, final ShopItem shopItem, final ShopCallback callback) {
                Logger.debug(String.format("Reach deploy limit %d %s", shopItem.model.shop.id, shopItem.model.shop.getName(Lang.EN)));
                callback.onClickSoldOut(shopItem);
            }

            @Override
            public String getLabel(final GameData gameData, final Shop shop) {
                // Localized sold-out text replaces the price.
                return LocalizeHolder.INSTANCE.getText("w_sold_out", "");
            }

            @Override
            public Color getNameColor() {
                return Color.BLACK;
            }

            @Override
            public Color getLabelColor(final GameData gameData, final Shop shop) {
                return Color.BLACK;
            }
        },
        storage {
            @Override
            public TextureAtlas.AtlasRegion getIconRegion(final AssetManager assetManager) {
                // Stored entries show a box icon, their stored count as the label and deploy from
                // storage on click; payCost keeps the default, which charges nothing.
                return assetManager.get("image/common.txt", TextureAtlas.class).findRegion("shop_icon_box");
            }

            @Override
            public String getLabel(final GameData gameData, final Shop shop) {
                return Integer.toString(UserDataManager.getStorage(gameData, shop.id));
            }

            @Override
            public void onClicked(final GameData gameData, final ShopItem shopItem, final ShopCallback callback) {
                callback.onDeployFromStorage(shopItem);
            }

            @Override
            public Color getLabelColor(final GameData gameData, final Shop shop) {
                return Color.BLACK;
            }

        };

        /**
         * An RGBA8888 colour used for labels when the player cannot afford an item.
         */
        static Color SHORT_COLOR = new Color(0xc02724ff);

        /**
         * Every constant must supply its own click routing.
         */
        public abstract void onClicked(final GameData gameData, final ShopItem shopItem, final ShopCallback callback);

        /**
         * By default the label is the price, e.g. "100".
         */
        public String getLabel(final GameData gameData, final Shop shop) {
            return Integer.toString(shop.price);
        }

        public Color getNameColor() {
            return Color.WHITE;
        }

        public Color getLabelColor(final GameData gameData, final Shop shop) {
            return Color.WHITE;
        }

        /**
         * With 90 shells and a price of 100 this is true. Statuses without a possession override
         * count 0, so any positive price reads as short for them.
         */
        public final boolean isShort(final GameData gameData, final Shop shop) {
            return getPossession(gameData) < shop.price;
        }

        /**
         * Used by locked, limit and storage: logs and returns false without changing any balance.
         */
        public boolean payCost(GameData gameData, Shop shop) {
            Logger.debug("Nothing to pay");
            return false;
        }

        /**
         * Locked and limit keep this null icon.
         */
        public TextureAtlas.AtlasRegion getIconRegion(final AssetManager assetManager) {
            return null;
        }

        public int getPossession(final GameData gameData) {
            return 0;
        }

        /**
         * Left empty for the egg statuses and every non-currency status, so they show no spend
         * effect.
         */
        public void showEffect(final EffectLayer effectLayer, final FarmScene farmScene, final Shop shop) {
        }
    }
}
