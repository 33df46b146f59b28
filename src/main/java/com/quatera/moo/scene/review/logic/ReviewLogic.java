/*
 * Tests the player's current level against the fixed list of review-request levels: one check asks
 * whether it matches any listed level, the other whether it equals the highest one.
 */
package com.quatera.moo.scene.review.logic;

import com.quatera.moo.constant.Constants;
import com.quatera.moo.entity.GameData;

public class ReviewLogic {
    public static boolean isMaxLevel(GameData gameData) {
        // Starting at 0 means an empty level list makes level 0 count as the maximum.
        int maxLevel = 0;
        for (int level: Constants.REVIEW_REQUEST_LEVEL) {
            if (maxLevel < level) {
                maxLevel = level;
            }
        }
        return gameData.coreData.lv == maxLevel;
    }
    public static boolean isReviewTargetLevel(GameData gameData){
        for(int level: Constants.REVIEW_REQUEST_LEVEL) {
            if (gameData.coreData.lv == level) {
                return true;
            }
        }
        return false;
    }

    private ReviewLogic(){

    }

}
