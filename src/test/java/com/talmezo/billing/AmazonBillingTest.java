/*
 * Drives AmazonBilling by passing messages straight to its handler method and checks what reaches
 * the game through the native library's printed calls. setUp loads the library, starts capture and
 * builds a KaniBillingListener on a Robolectric activity. idle then runs the main looper so posted
 * SDK answers get delivered. The tests rely on PurchasingManager's static switch payNextPurchase
 * and on the static KaniBillingListener.mProductIdToBuy being set before BUY_ITEM is sent.
 */
package com.talmezo.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Message;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.talmezo.NativeOutput;
import com.talmezo.common.KaniBillingListener;
import com.talmezo.common.L;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AmazonBillingTest {
	private final NativeOutput out = new NativeOutput();
	private Activity activity;
	private KaniBillingListener listener;

	@Before
	public void setUp() {
		System.loadLibrary("game");
		out.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		listener = new KaniBillingListener(activity); // Google mode: finds no Play Store
		// Drains the listener's startup work so it does not run in the middle of a test.
		idle();
	}

	@After
	public void tearDown() {
		out.stop();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void send(AmazonBilling billing, int what) {
		// Calls the handler method directly with a target-less message, so the message's own work
		// runs synchronously; only what it posts waits for idle.
		billing.handleMessageFromHandler(Message.obtain(null, what));
	}

	@Test
	public void paidPurchaseAndRestoreReachTheGame() {
		AmazonBilling billing = new AmazonBilling(activity, listener);
		idle();
		assertTrue(KaniBillingListener.isBillingSupported());
		assertNotNull(billing.getCurrentUser());

		PurchasingManager.payNextPurchase();
		KaniBillingListener.mProductIdToBuy = "coins";
		send(billing, KaniBillingListener.BUY_ITEM);
		idle();
		send(billing, KaniBillingListener.RESTORE_TRANSACTIONS);
		idle();
		List<String> calls = out.nativeCalls("onPurchaseStateChangeNATIVE");
		assertEquals(2, calls.size());
		// A paid purchase reports 0 as its first value, where the unpaid one below reports 1; the
		// token after "token-" is not fixed.
		assertTrue(calls.get(0), calls.get(0).startsWith("onPurchaseStateChangeNATIVE(0, coins, 1, 0, , token-"));
		// Restoring repeats exactly the same call as the purchase.
		assertEquals(calls.get(0), calls.get(1));
	}

	@Test
	public void unsupportedUnpaidAndUnknownRequestPurchases() {
		AmazonBilling billing = new AmazonBilling(activity, listener);
		KaniBillingListener.mProductIdToBuy = "gems";
		send(billing, KaniBillingListener.BUY_ITEM); // before the SDK is available
		// Checked before any idle, so this toast is shown during the send itself.
		assertEquals(L.getText("inappnotsupported"), ShadowToast.getTextOfLatestToast());
		idle();
		send(billing, KaniBillingListener.BUY_ITEM);
		idle();
		// An unpaid purchase reaches the game once, with state 1 and a null token.
		assertEquals(List.of("onPurchaseStateChangeNATIVE(1, gems, 1, 0, , null)"), out.nativeCalls("onPurchaseStateChangeNATIVE"));

		// An answer that reaches a restarted AmazonBilling, which never made the request.
		send(billing, KaniBillingListener.BUY_ITEM);
		new AmazonBilling(activity, listener);
		idle();
		// Still one call: the third answer is not passed to the game.
		assertEquals(1, out.nativeCalls("onPurchaseStateChangeNATIVE").size());
	}
}
