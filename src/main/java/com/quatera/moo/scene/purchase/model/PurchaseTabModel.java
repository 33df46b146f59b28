/*
 * Builds the list of purchasable entries shown on one shop tab, either the ruby tab or the shell
 * tab. The constructor fixes the tab type and resolves its title, and setUpItems then rebuilds the
 * items list from current game state. On the ruby tab, an optional welcome-pack entry comes first,
 * followed by ruby packs chosen and ordered by selectRubies. The shell tab lists every static
 * shell, with amounts taken from the player's level. Each entry is an anonymous PurchaseEntity
 * that reads the shared GameData, so price texts and shell prices are looked up each time they are
 * asked for.
 */
package com.quatera.moo.scene.purchase.model;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.quatera.moo.api.campaign.model.BonusRes;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.remotedata.Ruby;
import com.quatera.moo.entity.staticdata.Level;
import com.quatera.moo.entity.staticdata.LevelHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.Shell;
import com.quatera.moo.entity.staticdata.ShellHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.iap.IapManager;
import com.quatera.moo.logic.CalcUtil;
import com.quatera.moo.logic.SaleManager;
import com.quatera.moo.logic.WelcomePackageManager;

import java.util.Comparator;

public class PurchaseTabModel {
    /**
     * Each constant carries a fixed index and overrides both key methods; the title key is
     * package-private and read only by the PurchaseTabModel constructor.
     */
    public enum TabType {
        ruby(0) {
            @Override
            String getTitleLocalizeKey() {
                return "pt_ruby_tab";
            }

            @Override
            public String getIconKey() {
                return "common_icon_money2";
            }
        },
        shell(1) {
            @Override
            String getTitleLocalizeKey() {
                return "pt_shell_tab";
            }

            @Override
            public String getIconKey() {
                return "common_icon_money1";
            }
        };
        public final int index;

        TabType(int index) {
            this.index = index;
        }

        public abstract String getIconKey();

        abstract String getTitleLocalizeKey();
    }

    private GameData gameData;

    public final TabType type;
    public final String title;
    /**
     * Ordered libGDX Array with initial capacity 128, typed with PurchaseItemModel.class so its
     * backing array has that element type.
     */
    public final Array<PurchaseItemModel> items = new Array<>(true, 128, PurchaseItemModel.class);

    public PurchaseTabModel(GameData gameData, TabType type) {
        this.gameData = gameData;
        this.type = type;
        // The title is resolved once at construction and is not refreshed later.
        this.title = LocalizeHolder.INSTANCE.getText(type.getTitleLocalizeKey(), "");
    }

    public void setUpItems(IapManager iapManager) {
        // Clearing first makes repeated calls rebuild the list instead of appending duplicates.
        items.clear();
        switch (type) {
            case ruby:
                setUpRubyItems(iapManager);
                break;
            case shell:
                setUpShellItems();
                break;
        }
    }

    private void setUpRubyItems(IapManager iapManager) {
        // welcomepackage
        if (WelcomePackageManager.canPurchase(gameData, iapManager, System
                .currentTimeMillis())) {
            PurchaseItemModel item = new PurchaseItemModel(gameData,
                    PurchaseItemModel.Type.welcome, new PurchaseEntity() {
                @Override
                public int getId() {
                    // The welcome entry has id -1 and a ruby price of 0; its price text is looked
                    // up by the default product id and is empty when no price string is stored.
                    return -1;
                }

                @Override
                public String getImageName() {
                    return "ruby-welcomepack";
                }

                @Override
                public String getAtlasName() {
                    return "image/money_1.txt";
                }

                @Override
                public int getAmount() {
                    return 0;
                }

                @Override
                public int getPrice() {
                    return 0;
                }

                @Override
                public String getPriceText() {
                    String productId = WelcomePackageManager.getDefaultProductId(gameData);
                    return gameData.sessionData.priceStrings.get(productId, "");
                }

                @Override
                public String getProductId() {
                    return WelcomePackageManager.getDefaultProductId(gameData);
                }

                @Override
                public boolean isSale() {
                    return false;
                }

                @Override
                public boolean isPurchaseBonus() {
                    return false;
                }
            });

            items.add(item);
        }

        // rubies
        int bonusOrder = getBonusOrder();
        for (Ruby ruby : selectRubies(gameData, System.currentTimeMillis())) {
            final String[] assetNames = getRubyAssetNames(ruby);
            PurchaseItemModel item = new PurchaseItemModel(gameData,
                    PurchaseItemModel.Type.ruby, new PurchaseEntity() {
                        @Override
                        public int getId() {
                            return ruby.id;
                        }

                        @Override
                        public String getImageName() {
                            return assetNames[1];
                        }

                        @Override
                        public String getAtlasName() {
                            return assetNames[0];
                        }

                        @Override
                        public int getAmount() {
                            // The amount is the sum of free and paid currency; for example, 100
                            // free plus 500 paid gives 600.
                            return ruby.virtual_currency_free + ruby.virtual_currency_paid;
                        }

                        @Override
                        public int getPrice() {
                            // Ruby packs report a ruby price of 0, and the displayed price comes
                            // from the stored price string for the product id.
                            return 0;
                        }

                        @Override
                        public String getPriceText() {
                            return gameData.sessionData.priceStrings.get(ruby.product_id, "");
                        }

                        @Override
                        public String getProductId() {
                            return ruby.product_id;
                        }

                        @Override
                        public boolean isSale() {
                            return ruby.sale_id != 0;
                        }

                        @Override
                        public boolean isPurchaseBonus() {
                            // With a bonusOrder of 3, rubies whose orders value is 3 or higher are
                            // flagged; when bonusOrder is -1, none are flagged.
                            return bonusOrder >= 0 && ruby.orders >= bonusOrder;
                        }
                    });

            // Packs with image_id 4, 5 or 6 get the large effect.
            item.largeEffect = (ruby.image_id == 4) || (ruby.image_id == 5) || (ruby.image_id == 6);
            items.add(item);
        }
    }

    private void setUpShellItems() {
        final Array<Shell> shells = ShellHolder.INSTANCE.findAll();
        // The level row is fetched once, so shell amounts follow the level at setup time, while
        // getPrice reads the current coreData.lv on each call.
        final Level level = LevelHolder.INSTANCE.findById(gameData.coreData.lv);

        for (final Shell shell : shells) {
            final String[] assetNames = getShellAssetNames(shell);
            PurchaseItemModel item = new PurchaseItemModel(gameData,
                    PurchaseItemModel.Type.shell, new PurchaseEntity() {
                @Override
                public int getId() {
                    return shell.id;
                }

                @Override
                public String getImageName() {
                    return assetNames[1];
                }

                @Override
                public String getAtlasName() {
                    return assetNames[0];
                }

                @Override
                public int getAmount() {
                    // Shell ids index shell_price from 1, so shell id 2 reads shell_price[1]; the
                    // array must cover every shell id.
                    return level.shell_price[shell.id - 1];
                }

                @Override
                public int getPrice() {
                    // Converts the shell amount into a ruby cost at the current level;
                    // getPriceText shows this same number.
                    return CalcUtil.toRuby(gameData.coreData.lv, getAmount());
                }

                @Override
                public String getPriceText() {
                    return Integer.toString(getPrice());
                }

                @Override
                public String getProductId() {
                    // Shells have no store product id, so an empty string is returned.
                    return "";
                }

                @Override
                public boolean isSale() {
                    return false;
                }

                @Override
                public boolean isPurchaseBonus() {
                    return false;
                }
            });

            item.largeEffect = (shell.id == 4) || (shell.id == 5) || (shell.id == 6);
            items.add(item);
        }
    }

    /**
     * With a sale active, the sale's product ids are resolved to rubies first, and unknown ids are
     * logged and skipped. Regular rubies, those with sale_id 0, are then added unless a sale ruby
     * displaced them. Without a sale, only regular rubies are listed. Either way, the result is
     * sorted by orders.
     */
    static Array<Ruby> selectRubies(GameData gameData, long now) {
        Array<Ruby> rubies = new Array<>(true, 6, Ruby.class);
        if (SaleManager.hasSale(gameData, now)) {
            IntArray saleIds = new IntArray(false, 6);
            for (String productId : gameData.sessionData.sale.productIdList) {
                Ruby ruby = gameData.sessionData.rubyHolder.findByProductId(productId);
                if (ruby == null) {
                    Logger.debug("Invalid product_id for sale. product_id:" + productId);
                    continue;
                }
                rubies.add(ruby);
                // For example, a sale ruby with id 8 stores 3, so the regular ruby with id 3 is
                // left out in the loop below.
                saleIds.add(ruby.id - 5);
            }
            for (Ruby ruby : gameData.sessionData.rubyHolder.findAll()) {
                // Rubies with a nonzero sale_id that are not in the sale's product list never
                // appear.
                if (ruby.sale_id == 0 && !saleIds.contains(ruby.id)) {
                    rubies.add(ruby);
                }
            }
        } else {
            for (Ruby ruby : gameData.sessionData.rubyHolder.findAll()) {
                if (ruby.sale_id == 0) {
                    rubies.add(ruby);
                }
            }
        }
        rubies.sort(new Comparator<Ruby>() {
            @Override
            public int compare(Ruby o1, Ruby o2) {
                // Sorts by orders in ascending order; the subtraction assumes the orders values
                // are small enough not to overflow.
                return o1.orders - o2.orders;
            }
        });
        return rubies;
    }

    /**
     * Returns the orders value of the ruby matching the purchase-bonus product, or -1 if there is
     * none.
     */
    private int getBonusOrder() {
        BonusRes bonus = gameData.sessionData.purchaseBonus;
        Ruby ruby = gameData.sessionData.rubyHolder.findByProductId(bonus.productId);
        return ruby == null ? -1 : ruby.orders;
    }

    /**
     * Returns {atlas, image}, in that order, matching how the entities read index 0 and index 1.
     * Ruby id 1 uses the common money icon; other rubies use "ruby-" plus an image_id capped at 6,
     * so image_id 8 gives "ruby-6".
     */
    private String[] getRubyAssetNames(Ruby ruby) {
        final String imageName;
        final String atlasName;
        if (ruby.id == 1) {
            imageName = "common_icon_money2";
            atlasName = "image/common_1.txt";
        } else {
            imageName = "ruby-" + (ruby.image_id < 6 ? ruby.image_id : 6);
            atlasName = "image/money_1.txt";
        }
        return new String[] {atlasName, imageName};
    }

    /**
     * Same layout as the ruby version, except the image is keyed by shell id: shell id 1 uses the
     * common icon, and ids above 6 map to "shell-6".
     */
    private String[] getShellAssetNames(Shell shell) {
        final String imageName;
        final String atlasName;
        if (shell.id == 1) {
            imageName = "common_icon_money1";
            atlasName = "image/common_1.txt";
        } else {
            imageName = "shell-" + (shell.id < 6 ? shell.id : 6);
            atlasName = "image/money_1.txt";
        }
        return new String[] {atlasName, imageName};
    }
}
