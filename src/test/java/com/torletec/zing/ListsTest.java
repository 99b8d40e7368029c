/*
 * Builds the same four users with likes and visits before each test, then checks the likes,
 * visitors and friends screens row by row. rows builds each row view straight from the list
 * adapter. reload checks that a reload changes nothing until the main thread runs. tap and opened
 * reduce the screen a row opens to its class name plus its friendId extra. The non-VIP runs expect
 * locked lists to mask names and send taps to the purchase screen. The VIP run expects full names
 * and profile screens.
 */
package com.torletec.zing;

import static com.torletec.zing.ProfileTabTest.click;
import static com.torletec.zing.ProfileTabTest.next;
import static com.torletec.zing.ProfileTabTest.openProfileTab;
import static com.torletec.zing.ProfileTabTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.torletec.zing.activity.FriendsActivity;
import com.torletec.zing.activity.LikesActivity;
import com.torletec.zing.activity.MainActivity;
import com.torletec.zing.activity.UserProfileActivity;
import com.torletec.zing.activity.VisitorsActivity;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Likes, visitors and friends lists of the own profile. */
@RunWith(ZingTestRunner.class)
public class ListsTest {

	private static final String API = "https://www.api.example/";
	/** Everyone's age, from StandIn.signUp's date of birth. */
	private static final String AGE = ", " + Period.between(LocalDate.of(1990, 5, 1), LocalDate.now()).getYears();
	/**
	 * Expected results of opened: a profile screen is followed by the friend's id, while the
	 * purchase screen gets no friendId and so prints null.
	 */
	private static final String PROFILE = "UserProfileActivity ", PURCHASE = "InAppPurchaseActivity null";

	private String me, bella, carl, dora;

	/** Bella likes me, I like Carl, Dora and I like each other; Bella visited me, I visited Carl. */
	private void people(boolean vip) throws Exception {
		StandIn.fresh();
		me = StandIn.signUp("me@example.com", "secret", "Anna", "1").getString("user_id");
		bella = StandIn.signUp("bella@example.com", "secret", "Bella", "1").getString("user_id");
		carl = StandIn.signUp("carl@example.com", "secret", "Carl", "2").getString("user_id");
		dora = StandIn.signUp("dora@example.com", "secret", "Dora", "1").getString("user_id");
		// Each pair is the liker and the liked user; type 1 is a like, and the same call with type
		// 2 later blocks.
		for (String[] like : new String[][] {{bella, me}, {me, carl}, {me, dora}, {dora, me}}) {
			StandIn.post(API + "like-or-block-user", "user_id", like[0], "user_to_id", like[1], "type", "1");
		}
		StandIn.post(API + "add-visitor", "user_id", bella, "user_to_id", me);
		StandIn.post(API + "add-visitor", "user_id", me, "user_to_id", carl);
		// Signs in as the first user, and the vip flag decides whether the locked lists open up.
		signIn("me@example.com", "Anna", "1", vip);
	}

	/** The text of one view in each row of the list. */
	private static List<String> rows(Activity activity, int listId, int textId) {
		AbsListView list = activity.findViewById(listId);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing a null convert view makes the adapter build each row anew, so the texts
			// reflect the adapter's current data.
			View row = list.getAdapter().getView(i, null, list);
			texts.add(((TextView) row.findViewById(textId)).getText().toString());
		}
		return texts;
	}

	/** Clicks the view to reload the list: its rows change only once the main thread runs again. */
	private static List<String> reload(Activity activity, int viewId, int listId, int textId) throws Exception {
		activity.findViewById(viewId).performClick();
		List<String> shown = rows(activity, listId, textId);
		StandIn.backgroundOnly();
		assertEquals(shown, rows(activity, listId, textId));
		StandIn.settle();
		// The rows are read only after settling, so the result is what the reload delivered.
		return rows(activity, listId, textId);
	}

	/** Taps a row; returns the screen it started and the "friendId" it was given. */
	private static String tap(Activity activity, int listId, int position) throws Exception {
		((AbsListView) activity.findViewById(listId)).performItemClick(null, position, position);
		// Settling lets any work the click started finish before the started intent is read.
		StandIn.settle();
		return opened(activity);
	}

	private static String opened(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The greedy pattern strips everything up to the last dot, so a fully qualified class name
		// reduces to its simple name.
		return intent.getComponent().getClassName().replaceAll(".*\\.", "") + " " + intent.getStringExtra("friendId");
	}

	@Test
	public void likesListsTheThreeKindsAndLocksLikesYou() throws Exception {
		people(false);
		MainActivity main = openProfileTab();
		click(main, R.id.layoutLikes);
		LikesActivity likes = next(main, LikesActivity.class);
		// The screen opens on the mutual-likes view, where only the user who liked back appears.
		assertEquals(List.of("Dora"), rows(likes, R.id.listViewLikes, R.id.textViewName));
		assertEquals(PROFILE + dora, tap(likes, R.id.listViewLikes, 0));

		// The "you like" view lists both users the signed-in user liked, whether or not they liked
		// back.
		assertEquals(List.of("Dora", "Carl"), reload(likes, R.id.radioYouLike, R.id.listViewLikes, R.id.textViewName));
		assertEquals(PROFILE + carl, tap(likes, R.id.listViewLikes, 1));

		click(likes, R.id.radioLikesYou);
		// Locked names keep their first letter and replace each remaining letter with an asterisk,
		// so a four-letter name becomes one letter and three asterisks.
		assertEquals(List.of("D***", "B****"), rows(likes, R.id.listViewLikes, R.id.textViewName));
		assertEquals(View.VISIBLE, likes.findViewById(R.id.layoutUnlock).getVisibility());
		// Tapping a locked row opens the purchase screen instead of a profile.
		assertEquals(PURCHASE, tap(likes, R.id.listViewLikes, 1));
		click(likes, R.id.btn_UnlockAll);
		assertEquals(PURCHASE, opened(likes));
	}

	@Test
	public void visitorsListsBothWaysAndLocksProfileVisitors() throws Exception {
		people(false);
		MainActivity main = openProfileTab();
		click(main, R.id.layoutVisitors);
		VisitorsActivity visitors = next(main, VisitorsActivity.class);
		// The visitors view is locked the same way, with the name masked and the age shown in
		// full.
		assertEquals(List.of("B****" + AGE), rows(visitors, R.id.gridviewVisitors, R.id.textName));
		assertEquals(View.VISIBLE, visitors.findViewById(R.id.btn_UnlockAll).getVisibility());
		assertEquals(PURCHASE, tap(visitors, R.id.gridviewVisitors, 0));
		click(visitors, R.id.btn_UnlockAll);
		assertEquals(PURCHASE, opened(visitors));

		assertEquals(List.of("Carl" + AGE), reload(visitors, R.id.radioVisitedProfile, R.id.gridviewVisitors, R.id.textName));
		// The "visited profile" view is not locked, so the unlock button is hidden and a tap opens
		// the profile.
		assertEquals(View.GONE, visitors.findViewById(R.id.btn_UnlockAll).getVisibility());
		assertEquals(PROFILE + carl, tap(visitors, R.id.gridviewVisitors, 0));
	}

	@Test
	public void vipSeesWhoLikesAndVisitedInFull() throws Exception {
		people(true);
		// A VIP opens the screens directly; after settling, the likes-you view shows names in full
		// and no unlock layout.
		LikesActivity likes = Robolectric.buildActivity(LikesActivity.class).setup().get();
		StandIn.settle();
		click(likes, R.id.radioLikesYou);
		assertEquals(List.of("Dora", "Bella"), rows(likes, R.id.listViewLikes, R.id.textViewName));
		assertEquals(View.GONE, likes.findViewById(R.id.layoutUnlock).getVisibility());
		assertEquals(PROFILE + bella, tap(likes, R.id.listViewLikes, 1));

		VisitorsActivity visitors = Robolectric.buildActivity(VisitorsActivity.class).setup().get();
		StandIn.settle();
		assertEquals(List.of("Bella" + AGE), rows(visitors, R.id.gridviewVisitors, R.id.textName));
		assertEquals(View.GONE, visitors.findViewById(R.id.btn_UnlockAll).getVisibility());
		assertEquals(PROFILE + bella, tap(visitors, R.id.gridviewVisitors, 0));
	}

	@Test
	public void friendsListOpensAProfileAndReloadsOnReturn() throws Exception {
		people(false);
		MainActivity main = openProfileTab();
		click(main, R.id.layoutFriends);
		FriendsActivity friends = next(main, FriendsActivity.class);
		assertEquals(List.of("Dora" + AGE), rows(friends, R.id.listViewFriends, R.id.textViewName));
		assertEquals(List.of("Dora" + AGE), reload(friends, R.id.btn_refresh, R.id.listViewFriends, R.id.textViewName));

		((AbsListView) friends.findViewById(R.id.listViewFriends)).performItemClick(null, 0, 0);
		// Peeking leaves the intent queued so next can still open the profile, while this copy is
		// kept for delivering the result later.
		Intent open = shadowOf(friends).peekNextStartedActivityForResult().intent;
		UserProfileActivity profile = next(friends, UserProfileActivity.class);
		assertEquals(dora, open.getStringExtra("friendId"));
		// meanwhile Dora blocks me from her device
		StandIn.post(API + "like-or-block-user", "user_id", dora, "user_to_id", me, "type", "2");
		profile.onBackPressed();
		// The profile's result is handed back to the friends screen by hand, and that return
		// triggers the reload.
		shadowOf(friends).receiveResult(open, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
		StandIn.settle();
		// After the block the friend is no longer listed, so the reloaded list is empty.
		assertEquals(List.of(), rows(friends, R.id.listViewFriends, R.id.textViewName));
	}
}
