/*
 * Keeps the activity passed to its constructor. getTapPoints returns at once without fetching or
 * reporting anything.
 */
package com.talmezo.common;

import android.app.Activity;

/**
 * Only stores the activity reference, as NotificationMgr does. No behavior is defined here.
 */
public class KaniTapJoy {
	private Activity mMainActivity;

	public KaniTapJoy(Activity act)
	{
		mMainActivity = act;
	}

	/** Tap points are TapJoy's, which this project does not carry. */
	public void getTapPoints()
	{
	}
}
