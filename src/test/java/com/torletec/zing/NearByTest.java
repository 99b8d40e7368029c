/*
 * Drives the near-by users grid of MainActivity under Robolectric against the StandIn backend.
 * Each test seeds accounts and server state through StandIn calls, builds the activity, clicks
 * views inside cells built by the grid's adapter, and then checks views, started intents and
 * server replies. setUp leaves Anna signed in and Bob and Cara as the other accounts, so the grid
 * holds a rise-up cell at position 0 followed by them. StandIn.settle() follows each action so
 * that the work it queued has run before anything is asserted.
 */
package com.torletec.zing;

import static com.torletec.zing.StandIn.call;
import static com.torletec.zing.StandIn.id;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import com.applozic.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.torletec.zing.activity.*;
import com.torletec.zing.fragment.FragmentNearByUser;
import com.torletec.zing.service.AddToChatListService;
import com.torletec.zing.util.AppPreferences;
import com.torletec.zing.util.RangeSeekBar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

/** Near-by users: the grid, like and match, block, message, filter and rise up. */
@RunWith(ZingTestRunner.class)
public class NearByTest {

	/**
	 * Sign-up replies of the three accounts, passed to StandIn.call to act as that user and to id
	 * to get the account's id.
	 */
	private JSONObject anna, bob, cara;
	private MainActivity main;
	private GridView grid;

	@Before
	public void setUp() throws Exception {
		StandIn.fresh();
		anna = StandIn.signUp("anna@example.com", "secret", "Anna", "1");
		StandIn.signIn(anna);
		bob = StandIn.signUp("bob@example.com", "secret", "Bob", "2");
		cara = StandIn.signUp("cara@example.com", "secret", "Cara", "1");
	}

	/**
	 * Builds a new MainActivity on each call, so calling it again, as the block and VIP tests do,
	 * reloads the grid rather than reusing the old adapter.
	 */
	private void startMain() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		StandIn.settle();
		grid = main.findViewById(R.id.gridviewNearByUser);
	}

	/**
	 * Passes no convertView, so each call binds a new cell from the adapter's current data; views
	 * from an earlier call do not change afterwards.
	 */
	private View cell(int position) {
		return grid.getAdapter().getView(position, null, grid);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private void click(int position, int id) throws Exception {
		cell(position).findViewById(id).performClick();
		StandIn.settle();
	}

	/**
	 * Pops the next started activity from the shadow and checks its target class; if nothing was
	 * started, next is null and getComponent throws.
	 */
	private Intent next(Activity activity, Class<?> expected) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Runs the chat-list service the screen started, as Android would. */
	private void runService(String isMutual, JSONObject friend) throws Exception {
		// Expected and actual IsMutual and FriendID are each joined into one string, so one assert
		// checks both, for example "1" followed by Bob's id; the IntentService is then built with
		// that very intent and handleIntent runs it synchronously.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(isMutual + id(friend), service.getStringExtra("IsMutual") + service.getStringExtra("FriendID"));
		Robolectric.buildIntentService(AddToChatListService.class, service).create().handleIntent();
	}

	@Test
	public void gridListsUsersAfterTheRiseUpCell() throws Exception {
		startMain();
		// Three entries: the rise-up cell at 0, then Bob and Cara; Anna, the signed-in user, is
		// not listed.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, cell(0).findViewById(R.id.layoutFirst).getVisibility());
		assertEquals("Bob, " + bob.getString("user_age"), text(cell(1), R.id.textUserName));
		assertEquals("0.0 Mi (Springfield)", text(cell(1), R.id.textDistanceCity));
		assertEquals("Cara, " + cara.getString("user_age"), text(cell(2), R.id.textUserName));

		// Dora signs up after the grid has loaded, so only the refresh can bring her in, moving
		// the count from 3 to 4 once settled.
		StandIn.signUp("dora@example.com", "secret", "Dora", "1");
		main.findViewById(R.id.btn_refresh).performClick();
		StandIn.backgroundOnly(); // the grid changes only on the main thread
		assertEquals(3, grid.getAdapter().getCount());
		StandIn.settle();
		assertEquals(4, grid.getAdapter().getCount());

		// a swipe, then the tab is left before the spinner is hidden
		((FragmentNearByUser) main.getSupportFragmentManager().findFragmentById(R.id.container))
				.onRefresh(SwipyRefreshLayoutDirection.TOP);
		// The chat tab is opened right after onRefresh; the three-second idle then runs any
		// delayed work after the fragment is gone, and the test fails only if that throws, as it
		// has no assertion of its own.
		main.findViewById(R.id.tabChat).performClick();
		StandIn.settle();
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
	}

	@Test
	public void likeMarksTheCellAndALikeBackOpensTheMatchDialog() throws Exception {
		// Bob's type-1 entry toward Anna exists before the grid loads, so Anna's later like on Bob
		// (cell 1) yields the match dialog, while her like on Cara (cell 2) does not.
		call("like-or-block-user", bob, "user_to_id", id(anna), "type", "1");
		startMain();
		click(2, R.id.btnLike);
		// The rebound cell hides its cross after the like, and the latest dialog has no
		// btnSendMessage, so no match dialog opened for Cara.
		assertEquals(View.GONE, cell(2).findViewById(R.id.imgCross).getVisibility());
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnSendMessage));

		click(1, R.id.btnLike);
		Dialog match = ShadowDialog.getLatestDialog();
		assertEquals("Bob", text(match.getWindow().getDecorView(), R.id.textUserName));
		// The send button both dismisses the dialog and opens the conversation with the display
		// name "Bob".
		match.findViewById(R.id.btnSendMessage).performClick();
		assertFalse(match.isShowing());
		assertEquals("Bob", next(main, ConversationActivity.class).getStringExtra("displayName"));
	}

	@Test
	public void blockedUserLeavesTheGridAndLaterLists() throws Exception {
		startMain();
		// The cross on Bob's cell removes him at once, 3 cells to 2, and a newly built
		// MainActivity still shows 2, so the block is kept by the server and not just by the
		// adapter.
		click(1, R.id.imgCross);
		assertEquals(2, grid.getAdapter().getCount());
		startMain();
		assertEquals(2, grid.getAdapter().getCount());
	}

	@Test
	public void messageChatsWithAMatchOrAsVipElseOpensTheVipPurchase() throws Exception {
		// Entries in both directions make Anna and Bob a mutual pair; Cara has none.
		call("like-or-block-user", anna, "user_to_id", id(bob), "type", "1");
		call("like-or-block-user", bob, "user_to_id", id(anna), "type", "1");
		startMain();
		// Anna is not VIP and Cara is no match, so the purchase screen opens and no chat-list
		// service is started.
		click(2, R.id.layoutMsg);
		next(main, InAppPurchaseActivity.class);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		// The match chats directly, and the started service carries IsMutual "1" for Bob.
		click(1, R.id.layoutMsg);
		next(main, ConversationActivity.class);
		runService("1", bob);

		// After Anna's plan 2 upgrade a non-match chat goes through with IsMutual "2", and the
		// service's work lands Anna in Cara's chat list of type 2.
		call("stub-mark-paid", anna, "item", "vip-2");
		call("make-user-vip", anna, "plan_type", "2");
		startMain();
		click(2, R.id.layoutMsg);
		assertEquals("Cara", next(main, ConversationActivity.class).getStringExtra("displayName"));
		runService("2", cara);
		assertEquals(true, call("my-chat-list", cara, "list_type", "2").toString().contains("Anna"));
	}

	@Test
	public void filterIsSavedOnlyWhenAcceptedAndTheReloadHonoursIt() throws Exception {
		startMain();
		// btnRight is a static field of MainActivity, reached without the instance.
		MainActivity.btnRight.performClick();
		Intent request = next(main, FilterActivity.class);
		FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, request).setup().get();
		filter.findViewById(R.id.checkboxMen).performClick();
		((RangeSeekBar) filter.findViewById(R.id.rangeBarAge)).setSelectedMinValue(25);
		filter.findViewById(R.id.radioOnline).performClick();

		// getInstance gives the same preferences the filter screen reads and writes, so the user
		// id set here and the stored filter values are shared with it.
		AppPreferences prefs = AppPreferences.getInstance();
		// An id without an account makes the save fail: the alert shows the server's message, the
		// screen stays open and the stored filter keeps 3, 18 and 3 despite the edits on screen.
		prefs.setUserId("999");
		filter.findViewById(R.id.textRight).performClick();
		StandIn.settle();
		assertEquals("User not found.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(filter.isFinishing());
		assertEquals("3 18 3", prefs.getFilterLookingFor() + " " + prefs.getFilterAgeFrom() + " " + prefs.getFilterStatus());

		// With Anna's id back, the same edits are saved as 1, 25 and 1.
		prefs.setUserId(id(anna));
		filter.findViewById(R.id.textRight).performClick();
		StandIn.settle();
		assertEquals("1 25 1", prefs.getFilterLookingFor() + " " + prefs.getFilterAgeFrom() + " " + prefs.getFilterStatus());
		// The filter's result is replayed into MainActivity as Android would; the reload then
		// lists only the rise-up cell and Cara, with Bob filtered out.
		shadowOf(main).receiveResult(request, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		StandIn.settle();
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("Cara, " + cara.getString("user_age"), text(cell(1), R.id.textUserName));

		// A stored status outside 1-3 with no radio chosen is applied as 3, both.
		prefs.setFilterStatus(0);
		// A new FilterActivity reads the stored status 0 on setup; accepting it unchanged finishes
		// the screen.
		filter = Robolectric.buildActivity(FilterActivity.class, request).setup().get();
		filter.findViewById(R.id.textRight).performClick();
		StandIn.settle();
		assertTrue(filter.isFinishing());
		assertEquals(3, prefs.getFilterStatus());
	}

	@Test
	public void riseUpShowsThePositionAsksForMissingCoinsElseMovesTheUserFirst() throws Exception {
		// Cara buys 100 coins and rises up first, so she holds first place and Anna is reported
		// second.
		call("stub-mark-paid", cara, "item", "coins-100");
		call("buy-coins", cara, "coins", "100");
		call("rise-up-user", cara);
		startMain();
		// Clicking the rise-up cell at position 0 opens RiseUpActivity.
		grid.performItemClick(cell(0), 0, 0);
		Intent request = next(main, RiseUpActivity.class);
		RiseUpActivity riseUp = Robolectric.buildActivity(RiseUpActivity.class, request).setup().get();
		StandIn.settle();
		assertEquals("You are at 2 place in search result", text(riseUp.getWindow().getDecorView(), R.id.textPosition));
		// Anna has bought no coins yet, so the button shows how many are needed, and the
		// get-points link opens the refill screen.
		riseUp.findViewById(R.id.btnRiseUp).performClick();
		assertEquals("You need 15 coins to rise up in the search. Get more coins?",
				text(riseUp.getWindow().getDecorView(), R.id.txt_req_coins));
		riseUp.findViewById(R.id.textGetPonits).performClick();
		next(riseUp, RefillCreditActivity.class);

		// a failed position request leaves rise up off
		AppPreferences.getInstance().setUserId("999");
		// With an unknown user id the position request fails and the button stays disabled; the id
		// is restored for the next step.
		riseUp = Robolectric.buildActivity(RiseUpActivity.class, request).setup().get();
		StandIn.settle();
		assertFalse(riseUp.findViewById(R.id.btnRiseUp).isEnabled());
		AppPreferences.getInstance().setUserId(id(anna));

		// After buying 100 coins Anna can pay; her balance ends at 95, which is the 10 a new
		// account shows in ProfileTabTest plus 100, less the 15 named in the earlier message.
		call("stub-mark-paid", anna, "item", "coins-100");
		call("buy-coins", anna, "coins", "100");
		riseUp = Robolectric.buildActivity(RiseUpActivity.class, request).setup().get();
		StandIn.settle();
		assertTrue(riseUp.findViewById(R.id.btnRiseUp).isEnabled());
		riseUp.findViewById(R.id.btnRiseUp).performClick();
		StandIn.settle();
		assertEquals("You are now at 1 place in search result.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Confirming the success dialog returns to MainActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.settle();
		next(riseUp, MainActivity.class);
		assertEquals(true, call("getUserCoins", anna).toString().contains("\"coins\":95"));
		// The regex needs "Anna" inside the first object of Bob's user_list, so she is now listed
		// first to others as well.
		assertEquals(true, call("near-by-users", bob).toString().matches(".*user_list\":\\[\\{[^}]*\"Anna\".*"));
		assertFalse(backend.Backend.plainCalls.toString().contains("rise-up"));
	}
}
