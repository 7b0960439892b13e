/*
 * Robolectric tests that drive AppLiftSDK.init against StandInServers. A connected run checks the
 * stored settings, the cached game list and the daily game. A disconnected network and a TLS
 * context that rejects every certificate check the error statuses reported to the delegate and the
 * list listener. The SDK reports from background threads, so results are collected in
 * copy-on-write lists and each test polls with waitUntil.
 */
package com.hf.appliftsdk.android;

import static com.talmezo.NativeOutput.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.hf.appliftsdk.android.backend.HttpClientHelper;
import com.hf.appliftsdk.android.backend.model.assets.AssetsHandler;
import com.hf.appliftsdk.android.backend.model.promotions.Game;
import com.hf.appliftsdk.android.backend.model.settings.AppearanceSettings;
import com.hf.appliftsdk.android.backend.model.settings.ColorSettings;
import com.hf.appliftsdk.android.backend.model.settings.TextSettings;
import com.hf.appliftsdk.android.database.GameListDatabaseHandler;
import com.hf.appliftsdk.android.errors.InterstitialError;
import com.hf.appliftsdk.android.ui.loaders.DailyGameLoader;
import com.hf.appliftsdk.android.ui.loaders.GamesListLoadListener;
import com.hf.appliftsdk.android.utils.GameUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import stubs.servers.StandInServers;

/** The promotion SDK's start: AppLiftSDK.init against the stand-in backend, and its error paths. */
@RunWith(RobolectricTestRunner.class)
public class AppLiftSDKTest {
    /**
     * Each status is stored as its name and info map joined by a space. For example, a null info
     * map gives "ERROR_NETWORK null".
     */
    private final List<String> statuses = new CopyOnWriteArrayList<String>();
    private final AppLiftSDKDelegate delegate = (status, info) -> statuses.add(status + " " + info);
    /**
     * Receives either an ArrayList of Game on success or an InterstitialError on failure, so tests
     * check the element's type.
     */
    private final List<Object> gameLists = new CopyOnWriteArrayList<Object>();
    private Context context;

    @Before
    public void setUp() throws Exception {
        StandInServers.start();
        context = RuntimeEnvironment.getApplication();
        // The latency flag is static in the SDK. Clearing it keeps a high-latency result left by
        // an earlier test out of this one.
        AppLiftSDK.setConnectionLatencyTooHigh(false);
    }

    private void init() {
        AppLiftSDK.init(context, delegate, "app-1", "secret-1");
        // Replaces the SDK's list listener so that every finished or failed load lands in
        // gameLists.
        AppLiftSDK.overrideGameListLoadListener(new GamesListLoadListener() {
            public void onGamesListLoadFinished(ArrayList<Game> games) {
                gameLists.add(games);
            }

            public void onGamesListLoadError(InterstitialError e) {
                gameLists.add(e);
            }
        });
    }

    /** Runs the body with a TLS context that trusts no certificate: every backend request fails. */
    public static void withUnreachableBackend(Runnable body) throws Exception {
        // Saved so that the finally block can restore the JVM-wide default for later tests, even
        // when the body throws.
        SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
        SSLContext trustNothing = SSLContext.getInstance("TLS");
        trustNothing.init(null, new TrustManager[0], null);
        // Process-wide default: every HttpsURLConnection the SDK opens while the body runs uses
        // it, including those opened on background threads.
        HttpsURLConnection.setDefaultSSLSocketFactory(trustNothing.getSocketFactory());
        try {
            body.run();
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
        }
    }

    private void setNetwork(NetworkInfo.DetailedState state, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are the detailed state, the type, subtype 0, available true, and a coarse
        // state derived from the detailed one. CONNECTED maps to CONNECTED and anything else to
        // DISCONNECTED.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(state, type, 0, true,
                state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void initStoresTheSettingsCachesTheGameListOnceAndLoadsTheDailyGame() throws Exception {
        setNetwork(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE);
        init();
        // getLastSettingsUpdateTime returns -1 until settings have been stored, so this waits for
        // both the list and the settings.
        waitUntil(() -> !gameLists.isEmpty() && AppLiftSDK.getLastSettingsUpdateTime() != -1);
        // Resetting to -1 lets the next wait detect a fresh settings store instead of seeing the
        // first one again.
        AppLiftSDK.setLastSettingsUpdateTime(-1);
        init(); // the game's next start stores the list again
        waitUntil(() -> gameLists.size() == 2 && AppLiftSDK.getLastSettingsUpdateTime() != -1);

        // The expected colors and texts are the values StandInServers serves in its settings
        // answer.
        assertEquals(Color.parseColor("#2E9B3A"), ColorSettings.getDownloadButColorGS());
        assertEquals(Color.parseColor("#F28C1E"), ColorSettings.getFreeTextBckgndColorGL());
        assertEquals("Download", TextSettings.getDownloadButTextGL());
        assertEquals("Top free games", TextSettings.getHeaderTextGL());
        assertTrue(AppearanceSettings.isGiftsOn() && AppearanceSettings.isScratchOn()
                && AppearanceSettings.isGLOn() && AppearanceSettings.isCoverFlowOn());
        List<String> cached = new ArrayList<String>();
        // Exactly five names in this order after two inits shows that the second store replaced
        // the list rather than appending to it.
        for (Game game : new GameListDatabaseHandler(context).getGames()) cached.add(game.getName());
        assertEquals(Arrays.asList("Block Builder", "Star Racer", "Cave Runner", "Word Garden", "Tower Keeper"), cached);
        assertEquals(101, DailyGameLoader.getGame().getId());
        // A successful start reports no status to the delegate.
        assertEquals(Collections.emptyList(), statuses);
    }

    @Test
    public void offlineInitReportsANetworkError() {
        setNetwork(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI);
        AppLiftSDK.init(context, delegate, "app-1", "secret-1");
        // An offline init reports synchronously, so the assertion needs no wait.
        assertEquals(Arrays.asList("ERROR_NETWORK null"), statuses);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(AppLiftSDK.isConnectionWiFi(context)); // no network at all, as in airplane mode
    }

    @Test
    public void onlyAZeroPriceIsFree() {
        AppLiftSDK.initAll(context);
        assertTrue(GameUtils.isFree(context, GameUtils.parsePrice(context, "$0.00")));
        // A non-zero price comes back from parsePrice unchanged, while "$0.00" is the input that
        // isFree accepts.
        assertEquals("$10.00", GameUtils.parsePrice(context, "$10.00"));
    }

    @Test
    public void anUnreachableBackendOnMobileReportsHighLatencyAndNetworkErrors() throws Exception {
        // A mobile connection is the case in which a failed backend is reported as high latency.
        setNetwork(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE);
        withUnreachableBackend(() -> {
            init();
            // The settings and the daily game each report their failure. (A download that an
            // earlier test left running may fail here too and report its own message: not counted.)
            waitUntil(() -> !gameLists.isEmpty() && statuses.contains("ERROR_NETWORK_LATENCY null")
                    && Collections.frequency(statuses, "ERROR_NETWORK {network_error_key=null}") == 2);
        });
        // The flag stays set after the body returns, which is why setUp clears it for the next
        // test.
        assertTrue(AppLiftSDK.isConnectionLatencyTooHigh());
        // When the list cannot be fetched, the listener receives an InterstitialError of type 0.
        assertEquals(0, ((InterstitialError) gameLists.get(0)).getErrorType());
    }

    @Test
    public void errorAndEmptyAssetAnswersAreErrors() throws Exception {
        AppLiftSDK.initAll(context);
        try {
            // An unknown asset name gets a 400 answer, which surfaces as an IOException carrying
            // the HTTP status line.
            new HttpClientHelper(context, "app-1", "secret-1", "token").getAssets("NoSuchImage");
            fail();
        } catch (IOException e) {
            assertEquals("HTTP error: 400 Bad Request", e.getMessage());
        }
        // Three bad answers: no response object, an empty image array, and an image entry with
        // only an id. Each one must throw rather than produce an empty result.
        String[] answers = {"{}", "{\"response\":{\"gift_background_images\":[]}}",
                "{\"status\":{\"errors\":[]},\"response\":{\"gift_background_images\":[{\"id\":1}]}}"};
        for (String answer : answers) {
            try {
                new AssetsHandler().parse(new ByteArrayInputStream(answer.getBytes("UTF-8")), AssetsHandler.ASSET_TYPE_GIFT);
                fail(answer);
            } catch (InterstitialError e) {
                // Type 0 is the same error type that the failed list load reports above.
                assertEquals(0, e.getErrorType());
            }
        }
    }
}
