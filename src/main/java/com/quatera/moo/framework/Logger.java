/*
 * Debug logging gate: messages go out only in debug packages, through the libGDX application
 * logger with tag MOO, or to standard output when no application exists yet.
 */
package com.quatera.moo.framework;

import com.badlogic.gdx.Gdx;

public class Logger {
    static String TAG = "MOO";

    public static void debug(String s) {
        if (PackageType.isDebugModePackage() == false) return;
        
        if (Gdx.app == null) {
            System.out.println(s);
        } else {
            Gdx.app.debug(TAG, s);
        }
    }

    public static void debug(String s, Throwable e) {
        if (PackageType.isDebugModePackage() == false) return;

        if (Gdx.app == null) {
            System.out.println(s);
            // With no application, the stack trace goes to standard error.
            e.printStackTrace();
        } else {
            Gdx.app.debug(TAG, s, e);
        }
    }
}
