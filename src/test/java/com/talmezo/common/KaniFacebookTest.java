/*
 * Covers KaniFacebook's sign-in, sign-out, the invite and request dialogs and the page opener on a
 * Robolectric game activity, with no score queries. Results are counted in the native calls
 * printed by the game library since setUp. setUp clears the session and KaniAdmob's static skip
 * flag, runs the main looper, and then clears EasyTracker's hits, so hits sent at startup do not
 * shift the indexes checked later. tearDown also resets Session's static refusal switch. logIn
 * waits for both the user data and state 2 before a test goes on.
 */
package com.talmezo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.google.analytics.tracking.android.EasyTracker;
import com.talmezo.NativeOutput;
import com.talmezo.rope2.Rope2;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.servers.StandInServers;

/** Facebook without the score server: sign-in, sign-out, the request dialogs and "like us". */
@RunWith(RobolectricTestRunner.class)
public class KaniFacebookTest {
    private final NativeOutput out = new NativeOutput();
    private ActivityController<Rope2> controller;
    private Rope2 activity;

    @Before
    public void startTheGame() throws Exception {
        StandInServers.start();
        Session.setActiveSession(null);
        KaniAdmob.SKIP_FS_DURING_NEXT_RESUME = false;
        out.start();
        controller = Robolectric.buildActivity(Rope2.class).setup();
        activity = controller.get();
        idle();
        EasyTracker.hits().clear();
    }

    @After
    public void tearDown() {
        Session.setNewPermissionsRefused(false);
        Session.setActiveSession(null);
        controller.pause().stop().destroy();
        out.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int count(String call) {
        // Counts exact matches only, so a duplicated call shows up as a count above one.
        return Collections.frequency(out.nativeCalls(), call);
    }

    private void logIn() {
        KaniFacebook.authorize();
        out.waitFor("actionComplete(5)"); // the user's data from "me"
        out.waitFor("stateChanged(2)");
    }

    @Test
    public void loginAsksOnceForPublishingAndLogoutReportsIt() {
        logIn();
        // Asking for publishing happens once per sign-in: one actionComplete(0), one state 2, and
        // one "missing permissions" line.
        assertEquals(1, count("actionComplete(0)"));
        assertEquals(1, count("stateChanged(2)"));
        assertEquals(1, Collections.frequency(out.lines(), "First attempt, missing permissions, asking..."));
        assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
        // Signing in leaves KaniAdmob's skip flag set.
        assertTrue(KaniAdmob.SKIP_FS_DURING_NEXT_RESUME);
        assertTrue(KaniFacebook.currentlyLogged());
        assertEquals(2, KaniFacebook.currentState());
        assertEquals(Session.TEST_USER_ID, KaniFacebook.getUserID());
        assertEquals("Kim+Tester", KaniFacebook.getUserName());
        assertEquals(Session.getActiveSession().getAccessToken(), KaniFacebook.getAccessToken());

        KaniFacebook.logout();
        out.waitFor("stateChanged(1)");
        assertEquals(1, count("actionComplete(1)"));
        assertFalse(KaniFacebook.currentlyLogged());
        assertEquals(1, KaniFacebook.currentState());
        // Signing out sets the user id to "-2" and the token to an empty string.
        assertEquals("-2", KaniFacebook.getUserID());
        assertEquals("", KaniFacebook.getAccessToken());

        // The custom dimensions follow the session: they go with the next hit after each change.
        KaniAnalytics.sendGoogleAnalyticsEventNew("game", "level", "1", 0);
        List<Map<String, String>> hits = EasyTracker.hits();
        // Hit 0 is the sign-out event, still carrying the signed-in dimensions "true" and
        // "female"; the next event, hit 1, carries "false" and "unknown".
        assertEquals("user_logged_out", hits.get(0).get("action"));
        assertEquals("true", hits.get(0).get("dimension1"));
        assertEquals("female", hits.get(0).get("dimension2"));
        assertEquals("false", hits.get(1).get("dimension1"));
        assertEquals("unknown", hits.get(1).get("dimension2"));
    }

    @Test
    public void refusedPublishPermissionLogsOut() {
        // With publishing refused, sign-in ends in state 1 and never reports state 2,
        // actionComplete(0) or actionComplete(1).
        Session.setNewPermissionsRefused(true);
        KaniFacebook.authorize();
        out.waitFor("User did not grant permissions, logging out...");
        out.waitFor("stateChanged(1)");
        assertEquals(0, count("stateChanged(2)") + count("actionComplete(0)") + count("actionComplete(1)"));
        assertEquals(1, KaniFacebook.currentState());
        // The skip flag is set even when the sign-in fails.
        assertTrue(KaniAdmob.SKIP_FS_DURING_NEXT_RESUME);
    }

    private WebDialog shownDialog() {
        // Runs posted work first so the dialog has been shown. The test fails if the latest dialog
        // is not showing.
        idle();
        WebDialog dialog = (WebDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void requestDialogsReportThePersonsChoice() {
        logIn();
        // The dialog's result: a request id and two recipients.
        Bundle sent = new Bundle();
        sent.putString("request", "501");
        sent.putString("to[0]", "11");
        sent.putString("to[1]", "22");

        KaniFacebook.inviteFriends("Join me");
        WebDialog invite = shownDialog();
        invite.complete(sent, null);
        assertFalse(invite.isShowing());
        // A completed invite closes its dialog and reports 10 with the recipient count, 2.
        assertEquals(1, count("actionCompleteWithUserdata(10, 2)"));

        KaniFacebook.inviteFriends("Join me");
        shownDialog().complete(null, new FacebookOperationCanceledException());
        // A cancelled invite reports nothing, so the count stays at 1.
        assertEquals(1, count("actionCompleteWithUserdata(10, 2)"));

        KaniFacebook.showRequestDialog(3, 1, "Help me", "Rope", "11");
        shownDialog().complete(sent, null);
        // A completed request reports its two numbers, false for not cancelled, and the recipients
        // joined with "~".
        assertEquals(1, count("requestDialogCompleted(3, 1, false, 11~22)"));

        KaniFacebook.showRequestDialog(4, 1, "Help me", "Rope", "");
        shownDialog().complete(null, new FacebookOperationCanceledException());
        assertEquals(1, count("requestDialogCompleted(4, 1, true, )"));
        // Each request dialog reports 60, whether it was completed or cancelled, so there are two.
        assertEquals(2, count("actionComplete(60)"));
    }

    @Test
    public void loggedOutDialogsLogInOrFailAndLikeUsOpensThePage() {
        KaniFacebook.inviteFriends("Join me");
        idle();
        // When signed out, an invite shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        KaniFacebook.showRequestDialog(3, 1, "Help me", "Rope", "");
        out.waitFor("stateChanged(2)");
        // When signed out, a request dialog starts a sign-in instead, and no dialog follows it.
        assertNull(ShadowDialog.getLatestDialog());

        KaniFacebook.likeUs();
        idle();
        Intent page = shadowOf(activity).getNextStartedActivity();
        // likeUs opens the page through an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://www.facebook.com/ExampleStudio", page.getDataString());
    }

    @Test
    public void pausedGameHearsNoLoginAndSavedStateKeepsTheSession() {
        controller.pause();
        KaniFacebook.authorize();
        idle();
        // A paused game hears no state 2 from a sign-in.
        assertEquals(0, count("stateChanged(2)"));

        Bundle saved = new Bundle();
        controller.saveInstanceState(saved).stop().destroy();
        // With the active session cleared, a sign-in on the rebuilt activity has to come from the
        // saved bundle; it reports the user data (5) and is signed in.
        Session.setActiveSession(null);
        controller = Robolectric.buildActivity(Rope2.class).setup(saved);
        out.waitFor("actionComplete(5)");
        assertTrue(KaniFacebook.currentlyLogged());
    }
}
