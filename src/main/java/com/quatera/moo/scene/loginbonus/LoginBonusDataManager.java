/*
 * Holds the session's login-bonus list and runs the network calls around it: fetching the list,
 * downloading a bonus's background image, building and posting the receive request, and adding
 * today's reward to the local inbox. Requests go through rootStage.connectionManager. Their
 * success and failure handlers pass results to Environment.runGameThread before they touch
 * GameData or call the caller's Callback. The fetch stores the list in sessionData.loginBonuses.
 * The image download stores bytes in sessionData.loginBonusImages, keyed by bonus id. The receive
 * request carries a snapshot of the save data, with user, tile and home data as zlib-compressed
 * UTF-8 JSON.
 */
package com.quatera.moo.scene.loginbonus;

import com.badlogic.gdx.utils.Array;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.api.OnMemoryDownloader;
import com.quatera.moo.api.loginbonus.LoginBonusList;
import com.quatera.moo.api.loginbonus.LoginBonusReceive;
import com.quatera.moo.api.loginbonus.model.LoginBonus;
import com.quatera.moo.api.loginbonus.model.LoginBonusItem;
import com.quatera.moo.api.loginbonus.model.LoginBonusListReq;
import com.quatera.moo.api.loginbonus.model.LoginBonusListRes;
import com.quatera.moo.api.loginbonus.model.LoginBonusReceiveReq;
import com.quatera.moo.api.loginbonus.model.LoginBonusReceiveRes;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.logic.HttpUtil;
import com.quatera.moo.logic.InfoManager;
import com.quatera.moo.logic.ZlibUtils;

import java.io.IOException;

public class LoginBonusDataManager {

  /**
   * Returns the live session array, not a copy, so removals through removeLoginBonus are seen by
   * every later reader; LoginBonusManager.canReceiveLoginBonus checks the result for null.
   */
  public static Array<LoginBonus> getLoginBonuses(GameData gameData) {
    return gameData.sessionData.loginBonuses;
  }

  public static void setLoginBonuses(GameData gameData, Array<LoginBonus> loginBonuses) {
    gameData.sessionData.loginBonuses = loginBonuses;
  }

  /**
   * removeValue with identity=true compares by reference, so only the exact instance taken from
   * this list is removed; an equal but separate object is not, and the call returns false.
   */
  public static boolean removeLoginBonus(GameData gameData, LoginBonus loginBonus) {
    return getLoginBonuses(gameData).removeValue(loginBonus, true);
  }

  /**
   * On success the response replaces sessionData.loginBonuses before callback.onSuccess runs, so
   * the callback can already read the new list.
   */
  public static void fetchLoginBonus(final RootStage rootStage, final Callback<LoginBonusListRes> callback) {
    LoginBonusList loginBonusList = newLoginBonusList(rootStage, callback);
    rootStage.connectionManager.post(loginBonusList);
  }

  private static LoginBonusList newLoginBonusList(final RootStage rootStage, final Callback<LoginBonusListRes> callback) {
    final GameData gameData = rootStage.gameData;
    LoginBonusListReq request = new LoginBonusListReq();
    request.code = gameData.coreData.code;
    request.clientVersion = rootStage.environment.getAppVersion();
    final String url = "https://app.example/c/login_bonus/list";
    // Each override calls the base LoginBonusList handler first, then queues the session update
    // and the callback onto the game thread.
    return new LoginBonusList(url, request, gameData.sessionData) {
      @Override
      public void onSuccess(final LoginBonusListRes response) {
        super.onSuccess(response);
        rootStage.environment.runGameThread(new Runnable() {
          @Override
          public void run() {
            // Copies the response list into a new libGDX Array, so later removals from the session
            // list do not change response.loginBonusList.
            Array<LoginBonus> loginBonuses = new Array<LoginBonus>(response.loginBonusList.toArray(new LoginBonus[0]));
            setLoginBonuses(gameData, loginBonuses);
            callback.onSuccess(response);
          }
        });
      }

      @Override
      public void onFailure(int statusCode, byte[] responseBody) {
        super.onFailure(statusCode, responseBody);
        rootStage.environment.runGameThread(new Runnable() {
          @Override
          public void run() {
            callback.onFailure();
          }
        });
      }
    };
  }

  /**
   * Picks the background URL for the session language. An empty URL, or one rejected by
   * HttpUtil.isValidUrl, fails without any network call, and in that case callback.onFailure runs
   * directly on the calling thread, not through runGameThread.
   */
  public static void downLoadImage(RootStage rootStage, final LoginBonus loginBonus, final Callback<Void> callback) {
    final GameData gameData = rootStage.gameData;
    final Environment environment = rootStage.environment;
    final String url = loginBonus.getBgUrl(gameData.sessionData.lang);
    if (url == null || url.length() == 0) {
      callback.onFailure();
      return;
    }
    if (!HttpUtil.isValidUrl(url)) {
      Logger.debug(String.format("Invalid top image url for login bonus was dectected: %s", url));
      callback.onFailure();
      return;
    }
    OnMemoryDownloader onMemoryDownloader = new OnMemoryDownloader(url) {
      @Override
      public void onSuccess(final byte[] responseBody) {
        // An empty or null body counts as a failure and is routed into onFailure with -1001, so
        // one path does the logging and the notifying.
        if (responseBody == null || responseBody.length == 0) {
          onFailure(-1001, null);
          return;
        }
        environment.runGameThread(new Runnable() {
          @Override
          public void run() {
            Logger.debug(String.format("ログインボーナス背景画像ダウンロード 成功: %s", url));
            // Image bytes are keyed by bonus id; LoginBonusManager.completeLoginBonusReceving
            // clears this map once receiving ends.
            gameData.sessionData.loginBonusImages.put(loginBonus.id, responseBody);
            callback.onSuccess(null);
          }
        });
      }

      @Override
      public void onFailure(int statusCode, byte[] responseBody) {
        environment.runGameThread(new Runnable() {
          @Override
          public void run() {
            Logger.debug(String.format("ログインボーナス背景画像ダウンロード 失敗: %s", url));
            callback.onFailure();
          }
        });
      }
    };
    rootStage.connectionManager.post(onMemoryDownloader);
  }

  /**
   * Does nothing when the bonus has no item that is both today's and unreceived. The inbox id
   * joins bonus id and day, e.g. bonus 7, day 3 gives "login_bonusId=7,day=3".
   */
  public static void addLoginBonusIntoInbox(GameData gameData, LoginBonus loginBonus) {
    LoginBonusItem item = LoginBonusManager.getTodaysReceivableLoginBonusItem(loginBonus);
    if (item == null) {
      return; // 今日受け取れる報酬がない場合何もしない
    }

    InfoData infoData = new InfoData();
    infoData.type = InfoData.Type.LOGIN_BONUS;
    infoData.id = "login_bonusId=" + loginBonus.id + ",day=" + String.valueOf(item.day);
    infoData.title = loginBonus.getTitle(gameData.sessionData.lang);
    infoData.note = item.getItemText(gameData.sessionData.lang);
    infoData.rewardType = item.itemType;
    // A null or empty itemCode gives rewardId 0; any other value must parse as an int, or
    // Integer.parseInt throws NumberFormatException.
    if (item.itemCode != null && !item.itemCode.isEmpty()) {
      infoData.rewardId = Integer.parseInt(item.itemCode);
    } else {
      infoData.rewardId = 0;
    }
    infoData.rewardCount = item.itemValue;
    // Milliseconds divided by 1000 gives whole seconds since the epoch.
    infoData.createDateTime = System.currentTimeMillis() / 1000;
    infoData.limitDateTime = 0;
    InfoManager.addLocalInfoData(gameData, infoData);
  }

  /**
   * If building the request fails, the failure is still reported through runGameThread, the same
   * way as a network failure.
   */
  public static void receiveLoginBonus(RootStage rootStage, final LoginBonus loginBonus, final Callback<LoginBonusReceiveRes> callback) {
    LoginBonusReceive loginBonusReceive = newLoginBonusReceive(rootStage, loginBonus, callback);
    if (loginBonusReceive == null) {
      rootStage.environment.runGameThread(new Runnable() {
        @Override
        public void run() {
          callback.onFailure();
        }
      });
      return;
    }
    rootStage.connectionManager.post(loginBonusReceive);
  }

  /**
   * Returns null only when newLoginBonusReceiveReq returns null, that is, when serializing user,
   * tile or home data throws IOException.
   */
  private static LoginBonusReceive newLoginBonusReceive(final RootStage rootStage, final LoginBonus loginBonus, final Callback<LoginBonusReceiveRes> callback) {
    LoginBonusReceiveReq request = newLoginBonusReceiveReq(rootStage, loginBonus);
    if (request == null) {
      return null;
    }

    final String url = "https://app.example/c/login_bonus/receive";
    final GameData gameData = rootStage.gameData;
    return new LoginBonusReceive(url, request, gameData.sessionData) {
      @Override
      public void onSuccess(final LoginBonusReceiveRes response) {
        super.onSuccess(response);
        rootStage.environment.runGameThread(new Runnable() {
          @Override
          public void run() {
            callback.onSuccess(response);
          }
        });
      }

      @Override
      public void onFailure(int statusCode, byte[] responseBody) {
        super.onFailure(statusCode, responseBody);
        rootStage.environment.runGameThread(new Runnable() {
          @Override
          public void run() {
            callback.onFailure();
          }
        });
      }
    };
  }

  /**
   * Precondition: the bonus must have a receivable item today, because .day is read from
   * getTodaysReceivableLoginBonusItem's result without a null check.
   */
  private static LoginBonusReceiveReq newLoginBonusReceiveReq(RootStage rootStage, LoginBonus loginBonus) {
    LoginBonusReceiveReq request = new LoginBonusReceiveReq();

    GameData gameData = rootStage.gameData;
    request.code = gameData.coreData.code;
    request.loginBonusId = loginBonus.id;
    request.day = LoginBonusManager.getTodaysReceivableLoginBonusItem(loginBonus).day;
    request.uuid = gameData.localSaveData.uuid;
    request.clientVersion = rootStage.environment.getAppVersion();
    request.targetType = rootStage.environment.getOS();

    // coredata
    gameData.coreData.device_time = System.currentTimeMillis();
    // device_time is set on the live coreData first, so the copy placed in the request carries the
    // current device time, and the live object keeps it too.
    request.coreData = new CoreData(gameData.coreData);

    ObjectMapper mapper = new ObjectMapper();

    // userdata
    try {
      // save_version is written into the live userData before serialization, so the change stays
      // in gameData even if serialization later fails.
      gameData.userData.save_version = rootStage.environment.getAppVersion();
      String userDataJson = mapper.writeValueAsString(gameData.userData);
      byte[] originalByte = userDataJson.getBytes(ApiConstants.UTF8);
      // Encoding: JSON string, then UTF-8 bytes, then zlib deflate; tile and home data below go
      // through the same steps.
      request.userData = ZlibUtils.deflate(originalByte);
    } catch (IOException e) {
      Logger.debug("userData parse error:", e);
      return null;
    }

    // tiledata
    try {
      String tileDataJson = rootStage.saveDataManager.tileDataToJson(rootStage.saveDataManager.getCurrentSaveTargetTiles(gameData));
      int saveMode = rootStage.saveDataManager.getCurrentSaveMode(gameData);
      // Save mode 0 fills tiles and mode 1 fills islandTiles, so only one is sent. Any other mode
      // throws IllegalStateException, which the IOException handler does not catch, so it leaves
      // receiveLoginBonus uncaught.
      switch (saveMode) {
        case 0:
          request.tiles = ZlibUtils.deflate(tileDataJson.getBytes(ApiConstants.UTF8));
          break;
        case 1:
          request.islandTiles = ZlibUtils.deflate(tileDataJson.getBytes(ApiConstants.UTF8));
          break;
        default:
          throw new IllegalStateException("LoginBonusDataManager:不正なセーブモード");
      }
      request.saveMode = saveMode;
      Logger.debug("LoginBonusReceive:saveMode=" + saveMode);
    } catch (IOException e) {
      Logger.debug(e.toString());
      return null;
    }

    // homedata
    if (gameData.homeData != null) {
      try {
        // homeData is optional; when it is null, request.homeData is left unset, and the request
        // is still sent.
        String homeDataJson = rootStage.saveDataManager.homeDataToJson(gameData.homeData);
        byte[] originalByte = homeDataJson.getBytes(ApiConstants.UTF8);
        request.homeData = ZlibUtils.deflate(originalByte);
      } catch (IOException e) {
        Logger.debug("convert error homeData:", e);
        return null;
      }
    }
    // details
    request.details = SaveDataManager.getApiDetailsCopy(gameData);
    // coupon details
    request.couponDetails = SaveDataManager.getCouponDetailsCopy(gameData);
    // video watch histories
    request.videoWatchHistories = SaveDataManager.getVideoWatchHistoriesCopy(gameData);
    return request;
  }

  /**
   * Results are passed back without status details: onFailure takes no arguments, so callers
   * cannot tell a network error from a local serialization failure.
   */
  public interface Callback<T> {

    void onSuccess(T result);

    void onFailure();
  }
}
