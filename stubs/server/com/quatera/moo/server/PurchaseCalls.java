/*
 * Stand-in for the game's server (test class path only), the purchases with real money: the
 * receipts the store hands the game. The stand-in cannot verify a receipt with any store, so it
 * answers each as a server answers a receipt it cannot verify: refused as invalid (ErrorRes code
 * "1"), granting nothing.
 */
package com.quatera.moo.server;

import com.quatera.moo.api.ApiConstants;

final class PurchaseCalls {
    PurchaseCalls(GameServer server) {
        for (String path : new String[]{"v2/purchase/android", "c/purchase/welcome_package/android", "c/purchase/limited_package/android"}) {
            server.route(path, (user, json) -> {
                throw new GameServer.Refused(400, ApiConstants.INVALID_RECEIPT);
            });
        }
    }
}
