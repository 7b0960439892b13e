/*
 * Static helpers that read the installed app's versionName from the package manager and the device
 * model string from Build.
 */
package com.talmezo.common;

import android.app.Activity;
import android.os.Build;

/**
 * The version and device facts that KaniCommon reports through getProperty.
 */
public class VersionHack {
	/** The app's versionName, or "-1" when the package can't be read. */
	public static String getVersion(Activity act) {
		try {
			// Flags 0 requests the basic package info, which already carries versionName.
			return act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName;
		} catch (Exception e) {
			System.out.println("VersionHack.getVersion: " + e.toString());
			// Any failure collapses to the same string, so callers cannot tell a lookup error
			// apart from a real version.
			return "-1";
		}
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}
}
