// Stand-in for the Chartboost SDK (com.chartboost.sdk): there are no ads, so nothing is loaded or
// shown, and the back key is never taken by an ad.
package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.Libraries.CBLogging;

public class Chartboost {
    public static void startWithAppId(Activity activity, String appId, String appSignature) {
    }

    public static void setLoggingLevel(CBLogging.Level level) {
    }

    public static void setImpressionsUseActivities(boolean impressionsUseActivities) {
    }

    public static void setDelegate(ChartboostDelegate delegate) {
    }

    public static void showInterstitial(String location) {
    }

    public static boolean onBackPressed() {
        return false;
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }
}
