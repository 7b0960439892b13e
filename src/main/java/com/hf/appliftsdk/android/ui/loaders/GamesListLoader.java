/*
 * Fetches one page of sponsored games, five per page, in the background with the app credentials
 * and delivers the result on the main thread. The listener always gets exactly one callback: the
 * list, the back-end error, or a generic error with code 0.
 */
package com.hf.appliftsdk.android.ui.loaders;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.hf.appliftsdk.android.AppLiftSDK;
import com.hf.appliftsdk.android.backend.HttpClientHelper;
import com.hf.appliftsdk.android.backend.model.promotions.Game;
import com.hf.appliftsdk.android.errors.InterstitialError;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public class GamesListLoader extends AsyncTask<Void, Void, ArrayList<Game>> implements PlatformDependentTask{ 

    /**
     * Page number passed to the back end.
     */
    private int page;
    private Context context;
    private GamesListLoadListener listener;
    private InterstitialError error;

    public GamesListLoader(Context context, GamesListLoadListener listener, int page) {
        this.context = context;
        this.listener = listener;
        this.page = page;
    }

    @Override
    protected ArrayList<Game> doInBackground(Void... params) {
        ArrayList<Game> games = null;
        // With a null context no request is made, and both games and error stay null.
        if (context != null) {
            try {
                games = getSponsoredGames(context);
            } catch (InterstitialError e) {
                error = e;
            }    
        }
        return games;
    }

    private ArrayList<Game> getSponsoredGames(Context context) throws InterstitialError {
            HttpClientHelper httpHelper = new HttpClientHelper(context,
                    AppLiftSDK.getAppId(),
                    AppLiftSDK.getAppSecret(),
                    AppLiftSDK.getAppToken());
            // Asks for five games on the given page; the third argument is passed as null.
            return httpHelper.getSponsoredGames(page, 5, null);            
    }

    @Override
    protected void onPostExecute(ArrayList<Game> games) {
        // A non-null list is delivered even when it is empty.
        if (games != null) {
            listener.onGamesListLoadFinished(games);
        } else if(error != null){
            listener.onGamesListLoadError(error);
        } else {
            // Reached when nothing was returned and no error was caught, for example with a null
            // context.
            listener.onGamesListLoadError(new InterstitialError(0));
        }
    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void executeOnExecutor(Executor threadPoolExecutor) {
        super.executeOnExecutor(threadPoolExecutor);
    }
    
    @Override
    public void execute() {
        super.execute();
    }
}
