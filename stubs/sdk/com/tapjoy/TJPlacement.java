// Stand-in for the Tapjoy SDK (com.tapjoy): no content is ever available; a request is answered
// with onRequestFailure so the caller's failure path runs.
package com.tapjoy;

import android.content.Context;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;

    public TJPlacement(Context context, String placementName, TJPlacementListener listener) {
        this.name = placementName;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public void requestContent() {
        if (listener != null) {
            listener.onRequestFailure(this, new TJError(0, "Tapjoy is not available"));
        }
    }

    public boolean isContentAvailable() {
        return false;
    }

    public void showContent() {
    }
}
