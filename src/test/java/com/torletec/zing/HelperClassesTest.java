/*
 * Exercises ServerSender, FacebookConnector, TimePickerDialogFragment and the OXYGEN_BOLD widgets
 * by calling them directly on a bare FragmentActivity. Each ServerSender built by the sender
 * helper shares one listener that appends every reply to the replies list. reply then settles
 * pending work until the list reaches the expected count. Facebook tests drive the connector
 * through its login and share buttons and read back toasts and shared content. The picker tests go
 * through a real dialog and its OK button, and the widget test inflates each widget class by name.
 */
package com.torletec.zing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookTestAccount;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;
import com.facebook.share.widget.ShareDialog;
import com.torletec.zing.customwidget.CustomDialog;
import com.torletec.zing.customwidget.OXYGEN_BOLD_EditText;
import com.torletec.zing.customwidget.OXYGEN_BOLD_TextView;
import com.torletec.zing.http.ServerSender;
import com.torletec.zing.listner.CustomButtonListener;
import com.torletec.zing.listner.ResultListener;
import com.torletec.zing.util.FacebookConnector;
import com.torletec.zing.util.TimePickerDialogFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTypeface;

/** The helper classes no screen calls (ServerSender, FacebookConnector, TimePickerDialogFragment, OXYGEN_BOLD_*), used as a caller would. */
@RunWith(ZingTestRunner.class)
public class HelperClassesTest {

	/**
	 * Endpoint the upload test posts to; the stored picture is later fetched back through the URL
	 * that the login reply lists.
	 */
	private static final String UPLOAD_URL = "https://www.photoapp.example/update-user-pics";

	private FragmentActivity activity;
	/**
	 * Each entry is the result JSONObject, which is null when the host cannot be reached, followed
	 * by the request code, in arrival order.
	 */
	private final List<Object[]> replies = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// Runs before every test so no account, login session or earlier reply carries over
		// between tests.
		StandIn.fresh();
		FacebookTestAccount.clearAccount();
		// Logging out here makes isLoggedIn start false in the Facebook login test.
		LoginManager.getInstance().logOut();
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	private ServerSender sender(String url, String requestCode, HashMap<String, String> text, HashMap<String, File> files) {
		ServerSender sender = new ServerSender(activity);
		sender.setUrl(url);
		sender.setRequestCode(requestCode);
		sender.setTextData(text);
		sender.setImageData(files);
		// Every sender gets the same listener, so replies from several senders in one test pile up
		// in one list in arrival order.
		sender.setOnResultListener(new ResultListener() {
			@Override
			public void onPostExecute(JSONObject result, String requestCode) {
				replies.add(new Object[] {result, requestCode});
			}
		});
		return sender;
	}

	/** Waits until the listener has had one more reply, and returns it. */
	private Object[] reply(int count) throws Exception {
		// Gives up after 20 settle rounds; the assertion below then fails with the count actually
		// reached instead of hanging.
		for (int i = 0; i < 20 && replies.size() < count; i++) {
			StandIn.settle();
		}
		assertEquals(count, replies.size());
		return replies.get(count - 1);
	}

	/**
	 * Takes alternating keys and values; an odd number of arguments throws
	 * ArrayIndexOutOfBoundsException on the missing value.
	 */
	private static HashMap<String, String> fields(String... pairs) {
		HashMap<String, String> map = new HashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	@Test
	public void serverSenderUploadsFieldsAndAFile() throws Exception {
		// The server's signup reply carries the new user's id, which the upload must name as
		// user_id.
		String userId = StandIn.signUp("anna@example.com", "secret", "Anna", "1").getString("user_id");
		// The final comparison requires every one of these bytes to come back unchanged from the
		// server.
		byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 0, 10, 13, (byte) 0xFF, (byte) 0xD9};
		File file = File.createTempFile("photo", ".jpg");
		Files.write(file.toPath(), photo);
		HashMap<String, File> files = new HashMap<>();
		files.put("user_pic_0", file);

		sender(UPLOAD_URL, "upload", fields("app_token", "YOUR_APP_TOKEN", "user_id", userId), files).executeMethod();
		// By default executeMethod shows a CustomDialog that the user cannot cancel until the
		// reply arrives.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CustomDialog);
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).isCancelable());

		Object[] reply = reply(1);
		JSONObject result = (JSONObject) reply[0];
		assertTrue(result.getBoolean("response"));
		assertEquals("Your photo has been uploaded.", result.getString("message"));
		assertEquals("upload", reply[1]);
		// The dialog is dismissed once the reply has been handed to the listener.
		assertFalse(dialog.isShowing());

		JSONObject login = StandIn.post("https://www.api-server.example/user-login", "user_email", "anna@example.com",
				"user_password", "secret");
		// The first entry of the profile picture list points at the file just uploaded, so reading
		// it back proves the bytes reached the server.
		String picUrl = login.getJSONArray("user_profile_pic").getJSONObject(0).getString("pic_url");
		ByteArrayOutputStream stored = new ByteArrayOutputStream();
		try (InputStream in = new URL(picUrl).openStream()) {
			in.transferTo(stored);
		}
		assertArrayEquals(photo, stored.toByteArray());
	}

	@Test
	public void serverSenderTextOnlyWithoutDialogAndUnreachableHost() throws Exception {
		StandIn.signUp("zoe@example.com", "secret", "Zo\u00eb", "1");

		// Text fields only, no dialog: the reply's UTF-8 text arrives intact.
		ServerSender quiet = sender("https://www.api-server.example/user-login", "login",
				fields("user_email", "zoe@example.com", "user_password", "secret"), null);
		// With the dialog turned off, no dialog is ever shown in this test, so getLatestDialog
		// stays null.
		quiet.setIsDialogShown(false);
		quiet.executeMethod();
		assertNull(ShadowDialog.getLatestDialog());
		Object[] reply = reply(1);
		// The non-ASCII character in the signed-up name must survive the response decoding.
		assertEquals("Zo\u00eb", ((JSONObject) reply[0]).getString("user_fullname"));
		assertEquals("login", reply[1]);

		// Nothing listens on the port: the listener gets null; the dialog is cancelable as set.
		int port;
		// Binding to port 0 picks a free port, and the try block closes it again, so nothing
		// listens there when the sender connects.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		ServerSender down = sender("http://127.0.0.1:" + port + "/update-user-pics", "down", fields("user_id", "1"), null);
		// Setting this makes the progress dialog cancelable, unlike the default seen in the upload
		// test.
		down.isDialogCancelable(true);
		down.executeMethod();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).isCancelable());
		// This is the second reply overall; a failed connection still calls the listener, with a
		// null result and its own request code.
		reply = reply(2);
		assertNull(reply[0]);
		assertEquals("down", reply[1]);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void facebookLoginReachesTheRegisteredCallback() {
		LoginButton loginButton = new LoginButton(activity);
		FacebookConnector connector = new FacebookConnector(activity, loginButton, new ShareButton(activity),
				CallbackManager.Factory.create());
		// Before any click the connector has only registered its callback, so it does not report a
		// login yet.
		connector.loginToFacebook("http://www.photoapp.example/uploads/p1.jpg", "http://www.app-server.example/");
		assertFalse(connector.isLoggedIn());

		FacebookTestAccount.setAccount("fb-1", "Anna", "anna@example.com", "female");
		// With a test account set, the click completes a login and the callback shows its success
		// toast.
		loginButton.performClick();
		assertEquals("loginSuccess", ShadowToast.getTextOfLatestToast());
		assertTrue(connector.isLoggedIn());

		LoginManager.getInstance().logOut();
		assertFalse(connector.isLoggedIn());
		FacebookTestAccount.clearAccount();
		// With no account, the same button ends in the cancel path and the connector stays logged
		// out.
		loginButton.performClick();
		assertEquals("onCancel", ShadowToast.getTextOfLatestToast());
		assertFalse(connector.isLoggedIn());
	}

	@Test
	public void facebookSharesByButtonAndByDialog() {
		String image = "http://www.photoapp.example/uploads/p1.jpg";
		String link = "http://www.app-server.example/invite";
		ShareButton shareButton = new ShareButton(activity);
		new FacebookConnector(activity, new LoginButton(activity), shareButton, CallbackManager.Factory.create())
				.shareOnWallPostByShareButton(image, link);
		ShareLinkContent content = shareButton.getShareContent();
		assertEquals(link, content.getContentUrl().toString());
		assertEquals(image, content.getImageUrl().toString());

		// The one-argument constructor is enough for sharing by dialog, which also carries the
		// title and shows a dialog.
		new FacebookConnector(activity).shareOnWallPostByShareDialog(image, link, "Join me on Zing");
		content = ShareDialog.getLastShownContent();
		assertEquals(link, content.getContentUrl().toString());
		assertEquals(image, content.getImageUrl().toString());
		assertEquals("Join me on Zing", content.getContentTitle());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Opens the picker as a caller would, sets the time and presses OK; returns the dialog. */
	private TimePickerDialog pickTime(CustomButtonListener listener, int hourOfDay, int minute) {
		// The 7 comes back unchanged as the last argument of onDateSet, as the assertions below
		// check.
		TimePickerDialogFragment fragment = new TimePickerDialogFragment(7);
		fragment.setTimeListener(listener);
		fragment.show(activity.getSupportFragmentManager(), "time");
		// Runs the show transaction now, so getDialog returns the created dialog rather than null.
		activity.getSupportFragmentManager().executePendingTransactions();
		TimePickerDialog dialog = (TimePickerDialog) fragment.getDialog();
		assertTrue(dialog.isShowing());
		dialog.updateTime(hourOfDay, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs work posted to the main looper, so the listener has been called before the caller
		// checks it.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void timePickerHandsTwelveHourTimeToTheListener() {
		final List<int[]> times = new ArrayList<>();
		CustomButtonListener listener = new CustomButtonListener() {
			@Override
			public void onButtonClick(int position, String type, View view) {
			}

			@Override
			public void onDateSet(int hour, int minute, int amPm, int type) {
				times.add(new int[] {hour, minute, amPm, type});
			}
		};
		// Each case gives the 24-hour input, the expected 12-hour value and the expected flag: 0
		// gives 12 with flag 1, 9 gives 9 with flag 1, 12 gives 12 with flag 0, and 15 gives 3
		// with flag 0.
		int[][] cases = {{0, 12, 1}, {9, 9, 1}, {12, 12, 0}, {15, 3, 0}};
		for (int[] c : cases) {
			pickTime(listener, c[0], 25);
			assertArrayEquals(new int[] {c[1], 25, c[2], 7}, times.get(times.size() - 1));
		}
		assertEquals(cases.length, times.size());

		// With a null listener, pressing OK still closes the dialog, and nothing is recorded.
		assertFalse(pickTime(null, 15, 0).isShowing());
		assertEquals(cases.length, times.size());

		// A picker shown across a rotation is made again by the framework.
		ActivityController<FragmentActivity> rotated = Robolectric.buildActivity(FragmentActivity.class).setup();
		new TimePickerDialogFragment(7).show(rotated.get().getSupportFragmentManager(), "time");
		rotated.get().getSupportFragmentManager().executePendingTransactions();
		// recreate destroys the activity and builds it again, so the fragment found by its tag
		// must have been restored by the framework itself.
		rotated.recreate();
		assertTrue(rotated.get().getSupportFragmentManager().findFragmentByTag("time") instanceof TimePickerDialogFragment);
	}

	@Test
	public void oxygenBoldWidgetsInflateWithTheirAssetFont() throws Exception {
		LayoutInflater inflater = LayoutInflater.from(activity);
		for (Class<?> type : new Class<?>[] {OXYGEN_BOLD_TextView.class, OXYGEN_BOLD_EditText.class}) {
			// The text attribute travels through the attribute set, so inflation uses the widget's
			// constructor that takes an AttributeSet.
			AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "Zing").build();
			View view = inflater.createView(activity, type.getName(), null, attrs);
			assertEquals(type, view.getClass());
			TextView text = (TextView) view;
			assertEquals("Zing", text.getText().toString());
			// The typeface shadow records how the font was created; its family name is the asset
			// file name the widget loaded.
			ShadowTypeface font = Shadow.extract(text.getTypeface());
			assertEquals("OXYGEN_BOLD.TTF", font.getFontDescription().getFamilyName());
		}
	}
}
