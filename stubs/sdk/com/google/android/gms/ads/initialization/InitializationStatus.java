// Stand-in for Google Mobile Ads (com.google.android.gms.ads.initialization): init status.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
