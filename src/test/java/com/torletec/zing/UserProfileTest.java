/*
 * Exercises UserProfileActivity against the backend, which is prepared through StandIn calls made
 * as other users. Setup signs up two users and stores the first as the app's signed-in user; the
 * second is the profile being viewed. Screens are built and settled with start. When one screen
 * starts another, the test takes the intent with next, builds that screen, and hands the finished
 * screen's result back with returnResult. Each test then checks what the profile, the main grid or
 * the gift store shows, and where needed checks the backend's state with further calls.
 */
package com.torletec.zing;

import static com.torletec.zing.StandIn.call;
import static com.torletec.zing.StandIn.id;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.torletec.zing.activity.*;
import com.torletec.zing.util.AppPreferences;

import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** A user's profile: details, photos, gifts, the recorded visit, like, block, report and sending gifts. */
@RunWith(ZingTestRunner.class)
public class UserProfileTest {

	/**
	 * The two sign-up replies; anna is the device's user and bob is the profile opened.
	 */
	private JSONObject anna, bob;

	@Before
	public void setUp() throws Exception {
		StandIn.fresh();
		anna = StandIn.signUp("anna@example.com", "secret", "Anna", "1");
		// Only anna is written to preferences, so every app request is sent as her while bob
		// exists only on the backend.
		StandIn.signIn(anna);
		bob = StandIn.signUp("bob@example.com", "secret", "Bob", "2");
	}

	/**
	 * Settling after setup lets the screen's background loads post their results before the test
	 * reads its views.
	 */
	private <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		StandIn.settle();
		return activity;
	}

	private UserProfileActivity openBob() throws Exception {
		return start(UserProfileActivity.class, new Intent().putExtra("friendId", id(bob)));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Asserts and consumes the next started intent, so a later call sees the intent after it.
	 */
	private Intent next(Activity activity, Class<?> expected) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * The finished check comes first, since the result code and intent are only final once the
	 * screen has finished.
	 */
	private void returnResult(Activity caller, Intent request, Activity finished) {
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/**
	 * Measuring and laying out gives the RecyclerView a 480 by 2000 area, so it creates view
	 * holders and findViewHolderForAdapterPosition can return rows.
	 */
	private static RecyclerView laidOut(RecyclerView list) {
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return list;
	}

	@Test
	public void profileShowsDetailsPhotosGiftsRecordsTheVisitAndLikeBackMatches() throws Exception {
		// Made as bob and another user before the profile opens: a status, a like of anna, and one
		// gift, which the profile must then show.
		call("update-user-profile", bob, "status", "Hiking and tea");
		call("like-or-block-user", bob, "user_to_id", id(anna), "type", "1");
		JSONObject cara = StandIn.signUp("cara@example.com", "secret", "Cara", "1");
		call("send-gift", cara, "user_to_id", id(bob), "gift_id", "4");

		// Live threads are noted before the profile starts, so the timer check after destroy can
		// compare against them.
		Set<Thread> threads = Thread.getAllStackTraces().keySet();
		ActivityController<UserProfileActivity> shown = Robolectric.buildActivity(UserProfileActivity.class, new Intent().putExtra("friendId", id(bob))).setup();
		StandIn.settle();
		UserProfileActivity profile = shown.get();
		assertEquals("Bob, " + bob.getString("user_age"), text(profile, R.id.textUserNameAge));
		// Both users signed up at the same latitude and longitude, so the distance is 0.0 miles.
		assertEquals("0.0 Miles, Springfield", text(profile, R.id.textUserCityMiles));
		assertEquals("Hiking and tea", text(profile, R.id.textStatus));
		assertEquals("Online", text(profile, R.id.textIsOnline));
		assertEquals(1, ((ViewPager) profile.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals(View.GONE, profile.findViewById(R.id.textNoGift).getVisibility());
		assertEquals(1, ((RecyclerView) profile.findViewById(R.id.recycler_view_list)).getAdapter().getItemCount());
		// The backend's visitor list for bob must now name anna, which shows that opening the
		// profile recorded the visit.
		assertTrue(call("visitors-list", bob, "list_type", "1").toString().contains("\"Anna\""));

		profile.findViewById(R.id.imgLike).performClick();
		StandIn.settle();
		// Bob already liked anna, so her like is a match and the dialog names him; the friends
		// list below confirms it.
		assertEquals("Bob", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textUserName)).getText().toString());
		assertTrue(call("my-friends-list", anna).toString().contains("\"Bob\""));

		// Try-again reloads the profile (no second like); leaving stops the page timer.
		int toasts = ShadowToast.shownToastCount();
		profile.findViewById(R.id.btn_refresh).performClick();
		StandIn.settle();
		assertEquals(toasts, ShadowToast.shownToastCount());
		// The controller is kept so the profile can be taken through pause, stop and destroy,
		// which must stop its timer.
		shown.pause().stop().destroy();
		StandIn.until(() -> ProfileTabTest.timers(threads) == 0);
		for (String name : new String[] {"view-friends-profile", "add-visitor", "like-or-block-user"}) {
			// None of these three calls may appear in Backend.plainCalls.
			assertFalse(name, backend.Backend.plainCalls.contains(name));
		}
	}

	@Test
	public void blockReturnsChangesAndTheGridReloadsWithoutTheUser() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		GridView grid = main.findViewById(R.id.gridviewNearByUser);
		// Clicks the grid item at position 1, with id 1, which opens that user's profile.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		Intent request = next(main, UserProfileActivity.class);
		UserProfileActivity profile = start(UserProfileActivity.class, request);
		profile.findViewById(R.id.btnRight).performClick();
		profile.findViewById(R.id.textHangoutComment).performClick();
		StandIn.settle();
		// Result code 201 is set on the profile as soon as the block is done, before it is handed
		// back.
		assertEquals(201, shadowOf(profile).getResultCode());
		returnResult(main, request, profile);
		StandIn.settle();
		// After the result is handed back, MainActivity reloads the grid, and only one entry is
		// left.
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void reportNeedsAReasonAndTheServersMessageShowsOnTheProfile() throws Exception {
		UserProfileActivity profile = openBob();
		profile.findViewById(R.id.btnRight).performClick();
		profile.findViewById(R.id.textReportPost).performClick();
		Intent request = next(profile, ReportUser.class);
		ReportUser report = start(ReportUser.class, request);
		// With an empty reason the report is refused by a toast, and the screen stays open.
		report.findViewById(R.id.btnReportUser).performClick();
		StandIn.settle();
		assertEquals("Please enter the reason", ShadowToast.getTextOfLatestToast());
		assertFalse(report.isFinishing());

		((EditText) report.findViewById(R.id.editTextReportReason)).setText("Spam");
		report.findViewById(R.id.btnReportUser).performClick();
		StandIn.settle();
		// The report screen finishes after the server replies, and handing its result back makes
		// the profile show the server's message.
		returnResult(profile, request, report);
		assertEquals("Thank you. Bob has been reported.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void giftNeedsCoinsThenTheStoreSendsGiftsThatShowOnReturn() throws Exception {
		// With 1 coin, tapping the gift opens the coin store instead of the gift store.
		AppPreferences.getInstance().setTotalCoins("1");
		UserProfileActivity profile = openBob();
		assertEquals(View.VISIBLE, profile.findViewById(R.id.textNoGift).getVisibility());
		profile.findViewById(R.id.imgGift).performClick();
		next(profile, RefillCreditActivity.class);

		AppPreferences.getInstance().setTotalCoins("10");
		profile.findViewById(R.id.imgGift).performClick();
		Intent request = next(profile, GiftActivity.class);
		GiftActivity store = start(GiftActivity.class, request);
		// Three sections come back from the catalogue, and the first is Flowers with three gifts.
		RecyclerView sections = laidOut(store.findViewById(R.id.my_recycler_view));
		assertEquals(3, sections.getAdapter().getItemCount());
		View flowers = sections.findViewHolderForAdapterPosition(0).itemView;
		assertEquals("Flowers(3)", ((TextView) flowers.findViewById(R.id.textGiftSectionTitle)).getText().toString());
		RecyclerView flowerGifts = laidOut(flowers.findViewById(R.id.recyclerGiftSection));
		View third = flowerGifts.findViewHolderForAdapterPosition(2).itemView;
		assertEquals("3 Coins", ((TextView) third.findViewById(R.id.textGiftCoins)).getText().toString());
		third.performClick();
		StandIn.settle();
		// Worked: the third flower costs 3 coins, so the balance goes from 10 to 7.
		assertEquals("7", AppPreferences.getInstance().getTotalCoins());
		assertEquals(3, sections.getAdapter().getItemCount());
		flowerGifts.findViewHolderForAdapterPosition(0).itemView.performClick();
		StandIn.settle();
		// The first flower takes the balance from 7 to 5, so it costs 2.
		assertEquals("5", AppPreferences.getInstance().getTotalCoins());

		// Try-again after a send reloads the catalogue, on the main thread only.
		store.findViewById(R.id.btn_refresh).performClick();
		// The row count is read right after the click, before the looper runs the reload's
		// results.
		int rows = sections.getAdapter().getItemCount();
		StandIn.backgroundOnly();
		// During two seconds with the looper idle, the list must not change, as only the main
		// thread may update it.
		assertEquals(rows, sections.getAdapter().getItemCount());
		StandIn.settle();
		// Once the looper runs, the catalogue is back to its three sections, and the reload leaves
		// the balance unchanged.
		assertEquals(3, sections.getAdapter().getItemCount());
		assertEquals("5", AppPreferences.getInstance().getTotalCoins());

		store.onBackPressed();
		returnResult(profile, request, store);
		assertEquals(View.VISIBLE, profile.findViewById(R.id.recycler_view_list).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.textNoGift).getVisibility());
		// The two gifts just sent are now the profile's gifts, so the empty-gift text is hidden.
		assertEquals(2, ((RecyclerView) profile.findViewById(R.id.recycler_view_list)).getAdapter().getItemCount());
		// The backend's own balance for anna must match the 5 coins stored on the device.
		assertTrue(call("getUserCoins", anna).toString().contains("\"coins\":5"));
	}
}
