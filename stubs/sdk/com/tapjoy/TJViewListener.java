// Stand-in for the Tapjoy SDK (com.tapjoy): offer wall view listener.
package com.tapjoy;

public interface TJViewListener {
    void onViewWillClose(int viewType);

    void onViewDidClose(int viewType);

    void onViewWillOpen(int viewType);

    void onViewDidOpen(int viewType);
}
