// Stand-in for Play services app set ID (com.google.android.gms.appset): an app set ID.
package com.google.android.gms.appset;

public interface AppSetIdInfo {
    String getId();

    int getScope();
}
