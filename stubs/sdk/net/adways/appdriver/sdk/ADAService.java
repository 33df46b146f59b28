// Stand-in for the AppDriver SDK (net.adways.appdriver.sdk): there is no offer wall, so nothing
// opens and no reward is granted.
package net.adways.appdriver.sdk;

import android.app.Activity;

public class ADAService {
    public static void setup(Activity activity, int siteId, String siteKey, ADAServiceOption option) {
    }

    public static void openOfferWall(Activity activity, int mediaId, String identifier) {
    }
}
