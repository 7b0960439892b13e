/*
 * Puts the system bars of a view's window into low-profile mode.
 */
package com.talmezo.common;

import android.view.View;

/**
 * Calls that exist from API level 14 on, kept apart so older devices never load them.
 */
public class MinLevel14 {
	public static void setUIFlagLowProfile(View view) {
		view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
	}
}
