// Stand-in for the Supersonic SDK (com.supersonic.adapters.supersonicads): custom parameters.
package com.supersonic.adapters.supersonicads;

import java.util.Map;

public class SupersonicConfig {
    private static final SupersonicConfig INSTANCE = new SupersonicConfig();

    public static SupersonicConfig getConfigObj() {
        return INSTANCE;
    }

    /**
     * This stub drops the map, while the Supersonic SDK's config keeps these custom parameters for
     * its later requests.
     */
    public void setOfferwallCustomParams(Map<String, String> params) {
    }

    public void setRewardedVideoCustomParams(Map<String, String> params) {
    }
}
