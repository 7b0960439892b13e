/*
 * Robolectric tests that open each AppLiftSDK interstitial the way the game does and check the
 * screen it lands on. open() starts InterstitialActivity as a trampoline that picks the concrete
 * screen and finishes; the tests then build that screen from the returned intent. Settings,
 * assets, the game list database and image loads all complete off the main thread, so the tests
 * poll with waitUntil. Store redirection runs in a hidden WebView behind a pending timeout.
 * followRedirection finds that timeout in the main queue by reflection and simulates the page load
 * that makes the redirector start the store activity.
 */
package com.hf.appliftsdk.android.ui;

import static com.talmezo.NativeOutput.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.Surface;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hf.appliftsdk.android.AppLiftSDK;
import com.hf.appliftsdk.android.AppLiftSDK.AppLiftInterstitialType;
import com.hf.appliftsdk.android.AppLiftSDKDelegate;
import com.hf.appliftsdk.android.AppLiftSDKTest;
import com.hf.appliftsdk.android.R;
import com.hf.appliftsdk.android.backend.model.promotions.Game;
import com.hf.appliftsdk.android.backend.model.settings.AppearanceSettings;
import com.hf.appliftsdk.android.database.GameListDatabaseHandler;
import com.hf.appliftsdk.android.ui.fragments.GameListFragment;
import com.hf.appliftsdk.android.ui.gallery.CoverFlowGallery;
import com.hf.appliftsdk.android.ui.loaders.WebRedirector;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import stubs.servers.StandInServers;

/** The promotion SDK's screens: each interstitial type opened as the game opens it, on the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialScreensTest {
    /**
     * Written under its own lock because the delegate may be called off the main thread.
     */
    private final List<String> statuses = new ArrayList<String>();
    /**
     * Host activity from which every interstitial is opened, and whose application context the SDK
     * is started with.
     */
    private Activity game;

    @Before
    public void startSdk() throws Exception {
        StandInServers.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Each test starts from a fresh init, so the settings and list loads it triggers may still
        // be running when the test body begins.
        AppLiftSDK.init(game.getApplicationContext(), new AppLiftSDKDelegate() {
            public void didChangeStatus(AppliftSdkStatus status, Map<String, String> info) {
                synchronized (statuses) {
                    statuses.add(status + " " + info);
                }
            }
        }, "app-id", "app-secret");
    }

    @Test
    public void giftsShowPlaceholderThenAssetsBackgroundAndTapOpensScratch() {
        GiftsActivity gifts = Robolectric.buildActivity(GiftsActivity.class, open(AppLiftInterstitialType.TYPE_GIFTS)).setup().get();
        ImageView background = gifts.findViewById(R.id.presents_background);
        // Before the assets answer is known, the gifts screen uses the bundled portrait
        // background.
        assertEquals(R.drawable.al_gift_port_bckg, shadowOf(background.getDrawable()).getCreatedFromResId());
        assertEquals("Pick your gift!", ((TextView) gifts.findViewById(R.id.presents_label)).getText().toString());
        // getPortraitGiftsUrl changes once the assets answer has been parsed. The ending checked
        // here is the path StandInServers serves.
        waitUntil(() -> AppLiftSDK.getPortraitGiftsUrl().endsWith("/images/gift_port.png"));

        // Once the assets answer is known, the next gifts screen shows its image instead.
        gifts = Robolectric.buildActivity(GiftsActivity.class, open(AppLiftInterstitialType.TYPE_GIFTS)).setup().get();
        ImageView loaded = gifts.findViewById(R.id.presents_background);
        // The loaded image is set as the view's background, which leaves its drawable null, as the
        // next line checks.
        waitUntil(() -> loaded.getBackground() instanceof BitmapDrawable);
        assertNull(loaded.getDrawable());

        // A tap on the progress root moves on to the scratch card and finishes the gifts screen.
        // The SDK records that the request came from the gift screen.
        gifts.findViewById(R.id.progress_root).performClick();
        assertEquals(ScratchActivity.class.getName(), shadowOf(gifts).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gifts.isFinishing());
        assertEquals(AppLiftSDK.REQUESTING_CONTEXT_GIFT, AppLiftSDK.getRequestingContext());
    }

    @Test
    public void giftsShowTheBundledBackgroundWhenTheirImageFailsToLoad() {
        Intent intent = open(AppLiftInterstitialType.TYPE_GIFTS);
        // Both orientations point at an image that does not exist, so the load fails whichever
        // orientation Robolectric reports.
        AppLiftSDK.setPortraitPresentsUrl("https://sdk.gamedeals.example/images/no_such_gift.png");
        AppLiftSDK.setLandPresentsUrl("https://sdk.gamedeals.example/images/no_such_gift.png");
        GiftsActivity gifts = Robolectric.buildActivity(GiftsActivity.class, intent).setup().get();
        ImageView background = gifts.findViewById(R.id.presents_background);
        waitUntil(() -> background.getDrawable() != null);
        assertEquals(R.drawable.al_gift_port_bckg, shadowOf(background.getDrawable()).getCreatedFromResId());
        // bShowLoading clears once the fallback image is shown, so the loading state does not
        // linger after the failure.
        assertFalse(gifts.bShowLoading);
    }

    @Test
    public void scratchCardCoversTheDailyGameAndDownloadGoesToItsStorePage() throws Exception {
        ScratchActivity scratch = Robolectric.buildActivity(ScratchActivity.class, open(AppLiftInterstitialType.TYPE_SCRATCH)).setup().get();
        assertEquals(View.VISIBLE, scratch.findViewById(R.id.scratch_view).getVisibility());
        assertEquals("Block Builder", ((TextView) scratch.findViewById(R.id.daily_name)).getText().toString());
        // Showing the scratch card reports the daily game's id, 101, as AD_SHOWN.
        assertTrue(statuses.contains("AD_SHOWN {game_id=101}"));
        Button download = scratch.findViewById(R.id.daily_store_btn);
        assertEquals("Get it now", download.getText().toString());

        download.performClick();
        // The store link becomes a market URI that holds the game's package name.
        assertEquals("market://details?id=com.example.blockbuilder", followRedirection(scratch));
    }

    @Test
    public void gamesListShowsCachedRowsAndHeaderLogoAndTapGoesToStorePage() throws Exception {
        // Waits for init's list load to fill the database, so the list opens with five cached
        // rows.
        waitUntil(() -> cachedGames().size() == 5);
        GameListActivity list = Robolectric.buildActivity(GameListActivity.class, open(AppLiftInterstitialType.TYPE_GAMES_LIST)).setup().get();
        ListView rows = list.findViewById(android.R.id.list);
        assertEquals(5, rows.getAdapter().getCount());
        assertEquals("Star Racer", ((Game) rows.getAdapter().getItem(1)).getName());
        TextView header = list.findViewById(R.id.game_list_header_text);
        waitUntil(() -> header.getBackground() instanceof BitmapDrawable);
        // Once the header logo loads it becomes the background and the text is cleared. This
        // checks that the text is empty after that happens.
        assertEquals("", header.getText().toString());

        // The position and id arguments are both 1, which is the second row, Star Racer.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        assertEquals("market://details?id=com.example.starracer", followRedirection(list));

        // Opened again, with the logo already in the image loader's memory.
        list = Robolectric.buildActivity(GameListActivity.class, open(AppLiftInterstitialType.TYPE_GAMES_LIST)).setup().get();
        // A logo already held in memory is applied at once, so the text is empty without any wait.
        assertEquals("", ((TextView) list.findViewById(R.id.game_list_header_text)).getText().toString());
    }

    @Test
    public void gamesListWithEmptyCacheShowsTheLoadedRows() {
        // Opened while init's load is still on its way: the list waits for that load.
        GameListActivity list = Robolectric.buildActivity(GameListActivity.class, new Intent()).create().start().get();
        ListView rows = list.findViewById(android.R.id.list);
        assertEquals(0, rows.getAdapter().getCount());
        assertTrue(list.bShowLoading);
        // The rows arrive from the same load that init started, and the loading flag goes off with
        // them.
        waitUntil(() -> rows.getAdapter().getCount() == 5);
        assertFalse(list.bShowLoading);
    }

    @Test
    public void coverFlowShowsIconsAndSelectedTitleAndDownloadGoesToStorePage() throws Exception {
        waitUntil(() -> cachedGames().size() == 5);
        CoverFlowActivity cover = Robolectric.buildActivity(CoverFlowActivity.class, open(AppLiftInterstitialType.TYPE_COVER_FLOW)).setup().get();
        CoverFlowGallery gallery = cover.findViewById(R.id.cover_gallery);
        // The adapter is set only once games are available, so the wait checks for null as well as
        // the count.
        waitUntil(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 5);
        assertFalse(cover.bShowLoading);
        // Position 2 is the third cached game, Cave Runner.
        gallery.setSelection(2);
        waitUntil(() -> "Cave Runner".equals(((TextView) cover.findViewById(R.id.game_title)).getText().toString()));

        cover.findViewById(R.id.download_btn).performClick();
        assertEquals("market://details?id=com.example.caverunner", followRedirection(cover));
    }

    @Test
    public void coverFlowDownloadTapBeforeAnyGameHasArrivedDoesNothing() {
        waitUntil(() -> cachedGames().size() == 5);
        // Emptying the cache after the load has finished leaves no games and no load in flight, so
        // the download button has nothing to open.
        new GameListDatabaseHandler(game).putGames(new ArrayList<Game>()); // nothing cached, no list on its way
        CoverFlowActivity cover = Robolectric.buildActivity(CoverFlowActivity.class, open(AppLiftInterstitialType.TYPE_COVER_FLOW)).setup().get();
        cover.findViewById(R.id.download_btn).performClick();
        assertNull(shadowOf(cover).getNextStartedActivity());
    }

    @Test
    public void eachTypeFinishesWithoutAScreenWhenItsFormatIsOff() throws Exception {
        // Waits for the startup settings first so that their arrival cannot overwrite the formats
        // set below.
        waitUntil(() -> AppLiftSDK.getLastSettingsUpdateTime() != -1);
        // update takes the list of enabled formats, and any type not named in it is off. Here
        // gifts and cover flow are off.
        AppearanceSettings.update(new JSONArray("[\"scratch\", \"games_list\"]"));
        // open returns null when the trampoline finishes without starting a screen.
        assertNull(open(AppLiftInterstitialType.TYPE_GIFTS));
        assertNull(open(AppLiftInterstitialType.TYPE_COVER_FLOW));
        AppearanceSettings.update(new JSONArray("[\"gift_screen\"]"));
        assertNull(open(AppLiftInterstitialType.TYPE_SCRATCH));
        assertNull(open(AppLiftInterstitialType.TYPE_GAMES_LIST));
    }

    @Test
    public void lostConnectionShowsTheNoConnectionViewAndTellsTheDelegate() {
        Intent intent = open(AppLiftInterstitialType.TYPE_GAMES_LIST);
        // With no active network, the screen finds the connection gone when it starts.
        shadowOf((ConnectivityManager) game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        GameListActivity list = Robolectric.buildActivity(GameListActivity.class, intent).setup().get();
        View noConnection = list.mNoCon;
        assertEquals(View.VISIBLE, noConnection.getVisibility());
        assertEquals(list.getString(R.string.al_base_no_connection), ((TextView) noConnection.findViewById(R.id.no_data_text)).getText().toString());
        // The delegate receives ERROR_NETWORK with null info, the same form init reports when
        // offline.
        assertTrue(statuses.contains("ERROR_NETWORK null"));
        // Offline no logo is fetched: the header keeps the settings' text.
        assertEquals("Top free games", ((TextView) list.findViewById(R.id.game_list_header_text)).getText().toString());
    }

    @Test
    public void unreachableBackendShowsTheServerErrorView() throws Exception {
        Intent intent = open(AppLiftInterstitialType.TYPE_GIFTS);
        CountDownLatch latencyChecked = new CountDownLatch(1);
        // Queues a task behind anything already on the serial executor. Once the latch opens, the
        // latency check started by init has run, before the TLS default is swapped.
        AsyncTask.SERIAL_EXECUTOR.execute(latencyChecked::countDown);
        latencyChecked.await();
        AppLiftSDKTest.withUnreachableBackend(() -> {
            GiftsActivity gifts = Robolectric.buildActivity(GiftsActivity.class, intent).setup().get();
            // The server-error text, not the no-connection one, shows that the network is up but
            // every request failed.
            waitUntil(() -> gifts.mNoCon.getVisibility() == View.VISIBLE);
            assertEquals(gifts.getString(R.string.al_base_server_error), ((TextView) gifts.mNoCon.findViewById(R.id.no_data_text)).getText().toString());
        });
    }

    @Test
    public void installedGameBroadcastShowsTheOpenDialog() {
        GiftsActivity gifts = Robolectric.buildActivity(GiftsActivity.class, open(AppLiftInterstitialType.TYPE_GIFTS)).setup().get();
        // A package-added broadcast for the daily game's package. The dialog is posted to the main
        // looper, hence the idle call that follows.
        gifts.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.blockbuilder")));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("The download is finished."));
    }

    @Test
    public void redirectPageShowsItsSpinnerUntilThePageHasLoaded() {
        Intent intent = new Intent().putExtra("url", "https://play.google.com/store/apps/details?id=com.example.starracer");
        RedirectWebViewActivity page = Robolectric.buildActivity(RedirectWebViewActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        // The page loads the url extra directly, with no redirection step.
        assertEquals(intent.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.web_progressBar).getVisibility());
        // Simulates the page's start and finish callbacks. The finish is what hides the spinner.
        pageLoaded(web);
        assertEquals(View.INVISIBLE, page.findViewById(R.id.web_progressBar).getVisibility());
    }

    @Test
    @Config(qualifiers = "land")
    public void redirectPageKeepsAReverseLandscapeScreenReversed() {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270); // a phone turned the other way
        Intent intent = new Intent().putExtra("url", "https://play.google.com/store/apps/details?id=com.example.starracer");
        RedirectWebViewActivity page = Robolectric.buildActivity(RedirectWebViewActivity.class, intent).setup().get();
        // The page pins the orientation the display has when it opens. With rotation 270 in
        // landscape, that is REVERSE_LANDSCAPE rather than plain LANDSCAPE.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, page.getRequestedOrientation());
    }

    @Test
    public void storeRedirectionWithoutADirectLinkEndsQuietlyOnceItsListIsClosed() throws Exception {
        ActivityController<GameListActivity> controller = Robolectric.buildActivity(GameListActivity.class,
                open(AppLiftInterstitialType.TYPE_GAMES_LIST)).setup();
        // Built directly on the list's fragment, found by its tag, so it redirects on behalf of
        // that list.
        WebRedirector redirector = new WebRedirector((GameListFragment) controller.get().getSupportFragmentManager().findFragmentByTag("game_list"));
        // Null is passed where a direct store link would go, so only the web page could lead
        // anywhere.
        redirector.startWebRedirector("https://sdk.gamedeals.example/promo/103", null);
        // The list is paused, stopped and destroyed before the page finishes loading.
        controller.pause().stop().destroy();
        // The web view is private to WebRedirector, so reflection is used to reach it and fire its
        // load callbacks.
        Field view = WebRedirector.class.getDeclaredField("mWebRedirectorView");
        view.setAccessible(true);
        pageLoaded((WebView) view.get(redirector));
        // Nothing is started for the destroyed list, and the late page finish throws nothing.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    /** Opens the type as the game does; returns the screen the trampoline started, or null. */
    private Intent open(AppLiftInterstitialType type) {
        // Polling keeps each open from racing the settings load that startSdk began, and from
        // running while latency is flagged.
        waitUntil(() -> AppLiftSDK.getLastSettingsUpdateTime() != -1 && !AppLiftSDK.isConnectionLatencyTooHigh());
        Bundle params = new Bundle();
        params.putSerializable(InterstitialActivity.PARAM_TYPE, type);
        InterstitialActivity.startActivity(game, params);
        // Under Robolectric, startActivity only records the intent, so the trampoline is built
        // from that intent by hand.
        InterstitialActivity trampoline = Robolectric.buildActivity(InterstitialActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // The trampoline finishes itself in every case. Its next started intent, if any, is the
        // chosen screen.
        assertTrue(trampoline.isFinishing());
        return shadowOf(trampoline).getNextStartedActivity();
    }

    /**
     * The store redirector follows the link in a web view it never shows; here the link's page
     * loads without a redirect, so the redirector goes to the game's direct link. Returns the URI
     * that the host then opens.
     */
    private static String followRedirection(Activity host) throws Exception {
        // MessageQueue keeps pending messages as a linked list that starts at mMessages and is
        // chained through Message.next. Walking that list finds the redirector's queued timeout.
        Field messages = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        messages.setAccessible(true);
        next.setAccessible(true);
        for (Message m = (Message) messages.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
            Runnable timeout = m.getCallback();
            // A callback whose class is nested in WebRedirector is the redirector's timeout. The
            // this$0 field of such an inner class holds the enclosing WebRedirector.
            if (timeout != null && timeout.getClass().getEnclosingClass() == WebRedirector.class) {
                Field redirector = timeout.getClass().getDeclaredField("this$0");
                Field view = WebRedirector.class.getDeclaredField("mWebRedirectorView");
                redirector.setAccessible(true);
                view.setAccessible(true);
                WebView web = (WebView) view.get(redirector.get(timeout));
                pageLoaded(web);
                // The data string of the started intent is the store URI under test.
                return shadowOf(host).getNextStartedActivity().getDataString();
            }
        }
        // Reached when no WebRedirector callback is queued, meaning the tap started no
        // redirection.
        throw new AssertionError("no store redirection started");
    }

    /** What the web view reports once the page it was sent to has loaded. */
    private static void pageLoaded(WebView web) {
        String url = shadowOf(web).getLastLoadedUrl();
        // Reported in the order a real WebView uses, started and then finished, both for the last
        // loaded URL.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    private List<Game> cachedGames() {
        GameListDatabaseHandler db = new GameListDatabaseHandler(game);
        List<Game> games = db.getGames();
        // Closes the handler opened here. The returned list stays usable afterwards.
        db.close();
        return games;
    }
}
