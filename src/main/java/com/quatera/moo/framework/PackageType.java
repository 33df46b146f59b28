/*
 * Build-wide constants: API base URLs, a news URL template with three %s slots, and the debug
 * switch, which returns false so Logger and DebugLayer skip their debug-only work.
 */
package com.quatera.moo.framework;

public class PackageType {

    public static final String API_BASE_URL = "https://app-api.example/";
    public static final String NEW_API_BASE_URL = "https://app-ext-api.example/";

    public static final String NEWS_URL_BASE = "https://news.example/notice/%s/%s/%s/index.html";

    public static boolean isDebugModePackage() {
        return false;
    }


}
