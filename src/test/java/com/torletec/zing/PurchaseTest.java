/*
 * Checks that buying a VIP plan or a coin pack takes effect only for an item the backend has
 * marked as paid for the signed-in user. Each test starts from an empty backend and a new
 * preferences instance, signs one user in, and drives InAppPurchaseActivity or
 * RefillCreditActivity by clicking their buttons. Unpaid clicks must show the server's alert and
 * leave VIP status and the coin balance as they were. Paid clicks must show a toast, finish the
 * screen and update AppPreferences. The VIP case also hands the result back to MainActivity and
 * checks that the badge appears.
 */
package com.torletec.zing;

import static com.torletec.zing.ProfileTabTest.click;
import static com.torletec.zing.ProfileTabTest.next;
import static com.torletec.zing.ProfileTabTest.openProfileTab;
import static com.torletec.zing.ProfileTabTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.torletec.zing.activity.InAppPurchaseActivity;
import com.torletec.zing.activity.MainActivity;
import com.torletec.zing.activity.RefillCreditActivity;
import com.torletec.zing.util.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** VIP plans and coin packs: unpaid they change nothing; paid (marked by the test) they apply. */
@RunWith(ZingTestRunner.class)
public class PurchaseTest {

	/**
	 * User id from the sign-in reply; markPaid sends it so the backend records the payment against
	 * this account.
	 */
	private String me;

	@Before
	public void setUp() throws Exception {
		// The backend is emptied and the preferences singleton is dropped before signing in, so
		// the sign-in lands in a clean store.
		StandIn.fresh();
		me = signIn("anna@example.com", "Anna", "1", false).getString("user_id");
	}

	private void markPaid(String item) throws Exception {
		// Only after this post does a purchase of the named item go through; items never marked
		// keep failing, as the second plan below shows.
		StandIn.post("http://www.server.example/stub-mark-paid", "user_id", me, "item", item);
	}

	/**
	 * Reads the message of the newest AlertDialog, so callers reset ShadowAlertDialog first to be
	 * sure it belongs to their click.
	 */
	private static String latestAlert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void unpaidPlansAndPacksShowTheServersMessageAndChangeNothing() throws Exception {
		InAppPurchaseActivity vip = Robolectric.buildActivity(InAppPurchaseActivity.class).setup().get();
		for (int plan : new int[] {R.id.btnFirstPlan, R.id.btnSecondPlan, R.id.btnThirdPlan}) {
			// Without the reset, a click that showed no dialog would still pass on the previous
			// plan's alert.
			ShadowAlertDialog.reset();
			click(vip, plan);
			assertEquals("The payment was not made, so the VIP plan was not bought.", latestAlert());
		}
		assertFalse(vip.isFinishing());
		assertFalse(AppPreferences.getInstance().getUserIsVip());

		RefillCreditActivity coins = Robolectric.buildActivity(RefillCreditActivity.class).setup().get();
		for (int pack : new int[] {R.id.btnFirstPack, R.id.btnSecondPack, R.id.btnThirdPack}) {
			ShadowAlertDialog.reset();
			click(coins, pack);
			assertEquals("The payment was not made, so no coins were added.", latestAlert());
		}
		assertFalse(coins.isFinishing());
		// The 10 coins are the balance from sign-in; three failed packs must leave it as it was.
		assertEquals("10", AppPreferences.getInstance().getTotalCoins());
	}

	@Test
	public void paidPlanMakesTheUserVipAndTheBadgeShowsOnReturn() throws Exception {
		MainActivity main = openProfileTab();
		assertEquals(View.INVISIBLE, main.findViewById(R.id.imgVip).getVisibility());
		main.findViewById(R.id.btnUpgrade).performClick();
		// Peek leaves the started intent queued, so next() below still finds it, and the kept
		// intent is the request passed back through receiveResult.
		Intent upgrade = shadowOf(main).peekNextStartedActivityForResult().intent;
		InAppPurchaseActivity vip = next(main, InAppPurchaseActivity.class);
		// only the plan marked paid goes through
		markPaid("vip-3");
		// Only vip-3 is marked paid, so the second plan fails and the screen stays open.
		click(vip, R.id.btnSecondPlan);
		assertFalse(vip.isFinishing());
		click(vip, R.id.btnThirdPlan);
		assertEquals("You are now a VIP member.", ShadowToast.getTextOfLatestToast());
		assertTrue(vip.isFinishing());
		assertEquals(205, shadowOf(vip).getResultCode());
		assertTrue(AppPreferences.getInstance().getUserIsVip());

		// MainActivity only shows the badge once it receives result code 205 with the purchase
		// screen's result intent.
		shadowOf(main).receiveResult(upgrade, 205, shadowOf(vip).getResultIntent());
		assertEquals(View.VISIBLE, main.findViewById(R.id.imgVip).getVisibility());
	}

	@Test
	public void paidPackAddsItsCoinsToTheStoredBalance() throws Exception {
		MainActivity main = openProfileTab();
		main.findViewById(R.id.layoutGetPoint).performClick();
		RefillCreditActivity coins = next(main, RefillCreditActivity.class);
		markPaid("coins-500");
		click(coins, R.id.btnSecondPack);
		assertEquals("500 coins have been added to your account.", ShadowToast.getTextOfLatestToast());
		assertTrue(coins.isFinishing());
		// The second pack adds 500 to the 10 coins from sign-in, giving 510.
		assertEquals("510", AppPreferences.getInstance().getTotalCoins());
	}
}
