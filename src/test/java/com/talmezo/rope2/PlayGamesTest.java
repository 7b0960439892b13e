package com.talmezo.rope2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.games.GamesClient;
import com.talmezo.NativeOutput;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stubs.servers.StandInServers;

/** The gps* calls of the main activity on the games client, and the sign-in results. */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    private final NativeOutput out = new NativeOutput();
    private ActivityController<Rope2> controller;
    private Rope2 activity;

    @Before
    public void startTheGame() throws Exception {
        StandInServers.start();
        out.start();
        controller = Robolectric.buildActivity(Rope2.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        out.stop();
    }

    @Test
    public void signedInPlayerKeepsScoresAndAchievementsAndSeesThem() {
        activity.gpsBeginSignIn();
        // Connection is asserted only after the signed-in line has appeared, not straight after
        // gpsBeginSignIn returns.
        out.waitFor("KaniGooglePlayServices: signed in");
        assertTrue(activity.gpsIsConnected());

        activity.gpsUpdateScore("board", 120);
        activity.gpsShowLeaderboards("board");
        // getNextStartedActivityForResult removes the intent it returns, so each show call is
        // checked before the next one is made.
        IntentForResult leaderboard = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5001, leaderboard.requestCode);
        assertEquals("board", leaderboard.intent.getStringExtra(GamesClient.EXTRA_LEADERBOARD_ID));
        assertEquals(120L, leaderboard.intent.getLongExtra(GamesClient.EXTRA_BEST_SCORE, 0));

        activity.gpsUnlockAchievement("first_rope");
        activity.gpsIncrementAchievement("hundred_ropes", 2);
        activity.gpsShowAchievements();
        IntentForResult achievements = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5002, achievements.requestCode);
        assertEquals(Arrays.asList("first_rope"), achievements.intent.getStringArrayListExtra(GamesClient.EXTRA_UNLOCKED));
        // The steps map comes back as a serialized HashMap whose value must be an Integer: one
        // increment by 2 from nothing gives 2, compared with the boxed int literal.
        assertEquals(2, ((HashMap<?, ?>) achievements.intent.getSerializableExtra(GamesClient.EXTRA_STEPS)).get("hundred_ropes"));

        activity.gpsSignOut();
        assertFalse(activity.gpsIsConnected());
    }

    @Test
    public void withoutSignInTheCallsFailQuietly() {
        out.waitFor("KaniGooglePlayServices: sign-in failed");
        assertFalse(activity.gpsIsConnected());
        activity.gpsUpdateScore("board", 120);
        activity.gpsUnlockAchievement("first_rope");
        activity.gpsShowLeaderboards("board");
        activity.gpsShowAchievements();
        // Each rejected call is expected to leave a line containing "exp"; the leaderboard call is
        // not awaited.
        out.waitFor("gpsUpdateScore exp");
        out.waitFor("gpsUnlockAchievement exp");
        out.waitFor("gpsShowAchievements exp");
        // Robolectric also queues activities started for a result in this list, so null shows that
        // neither screen was opened.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
