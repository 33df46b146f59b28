// Stand-in for Play services security (com.google.android.gms.security): there is no provider to
// install, so the platform security provider stays in use.
package com.google.android.gms.security;

import android.content.Context;

public class ProviderInstaller {
    public static void installIfNeeded(Context context) {
    }
}
