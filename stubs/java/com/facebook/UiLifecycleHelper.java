package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK 3.x UiLifecycleHelper (sign-in service). While its activity is
 * resumed, its status callback hears the state changes of the active session of that activity's
 * application; the saved instance state keeps the active session for Session.restoreSession.
 */
public class UiLifecycleHelper {
    private static final List<UiLifecycleHelper> sResumed = new ArrayList<UiLifecycleHelper>();

    private final Activity mActivity;
    private final Session.StatusCallback mCallback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    static synchronized List<Session.StatusCallback> callbacksFor(Context application) {
        List<Session.StatusCallback> callbacks = new ArrayList<Session.StatusCallback>();
        for (UiLifecycleHelper helper : sResumed)
            if (helper.mCallback != null && helper.mActivity.getApplicationContext() == application) callbacks.add(helper.mCallback);
        return callbacks;
    }

    /** Nothing to set up: the callback is registered while the activity is resumed. */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        synchronized (UiLifecycleHelper.class) {
            if (!sResumed.contains(this)) sResumed.add(this);
        }
    }

    public void onPause() {
        synchronized (UiLifecycleHelper.class) {
            sResumed.remove(this);
        }
    }

    public void onDestroy() {
        onPause();
    }

    public void onSaveInstanceState(Bundle outState) {
        Session.saveSession(Session.getActiveSession(), outState);
    }
}
