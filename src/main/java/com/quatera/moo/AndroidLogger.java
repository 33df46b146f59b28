/*
 * Writes debug-level log lines under the MOO tag, with or without a throwable, only in debug-mode
 * packages.
 */
package com.quatera.moo;

import android.util.Log;

import com.quatera.moo.framework.PackageType;

/**
 * ログを出力するクラス<br>
 * デバッグパッケージのみ出力する<br>
 */
public class AndroidLogger {

	public static void log(String s) {
		if (PackageType.isDebugModePackage()) {
			Log.d("MOO", s);
		}
	}

	public static void log(String s, Throwable t) {
		if (PackageType.isDebugModePackage()) {
			Log.d("MOO", s, t);
		}
	}

	private AndroidLogger() {

	}
}
