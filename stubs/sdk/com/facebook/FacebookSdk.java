// Stand-in for the Facebook SDK (com.facebook.FacebookSdk): there is no Facebook service here, so
// initialising does nothing.
package com.facebook;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void setAutoInitEnabled(boolean flag) {
    }

    public static void fullyInitialize() {
    }
}
