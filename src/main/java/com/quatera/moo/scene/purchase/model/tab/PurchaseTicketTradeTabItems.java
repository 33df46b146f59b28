/*
 * Produces the list of entries for the ticket-trade tab. setup first rebuilds a per-slot pool of
 * decorations, excluding ones already on display, and when the trade schedule says the list is due
 * it draws one random decoration per slot and hands them to TicketTradeManager to store in user
 * data. It then wraps the stored decoration list and the current trade items, each as an anonymous
 * PurchaseEntity inside a PurchaseItemModel, decorations first. The entities turn reward types
 * into image names, atlas paths and a rarity and material pair, with rarity read from the static
 * data table that matches the reward type.
 */
package com.quatera.moo.scene.purchase.model.tab;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.UserData;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.entity.staticdata.HomeBg;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.entity.staticdata.Icon;
import com.quatera.moo.entity.staticdata.IconHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.entity.staticdata.TradeDeco;
import com.quatera.moo.entity.staticdata.TradeDecoHolder;
import com.quatera.moo.entity.staticdata.TradeItem;
import com.quatera.moo.framework.iap.IapManager;
import com.quatera.moo.logic.TicketTradeManager;
import com.quatera.moo.scene.purchase.layout.TicketTradeType;
import com.quatera.moo.scene.purchase.model.PurchaseEntity;

import java.util.ArrayList;

public class PurchaseTicketTradeTabItems implements PurchaseTabItems {
    private final GameData gameData;
    /**
     * Reused across setup calls; init clears its cache each time, so pools never carry entries
     * from an earlier call.
     */
    private final DecoItemSlotStore decoStore = new DecoItemSlotStore();

    public PurchaseTicketTradeTabItems(GameData gameData) {
        this.gameData = gameData;
    }

    @Override
    public Array<PurchaseItemModel> setup(IapManager iapManager) {
        Array<PurchaseItemModel> items = new Array<PurchaseItemModel>(true, 128, PurchaseItemModel.class);

        Array<TradeDeco> alls = TradeDecoHolder.INSTANCE.findAll();
        alls.sort();
        // The pool must be rebuilt before generateRandom, since draws read only what init
        // registered.
        decoStore.init(gameData.userData, alls);

        // A new random deco list is written into user data only when the stored update time says a
        // refresh is due; otherwise the list stored earlier is shown unchanged.
        final boolean shouldUpdate = TicketTradeManager.ItemSchedule.shouldUpdate(gameData.userData.ticket_trade_data.deco_update_at);
        if (shouldUpdate) {
            TicketTradeManager.updateTradeList(gameData.userData, decoStore.generateRandom());
        }

        // Reads back from user data, so after a refresh this yields the newly drawn decos.
        for (TradeDeco deco : TicketTradeManager.findRandomDecoList(gameData.userData)) {
            PurchaseItemModel item = createPurchaseTradeDecoItemModel(deco);
            items.add(item);
        }

        for (TradeItem trade : TicketTradeManager.getCurrentTradeItemList(gameData.userData)) {
            // Null entries and items whose price today is zero or less are left out; an item
            // priced 0 today does not appear.
            if (trade == null || TicketTradeManager.getTodayPrice(gameData.userData, trade) <= 0) continue;
            PurchaseItemModel item = createPurchaseTradeItemModel(trade);
            items.add(item);
        }

        return items;
    }

    /**
     * The entity reads the captured TradeDeco on each call rather than copying its fields.
     */
    PurchaseItemModel createPurchaseTradeDecoItemModel(final TradeDeco deco) {
        return new PurchaseItemModel(gameData, PurchaseItemModel.Type.TICKET_TRADE, new TradeDecoPurchaseEntity() {

            public int getId() {
                return deco.id;
            }

            // reward_type 1 uses the bare reward code, 2 prefixes h, and 3 looks up the background
            // and names it by tab number; with tab_number 2 and id 7 the name is wallpaper_bgh7.
            // Other reward types fall through to the bare code.
            public String getImageName() {
                switch (deco.reward_type) {
                    case 1:// DECO("decoration"),
                        return "" + deco.reward_code;
                    case 2:// HOME("home"),
                        return "h" + deco.reward_code;
                    case 3:// BG("home_bg"),
                        HomeBg homeBg = HomeBgHolder.INSTANCE.findById(deco.reward_code);
                        switch (homeBg.tab_number) {
                            case 2:// 壁紙
                                return "wallpaper_bgh" + homeBg.id;
                            case 3:// 窓
                                return "bgh" + homeBg.id;
                            case 1:// 家
                            default:
                                return "bgh" + homeBg.id;
                        }
                }
                return String.valueOf(deco.reward_code);
            }

            // Follows the same branches as getImageName so each image name is looked up in the
            // atlas that matches it; reward types other than 1 to 3 use the deco atlas.
            public String getAtlasName() {
                switch (deco.reward_type) {
                    case 1:// DECO("decoration"),
                        return TextureAtlasConstants.DECO;
                    case 2:// HOME("home"),
                        return TextureAtlasConstants.HOME_DECO;
                    case 3:// BG("home_bg"),
                        HomeBg homeBg = HomeBgHolder.INSTANCE.findById(deco.reward_code);
                        switch (homeBg.tab_number) {
                            case 2:// 壁紙
                                return "image/home_wallpaper_roll.txt";
                            case 3:// 窓
                                return TextureAtlasConstants.HOME_WINDOW;
                            case 1:// 家
                            default:
                                return TextureAtlasConstants.HOME_BG;
                        }
                }
                return TextureAtlasConstants.DECO;
            }

            @Override
            public int getAmount() {
                return deco.reward_value;
            }

            // Decoration prices are fixed per entry, unlike trade items, whose price is read for
            // the current day.
            public int getPrice() {
                return deco.price;
            }

            public String getPriceText() {
                return String.valueOf(deco.price);
            }

            public String getProductId() {
                return String.valueOf(deco.reward_code);
            }

            public boolean isPurchaseBonus() {
                return false;
            }

            public boolean isSale() {
                return false;
            }

            // Pairs the rarity from findDecoRarityBy with a material matching reward_type; any
            // reward_type outside 1 to 4 throws.
            @Override
            public TicketTradeType getTradeType() {
                switch (deco.reward_type) {
                    case 1:// DECO("decoration"),
                        return new TicketTradeType(findDecoRarityBy(deco.reward_code, deco.reward_type), TicketTradeType.Material.DECO);
                    case 2:// HOME("home"),
                        return new TicketTradeType(findDecoRarityBy(deco.reward_code, deco.reward_type), TicketTradeType.Material.HOME);
                    case 3:// BG("home_bg"),
                        return new TicketTradeType(findDecoRarityBy(deco.reward_code, deco.reward_type), TicketTradeType.Material.HOME_BG);
                    case 4:// ICON("icon");
                        return new TicketTradeType(findDecoRarityBy(deco.reward_code, deco.reward_type), TicketTradeType.Material.ICON);
                }
                throw new UnsupportedOperationException("type is invalid");
            }

            @Override
            public TradeDeco getTradeDeco() {
                return deco;
            }
        });
    }

    /**
     * Trade items always render from the item atlas under item plus the reward code, and always
     * report NORMAL rarity with ITEM material.
     */
    PurchaseItemModel createPurchaseTradeItemModel(final TradeItem tradeItem) {
        return new PurchaseItemModel(gameData, PurchaseItemModel.Type.TICKET_TRADE, new TradeItemPurchaseEntity() {
            public int getId() {
                return tradeItem.id;
            }

            public String getImageName() {
                return "item" + tradeItem.reward_code;
            }

            public String getAtlasName() {
                return TextureAtlasConstants.ITEM;
            }

            @Override
            public int getAmount() {
                return tradeItem.reward_value;
            }

            // The price is recomputed from user data on every call, so both the number and its
            // text follow the current day's value.
            public int getPrice() {
                return TicketTradeManager.getTodayPrice(gameData.userData, tradeItem);
            }

            public String getPriceText() {
                return String.valueOf(TicketTradeManager.getTodayPrice(gameData.userData, tradeItem));
            }

            public String getProductId() {
                return String.valueOf(tradeItem.reward_code);
            }

            public boolean isPurchaseBonus() {
                throw new UnsupportedOperationException("ammount does not use ticket exchange");
            }

            public boolean isSale() {
                return false;
            }

            @Override
            public TicketTradeType getTradeType() {
                return new TicketTradeType(TicketTradeType.Rarity.NORMAL, TicketTradeType.Material.ITEM);
            }

            @Override
            public TradeItem getTradeItem() {
                return tradeItem;
            }
        });
    }
    /**
     * Looks the id up in the static table chosen by type and buckets its rarity into three tiers;
     * the tables use different scales, so a home with rarity 4 is RARE while a shop deco is RARE
     * at 2. Values outside each table's cases, and types other than 1 to 4, break out to the
     * NORMAL default.
     */
    private TicketTradeType.Rarity findDecoRarityBy(int id, int type) {
        switch (type) {
            case 1:// DECO("decoration")
                Shop findById = ShopHolder.INSTANCE.findById(id);
                switch (findById.rare) {
                    case 0:
                    case 1:
                        return TicketTradeType.Rarity.NORMAL;
                    case 2:
                        return TicketTradeType.Rarity.RARE;
                    case 3:
                        return TicketTradeType.Rarity.SUPER_RARE;
                }
                break;
            case 2:// HOME("home"),
                Home findHomeById = HomeHolder.INSTANCE.findById(id);
                switch (findHomeById.rarity) {
                    case 0:
                    case 1:
                    case 2:
                        return TicketTradeType.Rarity.NORMAL;
                    case 3:
                    case 4:
                        return TicketTradeType.Rarity.RARE;
                    case 5:
                        return TicketTradeType.Rarity.SUPER_RARE;
                }
                break;
            case 3:// BG("home_bg"),
                HomeBg findHomeBgById = HomeBgHolder.INSTANCE.findById(id);
                switch (findHomeBgById.rarity) {
                    case 0:
                    case 1:
                    case 2:
                        return TicketTradeType.Rarity.NORMAL;
                    case 3:
                    case 4:
                        return TicketTradeType.Rarity.RARE;
                    case 5:
                        return TicketTradeType.Rarity.SUPER_RARE;
                }
                break;
            case 4:// ICON("icon"),
                Icon findIconById = IconHolder.INSTANCE.findById(id);
                switch (findIconById.icon_rarity) {
                    case 0:
                    case 1:
                        return TicketTradeType.Rarity.NORMAL;
                    case 2:
                        return TicketTradeType.Rarity.RARE;
                    case 3:
                        return TicketTradeType.Rarity.SUPER_RARE;
                }
                break;
        }
        return TicketTradeType.Rarity.NORMAL;
    }

    /**
     * Let callers get the source TradeDeco or TradeItem back from a generic PurchaseEntity.
     */
    public interface TradeDecoPurchaseEntity extends PurchaseEntity {
        TradeDeco getTradeDeco();
    }

    public interface TradeItemPurchaseEntity extends PurchaseEntity {
        TradeItem getTradeItem();
    }

    /**
     * Weighted pools of decorations keyed by slot number, filled by init and sampled by
     * generateRandom.
     */
    static class DecoItemSlotStore {
        private static final int SLOT_SIZE = 3;
        /**
         * Maps a slot number to a list in which each deco appears slot_amount times.
         */
        final IntMap<Array<TradeDeco>> internalCache = new IntMap<Array<TradeDeco>>();

        /**
         * スロットごとに使うアイテムをセットする
         */
        public void init(UserData userData, Array<TradeDeco> decos) {
            internalCache.clear();
            for (TradeDeco tradeDeco : decos) {
                // 表示中のデコは登録しない
                if (TicketTradeManager.isShowingDeco(userData, tradeDeco.reward_code)) {
                    continue;
                }
                register(tradeDeco);
            }
        }

        /**
         * Appends the deco slot_amount times so random picks are weighted by it; with A at
         * slot_amount 3 and B at 1 in the same slot, A is drawn three times in four. The put is
         * needed because getArrayBy returns a fresh, unstored array for a new slot; a slot_amount
         * of zero or less stores an empty list for the slot.
         */
        private void register(TradeDeco tradeDeco) {
            final Array<TradeDeco> decos = getArrayBy(tradeDeco.slot);
            for (int i = 0; i < tradeDeco.slot_amount; i++) {
                decos.add(tradeDeco);
            }
            internalCache.put(tradeDeco.slot, decos);
        }

        /**
         * Draws one deco for each of slots 1 to 3; libGDX Array.random returns null for an empty
         * array, so a slot with nothing registered is skipped and the result can hold fewer than
         * three entries. Decos whose slot is outside 1 to 3 are never drawn.
         */
        ArrayList<TradeDeco> generateRandom() {
            final ArrayList<TradeDeco> decos = new ArrayList<TradeDeco>(SLOT_SIZE);
            for (int i = 0; i < SLOT_SIZE; i++) {
                TradeDeco deco = getRandomDecoBy(i + 1);
                if (deco == null) {
                    continue;
                }
                decos.add(deco);
            }
            return decos;
        }

        private TradeDeco getRandomDecoBy(int i) {
            return getArrayBy(i).random();
        }

        /**
         * Never returns null: an unknown slot yields a new empty array that is not stored in the
         * cache.
         */
        private Array<TradeDeco> getArrayBy(int slotNumber) {
            final Array<TradeDeco> decos = internalCache.get(slotNumber);
            return decos == null ? new Array<TradeDeco>() : decos;
        }
    }
}
