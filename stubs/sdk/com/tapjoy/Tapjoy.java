// Stand-in for the Tapjoy SDK (com.tapjoy): the SDK never connects (connect answers
// onConnectFailure), so no offers are shown and nothing is tracked.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

import java.util.Hashtable;
import java.util.Map;

public class Tapjoy {
    /**
     * Unlike Tapjoy, which connects and reports later, this reports failure before returning, so
     * isConnected stays false.
     */
    public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> connectFlags, TJConnectListener listener) {
        if (listener != null) {
            listener.onConnectFailure();
        }
        return false;
    }

    public static boolean isConnected() {
        return false;
    }

    public static void setDebugEnabled(boolean enable) {
    }

    public static void setUserID(String userId) {
    }

    public static void setTapjoyViewListener(TJViewListener listener) {
    }

    public static void showOffers() {
    }

    public static void setDeviceToken(String deviceToken) {
    }

    public static void setReceiveRemoteNotification(Context context, Map<String, String> remoteMessageData) {
    }

    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }

    public static void trackPurchase(String productId, String currencyCode, double productPrice, String campaignId) {
    }
}
