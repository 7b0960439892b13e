/*
 * Checks the hits that land in EasyTracker's shared list, both from the game activity's lifecycle
 * and events and from GFTracker's calls. The list is shared across tests, so it is cleared before
 * each one. The Facebook session is also reset so no user dimensions are added. assertHit compares
 * only the fields it is given, so other fields on a hit never fail it.
 */
package com.talmezo.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;

import com.facebook.Session;
import com.google.analytics.tracking.android.EasyTracker;
import com.hf.appliftsdk.android.utils.GFTracker;
import com.hf.appliftsdk.android.utils.Util;
import com.talmezo.rope2.Rope2;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.servers.StandInServers;

/** The game's analytics and the promotion SDK's tracker reach Google Analytics. */
@RunWith(RobolectricTestRunner.class)
public class KaniAnalyticsTest {
    /**
     * Read once and cleared in place, so the tests depend on hits() returning the live list that
     * later hits are added to.
     */
    private final List<Map<String, String>> hits = EasyTracker.hits();

    @Before
    public void clearHits() throws Exception {
        StandInServers.start();
        Session.setActiveSession(null); // a signed-in session would send its user's dimensions
        hits.clear();
    }

    /** Checks the hit's fields given as name, value pairs (dimensions left by earlier tests aside). */
    private void assertHit(int index, String... fields) {
        // Fields alternate name, value; an odd count would index past the end. The field name
        // becomes the failure message.
        for (int i = 0; i < fields.length; i += 2) assertEquals(fields[i], fields[i + 1], hits.get(index).get(fields[i]));
    }

    @Test
    public void gameStartsSessionsAndSendsEventsWithDimensions() {
        ActivityController<Rope2> controller = Robolectric.buildActivity(Rope2.class).setup();
        KaniAnalytics.setCustomDimension(KaniAnalytics.CustomDimensionGender, "male");
        KaniAnalytics.sendGoogleAnalyticsEventNew("game", "level_started", "3", 5);
        controller.pause().stop().restart().resume().pause().stop().destroy();

        // Three hits: an appview on the first start, the event, and an appview on restart. Pause,
        // stop and destroy send nothing.
        assertEquals(3, hits.size());
        assertHit(0, "type", "appview", "screen", "com.talmezo.rope2.Rope2");
        // The gender dimension set just before is carried on the event.
        assertHit(1, "type", "event", "category", "game", "action", "level_started", "label", "3", "value", "5",
                "dimension2", "male");
        assertHit(2, "type", "appview", "screen", "com.talmezo.rope2.Rope2");
    }

    @Test
    public void promotionScreensTrackEventsViewsAndTransactions() {
        Context context = RuntimeEnvironment.getApplication();
        // The transaction id below is derived from this device id, so it has to be set first.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        GFTracker.trackEvent(context, "Scrolldowns", "scroll down 3 rows", "exit", 0L);
        GFTracker.trackGameFinderView(context, "games", "list", "open", "top", "genre", "puzzle");
        GFTracker.startTransaction(context, "Rope Racer", 7, 199, "topGame");

        assertEquals(4, hits.size());
        assertHit(0, "type", "event", "category", "Scrolldowns", "action", "scroll down 3 rows", "label", "exit", "value", "0");
        // The six view parts are joined into one path with leading and trailing slashes.
        assertHit(1, "type", "appview", "screen", "/games/list/open/top/genre/puzzle/");
        // The id is the SHA-1 of the package name followed by the device id.
        String id = Util.SHA1(context.getPackageName() + "device-7");
        // A price of 199 becomes 1990000 micros, that is 199 × 10000, with tax and shipping at
        // zero.
        assertHit(2, "type", "transaction", "id", id, "affiliation", "Game Finder", "totalCostInMicros", "1990000",
                "totalTaxInMicros", "0", "shippingCostInMicros", "0");
        // The transaction gives two hits, the transaction and then one item under the same id,
        // with the product number 7 as its sku and a quantity of 1.
        assertHit(3, "type", "item", "transactionId", id, "sku", "7", "name", "Rope Racer", "priceInMicros", "1990000",
                "quantity", "1", "category", "topGame");
    }
}
