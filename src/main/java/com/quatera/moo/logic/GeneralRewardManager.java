/*
 * Builds and names generic rewards. GeneralRewardModel pairs a reward type enum, whose integer
 * typeId matches InfoData.rewardType, with an id and a count. dropIntoInbox turns a model into a
 * local info message. getRewardName looks the name up in the static data holder for its type. The
 * int constructor maps a stored type id back to the enum and rejects unknown ids.
 */
package com.quatera.moo.logic;

import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.entity.staticdata.HomeBg;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.entity.staticdata.IconHolder;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.entity.staticdata.SquareShopHolder;

public class GeneralRewardManager {
    private GeneralRewardManager() {}

    /**
     * 特定の報酬情報をインフォメーションボックスに投げ入れる
     * @param gameData ゲームデータ
     * @param rewardModel 報酬のモデル値のラッパー
     * @param infoBoxId information boxのIDとして使用するID
     * @param infoBoxType information boxタイプ
     * @param reasonCode information boxを追加するさいに理由になるコード
     * @param contentTitle information boxに表示したいitle
     * @param contentNote information boxに表示したい内容
     */
    public static void dropIntoInbox(GameData gameData, final GeneralRewardModel rewardModel, String infoBoxId, int infoBoxType, int reasonCode, String contentTitle, String contentNote) {
        // NONE and COIN rewards are dropped silently, so no message is created for them.
        if (rewardModel.rewardType.isUnreceivalbleType()) {
            return;
        }

        InfoData infoData = new InfoData();
        infoData.id = infoBoxId;
        infoData.type = infoBoxType;
        infoData.reasonCode = reasonCode;
        infoData.rewardType = rewardModel.rewardType.typeId;
        infoData.rewardId = rewardModel.rewardId;
        infoData.rewardCount = rewardModel.rewardCount;
        infoData.title = contentTitle;
        infoData.note = contentNote;
        // The creation time is stored in seconds. No limit time is set here.
        infoData.createDateTime = System.currentTimeMillis() / 1000;
        InfoManager.addLocalInfoData(gameData,infoData);
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * 報酬モデル値の名称を取得
     * @param rewardModel 報酬情報
     * @param lang 言語
     * @return 言語に沿った報酬名
     */
    public static String getRewardName(final GeneralRewardModel rewardModel, final Lang lang) {
        // NONE and COIN match no case below, so they return this empty string.
        String rewardName = "";

        switch (rewardModel.rewardType) {
            case ITEM:
            case EXPANSION:
            case DINNER:
            case EGG:
            case GOLD_EGG:
            case MATERIAL:
            case BG_COLOR_CHANGE_ITEM:
            case ISLAND_EXPANSION:
            case SP_TICKET:
            case SQUARE_TRADE_TICKET:
                // All item-backed types share ItemHolder, so rewardId must be an item id for them.
                // A missing id would fail on the getName call.
                rewardName = ItemHolder.INSTANCE.findById(rewardModel.rewardId).getName(lang);
                break;
            case XP:
                rewardName = LocalizeHolder.INSTANCE.getText("in_xp");
                break;
            case SHELL:
                rewardName = LocalizeHolder.INSTANCE.getText("in_shell");
                break;
            case DECO:
                rewardName = ShopHolder.INSTANCE.findById(rewardModel.rewardId).getName(lang);
                break;
            case RUBY:
                rewardName = LocalizeHolder.INSTANCE.getText("in_ruby");
                break;
            case ROULETTE_TICKET:
                rewardName = LocalizeHolder.INSTANCE.getText("in_ticket");
                break;
            case HOME_DECO:
                final Home home = HomeHolder.INSTANCE.findById(rewardModel.rewardId);
                // The name and sub-name are joined with no separator.
                rewardName = home.getName(lang) + home.getSubName(lang);
                break;
            case HOME_BG_DECO:
                final HomeBg bg = HomeBgHolder.INSTANCE.findById(rewardModel.rewardId);
                rewardName = bg.getName(lang) + bg.getSubName(lang);
                break;
            case SQUARE_DECO:
                rewardName = SquareShopHolder.INSTANCE.findById(rewardModel.rewardId).getName(lang);
                break;
            case ICON:
                rewardName = IconHolder.INSTANCE.findById(rewardModel.rewardId).getName(lang);
                break;
        }
        return rewardName;
    }

    public static class GeneralRewardModel {
        public final GeneralRewardType rewardType;
        public final int rewardId;
        public final int rewardCount;

        /**
         * 一般報酬モデル
         *
         * @param rewardType 報酬種別値
         * @param rewardId 報酬ID
         * @param rewardCount 報酬数
         */
        public GeneralRewardModel(int rewardType, int rewardId, int rewardCount) {
            // Throws IllegalArgumentException for any type id not in GeneralRewardType.
            this(GeneralRewardModel.GeneralRewardType.valueOf(rewardType), rewardId, rewardCount);
        }

        /**
         * 一般報酬モデル
         *
         * @param rewardType 報酬種別列挙値
         * @param rewardId 報酬ID
         * @param rewardCount 報酬数
         */
        public GeneralRewardModel(GeneralRewardModel.GeneralRewardType rewardType, int rewardId, int rewardCount) {
            this.rewardType = rewardType;
            this.rewardId = rewardId;
            this.rewardCount = rewardCount;
        }

        /**
         * 言語別の報酬モデル値の名称を取得
         * @param lang 取得したい言語値
         * @return 言語別報酬名
         */
        public String getName(final Lang lang) {
            return GeneralRewardManager.getRewardName(this, lang);
        }

        /**
         * Each typeId is the integer kept in InfoData.rewardType, so the numbers must not change
         * or be reused.
         */
        public enum GeneralRewardType {
            NONE(0),
            COIN(1),
            XP(2),
            SHELL(3),
            RUBY(4),
            ITEM(5),
            DECO(6),
            EXPANSION(7),
            DINNER(8),
            EGG(9),
            GOLD_EGG(10),
            ROULETTE_TICKET(11),
            MATERIAL(12),
            HOME_DECO(13),
            HOME_BG_DECO(14),
            SQUARE_DECO(15),
            ICON(16),
            BG_COLOR_CHANGE_ITEM(17),
            ISLAND_EXPANSION(18),
            SP_TICKET(19),
            SQUARE_TRADE_TICKET(20);

            public final int typeId;

            GeneralRewardType(int type) {
                this.typeId = type;
            }

            /**
             * Takes an int and scans all constants in order. It is separate from the built-in
             * valueOf(String), which looks up constants by name.
             */
            public static GeneralRewardModel.GeneralRewardType valueOf(int type) {
                for (GeneralRewardModel.GeneralRewardType rewardType : GeneralRewardModel.GeneralRewardType.values()) {
                    if (rewardType.typeId == type) {
                        return rewardType;
                    }
                }
                throw new IllegalArgumentException("定義されていない報酬タイプ");
            }

            /**
             * 受け取れない報酬形か
             * @return 受け取れないのか？
             */
            public boolean isUnreceivalbleType() {
                // Only NONE and COIN are unreceivable. Every other type can be put into the inbox.
                return this == NONE || this == COIN;
            }
        }
    }
}
