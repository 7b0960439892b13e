/*
 * Runs KaniFacebook's score features against the servers started by StandInServers and reads each
 * result from the native calls printed by the game library. Each test builds the game activity,
 * signs in and waits for state 2 before acting; tearDown clears the session and destroys the
 * activity. The server keeps scores between tests, so each test uses its own player ids, and
 * entries from earlier tests cannot change the expected tables.
 */
package com.talmezo.common;

import static org.junit.Assert.assertTrue;

import com.facebook.Session;
import com.talmezo.NativeOutput;
import com.talmezo.rope2.Rope2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.servers.StandInServers;

/**
 * Facebook on the score server stand-in: publishing, the score tables, queries and pictures. The
 * server keeps its scores for the JVM's life, so each test publishes its own players.
 */
@RunWith(RobolectricTestRunner.class)
public class KaniFacebookScoresTest {
    private static final String ME = Session.TEST_USER_ID;
    private final NativeOutput out = new NativeOutput();
    private ActivityController<Rope2> controller;

    @Before
    public void logIn() throws Exception {
        StandInServers.start();
        Session.setActiveSession(null);
        out.start();
        controller = Robolectric.buildActivity(Rope2.class).setup();
        KaniFacebook.authorize();
        // State 2 is the signed-in state, as the sign-in tests check; scores are only sent after
        // it.
        out.waitFor("stateChanged(2)");
    }

    @After
    public void tearDown() {
        Session.setActiveSession(null);
        controller.pause().stop().destroy();
        out.stop();
    }

    /** Publishes another player's score as the game's own query would (no access token: a guest). */
    private void publish(int queryId, String player, String name, int score, boolean guest) {
        // The query id is also sent as the level. A guest's query leaves out the access token, and
        // the checksum is sent as 1.
        KaniFacebook.sendServerQuery(queryId, "publish_score3.php?score=" + score + "&level=" + queryId
                + (guest ? "" : "&access_token=token") + "&faboid=" + player + "&faboname=" + name + "&version=2&checksum=1");
        // The game reports a finished server query as reportQueryResult(1, queryId).
        out.waitFor("reportQueryResult(1, " + queryId + ")");
    }

    @Test
    public void publishSendsTheComputedChecksumAndReportsTheScoreOrTheRefusal() {
        // Over HTTPS: the stand-in refuses an access token sent in the clear.
        KaniFacebook.publishUserScore(100, "-1", 3);
        // The checksum is computed for the signed-in user, the score 100 and 2; its value is not
        // fixed here.
        out.waitFor("calculateCheckSum(" + ME + ", 100, 2) = ");
        // A published score reports 40 together with the score.
        out.waitFor("actionCompleteWithUserdata(40, 100)");

        KaniFacebook.publishUserScore(100, "unsigned", 3);
        // With "unsigned" the publish reports 39 instead.
        out.waitFor("actionComplete(39)");
        KaniFacebook.requestScoresForGlobalBest(100, "unsigned", 3); // its publish fails first
        // A global-best request publishes first, and when that fails it reports 49 instead of a
        // table.
        out.waitFor("actionComplete(49)");
    }

    @Test
    public void friendsAreOrderedAndNumberedThenEachPictureFollows() {
        publish(2, "20001", "Ann", 300, false);
        publish(4, "20002", "Bob", 900, false);
        publish(5, "guest0003", "Guest", 950, true); // ranks above them all, but is no friend
        KaniFacebook.requestScoresForFriends(150, "-2", 3);
        // Each entry is name_id_score_rank_level_ ending in ";": Bob with 900 is rank 1 at level
        // 4, Ann rank 2 at level 2, and the user's 150 rank 3 at level 3. The guest's 950 is left
        // out as no friend.
        out.waitFor("scoreDataAcquired(Bob_20002_900_1_4_;Ann_20001_300_2_2_;Kim+Tester_" + ME + "_150_3_3_;, 0)");
        out.waitFor("actionComplete(41)");
        // Pictures are fetched in table order: Bob, Ann, then the user.
        out.waitFor("profilePictureAcquired(20002, byte[693], 693, 0)");
        out.waitFor("profilePictureAcquired(20001, byte[693], 693, 0)");
        out.waitFor("profilePictureAcquired(" + ME + ", byte[693], 693, 0)");
    }

    @Test
    public void globalTablesKeepTheServersStandingsAndGuestsGetTheDefaultHead() {
        publish(7, "guest0001", "Guest", 5000, true);
        KaniFacebook.requestScoresForGlobalBest(0, "-1", 1);
        // The guest's 5000 heads the global table at rank 1, with level 7 from its query id.
        assertTrue(out.waitFor("scoreDataAcquired(").contains("(Guest_guest0001_5000_1_7_;"));
        out.waitFor("profilePictureAcquired(guest0001, byte[825], 825, 1)");

        // A name holding the separator breaks its entry: that part becomes one error line.
        publish(8, "guest0002", "Bad%3BName", 1, true);
        KaniFacebook.requestScoresForGlobalOwnStanding(0, "-1", 1);
        // "%3B" is the URL encoding of ";", the entry separator, so the stored name splits its
        // entry into this error entry and a leftover part.
        String table = out.waitFor("Error_1_999_999_0_;");
        // The leftover part starts with "Name_guest0002_1_", and the table's last argument is 2
        // for this request type.
        assertTrue(table, table.contains("Name_guest0002_1_") && table.endsWith(", 2)"));
        out.waitFor("profilePictureAcquired(guest0002, byte[825], 825, 2)"); // the lowest score's picture, fetched last
    }

    @Test
    public void queriesAndPicturesReportTheirAnswersOrFailures() {
        // Ids are separated by ";". After the pictures come, the request reports 85.
        KaniFacebook.requestPicturesFromFabo("30001;30002");
        out.waitFor("profilePictureAcquired(30002, byte[693], 693, 0)");
        out.waitFor("actionComplete(85)");
        KaniFacebook.requestPicturesFromFabo("nobody");
        // An unknown id ends in 86 and an unknown query in 76.
        out.waitFor("actionComplete(86)");
        KaniFacebook.sendServerQuery(9, "no_such_query.php");
        out.waitFor("actionComplete(76)");
    }
}
