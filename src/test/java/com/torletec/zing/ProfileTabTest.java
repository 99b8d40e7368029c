/*
 * Tests the signed-in user's own screens: the profile tab of MainActivity, EditProfileActivity
 * with its photo slider, MyPhotosActivity, the invite and rate links, and TravelActivity. Static
 * helpers (signIn, openProfileTab, next, text, click, timers) let each test sign up through
 * StandIn, open a screen, follow the intent it starts into the next activity and settle after each
 * click. Edits are checked twice: by toasts and views on the live screen, and by a newly built
 * activity that loads what the server kept.
 */
package com.torletec.zing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torletec.zing.activity.EditProfileActivity;
import com.torletec.zing.activity.InAppPurchaseActivity;
import com.torletec.zing.activity.InviteFriendActivity;
import com.torletec.zing.activity.MainActivity;
import com.torletec.zing.activity.MyPhotosActivity;
import com.torletec.zing.activity.TravelActivity;
import com.torletec.zing.util.AppPreferences;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Own profile: the profile tab, edit profile, my photos, invite, rate and travel. */
@RunWith(ZingTestRunner.class)
public class ProfileTabTest {

	private static final String API = "https://www.api-server.example/";

	@Before
	public void setUp() throws Exception {
		StandIn.fresh();
	}

	/** Signs a user up (VIP when asked); stores the login reply as SignInActivity does. */
	static JSONObject signIn(String email, String name, String gender, boolean vip) throws Exception {
		// For a VIP the account is marked paid, given plan 1 and logged in again, so the stored
		// reply is the one taken after the upgrade; otherwise the sign-up reply itself is stored.
		JSONObject json = StandIn.signUp(email, "secret", name, gender);
		if (vip) {
			StandIn.call("stub-mark-paid", json, "item", "vip-1");
			StandIn.call("make-user-vip", json, "plan_type", "1");
			json = StandIn.post(API + "user-login", "user_email", email, "user_password", "secret");
		}
		StandIn.signIn(json);
		return json;
	}

	/** Opens Main and its profile tab. */
	static MainActivity openProfileTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		StandIn.settle();
		main.findViewById(R.id.tabProfile).performClick();
		StandIn.settle();
		return main;
	}

	/** Starts the activity the given one asked for, checking its class. */
	static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		// The activity is built from the very intent the caller started, so its extras reach it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		StandIn.settle();
		return activity;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	static void click(Activity activity, int id) throws Exception {
		activity.findViewById(id).performClick();
		StandIn.settle();
	}

	/**
	 * Counts the photo pages the edit screen's ViewPager adapter currently holds.
	 */
	private static int pages(EditProfileActivity edit) {
		return ((ViewPager) edit.findViewById(R.id.pager)).getAdapter().getCount();
	}

	/** Timer threads started since the snapshot that still run. */
	static long timers(Set<Thread> old) {
		// getAllStackTraces builds a new map each time, so an earlier key set is a fixed snapshot;
		// threads named "Timer-", the default name of java.util.Timer threads, that are missing
		// from it are counted.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getName().startsWith("Timer-") && !old.contains(t)).count();
	}

	@Test
	public void profileTabShowsNameBadgeAndServerCoins() throws Exception {
		signIn("anna@example.com", "Anna", "1", false);
		MainActivity main = openProfileTab();
		assertEquals("Anna", text(main, R.id.textViewUserName));
		// A new account shows 10 coins, and the VIP badge stays invisible for a non-VIP.
		assertEquals("10", text(main, R.id.textCoins));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.imgVip).getVisibility());
	}

	@Test
	public void editProfileLoadsChecksAndKeepsTheUpdate() throws Exception {
		// Sam signs up with an empty gender, so the save later stops at the gender check.
		signIn("sam@example.com", "Sam", "", false);
		MainActivity main = openProfileTab();
		click(main, R.id.btnEditProfile);
		EditProfileActivity edit = next(main, EditProfileActivity.class);
		assertEquals("Sam", text(edit, R.id.editTextNickName));
		assertEquals("1990-05-01", text(edit, R.id.editTextDob));
		// A new account's slider has one photo page.
		assertEquals(1, pages(edit));

		// status, ethnicity and language are still empty
		click(edit, R.id.btnDoneEditProfile);
		assertEquals(edit.getString(R.string.enterAllDetail), ShadowToast.getTextOfLatestToast());

		// the date picker refuses an age under 13 and takes 13 (born on the 1st of this month)
		Calendar today = Calendar.getInstance();
		int year = today.get(Calendar.YEAR), month = today.get(Calendar.MONTH);
		// Born on the 1st of this month, year minus 12 is still 12 years old, so the date is
		// refused and stays; year minus 13 is exactly 13 and is accepted.
		pickDate(edit, year - 12, month, 1);
		assertEquals("Please enter age more than 13 year", ShadowToast.getTextOfLatestToast());
		assertEquals("1990-05-01", text(edit, R.id.editTextDob));
		pickDate(edit, year - 13, month, 1);
		// Calendar months start at 0, hence month + 1, and neither month nor day is padded, unlike
		// the loaded 1990-05-01.
		String dob = (year - 13) + "-" + (month + 1) + "-1";
		assertEquals(dob, text(edit, R.id.editTextDob));

		type(edit, R.id.editTextNickName, "Samuel");
		type(edit, R.id.editTextStatus, "Out hiking");
		type(edit, R.id.editTextEthnicity, "Mixed");
		type(edit, R.id.editTextLanguage, "English");
		type(edit, R.id.editTextCity, "Shelbyville");
		click(edit, R.id.btnDoneEditProfile);
		// With every text field filled, the missing gender is the last check before the update is
		// sent.
		assertEquals(edit.getString(R.string.msgEnterGenter), ShadowToast.getTextOfLatestToast());
		((RadioButton) edit.findViewById(R.id.radioMale)).setChecked(true);
		click(edit, R.id.btnDoneEditProfile);
		assertEquals("Profile Update SuccessFul", ShadowToast.getTextOfLatestToast());

		// A new EditProfileActivity loads the profile again, showing that the update kept name,
		// date, status, city and gender.
		EditProfileActivity again = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
		StandIn.settle();
		assertEquals("Samuel", text(again, R.id.editTextNickName));
		assertEquals(dob, text(again, R.id.editTextDob));
		assertEquals("Out hiking", text(again, R.id.editTextStatus));
		assertEquals("Shelbyville", text(again, R.id.editTextCity));
		assertTrue(((RadioButton) again.findViewById(R.id.radioMale)).isChecked());
	}

	private void pickDate(EditProfileActivity edit, int year, int month, int day) throws Exception {
		click(edit, R.id.editTextDob);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The date is set on the dialog and confirmed with its positive button, as a user would.
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.settle();
	}

	/** Taps a slot's plus and picks a source in the dialog; returns the picker's request. */
	private static Intent pick(MyPhotosActivity photos, int slot, int source) throws Exception {
		// The slot's plus opens a dialog whose source buttons are found through the window's decor
		// view.
		click(photos, slot);
		photos.getWindow().getDecorView().findViewById(source).performClick();
		StandIn.settle();
		return shadowOf(photos).getNextStartedActivityForResult().intent;
	}

	@Test
	public void myPhotosAddUploadDeleteAndReload() throws Exception {
		signIn("anna@example.com", "Anna", "1", false);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The snapshot is taken before the edit screen exists, so its slider timers count as new.
		Set<Thread> threads = Thread.getAllStackTraces().keySet();
		ActivityController<EditProfileActivity> screen = Robolectric.buildActivity(EditProfileActivity.class).setup();
		EditProfileActivity edit = screen.get();
		StandIn.settle();
		click(edit, R.id.btnRight);
		MyPhotosActivity photos = next(edit, MyPhotosActivity.class);

		// two camera shots fill slots 1 and 2
		File shot = new File(Environment.getExternalStorageDirectory(), "image.jpg");
		for (int slot : new int[] {R.id.btnAddRemove1, R.id.btnAddRemove2}) {
			Intent camera = pick(photos, slot, R.id.textCamara);
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", shot);
			shadowOf(photos).receiveResult(camera, Activity.RESULT_OK, null);
		}
		assertTrue(((ImageView) photos.findViewById(R.id.image2)).getDrawable() != null);

		// Done finishes with result 204, which is replayed into the edit screen's pending request;
		// the slider then has 2 pages.
		click(photos, R.id.textRight);
		assertTrue(photos.isFinishing());
		assertEquals(204, shadowOf(photos).getResultCode());
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, 204,
				shadowOf(photos).getResultIntent());
		StandIn.settle();
		assertEquals(2, pages(edit));

		// the cross deletes a server photo; the last one stays
		click(edit, R.id.btnRight);
		photos = next(edit, MyPhotosActivity.class);
		// Slot 1 holds a server photo and is deleted; slot 0 holds the default picture, whose
		// delete is refused.
		click(photos, R.id.btnAddRemove1);
		assertEquals("Your photo has been deleted.", ShadowToast.getTextOfLatestToast());
		click(photos, R.id.btnAddRemove0);
		assertEquals("unable to delete default pic", ShadowToast.getTextOfLatestToast());
		// Back also finishes with a result, so the edit screen reloads and shows 1 page.
		photos.onBackPressed();
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent,
				shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
		StandIn.settle();
		assertEquals(1, pages(edit));

		// each reload replaces the slider's timer; none runs after the screen
		assertEquals(1, timers(threads));
		screen.destroy();
		StandIn.until(() -> timers(threads) == 0);
	}

	@Test
	public void inviteSharesTheReferralCodeAndRateOpensTheStore() throws Exception {
		JSONObject account = signIn("anna@example.com", "Anna", "1", false);
		// The referral code from the sign-up reply must show on the invite screen and in both
		// invite messages.
		String code = account.getString("referral_code");
		MainActivity main = openProfileTab();
		click(main, R.id.layoutInviteFriends);
		InviteFriendActivity invite = next(main, InviteFriendActivity.class);
		assertEquals(code, text(invite, R.id.textPromoCode));

		click(invite, R.id.btnEmailInvite);
		// The email invite starts a chooser, so the share intent is read from its EXTRA_INTENT.
		Intent share = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(code));
		click(invite, R.id.btnTextInvite);
		Intent sms = shadowOf(invite).getNextStartedActivity();
		assertEquals("sms", sms.getData().getScheme());
		assertTrue(sms.getStringExtra("sms_body").contains(code));

		// Rate us starts a VIEW intent on the store page of the app's own package.
		click(main, R.id.layoutRateUs);
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.torletec.zing", store.getDataString());
	}

	@Test
	public void travelIsForVipsAndMovesTheNearBySearch() throws Exception {
		signIn("anna@example.com", "Anna", "1", false);
		MainActivity main = openProfileTab();
		// A non-VIP is sent to the purchase screen instead of travel.
		click(main, R.id.layoutTravel);
		next(main, InAppPurchaseActivity.class);

		// Signing Vera in as VIP replaces Anna's session, so the new profile tab shows the badge
		// and opens TravelActivity.
		signIn("vera@example.com", "Vera", "1", true);
		main = openProfileTab();
		assertEquals(View.VISIBLE, main.findViewById(R.id.imgVip).getVisibility());
		click(main, R.id.layoutTravel);
		TravelActivity travel = next(main, TravelActivity.class);
		click(travel, R.id.btnDoneTravel);
		assertEquals(travel.getString(R.string.msg_enter_location), ShadowToast.getTextOfLatestToast());
		type(travel, R.id.editTextLatitude, "41.0");
		// The latitude parses but "east" does not, so nothing is stored and the latitude
		// preference stays empty.
		type(travel, R.id.editTextLongitude, "east");
		click(travel, R.id.btnDoneTravel);
		assertEquals(travel.getString(R.string.msg_valid_location), ShadowToast.getTextOfLatestToast());
		assertEquals("", AppPreferences.getInstance().getLatitude());

		type(travel, R.id.editTextLongitude, "-75.0");
		click(travel, R.id.btnDoneTravel);
		assertTrue(travel.isFinishing());
		// After a valid location the travel screen finishes; a new MainActivity searches from
		// there and shows Anna at position 1, after the rise-up cell, 69.1 miles away.
		MainActivity nearBy = Robolectric.buildActivity(MainActivity.class).setup().get();
		StandIn.settle();
		GridView grid = nearBy.findViewById(R.id.gridviewNearByUser);
		View anna = grid.getAdapter().getView(1, null, grid);
		assertEquals("69.1 Mi (Springfield)", ((TextView) anna.findViewById(R.id.textDistanceCity)).getText().toString());
	}
}
