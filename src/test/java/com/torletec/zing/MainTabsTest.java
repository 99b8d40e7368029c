/*
 * Drives MainActivity through its five tabs, the chat tab's unread badge and lists, and the
 * notification list. setUp signs up two users and signs the first one in. Each test first posts
 * its own server state and only then calls startMain, so the first load already sees that state.
 * tab clicks a tab button, settles, and checks both the fragment in the container and the shared
 * title. The title, the bar buttons and the badges are static fields of MainActivity, so they are
 * read from the class rather than the instance.
 */
package com.torletec.zing;

import static com.torletec.zing.StandIn.call;
import static com.torletec.zing.StandIn.id;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.*;
import android.widget.*;

import com.applozic.mobicomkit.api.conversation.database.MessageDatabaseService;
import com.applozic.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;
import com.torletec.zing.activity.*;
import com.torletec.zing.adapter.NotificationAdapter;
import com.torletec.zing.fragment.*;
import com.torletec.zing.model.NotificationBean;
import com.torletec.zing.util.AppPreferences;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Main screen: the five tabs and the shared bar, the chat badge, the chat list, notifications. */
@RunWith(ZingTestRunner.class)
public class MainTabsTest {

	private JSONObject anna, bob;
	/**
	 * Kept so tests can pause and resume the same activity, which makes it read the unread counts
	 * again.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		StandIn.fresh();
		anna = StandIn.signUp("anna@example.com", "secret", "Anna", "1");
		StandIn.signIn(anna);
		bob = StandIn.signUp("bob@example.com", "secret", "Bob", "2");
	}

	private void startMain() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// Settling lets the first tab's load finish before any test looks at the screen.
		StandIn.settle();
	}

	private void tab(int id, Class<?> fragment, String title) throws Exception {
		main.findViewById(id).performClick();
		StandIn.settle();
		assertTrue(fragment.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.container)));
		// The title view is a static field on MainActivity, so this reads whichever instance set
		// it last.
		assertEquals(title, MainActivity.textActionbarTitle.getText().toString());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private String next() {
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void tabsSwitchFragmentsTitleAndButtons() throws Exception {
		startMain();
		// The first tab is already shown at start; clicking it again must leave the same fragment
		// and title.
		tab(R.id.tabNearBy, FragmentNearByUser.class, "Near By"); // the first tab is open
		assertEquals(View.VISIBLE, MainActivity.btnRight.getVisibility());
		tab(R.id.tabChat, FragmentChat.class, "Chat");
		assertEquals(View.INVISIBLE, MainActivity.btnRight.getVisibility());
		tab(R.id.tabHangout, FragmentHangout.class, "Hangout");
		assertEquals(View.VISIBLE, MainActivity.btnDrawer.getVisibility());
		tab(R.id.tabNotification, FragmentNotification.class, "Notifications");
		assertEquals(View.INVISIBLE, MainActivity.btnDrawer.getVisibility());
		tab(R.id.tabProfile, FragmentProfile.class, "Profile");
		tab(R.id.tabNearBy, FragmentNearByUser.class, "Near By");
		assertEquals(View.VISIBLE, MainActivity.btnRight.getVisibility());
		// Returning to the first tab brings the right button back and hides the drawer button
		// again.
		assertEquals(View.INVISIBLE, MainActivity.btnDrawer.getVisibility());
	}

	@Test
	public void chatListsMatchesAndAllWithUnreadCountsAndARowOpensTheConversation() throws Exception {
		JSONObject carl = StandIn.signUp("carl@example.com", "secret", "Carl", "2");
		call("like-or-block-user", anna, "user_to_id", id(bob), "type", "1");
		call("like-or-block-user", bob, "user_to_id", id(anna), "type", "1");
		// The third user adds the signed-in user to the chat list with is_mutual 2, so that user
		// appears under All but not under Matches.
		call("add-to-chat-list", carl, "friend_id", id(anna), "is_mutual", "2");
		MessageDatabaseService.putUnreadMessages(RuntimeEnvironment.getApplication(), "Bob", 2);
		MessageDatabaseService.putUnreadMessages(RuntimeEnvironment.getApplication(), "Carl", 1);

		startMain();
		// Badge index 1 belongs to the chat tab and sums the unread counts: 2 from one user plus 1
		// from the other gives 3.
		assertEquals("3", MainActivity.txt_NotificationBadge[1].getText().toString());
		assertEquals(View.VISIBLE, MainActivity.txt_NotificationBadge[1].getVisibility());
		tab(R.id.tabChat, FragmentChat.class, "Chat");
		ListView list = main.findViewById(R.id.listViewChat);
		// Matches is the initial view and holds only the mutual like.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Bob", text(row(list, 0), R.id.textViewUserName));
		assertEquals("2", text(row(list, 0), R.id.txt_NotificationBadge));

		main.findViewById(R.id.radioAll).performClick();
		int shown = list.getAdapter().getCount();
		StandIn.backgroundOnly(); // the list changes only on the main thread
		assertEquals(shown, list.getAdapter().getCount());
		StandIn.settle();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Carl", text(row(list, 1), R.id.textViewUserName));
		assertEquals("1", text(row(list, 1), R.id.txt_NotificationBadge));

		list.performItemClick(row(list, 0), 0, 0);
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("Bob", chat.getStringExtra("displayName"));
		// Opening a conversation hides that row's badge at once.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.txt_NotificationBadge).getVisibility());
		Robolectric.buildActivity(ConversationActivity.class, chat).setup();
		controller.pause().resume();
		// Pausing and resuming makes the activity recount unread messages, leaving only the other
		// user's 1.
		assertEquals("1", MainActivity.txt_NotificationBadge[1].getText().toString());

		list.performItemClick(row(list, 1), 1, 1);
		Robolectric.buildActivity(ConversationActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		controller.pause().resume();
		// Once both conversations have been opened, no unread messages remain and the badge is
		// hidden.
		assertEquals(View.GONE, MainActivity.txt_NotificationBadge[1].getVisibility());

		// the server refuses a reload that ends after the tab was left
		AppPreferences.getInstance().setUserId("999");
		main.findViewById(R.id.radioMatches).performClick();
		main.findViewById(R.id.tabHangout).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		StandIn.settle();
	}

	@Test
	public void likesVisitsAndGiftsNotifyAndARowOpensByVipState() throws Exception {
		call("like-or-block-user", bob, "user_to_id", id(anna), "type", "1");
		call("add-visitor", bob, "user_to_id", id(anna));
		call("send-gift", bob, "user_to_id", id(anna), "gift_id", "1");
		// The signed-in user's own like is sent, not received, so the list below has only the
		// three entries aimed at that user.
		call("like-or-block-user", anna, "user_to_id", id(bob), "type", "1");

		startMain();
		tab(R.id.tabNotification, FragmentNotification.class, "Notifications");
		ListView list = main.findViewById(R.id.listviewnotification);
		assertEquals(3, list.getAdapter().getCount());
		main.findViewById(R.id.btn_refresh).performClick();
		// The refresh swaps in a new list, but only on the main thread, so the count holds at 3
		// throughout.
		StandIn.backgroundOnly(); // the list changes only on the main thread, and is replaced
		assertEquals(3, list.getAdapter().getCount());
		StandIn.settle();
		assertEquals(3, list.getAdapter().getCount());
		View newest = row(list, 0);
		// Rows run newest first, the reverse of the order in which the three events were sent.
		assertEquals("Bob sent you a gift.", text(newest, R.id.textNotificationText));
		assertEquals("Bob visited your profile.", text(row(list, 1), R.id.textNotificationText));
		assertEquals("Bob liked your profile.", text(row(list, 2), R.id.textNotificationText));
		// The date is a two-digit day, a three-letter month and a four-digit year; the time is
		// twelve-hour with AM or PM.
		assertTrue(text(newest, R.id.textDate).matches("\\d\\d [A-Z][a-z]{2} \\d{4}"));
		assertTrue(text(newest, R.id.textTime).matches("\\d\\d:\\d\\d [AP]M"));
		// Without VIP the sender's name is masked to its first letter, and a tap opens the
		// purchase screen.
		assertEquals("B**", text(newest, R.id.textUserName));
		list.performItemClick(newest, 0, 0);
		assertEquals(InAppPurchaseActivity.class.getName(), next());

		call("stub-mark-paid", anna, "item", "vip-1");
		// The purchase is marked paid before the account is made VIP; leaving the tab and coming
		// back then reloads the list with full names.
		call("make-user-vip", anna, "plan_type", "1");
		tab(R.id.tabProfile, FragmentProfile.class, "Profile");
		tab(R.id.tabNotification, FragmentNotification.class, "Notifications");
		list = main.findViewById(R.id.listviewnotification);
		assertEquals("Bob", text(row(list, 0), R.id.textUserName));
		list.performItemClick(row(list, 0), 0, 0);
		Intent profile = shadowOf(main).getNextStartedActivity();
		assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(id(bob), profile.getStringExtra("friendId"));

		// A row still loading a picture, rebound to a notification without one, keeps the placeholder.
		ArrayList<NotificationBean> beans = new ArrayList<>();
		// The first picture's load is still pending, and the second notification has no picture at
		// all.
		for (String pic : new String[] {"http://www.photoapp.example/images/default-user.png?not-yet-loaded", ""}) {
			NotificationBean bean = new NotificationBean();
			bean.setUserFullName("Bob");
			bean.setUserProfilePic(pic);
			beans.add(bean);
		}
		NotificationAdapter adapter = new NotificationAdapter(main, beans);
		// The row built for the first notification is passed back in as the convert view for the
		// second, the way a scrolling list reuses rows.
		View recycled = adapter.getView(1, adapter.getView(0, null, list), list);
		// Picasso delivers its results in timed batches, so real time passes and the looper is
		// advanced on each round.
		for (int i = 0; i < 10; i++) { // Picasso hands its loads over in timed batches
			Thread.sleep(200);
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		}
		ImageView picture = recycled.findViewById(R.id.imgUser);
		// The recycled row must show the placeholder, not the first notification's late-arriving
		// picture.
		assertEquals(R.drawable.placeholder_image, shadowOf(picture.getDrawable()).getCreatedFromResId());
	}
}
