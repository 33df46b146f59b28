/*
 * Builds, once at construction, the view model lists the collection scene reads, from static data
 * holders and the player's game data. Characters and awards come from their holders when enabled,
 * and furniture is filtered through CollectionManager. Roulette entries and their items come from
 * the session's roulette list, while collected roulette furniture and home decorations come from
 * the user's collection flags. The arrays are final but stay mutable. Every list except
 * rouletteModels and rouletteItemModels is sorted by its models' natural order.
 */
package com.quatera.moo.scene.collection;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.deco.model.Item;
import com.quatera.moo.api.deco.model.Roulette;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Award;
import com.quatera.moo.entity.staticdata.AwardHolder;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.scene.collection.component.award.AwardItemModel;
import com.quatera.moo.scene.collection.component.chara.CharaItemModel;
import com.quatera.moo.scene.collection.component.deco.DecoItemModel;
import com.quatera.moo.scene.collection.component.home.HomeDecoItemModel;
import com.quatera.moo.scene.collection.component.roulette.RouletteModel;

public class CollectionModel {
    public final Array<CharaItemModel> charaModels = new Array<>();
    public final Array<DecoItemModel> decoModels = new Array<>();
    public final Array<RouletteModel> rouletteModels = new Array<>();
    /**
     * Items of every roulette, flattened in roulette order and left unsorted; an item listed in
     * two roulettes is added twice.
     */
    public final Array<DecoItemModel> rouletteItemModels = new Array<>();
    public final Array<DecoItemModel> collectedRouletteItemModels = new Array<>();
    public final Array<AwardItemModel> awardModels = new Array<>();
    public final Array<HomeDecoItemModel> homeDecoModels = new Array<>();
    public final GameData gameData;

    public CollectionModel(GameData gameData) {
        this.gameData = gameData;
        // initModels reads gameData, so the field has to be assigned before this call.
        this.initModels();
    }

    private void initModels() {
        // キャラモデルの生成
        for (Chara chara : CharaHolder.INSTANCE.findAll()) {
            // An enable_flag of 0 excludes the character; any other value includes it.
            if (chara.enable_flag == 0) {
                continue;
            }
            CharaItemModel model = new CharaItemModel(chara, gameData);
            charaModels.add(model);
        }
        charaModels.sort();

        // 家具モデルの生成
        for (Shop shop : ShopHolder.INSTANCE.findAll()) {
            if (!CollectionManager.isDecoForCollection(shop)) {
                continue;
            }
            DecoItemModel model = new DecoItemModel(shop, gameData, false);
            decoModels.add(model);
        }
        decoModels.sort();

        // ルーレットモデルの生成
        for (Roulette roulette : gameData.sessionData.rouletteList) {
            RouletteModel model = new RouletteModel(roulette, gameData);
            rouletteModels.add(model);

            for (Item item : roulette.itemSets.items) {
                Shop shop = ShopHolder.INSTANCE.findById(item.id);
                // The true flag marks models built for roulette items, unlike the false used for
                // regular furniture above.
                DecoItemModel itemModel = new DecoItemModel(shop, gameData, true);
                rouletteItemModels.add(itemModel);
            }
        }

        // 獲得済ルーレット家具モデルの生成
        for (Integer itemId : gameData.userData.collection_data.roulette_deco_flag) {
            // Only flagged ids that CollectionManager confirms as collected are kept.
            if (CollectionManager.isRouletteDecoCollected(gameData, itemId)) {
                Shop shop = ShopHolder.INSTANCE.findById(itemId);
                DecoItemModel model = new DecoItemModel(shop, gameData, true);
                collectedRouletteItemModels.add(model);
            }
        }
        collectedRouletteItemModels.sort();

        // アワードモデルの生成
        for (Award award : AwardHolder.INSTANCE.findAll()) {
            // As with characters, 0 excludes an award and any other value includes it.
            if (award.enable_flag == 0) {
                continue;
            }
            AwardItemModel model = new AwardItemModel(award, gameData);
            awardModels.add(model);
        }
        awardModels.sort();

        // ホーム装飾・ホーム背景モデルの生成
        for (Integer id : gameData.userData.collection_data.home_flag) {
            // Kind 1 goes with home_flag and kind 2 with home_bg_flag; both kinds share one list
            // and are sorted together at the end.
            if (!CollectionManager.isHomeDecoForCollection(id, 1)) {
                continue;
            }
            HomeDecoItemModel model = new HomeDecoItemModel(id, 1);
            homeDecoModels.add(model);
        }
        for (Integer id : gameData.userData.collection_data.home_bg_flag) {
            if (!CollectionManager.isHomeDecoForCollection(id, 2)) {
                continue;
            }
            HomeDecoItemModel model = new HomeDecoItemModel(id, 2);
            homeDecoModels.add(model);
        }
        homeDecoModels.sort();
    }
}
