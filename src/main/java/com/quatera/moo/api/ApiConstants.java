/*
 * Shared constants for the API client: endpoint paths, request and response codes and network
 * settings. UTF8 is the charset AbstractHttp uses to encode request JSON and decode response,
 * error and maintenance bodies. STATUSCODE_SERVER_MAINTENANCE is 503, the standard HTTP Service
 * Unavailable status, which AbstractHttp parses as a maintenance body. TIME_OUT_MILLIS, 60000 ms
 * or one minute, is the timeout set on every AbstractHttp and HttpHead request.
 */
package com.quatera.moo.api;

import java.nio.charset.Charset;

/**
 * Suppresses warnings for constants with no references.
 */
@SuppressWarnings("unused")
public final class ApiConstants {
    /**
     * Private so the holder is never instantiated.
     */
    private ApiConstants() {
    }

    // Recommend
    public static final int RECOMMEND_USER_DIV_RECOMMEND = 1;
    public static final int RECOMMEND_USER_DIV_RANDOM = 2;

    // Charset
    public static Charset UTF8 = Charset.forName("UTF-8");

    // OS指定
    public static final int OS_ANDROID = 1;
    /**
     * Numeric OS identifiers; the TARGET_TYPE values further down use the same numbers 1 and 2 for
     * Android and iOS.
     */
    public static final int OS_IOS = 2;

    // API URL
    public static final String API_URL_LIST_INVITE = "c/list/invite";
    /**
     * Endpoint paths grouped by feature; most begin with "c/" and have no leading slash.
     */
    public static final String API_URL_LIST_FRIEND = "c/list/friend";
    public static final String API_URL_LIST_RECOMMEND = "c/list/recommend";
    public static final String API_URL_SOCIAL_HOMEDATA = "c/social/homedata";
    public static final String API_URL_SOCIAL_ISLANDDATA = "c/social/islanddata";
    public static final String API_URL_SOCIAL_REQ = "c/social/req";
    public static final String API_URL_SOCIAL_DEL = "c/social/del";
    public static final String API_URL_SOCIAL_APP = "c/social/approval";
    public static final String API_URL_SOCIAL_REJ = "c/social/reject";
    public static final String API_URL_SOCIAL_FAV = "c/social/fav";
    public static final String API_URL_SOCIAL_SEARCH = "c/social/search2";
    public static final String API_URL_SOCIAL_FOLLOW = "c/social/follow";
    public static final String API_URL_SOCIAL_UNFOLLOW = "c/social/unfollow";
    public static final String API_URL_SOCIAL_FOLLOWERS = "c/social/followers";
    public static final String API_URL_SOCIAL_FOLLOWERS_FILTERING = "c/social/followers/filtering";
    public static final String API_URL_SOCIAL_FOLLOWING = "c/social/following";
    public static final String API_URL_SOCIAL_RG = "c/social/rg";
    public static final String API_URL_SOCIAL_RGL = "c/social/rgl";
    public static final String API_URL_SOCIAL_RUL = "c/social/rul";
    public static final String API_URL_SOCIAL_RDL = "c/social/rdl";
    public static final String API_URL_SOCIAL_GARDEN = "c/social/garden";
    public static final String API_URL_WELCOME_PACKAGE = "c/user/welcome_package2";
    public static final String API_URL_CAMPAIGN = "c/campaign/prereg";
    public static final String API_URL_SP_TICKET = "c/sp_ticket";
    public static final String API_URL_SP_TICKET_CONSUME = "c/sp_ticket/consume";

    public static final String API_URL_RUBY = "c/user/ruby";

    /**
     * Purchase paths come in one per platform, iOS, Android and desktop; the Android one has a
     * "v2/" prefix instead of "c/".
     */
    public static final String API_URL_PURCHASE_IOS = "c/purchase/ios";
    public static final String API_URL_PURCHASE_ANDROID = "v2/purchase/android";
    public static final String API_URL_PURCHASE_DESKTOP = "c/purchase/desktop";
    public static final String API_URL_PURCHASE_IOS_WELCOME_PACKAGE = "c/purchase/welcome_package/ios";
    public static final String API_URL_PURCHASE_ANDROID_WELCOME_PACKAGE = "c/purchase/welcome_package/android";
    public static final String API_URL_PURCHASE_DESKTOP_WELCOME_PACKAGE = "c/purchase/welcome_package/desktop";
    public static final String API_URL_PURCHASE_BONUS = "c/campaign/bonus";
    public static final String API_URL_SALE = "c/campaign/sale";

    /**
     * Ranking event paths, split by scope into friends, border, all and user.
     */
    public static final String API_URL_RANKING_EVENT = "c/ranking_event/event";
    public static final String API_URL_RANKING_FRIENDS_PROGRESS = "c/ranking_event/friends/progress";
    public static final String API_URL_RANKING_BORDER_PROGRESS = "c/ranking_event/border/progress";
    public static final String API_URL_RANKING_ALL_PROGRESS = "c/ranking_event/all/progress";
    public static final String API_URL_RANKING_ALL_RESULTS = "c/ranking_event/all/results";
    public static final String API_URL_RANKING_USER_PROGRESS = "c/ranking_event/user/progress";
    public static final String API_URL_RANKING_RECEIVE = "c/ranking_event/user/receive";
    public static final String API_URL_RANKING_USER_RESULT = "c/ranking_event/user/result";

    public static final String API_URL_PARTY_CAMPAIGN = "c/party_campaign";
    public static final String API_URL_MAIL_READ = "c/mailbox/read";

    public static final String API_URL_ASSETS = "c/user/assets";
    public static final String API_URL_HOMEDATA = "c/user/homedata";
    public static final String API_URL_TOKEN = "c/user/token";
    public static final String API_URL_LOGIN = "c/user/login";
    public static final String API_URL_UPDATE = "c/user/update";
    public static final String API_URL_DIFF_ASSETS = "c/diff-assets";

    /**
     * These two use an "x/" prefix rather than "c/".
     */
    public static final String API_URL_SESSION_BEGIN = "x/user/session";
    public static final String API_URL_GAME_BEGIN = "x/user/begin";
    // 通信端末変更ルーティング用URL
    public static final String API_URL_MODEL_CHANGE = "c/user/mchange";
    /**
     * Model change paths run as change, confirm, cancel and complete.
     */
    public static final String API_URL_MODEL_CHANGE_CONFIRM = "c/user/mc_confirm";
    public static final String API_URL_MODEL_CHANGE_CANCEL = "c/user/mc_cancel";
    public static final String API_URL_MODEL_CHANGE_COMPLETE = "c/user/mc_complete";

    public static final String API_URL_EVENT = "c/event/event";

    public static final String API_URL_LOGIN_BONUS_LIST = "c/login_bonus/list";
    public static final String API_URL_LOGIN_BONUS_RECEIVE = "c/login_bonus/receive";

    /**
     * Groke event paths mirror the ranking event set and add help and, further down, cargo
     * endpoints.
     */
    public static final String API_URL_GROKE_EVENT = "c/groke_event/event";
    public static final String API_URL_GROKE_EVENT_RECEIVE = "c/groke_event/user/receive";
    public static final String API_URL_GROKE_EVENT_ALL_PROGRESS = "c/groke_event/all/progress";
    public static final String API_URL_GROKE_EVENT_ALL_RESULTS = "c/groke_event/all/results";
    public static final String API_URL_GROKE_EVENT_USER_PROGREESS = "c/groke_event/user/progress";
    public static final String API_URL_GROKE_EVENT_USER_RESULT = "c/groke_event/user/result";
    public static final String API_URL_GROKE_EVENT_BORDER_PROGRESS = "c/groke_event/border/progress";
    public static final String API_URL_GROKE_EVENT_FRIENDS_PROGRESS = "c/groke_event/friends/progress";
    public static final String API_URL_GROKE_EVENT_HELP_AVAILABLES = "c/groke_event/help/other/availables";
    public static final String API_URL_GROKE_EVENT_HELP_REQUEST = "c/groke_event/help/me/request";
    public static final String API_URL_GROKE_EVENT_HELP_PROCESS = "c/groke_event/help/other/process";

    public static final String API_URL_COORDINATE_LIST = "c/coordinate/list";
    public static final String API_URL_COORDINATE_PURCHASE = "c/coordinate/purchase";

    public static final String API_URL_COUPON_HISTORY = "c/coupon/history";

    public static final String API_URL_LIMITED_PACKAGE_LIST = "c/limited_package/list";
    public static final String API_URL_LIMITED_PACKAGE_PURCHASE = "c/limited_package/purchase";
    public static final String API_URL_TICKET_HISTORY = "c/ticket/history";

    public static final String API_URL_GARDEN_LAYOUT_LIST = "c/garden_layout/list";
    public static final String API_URL_GARDEN_LAYOUT_DELETE = "c/garden_layout/delete";
    public static final String API_URL_GARDEN_LAYOUT_RENAME = "c/garden_layout/rename";
    public static final String API_URL_GARDEN_LAYOUT_THUMBNAIL = "c/garden_layout/thumbnail";
    public static final String API_URL_GARDEN_LAYOUT_SAVE = "c/garden_layout/save";

    /**
     * Limited package purchases follow the same one-per-platform pattern as the other purchase
     * paths.
     */
    public static final String API_URL_PURCHASE_LIMITED_PACKAGE_IOS = "c/purchase/limited_package/ios";
    public static final String API_URL_PURCHASE_LIMITED_PACKAGE_ANDROID = "c/purchase/limited_package/android";
    public static final String API_URL_PURCHASE_LIMITED_PACKAGE_DESKTOP = "c/purchase/limited_package/desktop";

    public static final String API_URL_DECO_LIST = "c/deco/rlist";
    public static final String API_URL_DECO_ROULETTE = "c/deco/roulette";
    public static final String API_URL_DECO_ROULETTE_TICKET = "c/deco/roulettes/ticket";

    public static final String API_URL_CARGO_LIST = "c/groke_event/cargo/list";
    public static final String API_URL_CARGO_PUBLISH = "c/groke_event/cargo/publish";
    public static final String API_URL_CARGO_UPDATE = "c/groke_event/cargo/update";
    public static final String API_URL_CARGO_CREATE = "c/groke_event/cargo/create";

    // 新HOME画面用URL
    public static final String NEW_API_URL_HOME = "/v2/home";
    // ユーザー名変更API
    public static final String NEW_API_URL_NAME_CHANGE = "v2/user/name";

    // server maintenance
    public static final int STATUSCODE_SERVER_MAINTENANCE = 503;

    // error codes
    public static final int ERROR_NOT_CONNECTED = -1;
    /**
     * Client-side codes share onFailure's code parameter with HTTP status codes, and being
     * negative they cannot collide with one. AbstractHttp and HttpHead pass ERROR_NOT_CONNECTED
     * when offline before sending, and ERROR_IO after a transport failure or cancel.
     */
    public static final int ERROR_IO = -2;
    /**
     * Passed by AbstractHttp when convertResponse throws JsonConvertException.
     */
    public static final int ERROR_CONVERT_RESPONSE = -3;
    public static int SUSPEND_SENDING = -4;
    public static int ERROR_DOWNLOAD = -5;

    /**
     * Unlike the server codes below, this one is an int.
     */
    public static final int ERROR_CODE_CHANGE_MACHINE = 9;
    /**
     * Server error codes are strings and are compared with equals, so they must match the text
     * exactly; AbstractHttp checks ErrorRes.code against ERROR_CRYPTO and marks a network error on
     * a match.
     */
    public static final String ERROR_CRYPTO = "50";
    public static final String ERROR_VERSION_MISMATCH = "91";
    public static final String ERROR_DEVICE_TIME = "98";
    public static final String ERROR_CHEAT_USER = "99";
    public static final String INVALID_RECEIPT = "1";
    public static final String TRANSFER_DOWNGRADE = "10";

    // SNS関連
    public static final int SOCIAL_SUCCESS = 1;
    /**
     * Social result codes; SOCIAL_SUCCESS is 1 and the failure codes run from 9 to 22 with gaps.
     */
    public static final int SOCIAL_DUPLICATE_FRIEND_REQUEST = 9;
    public static final int SOCIAL_SELF_CODE = 10;
    public static final int SOCIAL_PLAYER_WITH_MAX_FRIENDS = 11;
    public static final int SOCIAL_MAX_FRIENDS = 12;
    public static final int SOCIAL_PLAYER_WITH_MAX_REQUESTS = 13;
    public static final int SOCIAL_INVALID_CODE = 14;
    public static final int SOCIAL_ALREADY_FRIEND = 15;
    public static final int SOCIAL_FOLLOW_MAX = 20;
    public static final int SOCIAL_FOLLOWER_MAX = 22;

    public static final int FOLLOWER_FILTERING_REQUEST_LIMIT = 28;

    /**
     * Target types run from 0 to 3; 1 and 2 equal OS_ANDROID and OS_IOS.
     */
    public static final int TARGET_TYPE_ALL = 0;
    public static final int TARGET_TYPE_ANDROID = 1;
    public static final int TARGET_TYPE_IOS = 2;
    public static final int TARGET_TYPE_INDIVIDUALLY = 3;

    // timeout
    public static final int TIME_OUT_MILLIS = 60000;
}
