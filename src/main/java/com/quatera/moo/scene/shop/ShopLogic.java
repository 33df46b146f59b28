/*
 * Shop rules with no UI: whether the reward banner should show, and storing the storage tab as the
 * shop's last viewed tab.
 */
package com.quatera.moo.scene.shop;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.logic.DatetimeUtils;
import com.quatera.moo.scene.shop.model.ShopTabModel;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ShopLogic {

  /**
   * Shows the banner only when tutorial progress is at least 100, the banner has not been shown,
   * and baseTime (in milliseconds) is past one calendar month after a reference time. That
   * reference is account creation when last_charge is 0 and the last charge otherwise, both stored
   * in seconds. For example, an account created at some time on the 10th of a month qualifies only
   * after that same time on the 10th of the next month.
   */
  public static boolean shouldShowRewardBanner(GameData gameData, TimeZone timeZone, long baseTime) {
    // チュートリアル完了前は表示しない
    final int tutorialProgress = gameData.coreData.tutorial_progress;
    if (tutorialProgress < 100) {
      return false;
    }

    // すでにバナーを表示済みの場合は表示しない
    final boolean isRewardBannerShown = gameData.sessionData.rewardBannerShown;
    if (isRewardBannerShown) {
      return false;
    }

    // 現在時刻
    final Calendar current = Calendar.getInstance();
    current.setTimeInMillis(baseTime);
    current.setTimeZone(timeZone);

    // 無料ユーザーの場合
    if (gameData.localSaveData.last_charge == 0) {
      final Calendar created = Calendar.getInstance();
      created.setTimeInMillis(TimeUnit.SECONDS.toMillis(gameData.localSaveData.created_time));
      created.setTimeZone(timeZone);
      // Calendar clamps to month end: Jan 31 plus one month gives the last day of February. This
      // calendar uses the passed time zone.
      created.add(Calendar.MONTH, 1);

      Logger.debug("No reward banner limit(free):" + DatetimeUtils.formatDate(timeZone, TimeUnit.MILLISECONDS.toSeconds(created.getTimeInMillis())));

      // before is strict, so at exactly the limit the banner stays hidden.
      return created.before(current);
    }

    // 課金ユーザーの場合
    final Calendar lastCharge = Calendar.getInstance();
    lastCharge.setTimeInMillis(TimeUnit.SECONDS.toMillis(gameData.localSaveData.last_charge));
    lastCharge.setTimeZone(timeZone);
    lastCharge.add(Calendar.MONTH, 1);

    Logger.debug("No reward banner limit(charged):" + DatetimeUtils.formatDate(timeZone, TimeUnit.MILLISECONDS.toSeconds(lastCharge.getTimeInMillis())));

    return lastCharge.before(current);
  }

  public static void setStorageTabAsLastView(GameData gameData) {
    gameData.sessionData.shopTab = ShopTabModel.TabType.storage.index;
  }
}
