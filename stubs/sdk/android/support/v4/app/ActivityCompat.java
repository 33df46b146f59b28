// Stand-in for the old support library's android.support.v4.app.ActivityCompat: hands the call on
// to the Android Activity API.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
