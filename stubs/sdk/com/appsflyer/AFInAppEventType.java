// Stand-in for the AppsFlyer SDK (com.appsflyer): event names.
package com.appsflyer;

public class AFInAppEventType {
    public static final String PURCHASE = "af_purchase";
}
