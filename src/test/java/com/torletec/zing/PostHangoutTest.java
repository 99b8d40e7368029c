/*
 * Tests hangout posting through MainActivity's hangout tab and the screens it starts for result:
 * tag search, tag picking and adding, and PostHangoutActivity with text and photos. Ben adds tags
 * and posts straight through StandIn, while Anna, signed in last, drives the UI. Screens started
 * for result are built by hand from the recorded request, and returnResult feeds their result code
 * and intent back to the caller, so each step needs the request kept from its start and the child
 * finished. Posts are checked both in the list views and in the server feed read back as Anna.
 */
package com.torletec.zing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torletec.zing.activity.MainActivity;
import com.torletec.zing.activity.PostHangoutActivity;
import com.torletec.zing.activity.SearchHangoutTagActivity;
import com.torletec.zing.activity.TagActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Hangout posting: tag search, tag pick and add, posting text and photo. */
@RunWith(ZingTestRunner.class)
public class PostHangoutTest {

	private JSONObject anna, ben;
	private MainActivity main;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		StandIn.fresh();
		anna = StandIn.signUp("anna@example.com", "secret", "Anna", "1");
		ben = StandIn.signUp("ben@example.com", "secret", "Ben", "2");
		// Signing in after both sign-ups leaves Anna as the account the activities act for.
		StandIn.signIn(anna);
	}

	/** Ben adds a tag from his device. */
	private String addTag(String name) throws Exception {
		// Returns the tag_id from the server reply so that posts can refer to the tag.
		return StandIn.call("add-new-tag", ben, "tag_name", name).getString("tag_id");
	}

	private void benPosts(String text, String tagId) throws Exception {
		// Posts with media_type "4", the value the server reports for a photo-less post in
		// crossRemovesTheCameraPhoto; an empty tagId gives an untagged post.
		StandIn.call("create-hangout", ben, "hangout_description", text, "tag_id", tagId, "media_type", "4");
	}

	private JSONArray serverFeed() throws Exception {
		// Reads Anna's feed from the server, not the list views, so stored fields such as
		// media_type and media_url can be checked.
		return StandIn.call("show-hangout", anna).getJSONArray("hangout_list");
	}

	private void openFeed() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		StandIn.settle();
		main.findViewById(R.id.tabHangout).performClick();
		StandIn.settle();
		list = (ListView) main.findViewById(R.id.listViewHangout);
	}

	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Builds the activity the given one started for result. */
	private <T extends Activity> T started(Activity from, Class<T> type, IntentForResult[] request) throws Exception {
		// The request goes into the caller's one-element array so it can later be passed to
		// returnResult; the class check fails at once on the wrong screen.
		request[0] = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(type.getName(), request[0].intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, request[0].intent).setup().get();
		StandIn.settle();
		return activity;
	}

	/** Hands the finished activity's result back to the one that started it. */
	private void returnResult(Activity from, Activity to, IntentForResult request) throws Exception {
		// The child must have finished, since its result code and intent are only final then;
		// receiveResult replays them into the caller.
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(request.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		StandIn.settle();
	}

	private void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The plus button's dialog, then "text". */
	private PostHangoutActivity openPost(IntentForResult[] request) throws Exception {
		// btnRight and btnDrawer are static fields of MainActivity; the dialog's text button
		// starts PostHangoutActivity for result.
		MainActivity.btnRight.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnText).performClick();
		return started(main, PostHangoutActivity.class, request);
	}

	private void publish(PostHangoutActivity post) throws Exception {
		post.findViewById(R.id.btnRight).performClick();
		StandIn.settle();
	}

	@Test
	public void tagSearchShowsOnlyThatTagAndBackRestoresTheFeed() throws Exception {
		String coffee = addTag("coffee");
		addTag("cycling");
		addTag("music");
		benPosts("Espresso", coffee);
		benPosts("No tag", "");
		openFeed();
		IntentForResult[] request = new IntentForResult[1];

		// In feed mode btnDrawer opens the tag search; once a tag is chosen its tag becomes
		// "back", and the next click restores the full feed and sets it to "search" again.
		MainActivity.btnDrawer.performClick();
		SearchHangoutTagActivity search = started(main, SearchHangoutTagActivity.class, request);
		ListView tags = search.findViewById(R.id.listViewTag);
		// Upper-case "CO" matches only coffee, so matching ignores case and drops cycling and
		// music.
		type(search, R.id.editTextSearch, "CO");
		StandIn.settle();
		assertEquals(View.VISIBLE, tags.getVisibility());
		assertEquals(1, tags.getChildCount());
		assertEquals("#coffee", text(tags.getChildAt(0), R.id.textTag));
		tags.performItemClick(tags.getChildAt(0), 0, 0);
		returnResult(search, main, request[0]);
		// Only Ben's Espresso post carries the coffee tag; the untagged post is hidden.
		assertEquals(1, list.getChildCount());
		assertEquals("Espresso", text(list.getChildAt(0), R.id.textMediaTextHangout));
		assertEquals("back", MainActivity.btnDrawer.getTag());

		MainActivity.btnDrawer.performClick();
		StandIn.settle();
		assertEquals(2, list.getChildCount());
		assertEquals("search", MainActivity.btnDrawer.getTag());

		// a tag without posts shows an empty list
		MainActivity.btnDrawer.performClick();
		search = started(main, SearchHangoutTagActivity.class, request);
		type(search, R.id.editTextSearch, "music");
		StandIn.settle();
		tags = search.findViewById(R.id.listViewTag);
		tags.performItemClick(tags.getChildAt(0), 0, 0);
		returnResult(search, main, request[0]);
		assertEquals(0, list.getChildCount());
	}

	@Test
	public void textPostWithPickedTagAppearsInTheFeed() throws Exception {
		addTag("coffee");
		openFeed();
		IntentForResult[] request = new IntentForResult[1];
		IntentForResult[] tagRequest = new IntentForResult[1];
		PostHangoutActivity post = openPost(request);

		// The checks run in order: an empty description is refused first, then a description
		// without a tag, and the screen stays open after each.
		publish(post);
		assertEquals(post.getString(R.string.msg_enter_description), ShadowToast.getTextOfLatestToast());
		assertFalse(post.isFinishing());
		type(post, R.id.editTextDescription, "Ride");
		publish(post);
		assertEquals(post.getString(R.string.msg_pick_tag), ShadowToast.getTextOfLatestToast());
		assertFalse(post.isFinishing());

		post.findViewById(R.id.textTag).performClick();
		TagActivity tag = started(post, TagActivity.class, tagRequest);
		type(tag, R.id.editTextSearch, "co");
		StandIn.settle();
		ListView tags = tag.findViewById(R.id.listViewTag);
		// While the typed text matches an existing tag the add button is not clickable, so only a
		// pick from the list is possible.
		assertFalse(tag.findViewById(R.id.btnRight).isClickable());
		tags.performItemClick(tags.getChildAt(0), 0, 0);
		returnResult(tag, post, tagRequest[0]);
		assertEquals("#coffee", text(post.getWindow().getDecorView(), R.id.textTag));

		// The description holds a surrogate pair, and the list row must show the same string after
		// the server round trip.
		type(post, R.id.editTextDescription, "Ride \uD83D\uDEB2 today");
		publish(post);
		assertEquals("Your hangout has been posted.", ShadowToast.getTextOfLatestToast());
		// The screen finishes only after the posted toast; returning its result reloads the feed
		// with the one new row.
		returnResult(post, main, request[0]);
		assertEquals(1, list.getChildCount());
		assertEquals("Ride \uD83D\uDEB2 today", text(list.getChildAt(0), R.id.textMediaTextHangout));
		assertEquals("#coffee", text(list.getChildAt(0), R.id.textTagHangout));
	}

	@Test
	public void newTagIsAddedWhenNoneMatches() throws Exception {
		addTag("coffee");
		// TagActivity is built here without an intent and still searches and adds tags.
		TagActivity tag = Robolectric.buildActivity(TagActivity.class).setup().get();
		StandIn.settle();
		// "Hiking" matches no tag, which hides the list and makes the add button clickable.
		type(tag, R.id.editTextSearch, "Hiking");
		StandIn.settle();
		assertEquals(View.GONE, tag.findViewById(R.id.listViewTag).getVisibility());
		assertTrue(tag.findViewById(R.id.btnRight).isClickable());
		tag.findViewById(R.id.btnRight).performClick();
		StandIn.settle();

		assertEquals("The tag #Hiking has been added.", ShadowToast.getTextOfLatestToast());
		// The new tag comes back with result code 200 and the tagname extra as typed, capital
		// letter included.
		assertEquals(200, shadowOf(tag).getResultCode());
		Intent result = shadowOf(tag).getResultIntent();
		assertEquals("Hiking", result.getStringExtra("tagname"));
		// The server's tag list holds coffee at index 0 and the new tag at index 1; the stored id
		// must equal the tagId extra.
		JSONObject kept = StandIn.post("https://www.api-server.example/get-tag-list").getJSONArray("tagList").getJSONObject(1);
		assertEquals(kept.getString("tag_id"), result.getStringExtra("tagId"));
	}

	/** "Add photo" (its permissions granted), then one choice of the picker dialog; returns its request. */
	private IntentForResult pick(PostHangoutActivity post, int choice) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		post.findViewById(R.id.textPhoto).performClick();
		post.findViewById(choice).performClick();
		StandIn.settle();
		return shadowOf(post).getNextStartedActivityForResult();
	}

	/** "Add tag", answered as TagActivity answers a pick. */
	private void pickTag(PostHangoutActivity post, String tagId) {
		post.findViewById(R.id.textTag).performClick();
		// Answers the tag request with code 200 and the extras TagActivity returns in
		// newTagIsAddedWhenNoneMatches; the name is always "sun", whatever the id.
		shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivityForResult().intent, 200,
				new Intent().putExtra("tagname", "sun").putExtra("tagId", tagId));
	}

	@Test
	public void galleryPhotoPostShowsItsPhotoInTheFeed() throws Exception {
		String sun = addTag("sun");
		// the picture is in the device's media store, as a gallery app offers it
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "beach.png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// The DATA column of the new row gives the file path, and the 8 by 8 image is written
		// there so resolving the Uri finds real image bytes.
		try (Cursor row = resolver.query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
			row.moveToFirst();
			File file = new File(row.getString(0));
			file.getParentFile().mkdirs();
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
		}
		openFeed();
		IntentForResult[] request = new IntentForResult[1];
		PostHangoutActivity post = openPost(request);

		// The gallery reply carries only the content Uri; the cross button turning visible shows
		// the photo was loaded.
		IntentForResult gallery = pick(post, R.id.textGallary);
		shadowOf(post).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));
		assertEquals(View.VISIBLE, post.findViewById(R.id.btnCross).getVisibility());
		pickTag(post, sun);
		type(post, R.id.editTextDescription, "Beach");
		publish(post);
		returnResult(post, main, request[0]);

		View row = list.getChildAt(0);
		assertEquals("Beach", text(row, R.id.textDescriptionHangout));
		assertEquals(View.VISIBLE, row.findViewById(R.id.imgMediaHangout).getVisibility());
		JSONObject kept = serverFeed().getJSONObject(0);
		// The server stores this post with media_type 1, where text-only posts get 4.
		assertEquals(1, kept.getInt("media_type"));
		try (InputStream in = new URL(kept.getString("media_url")).openStream()) {
			assertEquals(0xFFD8, (in.read() << 8) | in.read()); // the JPEG copy was uploaded
		}

		// its tag shows that tag's posts, with the same details
		row.findViewById(R.id.textTagHangout).performClick();
		// Clicking the row's tag switches to tag mode ("back"), and the reloaded row still shows
		// the poster's city.
		StandIn.settle();
		assertEquals("back", MainActivity.btnDrawer.getTag());
		assertEquals("Springfield", text(list.getChildAt(0), R.id.textCityHangout));
	}

	@Test
	public void crossRemovesTheCameraPhoto() throws Exception {
		String sun = addTag("sun");
		// The camera reply carries no data, so the screen reads image.jpg in external storage;
		// that file is written first, with PNG bytes under the jpg name.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png",
				new File(Environment.getExternalStorageDirectory(), "image.jpg"));
		// Built without MainActivity, so there is no feed to return to; the result code and server
		// feed are checked instead.
		PostHangoutActivity post = Robolectric.buildActivity(PostHangoutActivity.class).setup().get();

		IntentForResult camera = pick(post, R.id.textCamara);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		shadowOf(post).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertNotNull(((ImageView) post.findViewById(R.id.imgPhoto)).getDrawable());
		assertEquals(View.VISIBLE, post.findViewById(R.id.btnCross).getVisibility());
		// a file manager's file Uri has no media store row: its own path is read
		IntentForResult gallery = pick(post, R.id.textGallary);
		shadowOf(post).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"))));
		assertNotNull(((ImageView) post.findViewById(R.id.imgPhoto)).getDrawable());

		// The cross clears the photo and hides itself as INVISIBLE, so publishing then sends a
		// text-only post.
		post.findViewById(R.id.btnCross).performClick();
		assertEquals(View.INVISIBLE, post.findViewById(R.id.btnCross).getVisibility());
		pickTag(post, sun);
		type(post, R.id.editTextDescription, "Just text");
		publish(post);
		// Result code 203 and media_type 4 on the server show that no photo was uploaded.
		assertEquals(203, shadowOf(post).getResultCode());
		assertEquals(4, serverFeed().getJSONObject(0).getInt("media_type"));
	}
}
