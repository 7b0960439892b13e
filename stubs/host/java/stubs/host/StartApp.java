package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBillingService;
import com.talmezo.rope2.Rope2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.servers.StandInServers;

/**
 * The host: Robolectric starts the main activity as Android's launcher would, with the stand-in
 * servers up, lets it run for a few seconds, has the player leave and come back, starts the app's
 * own screens that it asks for, has the player close them and come back to the game, and prints
 * what it did (the app's log, its output and the native game stand-in's "libgame:" lines). Run it
 * with
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false (add -Dstubs.country=FI for
 * the country whose ad network is the promotion SDK).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        StandInServers.start();
        PlayStoreBillingService.install(RuntimeEnvironment.getApplication());
        System.out.println("host: starting the main activity");
        ActivityController<Rope2> controller = Robolectric.buildActivity(Rope2.class).setup();
        Rope2 activity = controller.get();
        run(3000);
        System.out.println("host: lifecycle " + (activity.isFinishing() ? "finishing" : "resumed")
                + ", content " + activity.findViewById(com.talmezo.rope2.R.id.game_gl_surfaceview)
                + ", toast " + ShadowToast.getTextOfLatestToast());
        System.out.println("host: the player leaves the game and comes back");
        controller.pause().resume();
        run(500);
        // Android starts the screens the app asks for; the host does the same for the app's own.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null;) {
            System.out.println("host: the app starts " + intent);
            // Android would resolve an intent without a component to an installed app; the host
            // prints it and starts only explicit ones.
            if (intent.getComponent() == null) continue;
            Activity screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            run(2000);
            System.out.println("host: showing " + screen.getClass().getName() + ", finishing " + screen.isFinishing());
            screen.finish(); // the player closes it
        }
        System.out.println("host: the player is back in the game");
        controller.pause().resume();
        run(500);
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("host: the app starts " + (next == null ? "nothing: the game shows" : next));
        controller.pause().stop().destroy();
        System.out.println("host: main activity destroyed");
    }

    /** Runs the main looper for a while, as the device would. */
    private static void run(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
