package com.google.example.games.basegameutils;

import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.games.GamesClient;

/**
 * Stand-in for Play Games' BaseGameActivity (a sign-in service). A user-initiated sign-in
 * succeeds at once; on start, a player who has not signed in is reported as a failed sign-in.
 */
public abstract class BaseGameActivity extends FragmentActivity {
    private final GamesClient mGamesClient = new GamesClient();
    private boolean mDebugLog;
    private String mDebugTag = "BaseGameActivity";

    public abstract void onSignInFailed();

    public abstract void onSignInSucceeded();

    @Override
    protected void onStart() {
        super.onStart();
        // No connection is tried on start, unlike Play Games' BaseGameActivity, which tries to
        // sign in on start on its own.
        if (mGamesClient.isConnected()) onSignInSucceeded();
        else onSignInFailed();
    }

    public void enableDebugLog(boolean enabled, String tag) {
        mDebugLog = enabled;
        mDebugTag = tag;
    }

    public GamesClient getGamesClient() {
        return mGamesClient;
    }

    public void beginUserInitiatedSignIn() {
        debugLog("beginUserInitiatedSignIn");
        mGamesClient.connect();
        onSignInSucceeded();
    }

    public void signOut() {
        debugLog("signOut");
        mGamesClient.disconnect();
    }

    private void debugLog(String message) {
        if (mDebugLog) Log.d(mDebugTag, message);
    }
}
