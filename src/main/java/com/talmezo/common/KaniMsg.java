/*
 * Keeps the activity passed to its constructor and exposes no methods that use it.
 */
package com.talmezo.common;

import android.app.Activity;

/**
 * Only stores the activity reference, as NotificationMgr does. No behavior is defined here.
 */
public class KaniMsg {
	private Activity mMainActivity;

	public KaniMsg(Activity act)
	{
		mMainActivity = act;
	}
}
