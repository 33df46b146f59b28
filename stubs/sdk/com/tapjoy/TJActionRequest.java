// Stand-in for the Tapjoy SDK (com.tapjoy): an action request from placement content.
package com.tapjoy;

public interface TJActionRequest {
    String getRequestId();
}
