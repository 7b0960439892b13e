/*
 * Callback interface with three outcomes: loading completed with the loaded game's id, loading
 * aborted without details, or failed with an InterstitialError.
 */
package com.hf.appliftsdk.android.events;

import com.hf.appliftsdk.android.errors.InterstitialError;

/**
 * Tells the host screen how loading the daily game into its fragment ended.
 */
public interface OnGameInitializationListener {
    public void onLoadingCompleted(int gameId);
    public void onLoadingAborted();
    public void onFailed(InterstitialError error);
}
