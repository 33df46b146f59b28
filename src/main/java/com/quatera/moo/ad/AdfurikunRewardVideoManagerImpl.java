/*
 * Wraps the Adfurikun movie reward SDK behind the game's RewardedVideoManager interface.
 * initialize creates the SDK object only once the external storage write permission is held. Until
 * then reward stays null, so every availability check is false and showRewardedVideo fails at
 * once. showRewardedVideo stores the caller's callback, and the SDK listener built in initialize
 * later sends finish, interrupt and close events to whichever callback was stored last. The
 * Android lifecycle methods pass through to the SDK object whenever it exists.
 */
package com.quatera.moo.ad;

import android.Manifest;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.quatera.moo.AndroidLauncher;
import com.quatera.moo.PermissionUtil;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.ad.RewardedVideoManager;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieReward;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieRewardListener;
import jp.tjkapp.adfurikunsdk.moviereward.MovieRewardData;

public class AdfurikunRewardVideoManagerImpl implements AdfurikunAndroidListener, RewardedVideoManager {
    private AndroidLauncher launcher;
    private RewardedVideoCallback callback;
    private AdfurikunMovieReward reward;
    private RootStage rootStage;
    /**
     * Holds the checks that the availability and show paths share; each one reads current state on
     * every call, so a permission granted later is picked up without rebuilding anything.
     */
    private AvaliableValidator validtator = new AvaliableValidator() {
        @Override
        public boolean validateApiLevel() {
            // Accepts API levels above ICE_CREAM_SANDWICH_MR1, that is, API 16 and later.
            return Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
        }

        @Override
        public boolean validatePermission() {
            String[] reqPerm = PermissionUtil.getRequestingPermissions(launcher, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            });
            // An empty list of permissions still to request is taken to mean the storage
            // permission is already held.
            return reqPerm.length <= 0;
        }

        @Override
        public boolean validateRewardState() {
            return reward != null;
        }
    };

    public AdfurikunRewardVideoManagerImpl(AndroidLauncher launcher) {
        this.launcher = launcher;
    }

    public void setRootStage(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    public RootStage getRootStage() {
        return rootStage;
    }

    @Override
    public boolean isAvailableOnTheMain() {
        boolean avaliable = false;
        if (validtator.validateApiLevel() &&
            validtator.validateRewardState() &&
            validtator.validatePermission()) {

            final long current = System.currentTimeMillis();
            // Adds a cooldown on top of isAvailable: with the last watch stored at T milliseconds,
            // this stays false until the clock reaches T plus INTERVAL, and only then asks the SDK
            // whether an ad is prepared. rootStage must be set before this is called.
            if (current - rootStage.gameData.userData.last_watch_rewarded_video < INTERVAL) {
                avaliable = false;
            } else {
                avaliable = reward.isPrepared();
            }
        }
        return avaliable;
    }

    @Override
    public boolean isAvailable() {
        // Runs the same checks as isAvailableOnTheMain but without the watch cooldown, so it does
        // not read rootStage.
        return validtator.validateApiLevel() &&
            validtator.validateRewardState() &&
            validtator.validatePermission() ?
            reward.isPrepared() : false;
    }

    @Override
    public void showRewardedVideo(RewardedVideoCallback callback) {
        // Stored before any check, because the SDK listener built in initialize reads this field
        // when playback later finishes, is interrupted or is closed.
        this.callback = callback;
        // The API level is not checked here; both failure branches call didFailToLoadRewardedVideo
        // before returning.
        if (validtator.validatePermission() && validtator.validateRewardState()) {
            if (reward.isPrepared()) {
                reward.play();
            } else {
                callback.didFailToLoadRewardedVideo();
            }
        } else {
            callback.didFailToLoadRewardedVideo();
        }
    }

    @Override
    public boolean isClientSideReward() {
        // The reward is granted on the device through onClientSideRewarded when a video plays to
        // the end.
        return true;
    }

    @Override
    public void initialize() {
        String[] reqPerm = PermissionUtil.getRequestingPermissions(launcher, new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        });
        // Without the permission, only the request is made and reward stays null; a later
        // initialize call that finds the permission granted creates the SDK object.
        if (reqPerm.length > 0) {
            ActivityCompat.requestPermissions(launcher, reqPerm, 2001);
        } else {
            final String APP_ID = "YOUR_ADFURIKUN_APP_ID";
            Logger.debug("adfurikun APP_ID=" + APP_ID);
            //アプリIDの設定
            reward = new AdfurikunMovieReward(APP_ID, launcher);

            AdfurikunMovieRewardListener listener = new AdfurikunMovieRewardListener() {
                //広告の準備完了時に呼ばれる
                @Override
                public void onPrepareSuccess() {
                    Logger.debug("動画リワード広告の準備が完了しました。");
                }

                //動画の再生が開始時に呼ばれる
                @Override
                public void onStartPlaying(MovieRewardData data) {
                    Logger.debug("動画リワード広告の再生を開始しました。("
                        + data.adnetworkKey + ":" + data.adnetworkName + ")");
                }

                //動画を視聴して完了した時に呼ばれる
                @Override
                public void onFinishedPlaying(MovieRewardData data) {
                    Logger.debug("動画リワード広告の再生が完了しました。("
                        + data.adnetworkKey + ":" + data.adnetworkName + ")");
                    // Only completed playback grants the reward, passing the ad network name to
                    // the callback.
                    callback.onClientSideRewarded(data.adnetworkName);
                }

                //動画を途中でやめた時に呼ばれる
                @Override
                public void onFailedPlaying(MovieRewardData data) {
                    Logger.debug("動画リワード広告の再生が中断しました。("
                        + data.adnetworkKey + ":" + data.adnetworkName + ")");
                    callback.didFailToLoadRewardedVideo();
                }

                //「閉じる」ボタンが押された時に呼ばれる
                @Override
                public void onAdClose(MovieRewardData data) {
                    Logger.debug("動画リワード広告を閉じました。("
                        + data.adnetworkKey + ":" + data.adnetworkName + ")");
                    callback.didDismissRewardedVideo();
                }
            };
            //アプリ側で実装したmovieRewardListenerのセット
            reward.setAdfurikunMovieRewardListener(listener);
        }
    }

    @Override
    public void onStart() {
        String[] reqPerm = PermissionUtil.getRequestingPermissions(launcher, new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        });
        // Unlike the other lifecycle hooks, this one also requires the permission, which is the
        // same condition under which initialize creates reward.
        if (reqPerm.length <= 0 && reward != null) {
            reward.onStart();
        }
    }

    @Override
    public void onResume() {
        if (reward != null) {
            reward.onResume();
        }
    }

    @Override
    public void onPause() {
        if (reward != null) {
            reward.onPause();
        }
    }

    @Override
    public void onStop() {
        if (reward != null) {
            reward.onStop();
        }
    }

    @Override
    public void onDestroy() {
        if (reward != null) {
            reward.onDestroy();
        }
    }

    private interface AvaliableValidator {
        boolean validateApiLevel();

        boolean validatePermission();

        boolean validateRewardState();
    }
}
