/*
 * Keeps the activity passed to its constructor for the lifetime of the object.
 */
package com.talmezo.common;

import android.app.Activity;

/**
 * Only stores the activity reference, as NotificationMgr does. No behavior is defined here.
 */
public class KaniAds2 {
	private Activity mMainActivity;

	public KaniAds2(Activity act)
	{
		mMainActivity = act;
	}
}
