/*
 * Checks in-app purchases from the reward wall through Play's billing service to the
 * BillingRegister endpoint of StandInServer. PlayStoreHost registers a billing service, the wall
 * starts a purchase, and purchaseScreen with closePurchaseScreen act as the user at Play's screen;
 * the test then reads what the server received and what Play still owns. A purchase the server
 * accepts is consumed, while one it answers false to stays owned and is sent again when the wall
 * next opens.
 */
package com.ixvarex.frecrelibrary.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingService;
import com.ixvarex.frecrelibrary.FrecreTestBase;
import com.ixvarex.frecrelibrary.ixvarexInfo.IxvaRexInfoFace;
import com.ixvarex.frecrelibrary.myreward.MyRewardActivity;
import com.ixvarex.frecrelibrary.myreward.MyRewardFace;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BillingTest extends FrecreTestBase {

	/** A user who pays at Play's purchase screen. */
	public static class PayingPlay extends InAppBillingService {
		@Override
		protected boolean pays() {
			return true;
		}
	}

	/** The wall as the recommend-app button opens it; opening it sets up billing and syncs purchases. */
	private MyRewardActivity openWall() {
		// init takes a callback that opens the wall; idling runs it, and the wall is built from
		// the intent that ac started.
		IxvaRexInfoFace.init(ac, () -> MyRewardFace.openWall(ac));
		idle();
		MyRewardActivity wall = Robolectric.buildActivity(MyRewardActivity.class, shadowOf(ac).getNextStartedActivity()).setup().get();
		idle();
		return wall;
	}

	private List<String> owned(InAppBillingService play) throws Exception {
		// Binds to the service and lists purchases with API version 3 for type inapp; a consumed
		// purchase no longer appears.
		return IInAppBillingService.Stub.asInterface(play.onBind(null))
				.getPurchases(3, ac.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	}

	private List<StandInServer.Request> sent() {
		return server.requests("/BillingRegister");
	}

	@Test
	public void unpaidPlayEndsWithNothingBoughtAndNothingSent() throws Exception {
		InAppBillingService play = PlayStoreHost.register(InAppBillingService.class);
		MyRewardActivity wall = openWall();

		wall.purchase(wall, "coins100", 7);
		assertNotNull(shadowOf(wall).getLastIntentSenderRequest());
		Intent result = PlayStoreHost.purchaseScreen(wall, play);
		// The default service does not pay, so the purchase screen returns no intent; closing with
		// null must send nothing and leave nothing owned.
		assertNull(result);
		PlayStoreHost.closePurchaseScreen(wall, result);
		idle();

		assertEquals(0, sent().size());
		assertTrue(owned(play).isEmpty());
	}

	@Test
	public void paidPurchaseIsConsumedAfterTheServersTrueAndKeptAndResentAfterFalse() throws Exception {
		InAppBillingService play = PlayStoreHost.register(PayingPlay.class);
		MyRewardActivity wall = openWall();

		wall.purchase(wall, "coins100", 7);
		Intent bought = PlayStoreHost.purchaseScreen(wall, play);
		PlayStoreHost.closePurchaseScreen(wall, bought);
		idle();
		String json = bought.getStringExtra("INAPP_PURCHASE_DATA");
		// One request carries the orderId, the full purchase JSON and its signature; after the
		// server's true the purchase is consumed.
		assertEquals(1, sent().size());
		assertEquals(new JSONObject(json).getString("orderId"), sent().get(0).get("orderId"));
		assertEquals(json, sent().get(0).get("originalJson"));
		assertEquals(bought.getStringExtra("INAPP_DATA_SIGNATURE"), sent().get(0).get("signature"));
		assertTrue(owned(play).isEmpty());

		// The server has seen the next order already: it answers false.
		wall.purchase(wall, "coins100", 7);
		bought = PlayStoreHost.purchaseScreen(wall, play);
		// Sending the purchase first makes the server know the order, so the send after closing
		// gets false: the count goes 1 → 2 here → 3, and the purchase stays owned.
		BillingServer.sendPurchase(wall, new Purchase(bought.getStringExtra("INAPP_PURCHASE_DATA"), bought.getStringExtra("INAPP_DATA_SIGNATURE")));
		PlayStoreHost.closePurchaseScreen(wall, bought);
		idle();
		assertEquals(3, sent().size());
		assertEquals(List.of(bought.getStringExtra("INAPP_PURCHASE_DATA")), owned(play));

		// Opening the wall again sends the owned purchase a fourth time, with the same orderId as
		// the third request, and it still stays owned.
		openWall();
		assertEquals(4, sent().size());
		assertEquals(sent().get(2).get("orderId"), sent().get(3).get("orderId"));
		assertEquals(1, owned(play).size());
	}
}
