/*
 * Static helper that narrows a list of Android runtime permissions to those not yet granted, ready
 * for a permission request.
 */
package com.quatera.moo;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.framework.Logger;

public class PermissionUtil {
    private PermissionUtil() {
    }

    public static String[] getRequestingPermissions(final Activity activity, final String[] permissions) {
        // The capacity matches the input. Because the Array is typed with String.class, toArray
        // returns a String[], and an empty input gives an empty array.
        final Array<String> newPermissions = new Array<>(false, permissions.length, String.class);
        for (String permission : permissions) {
            if (shouldRequest(activity, permission)) {
                newPermissions.add(permission);
            }
        }
        return newPermissions.toArray();
    }

    private static boolean shouldRequest(final Activity activity, final String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // When a rationale should be shown, this only logs it; the permission is still requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            Logger.debug("Show Permission Rationale for " + permission);
        }
        return true;
    }
}
