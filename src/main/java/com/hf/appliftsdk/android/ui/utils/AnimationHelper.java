/*
 * Static fade-in, fade-out and cross-fade helpers that load the library's animation resources
 * through one shared context. Every call does nothing while that context is unset or the view is
 * null, and the one-argument forms use a 500 ms duration.
 */
package com.hf.appliftsdk.android.ui.utils;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.hf.appliftsdk.android.R;

/**
 * Helper class for working with animation. Needs to be initialized with {@link AnimationHelper#setContext(android.content.Context)}
 */
public class AnimationHelper {
    private static final int STANDARD_DURATION = 500;

    /**
     * Static, so the stored context stays referenced for as long as the class is loaded.
     */
    private static Context sContext;

    public static void fadeOut(android.view.View view, int duration) {
        if (sContext != null && view != null) {
            Animation fadeOut = AnimationUtils.loadAnimation(sContext, R.anim.al_fade_out);
            // Keeps the faded-out end state after the animation stops; the view's visibility is
            // left unchanged, so it still takes up space and stays VISIBLE.
            fadeOut.setFillAfter(true);
            // The given duration replaces whatever duration the resource defines.
            fadeOut.setDuration(duration);
            view.startAnimation(fadeOut);
        }
    }

    public static void fadeOut(android.view.View view) {
        fadeOut(view, STANDARD_DURATION);
    }

    public static void fadeIn(android.view.View view, int duration) {
        if (sContext != null && view != null) {
            Animation fadeIn = AnimationUtils.loadAnimation(sContext, R.anim.al_fade_in);
            fadeIn.setDuration(duration);
            view.startAnimation(fadeIn);

            // make sure a hidden view becomes visible for the animation
            view.setVisibility(android.view.View.VISIBLE);
        }
    }

    public static void fadeIn(android.view.View view) {
        fadeIn(view, STANDARD_DURATION);
    }

    /**
     * Both animations start in the same call and run for the standard duration, so the two views
     * swap over the same 500 ms.
     */
    public static void crossFade(android.view.View viewFadeIn, android.view.View viewFadeOut) {
        fadeOut(viewFadeOut);
        fadeIn(viewFadeIn);
    }

    public static void setContext(Context context) {
        sContext = context;
    }
}
