/*
 * Checks which ad network KaniAdmob picks for a served country code and ad-network mapping file.
 * Both are chosen through system properties that are set before KaniAdmob is built and cleared
 * after each test. The pick is read from the "KaniAdmob: ad network" line it prints. setUp resets
 * two static flags that other tests may leave set, since either one would change what a resume
 * shows.
 */
package com.talmezo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.hf.appliftsdk.android.AppLiftSDK;
import com.hf.appliftsdk.android.ui.InterstitialActivity;
import com.talmezo.NativeOutput;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.servers.StandInServers;

/** The ad network from the country-code service and the mapping file, heard by KaniAdmob. */
@RunWith(RobolectricTestRunner.class)
public class AdNetworkHelperTest {
    private Activity activity;
    private KaniAdmob admob;

    @Before
    public void setUp() throws Exception {
        StandInServers.start();
        AppLiftSDK.setConnectionLatencyTooHigh(false); // static; another test may leave it set
        KaniAdmob.SKIP_FS_DURING_NEXT_RESUME = false; // so may a Facebook sign-in
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("stubs.country");
        System.clearProperty("stubs.adnetworks");
    }

    /** Waits for KaniAdmob to hear of the expected network, for the served country and mapping file (the data's is "hitfox,FI*revmob,US*chartboost,DE*heyzap"). */
    private void network(String country, String mappingFile, String expected) {
        System.setProperty("stubs.country", country);
        System.setProperty("stubs.adnetworks", mappingFile);
        // Capture starts fresh for each pick and is stopped in finally, so a timeout still puts
        // System.out back before the failure propagates.
        NativeOutput out = new NativeOutput().start();
        try {
            // The field is replaced on each call, so the last built KaniAdmob is the one tested
            // afterwards.
            admob = new KaniAdmob(activity, null, null);
            out.waitFor("KaniAdmob: ad network " + expected);
        } finally {
            out.stop();
        }
    }

    @Test
    public void hitfoxStartsThePromotionSdkAndShowsGiftsOnResumeButNotOnTheReturnFromThem() {
        // FI has its own entry in the mapping file.
        network("FI", "ropeescape2_android.txt", "HITFOX");
        assertSame(admob, AppLiftSDK.mDelegate);

        // Run twice: each resume shows the gifts screen and the resume that returns from it shows
        // nothing, so the skip covers only that one resume and the next round shows gifts again.
        for (int i = 0; i < 2; i++) {
            admob.onResume(activity);
            Intent shown = shadowOf(activity).getNextStartedActivity();
            assertEquals(InterstitialActivity.class.getName(), shown.getComponent().getClassName());
            assertEquals(AppLiftSDK.AppLiftInterstitialType.TYPE_GIFTS, shown.getSerializableExtra(InterstitialActivity.PARAM_TYPE));
            admob.onResume(activity); // back from the gifts screen
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void theDefaultEntryElseApplovin() {
        // SE has no entry of its own, so the file's default entry is used. A mapping file that
        // cannot be found gives APPLOVIN even for US.
        network("SE", "ropeescape2_android.txt", "HEYZAP");
        network("US", "no_such_mapping.txt", "APPLOVIN");
    }
}
