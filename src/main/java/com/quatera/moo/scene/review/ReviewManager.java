/*
 * Decides when to start the review flow and stores the reviewed flag. check returns early if the
 * save data already marks the player as reviewed, then if ReviewLogic says the level is not a
 * target. Otherwise it queues PreReviewDialog. The review method is package-private and is called
 * from ReviewDialog's OK path. It sets userData.isReviewed and raises the save-modified flag,
 * which makes every later check return early.
 */
package com.quatera.moo.scene.review;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.review.logic.ReviewLogic;

/**
 * レビューの促しを行う。
 * 本クラスの呼び出しから表示条件に基づいて表示有無を制御する。
 */
public class ReviewManager {
    private ReviewManager() {}

    /**
     * レビューの促しを行う。
     */
    public static void check(final RootStage rootStage) {
        Logger.debug("レビューチェック");

        // The stored flag is checked first, so a reviewed player skips the level test entirely.
        if (isReviewed(rootStage.gameData)) {
            Logger.debug("すでにレビュー済み");
            return;
        }

        if (!ReviewLogic.isReviewTargetLevel(rootStage.gameData)) {
            Logger.debug("レビューのターゲットレベルではない");
            return;
        }

        Logger.debug("レビュー誘導画面表示");
        // The dialog is placed on the show queue rather than being shown at once.
        new PreReviewDialog(rootStage).showQueue();
    }

    private static boolean isReviewed(GameData gameData) {
        return gameData.userData.isReviewed;
    }

    /**
     * セーブデータのレビュー済みフラグを立てる。
     */
    static void review(final GameData gameData) {
        Logger.debug("セーブデータのレビューフラグを立てる");

        gameData.userData.isReviewed = true;
        // Marks the save data as changed so the new reviewed flag is included in the next save.
        gameData.sessionData.isModifySaveData = true;
    }
}
