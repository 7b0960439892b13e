/*
 * Holds the Activity passed at construction and performs no other work.
 */
package com.talmezo.common;

import android.app.Activity;

public class NotificationMgr {
	private Activity mMainActivity;
	
	public NotificationMgr(Activity act)
	{
		mMainActivity = act;
	}
}
