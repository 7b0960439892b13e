/*
 * Loads the daily promoted game through a background task and keeps the game, the error and a flag
 * in static volatile fields that other code polls. load clears the old game and error, then starts
 * GetDailyGameTask, which writes the game, or the error on failure. getGame blocks its caller
 * until one of the two is set, so it should only follow load: with neither set, the wait does not
 * end. The fragment's showContent reads getError to decide whether to show a game.
 */
package com.hf.appliftsdk.android.ui.loaders;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;

import com.hf.appliftsdk.android.AppLiftSDK;
import com.hf.appliftsdk.android.backend.HttpClientHelper;
import com.hf.appliftsdk.android.backend.model.promotions.Game;
import com.hf.appliftsdk.android.errors.InterstitialError;
import com.hf.appliftsdk.android.utils.ALLog;

import java.util.concurrent.Executor;

/**
 * Load daily game from the backend.
 * Also has few static methods giving access to the loaded game, the loading error and
 * whether a load was started.
 * 
 */
public class DailyGameLoader {
    /**
     * The context from the latest load call, used by the task to build its HTTP helper.
     */
    private static Context mContext;
    /**
     * Volatile, so writes from the task thread are seen by the polling thread.
     */
    private static volatile Game mGame;
    private static volatile InterstitialError mError;
    private static final String TAG = DailyGameLoader.class.getSimpleName();
    /**
     * True from load until a failed load sets it to false.
     */
    private static volatile boolean mFirstLoad;

    public static InterstitialError getError() {
        return mError;
    }

    public static void load(Context cnt) {
        ALLog.d(TAG, "Start loading daily game");

        mContext = cnt;
        // Cleared so that getGame waits for the outcome of this load, not a stale one.
        mGame = null;
        mError = null;
        // Set before the task starts, so a quick failure's reset is not overwritten.
        mFirstLoad = true;
        PlatformDependentTask.Launcher.startPlatformDependentTask(new GetDailyGameTask());
    }

    public static Game getGame() {
        invokeAndWaitForGame();
        return mGame;
    }

    /**
     * Blocks until the game or an error was received.
     */
    private static void invokeAndWaitForGame() {
        // Returns at once when a game is present; with only an error set, the helper thread exits
        // on its first check.
        if (mGame == null) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Polls every 100 ms; a game arriving after 350 ms ends the wait after about
                    // four sleeps.
                    while (mGame == null && mError == null) {
                        try {
                            Thread.sleep(100);
                            ALLog.d(TAG, "Waiting for game...");
                        } catch (InterruptedException e) {
                            ALLog.e(TAG, "Error while waiting for game.");
                            // An interrupted helper stops waiting, and getGame returns whatever
                            // mGame holds, possibly null.
                            return;
                        }
                    }
                }
            });
            t.start();
            try {
                // Blocks the calling thread, the main thread included when it is called from
                // there, until the helper ends.
                t.join();
            } catch (InterruptedException e) {
                // Kept for the caller, which gets the game as far as it has arrived.
                Thread.currentThread().interrupt();
            }
        }
    }

    public static boolean wasFirstLoad() {
        return mFirstLoad;
    }

    /**
     * Holds a game together with its bitmap; both are fixed at construction.
     */
    public static class DisplayedGame {
        private Game game;
        private Bitmap gamePicture;
        public DisplayedGame(Game game, Bitmap picture){
            this.game = game;
            this.gamePicture = picture;
        }
        public Game getGame() {
            return game;
        }
        public Bitmap getPicture() {
            return gamePicture;
        }
    }




    static class GetDailyGameTask extends AsyncTask<Integer, Void, Game> implements PlatformDependentTask{
        @Override
        protected Game doInBackground(Integer... params) {
            // Uses the SDK's app credentials and the context saved by the latest load.
            HttpClientHelper httpHelper = new HttpClientHelper(mContext,
                    AppLiftSDK.getAppId(),
                    AppLiftSDK.getAppSecret(),
                    AppLiftSDK.getAppToken());
            try {
                // Written straight to the static field, which releases any thread waiting in
                // getGame.
                mGame = httpHelper.getDealGame();
            } catch (InterstitialError e) {
                // The error is set before mFirstLoad is cleared and the delegate is told; waiters
                // are released as soon as mError is set.
                mError = e;
                mFirstLoad = false;
                AppLiftSDK.passErrorEventToDelegate(e.getErrorMessage());
            }

            // The result travels through the static fields, so the returned value is always null.
            return null;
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

}
