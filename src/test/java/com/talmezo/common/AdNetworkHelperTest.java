package com.talmezo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/** Job 11: the ad network from the country-code service and the mapping file, heard by KaniAdmob. */
@RunWith(RobolectricTestRunner.class)
public class AdNetworkHelperTest {
    private Activity activity;
    private KaniAdmob admob;

    @Before
    public void setUp() throws Exception {
        StandInServers.start();
        AppLiftSDK.setConnectionLatencyTooHigh(false); // static; another test may leave it set
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("stubs.country");
        System.clearProperty("stubs.adnetworks");
        KaniAdmob.SKIP_FS_DURING_NEXT_RESUME = false;
    }

    /** The network KaniAdmob hears of, for the served country and mapping file (the data's is "hitfox,FI*revmob,US*chartboost,DE*heyzap"). */
    private String network(String country, String mappingFile) {
        System.setProperty("stubs.country", country);
        System.setProperty("stubs.adnetworks", mappingFile);
        NativeOutput out = new NativeOutput().start();
        try {
            admob = new KaniAdmob(activity, null, null);
            return out.waitFor("KaniAdmob: ad network ").replace("KaniAdmob: ad network ", "");
        } finally {
            out.stop();
        }
    }

    @Test
    public void hitfoxStartsThePromotionSdkAndShowsGiftsOnTheNextResumeUnlessSkipped() {
        assertEquals("HITFOX", network("FI", "ropeescape2_android.txt"));
        assertSame(admob, AppLiftSDK.mDelegate);

        admob.onResume(activity);
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(AppLiftSDK.AppLiftInterstitialType.TYPE_GIFTS, shown.getSerializableExtra(InterstitialActivity.PARAM_TYPE));

        KaniAdmob.SKIP_FS_DURING_NEXT_RESUME = true;
        admob.onResume(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(KaniAdmob.SKIP_FS_DURING_NEXT_RESUME);
    }

    @Test
    public void theCountrysEntryElseTheDefaultEntryElseApplovin() {
        assertEquals("REVMOB", network("US", "ropeescape2_android.txt"));
        assertEquals("HEYZAP", network("SE", "ropeescape2_android.txt"));
        assertEquals("APPLOVIN", network("US", "no_such_mapping.txt"));
    }
}
