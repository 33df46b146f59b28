// Stand-in for the Metaps SDK (net.metaps.sdk): the SDK never finishes initialising here, so no
// offer wall opens and no reward is granted.
package net.metaps.sdk;

import android.app.Activity;

public class Factory {
    public static boolean isInitializationFinished() {
        return false;
    }

    public static void initialize(Activity activity, Receiver receiver, String applicationId, int mode) {
    }

    public static void launchOfferWall(Activity activity, String userId, String scenario) {
    }
}
