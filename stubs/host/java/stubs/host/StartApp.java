package stubs.host;

import static org.robolectric.Shadows.shadowOf;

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
 * servers up, lets it run for a few seconds and prints what it did (the app's log, its output and
 * the native game stand-in's "libgame:" lines). Run it with
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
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
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("host: lifecycle " + (activity.isFinishing() ? "finishing" : "resumed")
                + ", content " + activity.findViewById(com.talmezo.rope2.R.id.game_gl_surfaceview)
                + ", toast " + ShadowToast.getTextOfLatestToast());
        System.out.println("host: started activity " + shadowOf(activity).peekNextStartedActivity());
        controller.pause().stop().destroy();
        System.out.println("host: main activity destroyed");
    }
}
