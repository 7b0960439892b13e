/*
 * Callback for GamesListLoader, called on the main thread with either one page of games or an
 * InterstitialError.
 */
package com.hf.appliftsdk.android.ui.loaders;

import com.hf.appliftsdk.android.backend.model.promotions.Game;
import com.hf.appliftsdk.android.errors.InterstitialError;

import java.util.ArrayList;

public interface GamesListLoadListener{
    public void onGamesListLoadFinished(ArrayList<Game> games);
    public void onGamesListLoadError(InterstitialError exception);
}
