// Stand-in for Google Mobile Ads (com.google.android.gms.ads): information on a loaded ad.
package com.google.android.gms.ads;

public interface ResponseInfo {
    String getMediationAdapterClassName();
}
