// Stand-in for androidx.multidex: the platform (API 21+) loads every dex itself, so install has
// nothing left to do.
package androidx.multidex;

import android.content.Context;

public class MultiDex {
    public static void install(Context context) {
    }
}
