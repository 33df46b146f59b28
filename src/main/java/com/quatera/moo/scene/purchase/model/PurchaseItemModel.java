/*
 * Wraps one shop entry: its kind, the PurchaseEntity that supplies id, art, amount and price, and
 * a large-effect flag. PurchaseTabModel builds these and sets the flag; the shortfall check reads
 * the player's current ruby count from the shared GameData.
 */
package com.quatera.moo.scene.purchase.model;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;

public class PurchaseItemModel {
    private final GameData gameData;
    public final Type type;
    public final PurchaseEntity entity;
    /**
     * Package-private so PurchaseTabModel, in the same package, can set it after construction;
     * stays false otherwise.
     */
    boolean largeEffect = false;

    public PurchaseItemModel(GameData gameData, Type type, PurchaseEntity entity) {
        this.gameData = gameData;
        this.type = type;
        this.entity = entity;
    }

    /**
     * 所持ルビーで商品を購入するのに必要な不足ルビー数を計算する。
     * 商品を購入後の所持ルビー総数ではないので注意。
     * @return 所持ルビー数からの差分
     */
    public int calcShortRubyCount() {
        // Example: price 300 with 120 rubies held gives 180; when held rubies meet or exceed the
        // price the result is zero or negative.
        return entity.getPrice() - gameData.coreData.ruby;
    }

    public boolean isLargeEffect() {
        return largeEffect;
    }

    public enum Type {
        ruby {
            @Override
            public String getName() {
                return LocalizeHolder.INSTANCE.getText("w_ruby", "");
            }
        },
        shell {
            @Override
            public String getName() {
                return LocalizeHolder.INSTANCE.getText("w_shell", "");
            }
        },
        welcome {
            @Override
            public String getName() {
                return LocalizeHolder.INSTANCE.getText("sh_text16", "");
            }
        };

        public abstract String getName();
    }
}
