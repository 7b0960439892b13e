package com.google.android.gms.games;

import android.content.Intent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Play Games' client (a sign-in service). It keeps each board's best score, the
 * unlocked achievements and the steps of incremental ones; its screens are plain intents.
 */
public class GamesClient {
    public static final String ACTION_LEADERBOARD = "com.google.android.gms.games.VIEW_LEADERBOARD";
    public static final String ACTION_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";

    private boolean mConnected;
    private final Map<String, Long> mBestScores = new HashMap<String, Long>();
    private final Set<String> mUnlocked = new HashSet<String>();
    private final Map<String, Integer> mSteps = new HashMap<String, Integer>();

    public void connect() {
        mConnected = true;
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    private void checkConnected() {
        if (!mConnected) throw new IllegalStateException("GamesClient is not connected");
    }

    public void submitScore(String leaderboardId, long score) {
        checkConnected();
        Long best = mBestScores.get(leaderboardId);
        if (best == null || score > best) mBestScores.put(leaderboardId, score);
    }


    public void unlockAchievement(String achievementId) {
        checkConnected();
        mUnlocked.add(achievementId);
    }


    public void incrementAchievement(String achievementId, int numSteps) {
        checkConnected();
        Integer steps = mSteps.get(achievementId);
        mSteps.put(achievementId, (steps == null ? 0 : steps) + numSteps);
    }


    public Intent getLeaderboardIntent(String leaderboardId) {
        checkConnected();
        return new Intent(ACTION_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
    }

    public Intent getAchievementsIntent() {
        checkConnected();
        return new Intent(ACTION_ACHIEVEMENTS);
    }
}
