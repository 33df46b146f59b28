// Stand-in for Google Mobile Ads (com.google.android.gms.ads.initialization): init listener.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
