/*
 * Runs Google Play billing end to end through KaniBillingListener's static entry points, with
 * PlayStoreBillingService either installed on the Robolectric application or left out.
 * ResponseHandler and KaniBillingListener keep their state in static fields, so setUp resets the
 * observer, the queue of waiting purchase states and the supported flag before each test. Without
 * that reset, an earlier test's state would meet this test's answers. Results are read from the
 * native calls printed by the game library, from toasts, and from the service's record of
 * confirmed notifications.
 */
package com.talmezo.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBillingService;
import com.talmezo.NativeOutput;
import com.talmezo.billing.impl.ResponseHandler;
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
public class GoogleBillingTest {
	private final NativeOutput out = new NativeOutput();
	private Activity activity;
	private KaniBillingListener listener; // held here: its handler keeps GoogleBilling only weakly

	@Before
	public void setUp() {
		System.loadLibrary("game");
		out.start();
		ResponseHandler.unregister(null);
		ResponseHandler.waitingPurchaseStates = null;
		KaniBillingListener.mBillingSupported = KaniBillingListener.BillingSupportedEnum.Unknown;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		out.stop();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void paidPurchaseReachesTheGameIsConfirmedAndRestored() {
		// Installed before the listener is built, because the listener checks for the service when
		// it is constructed; the test without it sees billing unsupported.
		PlayStoreBillingService.install(activity.getApplication());
		listener = new KaniBillingListener(activity);
		idle();
		assertTrue(KaniBillingListener.isBillingSupported());

		PlayStoreBillingService.payNextPurchase();
		assertTrue(KaniBillingListener.requestPurchase("coins", "inapp", ""));
		// The answer arrives asynchronously, so this polls until the game hears it; the fields
		// after the quantity are not fixed here.
		String bought = out.waitFor("onPurchaseStateChangeNATIVE(0, coins, 1, ");
		assertNotNull(shadowOf(activity).getLastIntentSenderRequest()); // the buy page
		// Takes the last field without its ")": for "onPurchaseStateChangeNATIVE(0, coins, 1, 123,
		// , n-7)", lastIndexOf(", ") + 2 starts at "n-7" and length - 1 drops the parenthesis,
		// giving "n-7".
		String notificationId = bought.substring(bought.lastIndexOf(", ") + 2, bought.length() - 1);
		// The notification stays unconfirmed until the game confirms it, and the confirmation
		// lands only after the looper runs.
		assertFalse(PlayStoreBillingService.isConfirmed(notificationId));
		assertTrue(KaniBillingListener.confirmPurchaseOk(notificationId));
		idle();
		assertTrue(PlayStoreBillingService.isConfirmed(notificationId));

		// Restored purchases come without a notification id.
		assertTrue(KaniBillingListener.restoreTransactions());
		// The restored state has the same product and quantity, any digits as its fourth field, an
		// empty payload and a null notification id, so the game cannot confirm it again.
		idle();
		List<String> states = out.nativeCalls("onPurchaseStateChangeNATIVE");
		assertEquals(2, states.size());
		assertTrue(states.get(1), states.get(1).matches("onPurchaseStateChangeNATIVE\\(0, coins, 1, \\d+, , null\\)"));
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void unpaidPurchaseIsToldRestoresNothingAndDestroyUnbinds() {
		PlayStoreBillingService.install(activity.getApplication());
		listener = new KaniBillingListener(activity);
		idle();
		assertTrue(KaniBillingListener.requestPurchase("coins", "inapp", ""));
		assertTrue(KaniBillingListener.restoreTransactions());
		idle();
		// An unpaid purchase gives exactly one toast. The restore adds neither a toast nor a
		// native call.
		assertEquals(L.getText("purchasefailedgooglenoerror"), ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(out.nativeCalls("onPurchaseStateChangeNATIVE").isEmpty());

		listener.onDestroy();
		// onDestroy unbinds the one service connection and clears the static observer.
		assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
		assertNull(ResponseHandler.sPurchaseObserver);
	}

	@Test
	public void withoutPlayStoreBillingIsNotSupported() {
		listener = new KaniBillingListener(activity);
		idle();
		// Without the service, connecting shows one toast, and requestPurchase returns false and
		// shows another.
		assertFalse(KaniBillingListener.isBillingSupported());
		assertEquals(L.getText("failedtoconnectgoogle"), ShadowToast.getTextOfLatestToast());
		assertFalse(KaniBillingListener.requestPurchase("coins", "inapp", ""));
		idle();
		assertEquals(L.getText("inappnotsupported"), ShadowToast.getTextOfLatestToast());
		assertTrue(out.nativeCalls("onPurchaseStateChangeNATIVE").isEmpty());
	}

	@Test
	public void stateWithoutObserverIsQueuedOnceAndDeliveredOnceAfterStart() {
		// Answers that arrive before the game has started billing; one without a notification
		// id cannot be kept.
		ResponseHandler.purchaseResponse(activity, Consts.PurchaseState.PURCHASED, "coins", "order-1", 5, "", "n-1");
		ResponseHandler.purchaseResponse(activity, Consts.PurchaseState.PURCHASED, "coins", "order-1", 5, "", "n-1");
		ResponseHandler.purchaseResponse(activity, Consts.PurchaseState.PURCHASED, "gems", "order-2", 6, "", null);
		// A repeated answer with the same notification id "n-1" is queued only once, and the
		// answer with a null id is not queued at all; the three answers show two toasts between
		// them.
		assertEquals(1, ResponseHandler.waitingPurchaseStates.size());
		assertEquals(2, ShadowToast.shownToastCount());

		PlayStoreBillingService.install(activity.getApplication());
		listener = new KaniBillingListener(activity);
		// Starting billing delivers the queued state with all its fields. The queue is then set to
		// null, not just emptied.
		out.waitFor("onPurchaseStateChangeNATIVE(0, coins, 1, 5, , n-1)");
		assertNull(ResponseHandler.waitingPurchaseStates);
		// Checking the queue again after delivery sends nothing more, so the count stays at one.
		ResponseHandler.checkPurchaseQueue();
		idle();
		assertEquals(1, out.nativeCalls("onPurchaseStateChangeNATIVE").size());
	}
}
