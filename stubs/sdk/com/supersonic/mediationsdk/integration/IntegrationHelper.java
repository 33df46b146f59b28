// Stand-in for the Supersonic SDK (com.supersonic.mediationsdk.integration): nothing to validate.
package com.supersonic.mediationsdk.integration;

import android.app.Activity;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
    }
}
