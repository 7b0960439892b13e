package com.talmezo.rope2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.android.vending.billing.PlayStoreBillingService;
import com.talmezo.NativeOutput;
import com.talmezo.common.KaniCommon;
import com.talmezo.common.KaniFacebook;
import com.talmezo.common.L;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.servers.StandInServers;

/** The start, the licence page and mail, properties and texts, connectivity. */
@RunWith(RobolectricTestRunner.class)
public class Rope2Test {
    private final NativeOutput out = new NativeOutput();
    private ActivityController<Rope2> controller;
    private Rope2 activity;

    @Before
    public void startTheGame() throws Exception {
        StandInServers.start();
        out.start();
        // Billing is installed before the activity is built, so that any bind to the billing
        // service made during start is answered.
        PlayStoreBillingService.install(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(Rope2.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // The first test destroys the activity itself, so tear-down skips a second destroy that
        // would run the lifecycle out of order.
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
        out.stop();
        // setLanguage is a static call, so a test's choice would outlive it; resetting to English
        // keeps later tests independent of test order.
        L.setLanguage("en");
    }

    @Test
    public void startShowsTheGameAndBuildsEveryEnabledWrapper() throws Exception {
        assertTrue(activity.findViewById(R.id.game_gl_surfaceview) instanceof Cocos2dxGLSurfaceView);
        assertTrue(activity.findViewById(R.id.ADLayout) instanceof RelativeLayout);
        View root = activity.findViewById(R.id.game_gl_surfaceview).getRootView();
        // Low profile is checked by masking, so other system UI flags set on the root view do not
        // affect the result.
        assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, root.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LOW_PROFILE);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertNull(ShadowToast.getTextOfLatestToast());
        for (String wrapper : new String[] { "mKaniAnalytics", "mFacebook", "mAdMob", "mBillingListener", "mKaniAds2",
                "mKaniGetJar", "mKaniMsg", "mKaniGps", "mNotificationMgr" }) {
            // The wrappers are private fields read by reflection; a null one fails with its field
            // name as the message.
            java.lang.reflect.Field field = Rope2.class.getDeclaredField(wrapper);
            field.setAccessible(true);
            assertNotNull(wrapper, field.get(activity));
        }
        // Save-state, pause, stop and destroy reach the wrappers without throwing.
        controller.saveInstanceState(new Bundle()).pause().stop().destroy();
    }

    @Test
    public void licencePageAndSupportMailStartFromTheHandler() {
        KaniCommon.openLicenseUrl();
        KaniCommon.openDeemyMail();
        // Both calls only post their work, so the main looper is idled before the started intents
        // are collected.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> started = new ArrayList<Intent>();
        // getNextStartedActivity removes each intent it returns, so this loop drains the queue in
        // start order until it gives null.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null;) started.add(i);
        Intent browser = find(started, Intent.ACTION_VIEW);
        assertEquals("http://www.publisher.example/rope/license", browser.getDataString());
        // The mail is wrapped in a chooser, so the send intent is read from the chooser's
        // EXTRA_INTENT.
        Intent mail = find(started, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@publisher.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("RopeEscape", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /**
     * Returns the first intent with the action; on failure the message lists every collected
     * intent, so it shows what was started instead.
     */
    private static Intent find(List<Intent> intents, String action) {
        for (Intent i : intents) if (action.equals(i.getAction())) return i;
        throw new AssertionError("no " + action + " in " + intents);
    }

    @Test
    public void propertiesComeFromTheAppAndTheDevice() {
        assertEquals("2.0", KaniCommon.getProperty("VERSION"));
        assertEquals(Build.MODEL, KaniCommon.getProperty("model"));
        // Any other name comes back cleaned as a user's name is: URL-encoded, without '_'.
        assertEquals("Ann+B", KaniCommon.getProperty("A_nn B"));
        // A null name is expected to give "-1", not an exception.
        assertEquals("-1", KaniCommon.getProperty(null));

        // "c2" sets C2, so names match without regard to case; "c1" with null then leaves C1 at
        // 17, so a null value changes nothing.
        KaniCommon.setProperty("C1", "17");
        KaniCommon.setProperty("c2", "4");
        KaniCommon.setProperty("c1", null);
        assertEquals("17", KaniCommon.C1);
        assertEquals("4", KaniCommon.C2);

        // "language" is also a property: setting it switches the texts that follow.
        KaniCommon.setProperty("language", "finnish");
        assertEquals("Yhdistäminen Google Play kauppaan epäonnistui.", L.getText("failedtoconnectgoogle"));

        // The device id is written before a new KaniCommon is made, and that instance must report
        // it.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        assertEquals("device-7", new KaniCommon(activity).getDeviceID());

        // The test notification is checked only through its output line.
        KaniCommon.showTestNotification();
        out.waitFor("asd notifikaatio");
    }

    @Test
    public void textsInSevenLanguagesFallBackToEnglish() {
        // Each pair is a long name and the two-letter code that must be reported after setting it.
        String[][] languages = { { "english", "en" }, { "french", "fr" }, { "spanish", "es" }, { "deutsch", "de" },
                { "finnish", "fi" }, { "italian", "it" }, { "portuguese", "pt" } };
        List<String> texts = new ArrayList<String>();
        for (String[] language : languages) {
            L.setLanguage(language[0]);
            assertEquals(language[1], L.getLanguage());
            String text = L.getText("purchasefailedgooglenoerror");
            // After switching by code, the same key in mixed case must give the same text, so both
            // name forms and both key spellings must agree.
            L.setLanguage(language[1]);
            assertEquals(text, L.getText("PurchaseFailedGoogleNoError"));
            // All seven texts must differ, so no language silently shows another's text; the
            // message names the language that repeated.
            assertFalse(language[1], texts.contains(text));
            texts.add(text);
        }
        // The test expects a capitalised long name not to be recognised, which leaves the code at
        // "en" and gives English text.
        L.setLanguage("French");
        assertEquals("en", L.getLanguage());
        assertEquals("Purchase request failed.", L.getText("purchasefailedgooglenoerror"));
        // An unknown key is expected back unchanged.
        assertEquals("nosuchtext", L.getText("nosuchtext"));
    }

    @Test
    public void connectivityFollowsTheActiveNetwork() {
        // Robolectric's default active network is connected, so both checks read true before any
        // change.
        assertTrue(Rope2.currentlyConnected());
        assertTrue(KaniFacebook.currentlyConnected());
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network and then no active network at all must both read as
        // offline.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(Rope2.currentlyConnected());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(Rope2.currentlyConnected());
        assertFalse(KaniFacebook.currentlyConnected());
    }
}
