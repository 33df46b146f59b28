// Stand-in for the PartyTrack SDK (it.partytrack.sdk): nothing is tracked or sent.
package it.partytrack.sdk;

import android.content.Context;

public class Track {
    public static void start(Context context, int appId, String appKey) {
    }

    public static void payment(String itemName, float itemPrice, String itemPriceCurrency, int itemNum) {
    }
}
