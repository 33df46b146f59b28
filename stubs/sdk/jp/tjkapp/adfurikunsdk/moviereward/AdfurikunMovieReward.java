// Stand-in for the Adfurikun SDK (jp.tjkapp.adfurikunsdk.moviereward): no ad is ever prepared, so
// nothing plays and no reward is granted.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

public class AdfurikunMovieReward {
    public AdfurikunMovieReward(String appId, Activity activity) {
    }

    public void setAdfurikunMovieRewardListener(AdfurikunMovieRewardListener listener) {
    }

    public boolean isPrepared() {
        return false;
    }

    public void play() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
