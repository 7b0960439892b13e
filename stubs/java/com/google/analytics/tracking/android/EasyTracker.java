package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics v2's EasyTracker (analytics service). It keeps the app's one
 * Tracker, which needs a context first (setContext or activityStart). Each started activity sends
 * a view named after its class; the first one started starts a session, which ends when the last
 * one stops, so the next start begins a new one.
 *
 * Test-only member (not called by project code):
 * - hits() is the stand-in's record: every hit sent, in order, each a map of its fields ("type":
 *   appview, event, transaction or item; then its own fields, the custom dimensions set before it
 *   as "dimension<index>", and "session"="start" on a session's first hit). Clear it to start anew.
 */
public class EasyTracker {
    private static final EasyTracker sInstance = new EasyTracker();
    private static final Tracker sTracker = new Tracker();

    private Context mContext;
    private final List<Activity> mStarted = new ArrayList<Activity>();

    public static EasyTracker getInstance() {
        return sInstance;
    }

    public static Tracker getTracker() {
        synchronized (sInstance) {
            if (sInstance.mContext == null) throw new IllegalStateException("EasyTracker: no context set");
        }
        return sTracker;
    }

    public static List<Map<String, String>> hits() {
        return sTracker.mHits;
    }

    public synchronized void setContext(Context context) {
        mContext = context.getApplicationContext();
    }

    public synchronized void activityStart(Activity activity) {
        setContext(activity);
        // Activities of another application (an earlier process) no longer hold a session open.
        for (Iterator<Activity> i = mStarted.iterator(); i.hasNext();) if (i.next().getApplicationContext() != mContext) i.remove();
        if (mStarted.isEmpty()) sTracker.startSession();
        mStarted.add(activity);
        // The view is only recorded in hits(); EasyTracker v2 dispatches it to Google Analytics.
        sTracker.sendView(activity.getClass().getCanonicalName());
    }

    public synchronized void activityStop(Activity activity) {
        mStarted.remove(activity);
    }
}
