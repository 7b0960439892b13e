package com.talmezo.common;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

/**
 * Analytics through Google Analytics' EasyTracker: the main activity's start and stop, custom
 * dimensions and events. The statics may be called from any thread; before the main activity has
 * built this wrapper (or with analytics disabled) they have no tracker and send nothing.
 */
public class KaniAnalytics {
	public static final int CustomDimensionLoggedToFacebook = 1;
	public static final int CustomDimensionGender = 2;

	private static volatile Tracker mTracker = null;
	private Activity mMainActivity;

	public KaniAnalytics(Activity act) {
		mMainActivity = act;
		EasyTracker.getInstance().setContext(act);
		mTracker = EasyTracker.getTracker();
	}

	public void onStart() {
		EasyTracker.getInstance().activityStart(mMainActivity);
	}

	public void onStop() {
		EasyTracker.getInstance().activityStop(mMainActivity);
	}

	/** The value goes with the next hit sent. */
	public static void setCustomDimension(int index, String value) {
		Tracker tracker = mTracker;
		if (tracker != null) tracker.setCustomDimension(index, value);
	}

	public static void sendGoogleAnalyticsEventNew(String category, String action, String label, long value) {
		Tracker tracker = mTracker;
		if (tracker != null) tracker.sendEvent(category, action, label, value);
	}
}
