package com.google.android.gms.games;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Play Games' client (a sign-in service). It keeps each board's best score, the
 * unlocked achievements and the steps of incremental ones; its screens are plain intents that
 * carry what they would show: the board's best score, the unlocked ids and the steps taken.
 */
public class GamesClient {
    private static final String ACTION_LEADERBOARD = "com.google.android.gms.games.VIEW_LEADERBOARD";
    private static final String ACTION_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";
    public static final String EXTRA_BEST_SCORE = "best_score";
    public static final String EXTRA_UNLOCKED = "unlocked";
    public static final String EXTRA_STEPS = "steps";

    private boolean mConnected;
    private final Map<String, Long> mBestScores = new HashMap<String, Long>();
    private final Set<String> mUnlocked = new HashSet<String>();
    private final Map<String, Integer> mSteps = new HashMap<String, Integer>();

    public void connect() {
        // Connecting succeeds at once with no listener. The Play Games client connects
        // asynchronously and reports through its connection callbacks.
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
        // Steps are only summed here, without a cap and without unlocking; in Play Games an
        // incremental achievement unlocks once its total steps are reached.
        mSteps.put(achievementId, (steps == null ? 0 : steps) + numSteps);
    }

    public Intent getLeaderboardIntent(String leaderboardId) {
        checkConnected();
        Intent intent = new Intent(ACTION_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        if (mBestScores.containsKey(leaderboardId)) intent.putExtra(EXTRA_BEST_SCORE, mBestScores.get(leaderboardId));
        return intent;
    }

    public Intent getAchievementsIntent() {
        checkConnected();
        return new Intent(ACTION_ACHIEVEMENTS).putStringArrayListExtra(EXTRA_UNLOCKED, new ArrayList<String>(mUnlocked))
                .putExtra(EXTRA_STEPS, new HashMap<String, Integer>(mSteps));
    }
}
