/*
 * Builds the list of creation categories shown to the player. A create type is kept only if the
 * player's level meets its character's unlock_lv and the tutorial rule allows it. Roulette types
 * are then always added, and deco types only when isShowDecoType passes after checkAppearDecoType
 * has updated their lock. The list is sorted by orders, and getBonusCategory picks from it the
 * category tied to today's weekday.
 */
package com.quatera.moo.scene.home_create.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.HomeCreateData;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.CreateType;
import com.quatera.moo.entity.staticdata.CreateTypeHolder;
import com.quatera.moo.scene.home_create.HomeCreateDataManager;

import java.util.Calendar;
import java.util.Comparator;
import java.util.TimeZone;

public class HomeCreateModel {

    public Array<HomeCreateCategoryModel> categoryModels = new Array<>();
    private final TimeZone timeZone;

    public HomeCreateModel(GameData gameData, TimeZone timeZone) {
        this.timeZone = timeZone;
        for (CreateType createType : CreateTypeHolder.INSTANCE.findAll()) {
            Chara chara = CharaHolder.INSTANCE.findById(createType.character_id);
            if (gameData.coreData.lv < chara.unlock_lv) {
                continue;
            }

            if (!HomeCreateCategoryModel.checkTutorialFinish(gameData, createType)) {
                continue;
            }

            HomeCreateData.HomeCreateCategoryData data = HomeCreateDataManager.getCategoryData(gameData, createType.id);

            if (createType.type == CreateType.TYPE_ROULETTE) {
                categoryModels.add(new HomeCreateCategoryModel(gameData, createType, data, timeZone));
            } else if (createType.type == CreateType.TYPE_DECO) {
                // Runs once for each deco type, so its lock change is in place before
                // isShowDecoType reads the unlocked flag.
                HomeCreateCategoryModel.checkAppearDecoType(gameData, timeZone);
                if (HomeCreateCategoryModel.isShowDecoType(gameData, createType, timeZone)) {
                    categoryModels.add(new HomeCreateCategoryModel(gameData, createType, data, timeZone));
                }
            }
        }

        categoryModels.sort(new Comparator<HomeCreateCategoryModel>() {
            @Override
            public int compare(HomeCreateCategoryModel m1, HomeCreateCategoryModel m2) {
                return m1.createType.orders - m2.createType.orders;
            }
        });
    }

    /**
     * Reads the session flag that HomeCreateCategoryModel.isAppearDecoType sets;
     * checkAppearDecoType, run from this constructor, clears it.
     */
    public static boolean isShowDecoTypeWindow(GameData gameData) {
        return gameData.sessionData.isShowDecoTypeWindow;
    }

    /**
     * Weekends have no BonusWeek entry and give null; null also comes back when the weekday's
     * create type is not among the shown categories.
     */
    public HomeCreateCategoryModel getBonusCategory() {
        HomeCreateCategoryModel.BonusWeek bonusWeek = HomeCreateCategoryModel.BonusWeek.getByWeek(
                Calendar.getInstance(timeZone).get(Calendar.DAY_OF_WEEK));
        if (bonusWeek == null) {
            return null;
        }

        for (HomeCreateCategoryModel model : this.categoryModels) {
            if (bonusWeek.create_type_id == model.createType.id) {
                return model;
            }
        }

        return null;
    }
}
