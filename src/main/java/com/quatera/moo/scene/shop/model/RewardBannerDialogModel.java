/*
 * Session-side helper for the reward banner dialog: it records that the banner was shown and picks
 * ad keys and a key suffix from the session language.
 */
package com.quatera.moo.scene.shop.model;

import com.quatera.moo.entity.GameData;

public class RewardBannerDialogModel {
    private GameData gameData;

    public RewardBannerDialogModel(GameData gameData) {
        this.gameData = gameData;
    }

    public void setRewardBannerShown() {
        gameData.sessionData.rewardBannerShown = true;
    }

    /**
     * 表示対象の広告キーを返却する。
     *
     * @return 表示対象の広告キー
     */
    public String[] getKeys() {
        // Japanese sessions get the second key pair, and every other language gets the default
        // pair.
        switch (gameData.sessionData.lang) {
            case JA:
                return new String[]{"tapjoy", "appdriver"};
            default:
                return new String[]{"tapjoy", "metaps"};
        }
    }

    /**
     * 対象言語の接尾語を返却する
     */
    public String getKeySuffix() {
        // The lang enum name in lower case, e.g. JA gives "_ja".
        return "_" + gameData.sessionData.lang.name().toLowerCase();
    }
}
