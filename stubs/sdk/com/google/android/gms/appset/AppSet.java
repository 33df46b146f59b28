// Stand-in for Play services app set ID (com.google.android.gms.appset): Play services are absent,
// so the ID task fails and no ID is handed out.
package com.google.android.gms.appset;

import android.content.Context;

import com.google.android.gms.tasks.Task;

public final class AppSet {
    private AppSet() {
    }

    public static AppSetIdClient getClient(Context context) {
        return new AppSetIdClient() {
            @Override
            public Task<AppSetIdInfo> getAppSetIdInfo() {
                return Task.forException(new IllegalStateException("Google Play services are not available"));
            }
        };
    }
}
