/*
 * Binds EasyTracker to the activity in the constructor and caches its Tracker in a static field.
 * The static helpers can then attach dimensions and send events from anywhere once an instance
 * exists. onStart and onStop are meant to be called from the activity's matching lifecycle
 * callbacks so that sessions are measured.
 */
package com.talmezo.common;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

/**
 * Analytics through Google Analytics' EasyTracker: the main activity's start and stop, custom
 * dimensions and events. Before the main activity has built this wrapper (or with analytics
 * disabled) the statics have no tracker and send nothing.
 */
public class KaniAnalytics {
	/**
	 * Index values for setCustomDimension. Each value is the slot number of a custom dimension.
	 */
	public static final int CustomDimensionLoggedToFacebook = 1;
	public static final int CustomDimensionGender = 2;

	private static Tracker mTracker = null;
	private Activity mMainActivity;

	public KaniAnalytics(Activity act) {
		mMainActivity = act;
		EasyTracker.getInstance().setContext(act);
		// Static: a later instance replaces the tracker that every static helper uses.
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
		// Before any instance exists the value is dropped silently rather than queued.
		if (mTracker != null) mTracker.setCustomDimension(index, value);
	}

	public static void sendGoogleAnalyticsEventNew(String category, String action, String label, long value) {
		if (mTracker != null) mTracker.sendEvent(category, action, label, value);
	}
}
