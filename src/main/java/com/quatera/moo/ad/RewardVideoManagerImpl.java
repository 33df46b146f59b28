/*
 * Loads and shows AdMob rewarded video ads and reports the outcome to the game through a
 * RewardedVideoCallback. The SDK callbacks and the callers share rewardedAd, isLoaded and
 * isLoadFailed. A successful load stores the ad and sets isLoaded; a failed load clears the ad and
 * sets isLoadFailed, and isAvailable then starts one retry. showRewardedVideo shows the stored ad
 * once, clears the reference when the ad is shown, dismissed or fails to show, and starts the next
 * load each time. setRootStage must run before isAvailableOnTheMain, which reads the last watch
 * time from user data.
 */
package com.quatera.moo.ad;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.quatera.moo.AndroidLauncher;
import com.quatera.moo.constant.Constants;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PackageType;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.ad.RewardedVideoManager;

public class RewardVideoManagerImpl implements RewardedVideoManager {

    /**
     * Set when a load fails and cleared when isAvailable starts a retry, so one failure leads to
     * one retry.
     */
    private boolean isLoadFailed = false;
    private boolean isLoaded = false;
    private RootStage rootStage;
    private AndroidLauncher launcher;
    private RewardedAdLoadCallback adLoadCallback;
    /**
     * The ad ready to show. It is null before the first load completes, after a failed load, and
     * once an ad has been shown.
     */
    private RewardedAd rewardedAd;
    private String adUnitId;

    public RewardVideoManagerImpl(AndroidLauncher launcher) {
        this.launcher = launcher;
        // Fixed at construction; every reload uses this id.
        this.adUnitId = getAdUnitId();
    }

    public void setRootStage(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    public RootStage getRootStage() {
        return rootStage;
    }

    /**
     * Public entry point for the first load; later loads start inside the class after a show
     * attempt or a failure.
     */
    public void CreateAndLoadRewardedAd() {
        CreateAndLoadRewardedAd(adUnitId);
    }

    private void CreateAndLoadRewardedAd(String adUnitId) {
        // Asynchronous: the method returns at once, and the fields change only when one of the
        // callbacks below runs.
        RewardedAd.load(AndroidLauncher.getMainActivity(), adUnitId,
                new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // Handle the error.
                        rewardedAd = null;
                        isLoaded = false;
                        isLoadFailed = true;
                    }

                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                        isLoaded = true;

                    }
                });
    }

    @Override
    public boolean isAvailableOnTheMain() {
        long lastFinished = getRootStage().gameData.userData.last_watch_rewarded_video;
        // Both values are in milliseconds. If the last watch was less than INTERVAL ago, this
        // returns false without looking at the ad at all.
        if (System.currentTimeMillis() - lastFinished < INTERVAL) {
            Logger.debug("RewardVideoManager:isAvailableOnTheMain() return false");
            return false;
        }
        return isAvailable();
    }

    @Override
    public boolean isAvailable() {
        Logger.debug("RewardVideoManagerImpl:isAvailable isLoaded = " +
                (isLoaded ? "true" : "false") + ", " +
                "isLoadFailed = " +
                (isLoadFailed ? "true" : "false") + ", " +
                "rewardedAd = " +
                (rewardedAd == null ? "null" : "notNull"));
        // Retries only when no ad is loaded and the last attempt failed. isLoadFailed is cleared
        // at once, so repeated polls while the retry is pending start no further loads.
        if(!isLoaded && isLoadFailed) {
            // 広告のロードに失敗した
            CreateAndLoadRewardedAd(adUnitId);
            isLoadFailed = false;
        }

        // Reports available only when an ad object is held and isLoaded is set.
        if (rewardedAd == null) {
            return false;
        }

        return isLoaded;
    }

    @Override
    public Constants.VideoHistoryConstants.MediaType getPlayMediaTypeForNow() {
        return Constants.VideoHistoryConstants.MediaType.MEDIA_TYPE_ADMOB;
    }

    @Override
    public void showRewardedVideo(RewardedVideoCallback callback) {
        if (rewardedAd != null) {
            final String mediaAdapterName = rewardedAd.getResponseInfo().getMediationAdapterClassName();
            // A one-element array so the anonymous callbacks can set and read the flag; the
            // dismiss callback uses it to tell whether the reward was already reported.
            final boolean[] earned = {false};
            OnUserEarnedRewardListener rewardListener = new OnUserEarnedRewardListener() {
                public void onRewardedAdOpened() {
                    // Code to be invoked when the ad is presented.
                    Logger.debug("RewardVideoManagerImpl:showRewardedVideo onRewardedAdOpened() call");
                }

                public void onRewardedAdClosed() {
                    // Code to be invoked when the ad is closed.
                    Logger.debug("RewardVideoManagerImpl:showRewardedVideo onRewardedAdClosed() call");
                }

                @Override
                public void onUserEarnedReward(RewardItem reward) {
                    // Handle the reward.
                    Logger.debug("RewardVideoManagerImpl:showRewardedVideo onUserEarnedReward() call");
                    earned[0] = true;
                    // Reports with the adapter class name read before the ad was shown, because
                    // rewardedAd is cleared as soon as the ad appears.
                    callback.onClientSideRewarded(mediaAdapterName, Constants.VideoHistoryConstants.MediaType.MEDIA_TYPE_ADMOB);
                }

                public void onRewardedAdFailedToShow(int errorCode) {
                    // Code to be invoked when an ad request fails.
                    Logger.debug("RewardVideoManagerImpl:showRewardedVideo onRewardedAdFailedToShow" +
                            " errorCode: " + errorCode);
                }
            };

            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    // Called when a click is recorded for an ad.
                    Logger.debug("Ad was clicked.");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    Logger.debug("Ad dismissed fullscreen content.");
                    // A dismissal without a reward counts as the player closing early. After a
                    // reward, only onClientSideRewarded has been called.
                    if (!earned[0]) {
                        callback.didDismissRewardedVideo();
                    }
                    // Set the ad reference to null so you don't show the ad a second time.
                    rewardedAd = null;
                    CreateAndLoadRewardedAd(adUnitId);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when ad fails to show.
                    Logger.debug("Ad failed to show fullscreen content.");
                    // A show failure is reported through the same callback as a load failure.
                    callback.didFailToLoadRewardedVideo();
                    // Set the ad reference to null so you don't show the ad a second time.
                    rewardedAd = null;
                    CreateAndLoadRewardedAd(adUnitId);
                }

                @Override
                public void onAdImpression() {
                    // Called when an impression is recorded for an ad.
                    Logger.debug("Ad recorded an impression.");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    Logger.debug("Ad showed fullscreen content.");
                    // Set the ad reference to null so you don't show the ad a second time.
                    rewardedAd = null;
                    // The next ad starts loading as soon as this one is on screen.
                    CreateAndLoadRewardedAd(adUnitId);
                }
            });
            // Shows the ad in the main activity; rewardListener receives the reward.
            rewardedAd.show(AndroidLauncher.getMainActivity(), rewardListener);
        } else {
            // No ad is held: report the failure at once and start a load for the next attempt.
            callback.didFailToLoadRewardedVideo();
            CreateAndLoadRewardedAd(adUnitId);
        }
    }

    /**
     * Returns the deploy id whichever package type is running.
     */
    private String getAdUnitId() {
        final boolean isDebugMode = PackageType.isDebugModePackage();
        final String deploy = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
        return isDebugMode ? deploy : deploy;
    }
}
