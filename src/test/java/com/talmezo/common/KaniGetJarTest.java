/*
 * Checks KaniGetJar's reward wall and ConsumableProductHelper's purchase dialog. The dialogs and
 * toasts they show are read through Robolectric shadows, and a completed purchase from the native
 * calls printed by the game library. setUp loads the library, starts capture and runs
 * getjarOnCreate on a fresh activity. newHelper builds a ConsumableProductHelper from a context
 * made with the sample app token, the encryption key and a RewardsReceiver bound to this test's
 * KaniGetJar.
 */
package com.talmezo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.beltetor.samples.util.Constants;
import com.beltetor.sdk.ConsumableProduct;
import com.beltetor.sdk.GetJarManager;
import com.beltetor.sdk.GetJarPage;
import com.beltetor.sdk.UserAuth;
import com.talmezo.NativeOutput;
import com.talmezo.rope2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KaniGetJarTest {
	private final NativeOutput out = new NativeOutput();
	private Activity activity;
	private KaniGetJar getJar; // held here: its handler keeps it only weakly

	@Before
	public void setUp() {
		System.loadLibrary("game");
		out.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		getJar = new KaniGetJar();
		getJar.getjarOnCreate(null, activity);
	}

	@After
	public void tearDown() {
		out.stop();
	}

	@Test
	public void rewardWallShowsProductOfIdAndACompletedPurchaseReachesTheGame() {
		// Each row is a product id, the title expected on the page and the gold amount in its
		// message. An unknown id falls back to the first product's title and 20.
		String[][] cases = {
				{ Constants.CONSUMABLE_PRODUCT_ID, Constants.CONSUMABLE_PRODUCT_NAME, "20" },
				{ Constants.CONSUMABLE_PRODUCT_ID_2, Constants.CONSUMABLE_PRODUCT_NAME_2, "100" },
				{ "unknown", Constants.CONSUMABLE_PRODUCT_NAME, "20" },
				{ Constants.CONSUMABLE_PRODUCT_ID_3, Constants.CONSUMABLE_PRODUCT_NAME_3, "250" } };
		for (String[] c : cases) {
			KaniGetJar.showRewardWall(c[0]);
			// The page is shown from posted work, so the looper runs before the latest dialog is
			// read.
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog page = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(page.isShowing());
			assertEquals(c[1], shadowOf(page).getTitle().toString());
			assertTrue(shadowOf(page).getMessage().toString().contains(c[2] + " GetJar Gold"));
		}

		GetJarPage.purchaseShownProduct();
		// Buying the shown product buys the last page opened, the fourth case, so the game hears
		// that product with 250.
		out.waitFor("libgame: purchaseComplete(Getjar_money_3, 250)");
	}

	@Test
	public void buyShowsRecommendedPriceAndItsGetJarChoiceShowsThePage() {
		ConsumableProductHelper helper = newHelper();
		helper.buy(new ConsumableProduct("p", "Coins", "Some coins", 23));
		// The dialog appears asynchronously, so this polls the looper until it exists.
		NativeOutput.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A product priced 23 is shown with 25 as its price, and the Google price field shows the
		// sample constant.
		assertEquals("25", ((TextView) dialog.findViewById(R.id.textPrice)).getText().toString());
		assertEquals(Constants.CONSUMABLE_PRODUCT_GOOGLE_PRICE, ((TextView) dialog.findViewById(R.id.TextView03)).getText().toString());

		dialog.findViewById(R.id.layout_consumable_getjar).performClick();
		AlertDialog page = ShadowAlertDialog.getLatestAlertDialog();
		// Choosing the GetJar option closes the buy dialog and opens the page for the same product
		// at 25 gold.
		assertFalse(dialog.isShowing());
		assertEquals("Coins", shadowOf(page).getTitle().toString());
		assertTrue(shadowOf(page).getMessage().toString().contains("25 GetJar Gold"));
	}

	@Test
	public void buyWithNoUserPickedAsksForOne() {
		UserAuth.skipNextAccountPick();
		newHelper().buy(new ConsumableProduct("p", "Coins", "Some coins", 23));
		NativeOutput.waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Please pick a user account to continue.", ShadowToast.getTextOfLatestToast());
		// With no account picked, buy shows a toast asking for one and opens no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	private ConsumableProductHelper newHelper() {
		// RewardsReceiver is an inner class, so it is made from this test's KaniGetJar instance.
		return new ConsumableProductHelper(GetJarManager.createContext(Constants.APP_TOKEN,
				Constants.ENCRYPTION_KEY, activity, getJar.new RewardsReceiver()), activity);
	}
}
