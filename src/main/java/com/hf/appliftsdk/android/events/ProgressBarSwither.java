/*
 * Contract that lets background work drive a loading indicator through the screen part. Callers
 * must check getHostActivity for null before they use the activity.
 */
package com.hf.appliftsdk.android.events;

import android.app.Activity;

/**
 * A screen part that can show and hide the loading indicator of its host activity while work
 * started from it (image loads, store redirects) is running.
 */
public interface ProgressBarSwither {
    public void showProgressBar();
    public void hideProgressBar();
    /**
     * The activity that hosts the screen, or null once it is gone.
     */
    public Activity getHostActivity();
}
