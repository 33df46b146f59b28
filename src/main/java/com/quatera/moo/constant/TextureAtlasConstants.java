/*
 * Picks, once per class initialization, which texture atlas description files and scale factors
 * the program uses, from RootStage.textureSize and, for textureSize 1 and 2, also
 * RootStage.textureFormat. The static block reads those two values only when the class
 * initializes, so they must already be set before any non-final field here is first read; later
 * changes to RootStage are not picked up. The final String paths never vary with either setting,
 * while each non-final scale and path is assigned by whichever switch branch matches. Most paths
 * name .txt atlas files; a few contain %d and must be formatted with an integer before use.
 */
package com.quatera.moo.constant;

import com.quatera.moo.framework.RootStage;

public class TextureAtlasConstants {
    /**
     * Fixed reference value; QUEST_SCALE equals it (0.7) when textureSize is 1 or 2 and is exactly
     * half of it (0.35) in the default branch.
     */
    public static final float BASE_QUEST_SCALE = 0.7f;
    /**
     * Main scale factor set by the static block: 4.0 in the default branch, 6.0 when textureSize
     * is 1 or 2.
     */
    public static float SCALE;
    /**
     * Divisor paired with SCALE in HOMEDECO_TO_CHAR_RATIO: 3.0 by default, 4.0 for textureSize 2,
     * 6.0 for textureSize 1.
     */
    public static float SCALE_DL1;
    /**
     * Written in every branch as the literal quotient of that branch's SCALE over SCALE_DL1: 4/3 ≈
     * 1.333 by default, 6/4 = 1.5 for textureSize 2, 6/6 = 1.0 for textureSize 1. It is not
     * computed from the two fields, so if either factor changes in a branch, this assignment has
     * to be edited to match.
     */
    public static float HOMEDECO_TO_CHAR_RATIO;
    /**
     * BG_SCALE and ISLAND_BG_SCALE share one value in each branch: 2.6 by default, 4.0 for
     * textureSize 1 and 2.
     */
    public static float BG_SCALE;
    public static float ISLAND_BG_SCALE;
    /**
     * EFFECT_SCALE and every per-atlas scale below it through SQUARE_SHOP_SCALE are 0.6 in the
     * default branch and 1.0 for textureSize 1 and 2; QUEST_SCALE is the only exception, using
     * 0.35 and 0.7.
     */
    public static float EFFECT_SCALE;
    public static float QUEST_SCALE;
    public static float COMMON_POP_SCALE;
    public static float SOCIAL2_SCALE;
    public static float GROKE_EVENT_SCALE;
    public static float GROKE_EVENT_BOSS_SCALE;
    public static float SOCIAL_ICON_SCALE;
    public static float ICON_EDIT_SCALE;
    public static float LAND_THUMB_SCALE;
    public static float SAVE_LAYOUT_SCALE;
    public static float LIMITED_PACKAGE_SCALE;
    public static float ISLAND_TREASURE_SCALE;
    public static float NYORO_SHIP_UPGRADE_SCALE;
    public static float SELECT_NYORO_SHIP_CHARA_SCALE;
    public static float FUNCTION_DASHBOARD_SCALE;
    public static float PARTY_CAMPAIGN_SCALE;
    public static float BINGO_SCALE;
    public static float BINGO_EFFECT_SCALE;
    public static float EVENT_WINDOW2_SCALE;
    public static float SQUARE_SHOP_SCALE;

    public static String BG;
    public static String BG2;
    public static String BG3;
    public static String DECO;
    public static String BGDECO;
    public static String BGDECO2;
    public static String BGDECO3;
    public static String HELPBASE;
    public static String HOME_DECO;
    public static String CHARA;
    public static String SOCIAL_ICON;
    /**
     * HOME_BG, HOME_WINDOW, CROP and QUEST depend only on textureSize: image/small in the default
     * branch and top-level image/ for textureSize 1 and 2, with textureFormat ignored because they
     * are assigned after the inner switch.
     */
    public static String HOME_BG;
    public static String HOME_WINDOW;
    /**
     * From here down, paths for textureSize 1 and 2 also depend on textureFormat: format 2 or 3
     * picks top-level image/ files, any other format picks image/local/ files, except for the
     * treasure, barometer and square deco entries, which use their own folders per branch.
     */
    public static String ISLAND_BG;
    public static String NYORO_SHIP_UPGRADE;
    public static String SELECT_NYORO_SHIP_CHARA;
    public static String SELECT_NYORO_SHIP_CHARA_BG;
    public static String FUNCTION_DASHBOARD;
    public static String PARTY_CAMPAIGN;
    public static String SQUARE_SHOP;
    public static String BINGO;
    public static String BINGO_EFFECT;
    public static String EVENT_WINDOW2;
    public static String CROP;
    public static String EFFECT;
    public static String ROULETTE_ANIMATION;
    public static String QUEST;
    public static String COMMON_POP;
    public static String SOCIAL2;
    public static String GROKE_EVENT;
    public static String GROKE_EVENT_BOSS;
    public static String ICON_EDIT;
    public static String LAND_THUMB;
    public static String SAVE_LAYOUT;
    public static String LIMITED_PACKAGE;
    public static String BAROMETER;
    public static String ISLAND_TREASURE;
    public static String POSSESSION_TREASURES;
    /**
     * Square deco atlases use a folder per case: image/small by default, etc2middle or middle for
     * textureSize 2, and etc2 or large for textureSize 1, the first of each pair when
     * textureFormat is 2 or 3.
     */
    public static String SQUARE_DECO_THUMB;
    /**
     * Holds a %d slot for an integer; in the default branch, formatting it with 3 gives
     * image/small/s_deco/s_deco-3.txt.
     */
    public static String SQUARE_DECO_GROUP;

    // ここから共通サイズのみ
    public static final String HOME_UI = "image/home_ui.txt";
    /**
     * Like HOME_UI, this and the other static final Strings initialized with literals are
     * compile-time constants, so they are inlined where used and reading them neither runs the
     * static block nor consults RootStage.
     */
    public static final String HOME_STORAGE = "image/store_illust_background.txt";
    public static final String COMMON = "image/common.txt";
    public static final String RECYCLE = "image/recycle.txt";
    public static final String ADVENTURE = "image/adventure.txt";
    public static final String ADVENTURE_MAP = "image/adventure_map.txt";
    public static final String LANG_ALERT = "image/lang_alert.txt";
    public static final String SHOP = "image/shop.txt";
    public static final String MENU = "image/menu.txt";
    public static final String MONEY = "image/money.txt";
    public static final String PRODUCT = "image/product.txt";
    public static final String OBJECT = "image/object.txt";
    public static final String WAREHOUSE = "image/keep.txt";
    public static final String LOGIN_BONUS = "image/login_bonus.txt";
    public static final String LOADING = "image/loading.txt";
    public static final String EVENT = "image/event.txt";
    public static final String EVENT_WINDOW = "image/event_window.txt";
    public static final String EVENT_BANNER_DEFAULT = "image/event_banner_default.txt";
    public static final String START_DASH_LOGIN_BONUS = "image/start_dash_login_bonus.txt";
    public static final String POST_SNS = "image/sns.txt";
    public static final String LAYOUT = "image/layout.txt";
    public static final String TITLE = "image/title.txt";
    public static final String INFO = "image/info.txt";
    public static final String FIRSTCAMP = "image/firstcamp.txt";
    /**
     * A PNG path rather than an atlas file, with a %d slot: formatting with 12 yields
     * image/home_floor/bgh12.png. HOME_WALLPAPER uses the same bgh%d.png naming in a different
     * folder.
     */
    public static final String HOME_FLOOR = "image/home_floor/bgh%d.png";
    public static final String HOME_WALLPAPER = "image/home_wallpaper/bgh%d.png";
    public static final String HOME_WALLPAPER_ROLL = "image/home_wallpaper_roll.txt";
    public static final String AWARD = "image/award.txt";
    /**
     * Both reward atlases are fixed paths; nothing in the static block chooses between them.
     */
    public static final String REWARD_IOS = "image/reward_ios.txt";
    public static final String REWARD_ANDROID = "image/reward_android.txt";
    public static final String LEVEL_UP = "image/lvup.txt";
    // コレクション
    public static final String COLLECTION = "image/collection.txt";
    public static final String COLLECTION_WINDOW_DETAIL2 = "image/collection_window_detail2.txt";
    public static final String COLLECTION_WINDOW_DETAIL3 = "image/collection_window_detail3.txt";
    public static final String COLLECTION_WINDOW_DETAIL4 = "image/collection_window_detail4.txt";
    public static final String TUTORI_WINDOW_MESSAGE = "image/tutori_window_message.txt";
    // バナー用背景画像
    public static final String ITEMBACK_BANNER_DEFAULT = "image/itemback_banner_default.txt";
    public static final String SALE_WINDOW = "image/sale_window.txt";
    public static final String SALE_BANNER_FIRSTCAMP_BG = "image/sale_banner_firstcamp_bg.txt";
    public static final String SALE_BANNER_RUBY_BG = "image/sale_banner_ruby_bg.txt";
    public static final String SALE_BANNER_ITEMBACK_BG = "image/sale_banner_itemback_bg.txt";
    public static final String SALE_BANNER_COORDINATEPACK_BG = "image/sale_banner_coordinatepack_bg.txt";
    public static final String SALE_BANNER_WELCOMEPACK_BG = "image/sale_banner_welcomepack_bg.txt";
    public static final String SALE_BANNER_WELCOMEPACK2_BG = "image/sale_banner_welcomepack2_bg.txt";

    public static final String SALE_POP_WELCOMEPACK_BG = "image/sale_pop_welcomepack_bg.txt";
    public static final String SALE_POP_WELCOMEPACK2_BG = "image/sale_pop_welcomepack2_bg.txt";

    /**
     * Seven numbered backgrounds, 0 through 6, kept as separate constants rather than one %d
     * pattern, so another index needs another field.
     */
    public static final String TRAVEL_ILLUST_BACK0 = "image/travel_illust_back0.txt";
    public static final String TRAVEL_ILLUST_BACK1 = "image/travel_illust_back1.txt";
    public static final String TRAVEL_ILLUST_BACK2 = "image/travel_illust_back2.txt";
    public static final String TRAVEL_ILLUST_BACK3 = "image/travel_illust_back3.txt";
    public static final String TRAVEL_ILLUST_BACK4 = "image/travel_illust_back4.txt";
    public static final String TRAVEL_ILLUST_BACK5 = "image/travel_illust_back5.txt";
    public static final String TRAVEL_ILLUST_BACK6 = "image/travel_illust_back6.txt";
    public static final String DINNER_BACK = "image/dinner_illust_back.txt";
    public static final String DINNER_ILLUST_BACK2 = "image/dinner_illust_back2.txt";
    public static final String LIMITEVE_INCENTIVE_BASE = "image/limiteve_incentive_base.txt";

    /**
     * TRAVEL, ITEM, ROULETTE, ROULETTE_MY, LIMIT and EMO are non-final yet get the same path in
     * every case; since they are assigned in the static block and not inline, they are not
     * compile-time constants, and reading one triggers class initialization.
     */
    public static String TRAVEL;
    public static String ITEM;
    public static String ROULETTE;
    public static String ROULETTE_MY;
    public static String LIMIT;

    public static final String DINNER = "image/dinner.txt";
    public static final String EXPLORE = "image/explore.txt";
    public static String EMO;


    static {
        // Any textureSize other than 1 or 2, including 0 or a negative value, takes the default
        // branch; that label comes first but ends in break, so it does not fall through into case
        // 2.
        switch (RootStage.textureSize) {
            default:
                SCALE = 4.0f;
                SCALE_DL1 = 3.0f;
                // With these values, SCALE / SCALE_DL1 = 4.0 / 3.0 ≈ 1.333.
                HOMEDECO_TO_CHAR_RATIO = 4.0f / 3;  // HDと大きさにするには3を指定
                BG_SCALE = 2.6f;
                ISLAND_BG_SCALE = 2.6f;
                EFFECT_SCALE = 0.6f;
                QUEST_SCALE = 0.35f;
                COMMON_POP_SCALE = 0.6f;
                SOCIAL2_SCALE = 0.6f;
                GROKE_EVENT_SCALE = 0.6f;
                GROKE_EVENT_BOSS_SCALE = 0.6f;
                SOCIAL_ICON_SCALE = 0.6f;
                ICON_EDIT_SCALE = 0.6f;
                LAND_THUMB_SCALE = 0.6f;
                SAVE_LAYOUT_SCALE = 0.6f;
                LIMITED_PACKAGE_SCALE = 0.6f;
                ISLAND_TREASURE_SCALE = 0.6f;
                NYORO_SHIP_UPGRADE_SCALE = 0.6f;
                SELECT_NYORO_SHIP_CHARA_SCALE = 0.6f;
                FUNCTION_DASHBOARD_SCALE = 0.6f;
                PARTY_CAMPAIGN_SCALE = 0.6f;
                BINGO_SCALE = 0.6f;
                BINGO_EFFECT_SCALE = 0.6f;
                EVENT_WINDOW2_SCALE = 0.6f;
                SQUARE_SHOP_SCALE = 0.6f;

                // The default branch takes every size-dependent atlas from image/small and never
                // checks textureFormat.
                HOME_BG = "image/small/home_bg.txt";
                HOME_WINDOW = "image/small/home_window.txt";
                ISLAND_BG = "image/small/island_bg.txt";
                NYORO_SHIP_UPGRADE = "image/small/upgrade_island_ship.txt";
                SELECT_NYORO_SHIP_CHARA = "image/small/select_island_chara.txt";
                SELECT_NYORO_SHIP_CHARA_BG = "image/small/select_island_chara_bg.txt";
                FUNCTION_DASHBOARD = "image/small/function_dashboard.txt";
                PARTY_CAMPAIGN = "image/small/party_campaign.txt";
                SQUARE_SHOP = "image/small/square_shop.txt";
                BINGO = "image/small/bingo.txt";
                BINGO_EFFECT = "image/small/bingo_effect.txt";
                EVENT_WINDOW2 = "image/small/event_window2.txt";
                CROP = "image/small/crop.txt";
                EFFECT = "image/small/effect/effect.txt";
                ROULETTE_ANIMATION = "image/small/roulette_anime.txt";
                QUEST = "image/small/quest.txt";
                COMMON_POP = "image/small/common_pop.txt";
                SOCIAL2 = "image/small/social_2.txt";
                GROKE_EVENT = "image/small/groke_event.txt";
                GROKE_EVENT_BOSS = "image/small/groke_event_boss.txt";
                ICON_EDIT = "image/small/prof_icon.txt";
                LAND_THUMB = "image/small/land_thumb.txt";
                SAVE_LAYOUT = "image/small/savelayout.txt";
                LIMITED_PACKAGE = "image/small/limited_package.txt";
                BAROMETER = "image/small/barometer.txt";
                ISLAND_TREASURE = "image/small/island_treasure.txt";
                POSSESSION_TREASURES = "image/small/possession_treasures.txt";
                SQUARE_DECO_THUMB = "image/small/s_deco/s_deco_thumb.txt";
                SQUARE_DECO_GROUP = "image/small/s_deco/s_deco-%d.txt";
                break;
            // Shares every per-atlas scale, SCALE and BG_SCALE with case 1; only SCALE_DL1 differs
            // (4.0 here), so HOMEDECO_TO_CHAR_RATIO is 1.5 instead of 1.0.
            case 2:
                SCALE = 6.0f;
                SCALE_DL1 = 4.0f;
                HOMEDECO_TO_CHAR_RATIO = 6.0f / 4.0f;
                BG_SCALE = 4.0f;
                ISLAND_BG_SCALE = 4.0f;
                EFFECT_SCALE = 1.0f;
                QUEST_SCALE = 0.7f;
                COMMON_POP_SCALE = 1.0f;
                SOCIAL2_SCALE = 1.0f;
                GROKE_EVENT_SCALE = 1.0f;
                GROKE_EVENT_BOSS_SCALE = 1.0f;
                SOCIAL_ICON_SCALE = 1.0f;
                ICON_EDIT_SCALE = 1.0f;
                LAND_THUMB_SCALE = 1.0f;
                SAVE_LAYOUT_SCALE = 1.0f;
                LIMITED_PACKAGE_SCALE = 1.0f;
                ISLAND_TREASURE_SCALE = 1.0f;
                NYORO_SHIP_UPGRADE_SCALE = 1.0f;
                SELECT_NYORO_SHIP_CHARA_SCALE = 1.0f;
                FUNCTION_DASHBOARD_SCALE = 1.0f;
                PARTY_CAMPAIGN_SCALE = 1.0f;
                BINGO_SCALE = 1.0f;
                BINGO_EFFECT_SCALE = 1.0f;
                EVENT_WINDOW2_SCALE = 1.0f;
                SQUARE_SHOP_SCALE = 1.0f;

                // textureFormat is read only inside the textureSize 1 and 2 branches; 2 and 3
                // share the first block, and any other value goes to default.
                switch (RootStage.textureFormat) {
                    case 2:
                    case 3:
                        ISLAND_BG = "image/island_bg.txt";
                        NYORO_SHIP_UPGRADE = "image/upgrade_island_ship.txt";
                        SELECT_NYORO_SHIP_CHARA = "image/select_island_chara.txt";
                        SELECT_NYORO_SHIP_CHARA_BG = "image/select_island_chara_bg.txt";
                        FUNCTION_DASHBOARD = "image/function_dashboard.txt";
                        PARTY_CAMPAIGN = "image/party_campaign.txt";
                        SQUARE_SHOP = "image/square_shop.txt";
                        BINGO = "image/bingo.txt";
                        BINGO_EFFECT = "image/bingo_effect.txt";
                        EVENT_WINDOW2 = "image/event_window2.txt";
                        EFFECT = "image/effect/effect.txt";
                        ROULETTE_ANIMATION = "image/roulette_anime.txt";
                        COMMON_POP = "image/common_pop.txt";
                        SOCIAL2 = "image/social_2.txt";
                        GROKE_EVENT = "image/groke_event.txt";
                        GROKE_EVENT_BOSS = "image/groke_event_boss.txt";
                        ICON_EDIT = "image/prof_icon.txt";
                        LAND_THUMB = "image/land_thumb.txt";
                        SAVE_LAYOUT = "image/savelayout.txt";
                        LIMITED_PACKAGE = "image/limited_package.txt";
                        BAROMETER = "image/barometer.txt";
                        ISLAND_TREASURE = "image/island_treasure.txt";
                        POSSESSION_TREASURES = "image/possession_treasures.txt";
                        // Case 1 uses etc2 here, while this branch reads square deco atlases from
                        // etc2middle.
                        SQUARE_DECO_THUMB = "image/etc2middle/s_deco/s_deco_thumb.txt";
                        SQUARE_DECO_GROUP = "image/etc2middle/s_deco/s_deco-%d.txt";

                        break;
                    // This label is last, so it needs no break; control leaves the inner switch
                    // and continues with the four shared assignments below.
                    default:
                        ISLAND_BG = "image/local/island_bg.txt";
                        NYORO_SHIP_UPGRADE = "image/local/upgrade_island_ship.txt";
                        SELECT_NYORO_SHIP_CHARA = "image/local/select_island_chara.txt";
                        SELECT_NYORO_SHIP_CHARA_BG = "image/local/select_island_chara_bg.txt";
                        FUNCTION_DASHBOARD = "image/local/function_dashboard.txt";
                        PARTY_CAMPAIGN = "image/local/party_campaign.txt";
                        SQUARE_SHOP = "image/local/square_shop.txt";
                        BINGO = "image/local/bingo.txt";
                        BINGO_EFFECT = "image/local/bingo_effect.txt";
                        EVENT_WINDOW2 = "image/local/event_window2.txt";
                        EFFECT = "image/local/effect/effect.txt";
                        ROULETTE_ANIMATION = "image/local/roulette_anime.txt";
                        COMMON_POP = "image/local/common_pop.txt";
                        SOCIAL2 = "image/local/social_2.txt";
                        GROKE_EVENT = "image/local/groke_event.txt";
                        GROKE_EVENT_BOSS = "image/local/groke_event_boss.txt";
                        ICON_EDIT = "image/local/prof_icon.txt";
                        LAND_THUMB = "image/local/land_thumb.txt";
                        SAVE_LAYOUT = "image/local/savelayout.txt";
                        LIMITED_PACKAGE = "image/local/limited_package.txt";
                        // In this block BAROMETER, ISLAND_TREASURE and POSSESSION_TREASURES point
                        // into image/small, while the rest of the block uses image/local.
                        BAROMETER = "image/small/barometer.txt";
                        ISLAND_TREASURE = "image/small/island_treasure.txt";
                        POSSESSION_TREASURES = "image/small/possession_treasures.txt";
                        // Square deco comes from image/middle here; the format 2 or 3 block uses
                        // etc2middle.
                        SQUARE_DECO_THUMB = "image/middle/s_deco/s_deco_thumb.txt";
                        SQUARE_DECO_GROUP = "image/middle/s_deco/s_deco-%d.txt";

                }

                // Assigned after the inner switch, so these four paths are the same for every
                // textureFormat when textureSize is 2; case 1 ends with the same four assignments.
                HOME_BG = "image/home_bg.txt";
                HOME_WINDOW = "image/home_window.txt";
                CROP = "image/crop.txt";
                QUEST = "image/quest.txt";
                break;
            // Same layout as case 2, but SCALE_DL1 is 6.0, giving a ratio of 1.0, and the square
            // deco and treasure folders differ.
            case 1:
                SCALE = 6.0f;
                SCALE_DL1 = 6.0f;
                HOMEDECO_TO_CHAR_RATIO = 6.0f / 6.0f;
                BG_SCALE = 4.0f;
                ISLAND_BG_SCALE = 4.0f;
                EFFECT_SCALE = 1.0f;
                QUEST_SCALE = 0.7f;
                COMMON_POP_SCALE = 1.0f;
                SOCIAL2_SCALE = 1.0f;
                GROKE_EVENT_SCALE = 1.0f;
                GROKE_EVENT_BOSS_SCALE = 1.0f;
                SOCIAL_ICON_SCALE = 1.0f;
                ICON_EDIT_SCALE = 1.0f;
                LAND_THUMB_SCALE = 1.0f;
                SAVE_LAYOUT_SCALE = 1.0f;
                LIMITED_PACKAGE_SCALE = 1.0f;
                ISLAND_TREASURE_SCALE = 1.0f;
                NYORO_SHIP_UPGRADE_SCALE = 1.0f;
                SELECT_NYORO_SHIP_CHARA_SCALE = 1.0f;
                FUNCTION_DASHBOARD_SCALE = 1.0f;
                PARTY_CAMPAIGN_SCALE = 1.0f;
                BINGO_SCALE = 1.0f;
                BINGO_EFFECT_SCALE = 1.0f;
                EVENT_WINDOW2_SCALE = 1.0f;
                SQUARE_SHOP_SCALE = 1.0f;

                switch (RootStage.textureFormat) {
                    case 2:
                    case 3:
                        ISLAND_BG = "image/island_bg.txt";
                        NYORO_SHIP_UPGRADE = "image/upgrade_island_ship.txt";
                        SELECT_NYORO_SHIP_CHARA = "image/select_island_chara.txt";
                        SELECT_NYORO_SHIP_CHARA_BG = "image/select_island_chara_bg.txt";
                        FUNCTION_DASHBOARD = "image/function_dashboard.txt";
                        PARTY_CAMPAIGN = "image/party_campaign.txt";
                        SQUARE_SHOP = "image/square_shop.txt";
                        BINGO = "image/bingo.txt";
                        BINGO_EFFECT = "image/bingo_effect.txt";
                        EVENT_WINDOW2 = "image/event_window2.txt";
                        EFFECT = "image/effect/effect.txt";
                        ROULETTE_ANIMATION = "image/roulette_anime.txt";
                        COMMON_POP = "image/common_pop.txt";
                        SOCIAL2 = "image/social_2.txt";
                        GROKE_EVENT = "image/groke_event.txt";
                        GROKE_EVENT_BOSS = "image/groke_event_boss.txt";
                        ICON_EDIT = "image/prof_icon.txt";
                        LAND_THUMB = "image/land_thumb.txt";
                        SAVE_LAYOUT = "image/savelayout.txt";
                        LIMITED_PACKAGE = "image/limited_package.txt";
                        BAROMETER = "image/barometer.txt";
                        ISLAND_TREASURE = "image/island_treasure.txt";
                        POSSESSION_TREASURES = "image/possession_treasures.txt";
                        // etc2 here, against etc2middle for textureSize 2.
                        SQUARE_DECO_THUMB = "image/etc2/s_deco/s_deco_thumb.txt";
                        SQUARE_DECO_GROUP = "image/etc2/s_deco/s_deco-%d.txt";
                        break;
                    default:
                        ISLAND_BG = "image/local/island_bg.txt";
                        NYORO_SHIP_UPGRADE = "image/local/upgrade_island_ship.txt";
                        SELECT_NYORO_SHIP_CHARA = "image/local/select_island_chara.txt";
                        SELECT_NYORO_SHIP_CHARA_BG = "image/local/select_island_chara_bg.txt";
                        FUNCTION_DASHBOARD = "image/local/function_dashboard.txt";
                        PARTY_CAMPAIGN = "image/local/party_campaign.txt";
                        SQUARE_SHOP = "image/local/square_shop.txt";
                        BINGO = "image/local/bingo.txt";
                        BINGO_EFFECT = "image/local/bingo_effect.txt";
                        EVENT_WINDOW2 = "image/local/event_window2.txt";
                        EFFECT = "image/local/effect/effect.txt";
                        ROULETTE_ANIMATION = "image/local/roulette_anime.txt";
                        COMMON_POP = "image/local/common_pop.txt";
                        SOCIAL2 = "image/local/social_2.txt";
                        GROKE_EVENT = "image/local/groke_event.txt";
                        GROKE_EVENT_BOSS = "image/local/groke_event_boss.txt";
                        ICON_EDIT = "image/local/prof_icon.txt";
                        LAND_THUMB = "image/local/land_thumb.txt";
                        SAVE_LAYOUT = "image/local/savelayout.txt";
                        LIMITED_PACKAGE = "image/local/limited_package.txt";
                        // Only BAROMETER stays in image/small in this block; ISLAND_TREASURE and
                        // POSSESSION_TREASURES use image/local, unlike the textureSize 2 default
                        // block.
                        BAROMETER = "image/small/barometer.txt";
                        ISLAND_TREASURE = "image/local/island_treasure.txt";
                        POSSESSION_TREASURES = "image/local/possession_treasures.txt";
                        // image/large for square deco, against image/middle in the textureSize 2
                        // default block.
                        SQUARE_DECO_THUMB = "image/large/s_deco/s_deco_thumb.txt";
                        SQUARE_DECO_GROUP = "image/large/s_deco/s_deco-%d.txt";
                }
                HOME_BG = "image/home_bg.txt";
                HOME_WINDOW = "image/home_window.txt";
                CROP = "image/crop.txt";
                QUEST = "image/quest.txt";

                break;
        }
        // Runs after whichever branch was taken, so these six paths are the same for every
        // textureSize and textureFormat.
        TRAVEL = "image/travel.txt";
        ITEM = "image/item.txt";
        ROULETTE = "image/roulette.txt";
        ROULETTE_MY = "image/roulette_my.txt";
        LIMIT = "image/limit.txt";
        EMO = "image/emo.txt";
    }
}
