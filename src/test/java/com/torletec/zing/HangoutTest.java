/*
 * Robolectric tests of the hangout feed in MainActivity's hangout tab and of the screens it opens:
 * comments, the poster's profile and the photo gallery. setUp signs up two users; posts are made
 * as ben, either through StandIn.call or as a real multipart upload through JSONParser. anna then
 * signs in and opens the tab, and helpers read and click views inside the visible rows of list.
 * Server state is checked through show-hangout and the comment list, so each assertion covers both
 * the screen and what the server kept.
 */
package com.torletec.zing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torletec.zing.activity.GalleryActivity;
import com.torletec.zing.activity.HangoutCommentActivity;
import com.torletec.zing.activity.MainActivity;
import com.torletec.zing.activity.UserProfileActivity;
import com.torletec.zing.fragment.FragmentHangout;
import com.torletec.zing.http.JSONParser;
import com.torletec.zing.util.AppUtility;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Hangout feed: feed, like, report, comments, the poster's profile and the photo gallery. */
@RunWith(ZingTestRunner.class)
public class HangoutTest {

	/**
	 * Base address to which the create-hangout path is appended for the multipart upload.
	 */
	private static final String HOST = "https://www.hangout-server.example/";

	private JSONObject anna, ben;
	/**
	 * main and list are set by openFeed; the comment test reassigns list to the comment list, so
	 * that text() reads its rows.
	 */
	private MainActivity main;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		StandIn.fresh();
		anna = StandIn.signUp("anna@example.com", "secret", "Anna", "1");
		ben = StandIn.signUp("ben@example.com", "secret", "Ben", "2");
	}

	/** Ben's device posts a text hangout, its text encoded as the app encodes it. */
	private void postText(String text, String tagId) throws Exception {
		// The text is sent through AppUtility.encodeToNonLossyAscii, and the feed test expects the
		// original character, such as U+2615, back on screen.
		StandIn.call("create-hangout", ben, "hangout_description", AppUtility.encodeToNonLossyAscii(text), "tag_id", tagId,
				"media_type", "4");
	}

	/** Ben's device posts a photo hangout (a small PNG) as a multipart upload. */
	private void postPhoto(String text) throws Exception {
		// Encodes a 4x4 RGB image as PNG in memory with ImageIO, then sends it as the binary part
		// "media" next to the text fields.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		MultipartEntityBuilder entity = MultipartEntityBuilder.create();
		entity.addTextBody("user_id", ben.getString("user_id"));
		entity.addTextBody("hangout_description", text);
		entity.addTextBody("media_type", "1");
		entity.addBinaryBody("media", png.toByteArray(), ContentType.create("image/png"), "sunset.png");
		// Unlike postText, this post carries no tag_id.
		JSONParser.Image_UploadOnServer(entity, HOST + "create-hangout");
	}

	private JSONArray serverFeed(JSONObject user) throws Exception {
		return StandIn.call("show-hangout", user).getJSONArray("hangout_list");
	}

	private void openFeed() throws Exception {
		// StandIn.signIn(anna) comes before MainActivity is built. A settle follows both the start
		// and the tab click, so the feed has loaded before listViewHangout is read.
		StandIn.signIn(anna);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		StandIn.settle();
		main.findViewById(R.id.tabHangout).performClick();
		StandIn.settle();
		list = (ListView) main.findViewById(R.id.listViewHangout);
	}

	/** A text of a row of the list on screen. */
	private String text(int row, int id) {
		// getChildAt indexes rows laid out on screen, not adapter positions, so row 0 is the top
		// visible post.
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	private void click(int row, int id) throws Exception {
		list.getChildAt(row).findViewById(id).performClick();
		StandIn.settle();
	}

	/** The "..." dialog of a post, then one of its choices. */
	private void more(int row, int choice) throws Exception {
		// The choice is looked up through main after the "..." control is clicked, and its click
		// is settled as well.
		click(row, R.id.layoutShowMoreHangout);
		main.findViewById(choice).performClick();
		StandIn.settle();
	}

	@Test
	public void feedShowsPostsNewestFirstAndLikeCountsOnce() throws Exception {
		String tag = StandIn.call("add-new-tag", ben, "tag_name", "coffee").getString("tag_id");
		postPhoto("Sunset");
		postText("Coffee \u2615 anyone?", tag);
		openFeed();

		assertEquals(2, list.getChildCount());
		assertEquals("Ben", text(0, R.id.textUserNameHangout));
		assertEquals("just now", text(0, R.id.textHoursHangout));
		assertEquals("Coffee \u2615 anyone?", text(0, R.id.textMediaTextHangout));
		assertEquals("#coffee", text(0, R.id.textTagHangout));
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.imgMediaHangout).getVisibility());
		assertEquals("Sunset", text(1, R.id.textDescriptionHangout));
		assertEquals("Springfield", text(1, R.id.textCityHangout));
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.imgMediaHangout).getVisibility());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.textTagHangout).getVisibility());
		assertEquals("0 Likes", text(1, R.id.textLikesHangout));

		click(1, R.id.btnLikeHangout);
		assertEquals("You liked this hangout.", ShadowToast.getTextOfLatestToast());
		assertEquals("1 Likes", text(1, R.id.textLikesHangout));

		// a second tap is refused on the phone; the server holds one like, marked as Anna's
		click(1, R.id.btnLikeHangout);
		assertEquals(main.getString(R.string.alreadylike), ShadowToast.getTextOfLatestToast());
		assertEquals("1 Likes", text(1, R.id.textLikesHangout));
		// Index 1 in the server feed is the photo post, the same order as the rows on screen.
		assertEquals("1", serverFeed(anna).getJSONObject(1).getString("hangout_likes"));

		// a tag's posts replace the rows only on the main thread
		list.getChildAt(0).findViewById(R.id.textTagHangout).performClick();
		int shown = list.getAdapter().getCount();
		// After backgroundOnly the adapter count is unchanged, which shows the tag's rows are
		// swapped in only on the main thread; the settle then leaves the one coffee post.
		StandIn.backgroundOnly();
		assertEquals(shown, list.getAdapter().getCount());
		StandIn.settle();
		assertEquals(1, list.getChildCount());

		// pulling to refresh, then leaving the tab before the indicator hides, is safe
		FragmentHangout feed = (FragmentHangout) main.getSupportFragmentManager().findFragmentById(R.id.container);
		feed.onRefresh(SwipyRefreshLayoutDirection.TOP);
		main.findViewById(R.id.tabNearBy).performClick();
		StandIn.settle();
		// Idling the main looper for DISMISS_TIMEOUT after leaving the tab lets the delayed hide
		// run with the fragment gone; the test passes if nothing throws.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FragmentHangout.DISMISS_TIMEOUT));
	}

	@Test
	public void reportedPostLeavesTheFeed() throws Exception {
		// Both posts are untagged; "Spam" is newer, so reporting row 0 removes it and leaves
		// "Keep".
		postText("Keep", "");
		postText("Spam", "");
		openFeed();

		more(0, R.id.textReportPost);
		assertEquals("The hangout has been reported.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getChildCount());
		assertEquals("Keep", text(0, R.id.textMediaTextHangout));
		assertEquals(1, serverFeed(anna).length());
	}

	@Test
	public void commentsAreListedAndANewOneIsKept() throws Exception {
		postText("Any plans?", "");
		String hangoutId = serverFeed(ben).getJSONObject(0).getString("hangout_id");
		// The existing comment is added on the server as ben before anna opens the feed.
		StandIn.call("comment-hangout", ben, "hangout_id", hangoutId, "comment", "Cinema at eight");
		openFeed();

		more(0, R.id.textHangoutComment);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(HangoutCommentActivity.class.getName(), next.getComponent().getClassName());
		// Only create() runs at first, so that the list and its count can be taken before the
		// screen starts.
		ActivityController<HangoutCommentActivity> screen = Robolectric.buildActivity(HangoutCommentActivity.class, next).create();
		list = screen.get().findViewById(R.id.listHangoutComment);
		int shown = list.getAdapter().getCount();
		StandIn.backgroundOnly(); // the list changes only on the main thread
		assertEquals(shown, list.getAdapter().getCount());
		// The rest of the lifecycle runs here; only after the settle does the list show ben's
		// comment.
		HangoutCommentActivity comments = screen.start().postCreate(null).resume().visible().get();
		StandIn.settle();
		assertEquals(1, list.getChildCount());
		assertEquals("Ben", text(0, R.id.textUserName));
		assertEquals("Cinema at eight", text(0, R.id.textComment));

		// an empty comment is refused before any request
		EditText field = comments.findViewById(R.id.editTextComment);
		field.setText("  ");
		comments.findViewById(R.id.btnSendMessage).performClick();
		StandIn.settle();
		assertEquals("Please enter Comment", ShadowToast.getTextOfLatestToast());

		field.setText("I'm in");
		comments.findViewById(R.id.btnSendMessage).performClick();
		StandIn.settle();
		// The new comment is appended as row 1 under anna's name, and the server's comment list
		// holds it second.
		assertEquals("Your comment has been posted.", ShadowToast.getTextOfLatestToast());
		assertEquals(2, list.getChildCount());
		assertEquals("Anna", text(1, R.id.textUserName));
		assertEquals("I'm in", StandIn.post("http://www.server.example/hangout-comment-list", "hangout_id", hangoutId)
				.getJSONArray("hangout_comment_list").getJSONObject(1).getString("comment"));
	}

	@Test
	public void postersPictureOpensProfileAndPhotoOpensGallery() throws Exception {
		postPhoto("Sunset");
		openFeed();

		click(0, R.id.imgUser);
		Intent profile = shadowOf(main).getNextStartedActivity();
		assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(ben.getString("user_id"), profile.getStringExtra("friendId"));

		click(0, R.id.imgMediaHangout);
		Intent gallery = shadowOf(main).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
		ArrayList<String> images = gallery.getStringArrayListExtra("images");
		assertEquals(1, images.size());
		assertEquals(serverFeed(anna).getJSONObject(0).getString("media_url"), images.get(0));
		GalleryActivity shown = Robolectric.buildActivity(GalleryActivity.class, gallery).setup().get();
		ViewPager pager = shown.findViewById(R.id.pagerGallery);
		assertEquals(1, pager.getAdapter().getCount());
	}
}
