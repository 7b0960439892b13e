/*
 * Checks how Game.triggerPlayhaven changes a game's store URL. For a known placement, the link
 * resolved by the background request is appended as a redirect_to parameter once the request
 * succeeds. For an unknown placement, the link comes back unchanged. The resolution runs as a
 * background task whose result is stored through the main looper, so the helpers first wait on the
 * task and then drain the looper before reading.
 */
package com.hf.appliftsdk.android.backend.model.promotions;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.hf.appliftsdk.android.AppLiftSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import stubs.servers.StandInServers;

/** Game.triggerPlayhaven resolves the PlayHaven link that getComputedPlayStoreUrl appends. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private static final String LINK = "https://play.google.com/store/apps/details?id=com.example.caverunner&referrer=x";

    private Game trigger(Activity activity, String placement) throws Exception {
        // Only game_id and link are given, which is enough for triggerPlayhaven to work from.
        Game game = new Game(new JSONObject().put("game_id", 103).put("link", LINK));
        game.setPlacement(placement);
        game.triggerPlayhaven(activity);
        // Blocks until the background resolution finishes, and fails the test after 20 seconds.
        game.task.get(20, TimeUnit.SECONDS);
        return game;
    }

    private static String storeUrl(Game game) {
        shadowOf(Looper.getMainLooper()).idle(); // the resolved link is stored on the main thread
        return game.getComputedPlayStoreUrl();
    }

    @Test
    public void triggerPlayhavenAppendsTheResolvedLinkAndAnUnknownPlacementNone() throws Exception {
        StandInServers.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppLiftSDK.initAll(activity);
        Game game = trigger(activity, "more_games");
        game.requestSucceeded(game.mPlayhavenRequest, null); // PlayHaven's success, once the link is resolved
        // Worked example: the resolved link is LINK without its referrer parameter, URL-encoded
        // and appended after "&redirect_to=".
        assertEquals(LINK + "&redirect_to=" + URLEncoder.encode("https://play.google.com/store/apps/details?id=com.example.caverunner", "utf-8"),
                storeUrl(game));
        // An unknown placement never appends a redirect, so the URL equals LINK.
        assertEquals(LINK, storeUrl(trigger(activity, "no_such_placement")));
    }
}
