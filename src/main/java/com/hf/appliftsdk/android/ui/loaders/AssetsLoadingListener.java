/*
 * Callback for AssetsLoader: it supplies the context for the request and receives either the first
 * asset's URLs or an InterstitialError.
 */
package com.hf.appliftsdk.android.ui.loaders;

import android.content.Context;

import com.hf.appliftsdk.android.errors.InterstitialError;

public interface AssetsLoadingListener {
    public void onAssetsLoadFinished(String assetUrl, String assetSecondaryUrl);
    public void onAssetsLoadError(InterstitialError exception);
    public Context getContext();
}
