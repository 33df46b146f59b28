/*
 * Receives runtime permission results and acts only on the start-up request code, walking its
 * grant results and returning at the first denial.
 */
package com.quatera.moo;

import android.content.pm.PackageManager;

public class PermissionDispatcher {
    public interface RequestCodes {
        int ADFURIKUN_ON_START = 2001;
    }

    public static void dispatch(final AndroidLauncher activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != RequestCodes.ADFURIKUN_ON_START) {
            return;
        }
        for (final int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return;
            }
        }
    }

}
