/*
 * Handles the purchase bonus campaign. fetch posts a request to the campaign API and stores the
 * response in the session data on the game thread. If the response has a positive id, it also
 * starts a download of the bonus image. The stored count, limit and date window decide whether the
 * bonus is active, and from that whether the farm dialog is shown. The dialog display times are
 * recorded in the saved user data, and a received bonus is counted until the limit is reached.
 */
package com.quatera.moo.logic;

import com.quatera.moo.api.OnMemoryDownloader;
import com.quatera.moo.api.campaign.Bonus;
import com.quatera.moo.api.campaign.model.BonusReq;
import com.quatera.moo.api.campaign.model.BonusRes;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class PurchaseBonusManager {

    public static boolean hasPurchaseBonus(GameData gd, long now) {
        // The use limit is checked before the dates, so a used-up bonus is inactive even inside
        // its window.
        if (gd.sessionData.purchaseBonus.count >= gd.sessionData.purchaseBonus.countLimit) {
            return false;
        }
        long start = TimeUnit.SECONDS.toMillis(gd.sessionData.purchaseBonus.startDate);
        // Dates are in seconds and are converted to milliseconds; the end gets one extra minute.
        // For example, start 1000 and end 2000 give an active range from 1,000,000 ms up to
        // 2,060,000 ms, with the end excluded.
        long end = TimeUnit.SECONDS.toMillis(gd.sessionData.purchaseBonus.endDate) + TimeUnit.MINUTES.toMillis(1);
        return start <= now && now < end;
    }

    public static void fetch(
                             final RootStage rootStage,
                             final Runnable onSuccess,
                             final Runnable onFailure) {
        BonusReq req = new BonusReq();
        req.code = rootStage.gameData.coreData.code;
        req.targetType = rootStage.environment.getOS();
        req.clientVersion = rootStage.environment.getAppVersion();

        Bonus bonus = new Bonus("https://app.example/c/campaign/bonus", req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(BonusRes response) {
                super.onSuccess(response);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // The response replaces the session bonus on the game thread, so game
                        // logic reads it there.
                        rootStage.gameData.sessionData.purchaseBonus = response;
                        if (response.id > 0) {
                            String url = response.getImgUrl(rootStage.gameData.sessionData.lang);
                            // The image download runs on its own, so onSuccess below can run
                            // before the image is stored.
                            downloadImage(rootStage, url);
                        }
                        onSuccess.run();
                    }
                });
            }

            @Override
            public void onFailure(int status, byte[] bytes) {
                super.onFailure(status, bytes);
                // Unlike success, the failure callback runs on the thread that delivers the
                // response, not on the game thread.
                onFailure.run();
            }

        };
        rootStage.connectionManager.post(bonus);
    }

    private static void downloadImage(final RootStage rootStage, final String url) {
        // An invalid URL is dropped with no callback, leaving any earlier image in place.
        if (!HttpUtil.isValidUrl(url)) return;

        OnMemoryDownloader downloader = new OnMemoryDownloader(url) {
            @Override
            public void onSuccess(final byte[] bytes) {
                if (bytes == null || bytes.length == 0) {
                    Logger.debug("PurchaseBonus: Content is empty. " + url);
                    // An empty body is treated as a failure with a local status, which clears the
                    // stored image.
                    onFailure(-1001, null);
                    return;
                }

                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("Hold purchase bonus image " + url);
                        rootStage.gameData.sessionData.purchaseBonusImage = bytes;
                    }
                });
            }

            @Override
            public void onFailure(final int status, byte[] bytes) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug(String.format("Failed to download purchase bonus image. from %s status:%d", url, status));
                        rootStage.gameData.sessionData.purchaseBonusImage = null;
                    }
                });
            }
        };

        rootStage.connectionManager.post(downloader);
    }

    public static boolean shouldShowPurchaseBonusDialogInFarm(GameData gd, long now, TimeZone tz) {
        // No dialog is shown until the tutorial progress reaches 100.
        if (gd.coreData.tutorial_progress < 100)
            return false;
        if (!hasPurchaseBonus(gd, now))
            return false;
        // The announcement check is keyed by the calendar date in the given time zone, so the
        // result can change once a day.
        final int dateInt = DatetimeUtils.formatDateInt(tz, now);
        // 3: purchase bonus announcement
        return UserDataManager.isAnnouncement(gd, 3, dateInt);
    }

    @Deprecated
    public static boolean shouldShowPurchaseBonusDialogInShop(GameData gd, long now, TimeZone tz) {
        return false;
    }

    public static void updateLastShowDialogInShop(GameData gd, long now) {
        // Stores the current session bonus id and the time shown in the saved user data, so it can
        // later be known which campaign was last shown.
        gd.userData.purchaseBonus.lastShowIdInShop = gd.sessionData.purchaseBonus.id;
        gd.userData.purchaseBonus.lastShowDialogInShop = now;
        gd.sessionData.isModifySaveData = true;
    }

    public static void updateLastShowDialogInFarm(GameData gd, long now) {
        gd.userData.purchaseBonus.lastShowIdInFarm = gd.sessionData.purchaseBonus.id;
        gd.userData.purchaseBonus.lastShowDialogInFarm = now;

        gd.sessionData.isModifySaveData = true;
    }

    public static void increaseReceivedPurchaseBonus(SessionData sessionData) {
        BonusRes bonus = sessionData.purchaseBonus;
        // Once the count reaches the limit, the session bonus is cleared. For example, with a
        // limit of 3, the third receipt moves the count from 2 to 3 and clears it.
        bonus.count++;
        if (bonus.count >= bonus.countLimit) {
            sessionData.clearPurchaseBonus();
        }
    }
}
