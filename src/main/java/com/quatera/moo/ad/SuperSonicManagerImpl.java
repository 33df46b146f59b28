/*
 * Connects the game's rewarded-video and offerwall calls to the Supersonic SDK instance held on
 * the launcher. initialize must run first. On the UI thread it registers both listeners, and if
 * storage write permission is already granted it calls initSuperSonic, which starts both ad types
 * and marks the launcher initialized. isAvailable combines that flag, the SDK's availability
 * reports kept by the rewarded-video listener, and a cooldown since the last watch.
 * showRewardedVideo stores the caller's callback, and the listener later calls it when the video
 * closes, grants a reward or fails to show.
 */
package com.quatera.moo.ad;

import android.Manifest;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.quatera.moo.AndroidLauncher;
import com.quatera.moo.PermissionUtil;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PackageType;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.ad.RewardedVideoManager;
import com.quatera.moo.framework.ad.supersonic.SuperSonicManager;
import com.supersonic.adapters.supersonicads.SupersonicConfig;
import com.supersonic.mediationsdk.integration.IntegrationHelper;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.OfferwallListener;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;

import java.util.HashMap;
import java.util.Map;

public class SuperSonicManagerImpl implements SuperSonicManager, RewardedVideoManager {

    private static final String SUPERSONIC_APP_KEY = "YOUR_SUPERSONIC_APP_KEY";

    private final AndroidLauncher launcher;
    private final RootStage rootStage;

    public SuperSonicManagerImpl(final AndroidLauncher launcher, final RootStage rootStage) {
        this.launcher = launcher;
        this.rootStage = rootStage;
    }

    /**
     * Created only inside initialize's UI-thread runnable. isAvailable reads its availability flag
     * from here.
     */
    private RewardedVideoListenerImpl rewardedVideoListener;

    @Override
    public void initialize() {
        // Both guards return without side effects: no listeners are set and no permission is
        // requested when the launcher has no SDK instance or initSuperSonic has already finished.
        if (launcher.superSonic == null) {
            Logger.debug("Failed to initialize SuperSonic. SuperSonic agent is null.");
            return;
        }
        if (launcher.superSonicInitialized) {
            Logger.debug("SuperSonic already initialized.");
            return;
        }

        // Read on the calling thread and captured by the runnable, so the same id goes to both SDK
        // init calls.
        final String userId = rootStage.gameData.coreData.code;
        rootStage.environment.runUiThread(new Runnable() {
            @Override
            public void run() {
                launcher.superSonic.setOfferwallListener(new OfferwallListenerImpl());

                rewardedVideoListener = new RewardedVideoListenerImpl();
                launcher.superSonic.setRewardedVideoListener(rewardedVideoListener);

                final String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                final String[] requestingPermissions = PermissionUtil.getRequestingPermissions(launcher, permissions);
                // With nothing left to request, init runs at once. Otherwise only the permission
                // request with code 2000 is made here, and superSonicInitialized stays false, so
                // isAvailable keeps returning false until initSuperSonic is called.
                if (requestingPermissions.length == 0) {
                    initSuperSonic(launcher, userId);
                } else {
                    ActivityCompat.requestPermissions(launcher, requestingPermissions, 2000);
                }
            }
        });
    }

    /**
     * Public and static, so it needs only the launcher and the user id. The offerwall gets custom
     * parameter video=0 and rewarded video gets video=1 on the shared config before either init
     * call. The flag is then set, so later initialize calls stop early.
     */
    public static void initSuperSonic(AndroidLauncher launcher, String userId) {
        final SupersonicConfig config = SupersonicConfig.getConfigObj();

        Map<String, String> offerWallParams = new HashMap<String, String>();
        offerWallParams.put("video", "0");
        config.setOfferwallCustomParams(offerWallParams);

        Map<String, String> rewardedVideoParams = new HashMap<String, String>();
        rewardedVideoParams.put("video", "1");
        config.setRewardedVideoCustomParams(rewardedVideoParams);

        launcher.superSonic.initOfferwall(launcher, SUPERSONIC_APP_KEY, userId);
        launcher.superSonic.initRewardedVideo(launcher, SUPERSONIC_APP_KEY, userId);
        launcher.superSonicInitialized = true;
    }

    @Override
    public void showOffers() {
        if (launcher.superSonic == null) {
            Logger.debug("Failed to show SuperSonic offer wall. SuperSonic agent is null.");
            return;
        }
        // Only the null check runs on the caller's thread; the show call is posted to the UI
        // thread.
        rootStage.environment.runUiThread(new Runnable() {
            @Override
            public void run() {
                launcher.superSonic.showOfferwall();
            }
        });
    }

    @Override
    public boolean isAvailable() {
        // Below API 16 no video is reported available, whatever the SDK state, and the cooldown is
        // not checked.
        if (launcher.superSonic == null ||
                !launcher.superSonicInitialized ||
                Build.VERSION.SDK_INT <= 15) {
            return false;
        }

        // Milliseconds since the last watch stored in user data, compared with INTERVAL from an
        // implemented interface. Example: now 1,000,000 and last watch 400,000 give a diff of
        // 600,000, which passes only if INTERVAL is at most 600,000 and the SDK last reported a
        // video available.
        long diff = System.currentTimeMillis() - rootStage.gameData.userData.last_watch_rewarded_video;
        return diff >= INTERVAL && rewardedVideoListener.available;

    }

    /**
     * Last callback passed to showRewardedVideo. Each call replaces it, and the listener reports
     * close, reward and show failure to the current one.
     */
    private RewardedVideoCallback callback;

    @Override
    public void showRewardedVideo(final RewardedVideoCallback callback) {
        if (launcher.superSonic == null) {
            Logger.debug("Failed to show SuperSonic rewarded video. SuperSonic agent is null.");
            return;
        }

        // Stored before the permission check, so it is replaced even when a permission request
        // (code 2001) is made instead of showing the video.
        this.callback = callback;

        rootStage.environment.runUiThread(new Runnable() {
            @Override
            public void run() {
                final String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                final String[] requestingPermissions = PermissionUtil.getRequestingPermissions(launcher, permissions);
                if (requestingPermissions.length == 0) {
                    Logger.debug("Show SuperSonic rewarded video");
                    launcher.superSonic.showRewardedVideo();
                } else {
                    ActivityCompat.requestPermissions(launcher, requestingPermissions, 2001);
                }
            }
        });
    }

    @Override
    public boolean isClientSideReward() {
        // Returns false, so RewardedVideoDialog hides the ruby amount, and this class's listener
        // reports rewards only through onServerSideRewarded.
        return false;
    }

    private class OfferwallListenerImpl implements OfferwallListener {

        @Override
        public void onOfferwallInitSuccess() {
            Logger.debug("SuperSonicManagerImpl: OfferwallListenerImpl#onOfferwallInitSuccess");
        }

        @Override
        public void onOfferwallInitFail(SupersonicError error) {
            Logger.debug("SuperSonicManagerImpl: OfferwallListenerImpl#onOfferwallInitFail code:" + error.getErrorCode() + " error:" + error.getErrorMessage());
        }

        @Override
        public void onOfferwallOpened() {
            Logger.debug("SuperSonicManagerImpl: OfferwallListenerImpl#onOfferwallOpened");
        }

        @Override
        public void onOfferwallShowFail(SupersonicError error) {
            Logger.debug("SuperSonicManagerImpl: OfferwallListenerImpl#onOfferwallShowFail code:" + error.getErrorCode() + " error:" + error.getErrorMessage());
        }

        @Override
        public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
            Logger.debug("SuperSonicManagerImpl: OfferwallListenerImpl#onOfferwallAdCredited credits:" + credits + " totalCredits:" + totalCredits + " totalCreditsFlag:" + totalCreditsFlag);
            // Credits are only logged and never applied to game data; false is returned to the
            // SDK.
            return false;
        }

        @Override
        public void onGetOfferwallCreditsFail(SupersonicError error) {
            Logger.debug("SuperSonicManagerImpl: OfferwallListenerImpl#onOfferwallShowFail code:" + error.getErrorCode() + " error:" + error.getErrorMessage());
        }

        @Override
        public void onOfferwallClosed() {
            Logger.debug("SuperSonicManagerImpl: OfferwallListenerImpl#onOfferwallClosed");
        }
    }

    private class RewardedVideoListenerImpl implements RewardedVideoListener {

        /**
         * Starts false, so isAvailable reports no video until the SDK calls
         * onVideoAvailabilityChanged(true).
         */
        private boolean available;

        @Override
        public void onRewardedVideoInitSuccess() {
            Logger.debug("SuperSonicManagerImpl: RewardedVideoListenerImpl#onRewardedVideoInitSuccess");
            if (PackageType.isDebugModePackage()) {
                IntegrationHelper.validateIntegration(launcher);
            }
        }

        @Override
        public void onRewardedVideoInitFail(SupersonicError error) {
            Logger.debug("SuperSonicManagerImpl: RewardedVideoListenerImpl#onRewardedVideoInitFail code:" + error.getErrorCode() + " error:" + error.getErrorMessage());
        }

        @Override
        public void onRewardedVideoAdOpened() {
            Logger.debug("SuperSonicManagerImpl: RewardedVideoListenerImpl#onRewardedVideoAdOpened");
        }

        @Override
        public void onRewardedVideoAdClosed() {
            Logger.debug("SuperSonicManagerImpl: RewardedVideoListenerImpl#onRewardedVideoAdClosed");
            // In RewardedVideoDialog this hides the loading layer, resumes music and closes the
            // dialog.
            callback.didDismissRewardedVideo();
        }

        @Override
        public void onVideoAvailabilityChanged(boolean available) {
            Logger.debug("SuperSonicManagerImpl: RewardedVideoListenerImpl#onVideoAvailabilityChanged available:" + available);
            this.available = available;
        }

        @Override
        public void onVideoStart() {
            Logger.debug("SuperSonicManagerImpl: RewardedVideoListenerImpl#onVideoStart");
        }

        @Override
        public void onVideoEnd() {
            Logger.debug("SuperSonicManagerImpl: RewardedVideoListenerImpl#onVideoEnd");
        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            Logger.debug("SuperSonicManagerImpl: RewardedVideoListenerImpl#onRewardedVideoAdRewarded placement:" + placement.getPlacementName());
            // Every reward from this SDK is reported as server side under the name SuperSonic, so
            // no ruby is added on the client.
            callback.onServerSideRewarded("SuperSonic");
        }

        @Override
        public void onRewardedVideoShowFail(SupersonicError error) {
            Logger.debug("SuperSonicManagerImpl: RewardedVideoListenerImpl#onRewardedVideoShowFail code:" + error.getErrorCode() + " error:" + error.getErrorMessage());
            // A show failure is passed on as a load failure, which in the dialog only clears the
            // loading layer and resumes music.
            callback.didFailToLoadRewardedVideo();
        }
    }
}
