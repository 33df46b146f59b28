/*
 * Wraps one roulette record and the game data to supply display values for a roulette screen. Up
 * to six item models are built once, at construction, from the roulette's item set and the shop
 * table. getTitle combines the localized roulette message with the month and day of the end time.
 * getCountText reports the player's progress. The end time is stored in seconds and is converted
 * to milliseconds before any date formatting.
 */
package com.quatera.moo.scene.collection.component.roulette;

import com.quatera.moo.api.deco.model.Item;
import com.quatera.moo.api.deco.model.Roulette;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.DatetimeUtils;
import com.quatera.moo.scene.collection.component.deco.DecoItemModel;

import java.util.TimeZone;

public class RouletteModel {
    private final GameData gameData;
    public final Roulette roulette;
    /**
     * Always six slots. A slot stays null when the item set has fewer entries than its index or
     * when the item id has no shop entry, so readers must null-check each slot.
     */
    public final DecoItemModel[] itemModels = new DecoItemModel[6];

    public RouletteModel(Roulette roulette, GameData gameData) {
        this.gameData = gameData;
        this.roulette = roulette;
        setupItemModels();
    }

    public String getTitle(RootStage rootStage) {
        String baseText = roulette.getMessage(rootStage.gameData.sessionData.lang);

        TimeZone timeZone = rootStage.environment.getTimeZone();
        // Month and day come from the same end instant, formatted separately in the stage's time
        // zone and passed as two arguments to the localized template.
        String month = DatetimeUtils.formatDateAsMilliSec("M", timeZone, getRouletteEndMillis());
        String day = DatetimeUtils.formatDateAsMilliSec("d", timeZone, getRouletteEndMillis());
        String text = LocalizeHolder.INSTANCE.getText("co_text9", baseText, month, day);
        return text;
    }

    public String getCountText(RootStage rootStage) {
        int playCount = CollectionManager.getRouletteProgress(gameData, roulette.id);
        // The progress count and a fixed 5 are both passed to the template as decimal strings.
        String text = LocalizeHolder.INSTANCE.getText("co_text10", Integer.toString(playCount), Integer.toString(5));
        return text;
    }

    private void setupItemModels() {
        // Only the first six items are ever read; any items after the sixth are ignored.
        for (int i = 0; i < 6; i++) {
            if (i >= roulette.itemSets.items.length) {
                itemModels[i] = null;
            } else {
                final Item item = roulette.itemSets.items[i];
                final Shop shop = ShopHolder.INSTANCE.findById(item.id);
                if (shop == null) {
                    itemModels[i] = null;
                } else {
                    final DecoItemModel itemModel = new DecoItemModel(shop, gameData, true);
                    itemModels[i] = itemModel;
                }
            }
        }
    }

    public long getRouletteEndMillis() {
        // endDate holds seconds. The long literal makes the product a long even if endDate is an
        // int, so large second counts do not overflow.
        return roulette.endDate * 1000L;
    }
}
