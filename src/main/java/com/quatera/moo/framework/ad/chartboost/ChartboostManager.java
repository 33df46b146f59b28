package com.quatera.moo.framework.ad.chartboost;

/**
 * Chartboost ads. showInterstitial shows an interstitial when ChartboostLogic says one is due;
 * cacheRewardedVideo is called only when shouldCacheRewardedVideo says so, and
 * updateLastCacheRewardedVideo records the time of the last cache.
 */
public interface ChartboostManager {
    void showInterstitial();

    boolean shouldCacheRewardedVideo();

    void cacheRewardedVideo();

    void updateLastCacheRewardedVideo();
}
