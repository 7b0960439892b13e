/*
 * Three callbacks, one marking the start of a fade-in and two marking the end of each fade
 * direction; no callback reports the start of a fade-out.
 */
package com.hf.appliftsdk.android.ui.customviews;

/**
 * Fade events of a {@link ScratchView}. The complete callbacks arrive on the view's drawing
 * thread; onFadeInStart arrives on the thread that called fadeIn.
 */
public interface ScratchViewFadingListener {
    public void onFadeInStart();
    public void onFadeInComplete();
    public void onFadeOutComplete();
}
