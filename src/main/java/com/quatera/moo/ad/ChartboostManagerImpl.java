/*
 * Shows Chartboost interstitials and records when a rewarded video was last cached, in local save
 * data. showInterstitial makes its decision and shows the ad on the UI thread. It leaves the
 * decision to ChartboostLogic, given the game data, the device time zone and the current time.
 * Rewarded-video caching is switched off here: shouldCacheRewardedVideo returns false and
 * cacheRewardedVideo does nothing.
 */
package com.quatera.moo.ad;

import com.chartboost.sdk.Chartboost;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.ad.chartboost.ChartboostLogic;
import com.quatera.moo.framework.ad.chartboost.ChartboostManager;

import java.util.TimeZone;

public class ChartboostManagerImpl implements ChartboostManager {

    private final RootStage rootStage;

    public ChartboostManagerImpl(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    @Override
    public void showInterstitial() {
        rootStage.environment.runUiThread(new Runnable() {
            @Override
            public void run() {
                final TimeZone timeZone = rootStage.environment.getTimeZone();
                final long currentTimeMillis = System.currentTimeMillis();

                // The time zone and clock are read inside the Runnable, so the check uses the
                // moment the UI thread runs it, not the moment it was posted.
                if (!ChartboostLogic.shouldShowInterstitial(rootStage.gameData, timeZone, currentTimeMillis)) {
                    return;
                }
                Logger.debug("Show Chartboost Ad.");
                Chartboost.showInterstitial("Default");
            }
        });
    }

    @Override
    public boolean shouldCacheRewardedVideo() {
        return false;
    }

    @Override
    public void cacheRewardedVideo() {
    }

    @Override
    public void updateLastCacheRewardedVideo() {
        // Runs on the game thread. The timestamp is set before saveLocalData, so the saved copy
        // holds the new value.
        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                rootStage.gameData.localSaveData.last_cache_rewarded_video = System.currentTimeMillis();
                rootStage.saveDataManager.saveLocalData(rootStage.gameData);
            }
        });
    }
}
