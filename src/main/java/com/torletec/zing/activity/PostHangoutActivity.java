/*
 * Screen for composing and posting a hangout from a description, a tag chosen in TagActivity and
 * an optional photo taken with the camera or picked from the gallery. Photo clicks pass through
 * runtime permission checks before a DialogPlus picker opens, and onActivityResult decodes the
 * chosen image, writes a JPEG copy and keeps that copy's path in picturePath. The post button
 * starts DoWork with this activity as its listener. doInBackground builds a multipart request from
 * the form, uploads it, and leaves the outcome in the static DataConstant fields, which
 * onPostExecute then reads and resets. picturePath, the tag object on textTag and mException are
 * the state carried between these steps.
 */
package com.torletec.zing.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.torletec.zing.R;
import com.torletec.zing.ZingApplication;
import com.torletec.zing.asyntask.DoWork;
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_EditText;
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_TextView;
import com.torletec.zing.http.JSONParser;
import com.torletec.zing.listner.AsyncTaskListener;
import com.torletec.zing.util.AppPreferences;
import com.torletec.zing.util.AppUtility;
import com.torletec.zing.util.DataConstant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONObject;

public class PostHangoutActivity extends Activity implements View.OnClickListener, AsyncTaskListener {

	ImageButton btnDrawer, btnRight;
	GILL_SANS_REGULAR_TextView textActionbarTitle;

	private ImageButton btnCross;
	private ImageView imgUser, imgPhoto;
	private GILL_SANS_REGULAR_TextView textPhoto, textTag;
	private GILL_SANS_REGULAR_EditText editTextDescription;
	private static final String LOG_TAG = PostHangoutActivity.class.getSimpleName();

	/**
	 * Request codes for startActivityForResult; onActivityResult tells the camera and gallery
	 * results apart by them. The value 11 is also used as a permission request code, but that one
	 * arrives in onRequestPermissionsResult, so the two never meet.
	 */
	public int GALLERY_IMAGE_CODE = 11;
	public int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 12;
	/**
	 * Path of the image to upload; empty means no photo, which doInBackground turns into media
	 * type "4" instead of "1". The cross button and a failed JPEG save both reset it to empty.
	 */
	public String picturePath = "";

	// ==== UIL Images =======
	ImageLoader imageLoader;
	DisplayImageOptions options;

	/**
	 * Created once in onPreExecute and reused on later posts.
	 */
	private JSONParser mJsonParser = null;
	/**
	 * Cleared at the start of each doInBackground and set when the upload throws; onPostExecute
	 * shows nothing while it is set.
	 */
	private Exception mException = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		getWindow().getAttributes().windowAnimations = R.style.MOVE;
		setContentView(R.layout.activity_post_hangout);
		ZingApplication.showLogs(LOG_TAG, "<-------------- started.");

		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.near_by_user_placeholder)
				.showImageOnFail(R.drawable.near_by_user_placeholder)
				.showImageForEmptyUri(R.drawable.near_by_user_placeholder).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Must run before initialization(), because that calls displayImage, and the loader has to
		// be initialised before use.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		initialization();
	}

	private void initialization() {
		textActionbarTitle = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textActionbarTitle);
		btnDrawer = (ImageButton) findViewById(R.id.btnDrawer);
		btnRight = (ImageButton) findViewById(R.id.btnRight);

		btnCross = (ImageButton) findViewById(R.id.btnCross);
		imgUser = (ImageView) findViewById(R.id.imgUser);
		imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
		textPhoto = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textPhoto);
		textTag = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textTag);
		editTextDescription = (GILL_SANS_REGULAR_EditText) findViewById(R.id.editTextDescription);

		btnRight.setVisibility(View.VISIBLE);
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			btnRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_post));
		else
			btnRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_post));

		// The options give the placeholder drawable while loading, on failure and for an empty
		// profile URL.
		imageLoader.displayImage(AppPreferences.getInstance().getUserProfilePic(), imgUser, options);
		textActionbarTitle.setText(getString(R.string.post_hangout));

		btnDrawer.setOnClickListener(this);
		textPhoto.setOnClickListener(this);
		textTag.setOnClickListener(this);

		btnCross.setOnClickListener(this);
		btnRight.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.btnCross:
				// Emptying the path makes the next post go out as media type "4" with no file
				// attached.
				picturePath = "";
				imgPhoto.setImageDrawable(null);
				btnCross.setVisibility(View.INVISIBLE);
				break;

			case R.id.textPhoto:

				// Runtime permissions apply above API 22. Storage permissions are requested with
				// code 10 when neither read nor write is granted; otherwise the camera permission
				// is requested with code 11 unless it is already held. The picker opens only when
				// that chain finds nothing left to ask, and onRequestPermissionsResult continues
				// it.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
					if (ActivityCompat.checkSelfPermission(PostHangoutActivity.this, Manifest
							.permission.READ_EXTERNAL_STORAGE) != PackageManager
							.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission
							(PostHangoutActivity.this, Manifest.permission
									.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

						ActivityCompat.requestPermissions(PostHangoutActivity.this, new String[]{
								Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission
								.WRITE_EXTERNAL_STORAGE}, 10);


					} else {
						if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
								PackageManager.PERMISSION_GRANTED) {

							ActivityCompat.requestPermissions(PostHangoutActivity.this, new
									String[]{Manifest.permission.CAMERA}, 11);
						} else {
							Image_Picker_Dialog();
						}
					}
				} else {
					Image_Picker_Dialog();
				}

				break;

			case R.id.textTag:
				// The result is handled by the branch of onActivityResult that checks for result
				// code 200 and a "tagname" extra.
				Intent mIntent = new Intent(PostHangoutActivity.this, TagActivity.class);
				startActivityForResult(mIntent, 200);
				break;

			case R.id.btnDrawer:
				onBackPressed();
				break;

			// ===== Post Hangout ===========
			case R.id.btnRight:
				// A post needs a non-blank description and a picked tag; the photo is optional.
				if (!editTextDescription.getText().toString().trim().isEmpty()) {
					// A non-null view tag on textTag means TagActivity returned a tag id, which
					// doInBackground reads.
					if (textTag.getTag() == null)
						AppUtility.showToast(PostHangoutActivity.this, getString(R.string.msg_pick_tag));
					else if (AppUtility.isNetworkAvailable(PostHangoutActivity.this))
						new DoWork(PostHangoutActivity.this, "", "", true).execute();
					else
						AppUtility.ShowAlertDialog(PostHangoutActivity.this, getString(R.string
								.app_name), getString(R.string.network_not_available), getString(R
								.string.label_ok), "", false, false, 0);
				} else {
					AppUtility.showToast(PostHangoutActivity.this, getString(R.string
							.msg_enter_description));
				}
				break;

			default:
				break;
		}

	}

	/**
	 * The dialog is not cancelable, so it closes only through one of its three entries.
	 */
	public void Image_Picker_Dialog() {
		Holder holder = new ViewHolder(R.layout.dialog_layout_select_option);
		OnClickListener clickListener = new OnClickListener() {

			@Override
			public void onClick(DialogPlus dialog, View view) {
				switch (view.getId()) {
					case R.id.textCamara:
						dialog.dismiss();
						Intent intentCamara = new Intent(MediaStore
								.ACTION_IMAGE_CAPTURE);
						// The camera app writes the full image to image.jpg at the external
						// storage root, and the camera branch of onActivityResult reads that same
						// fixed path, so both strings must stay identical.
						intentCamara.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(Environment
										.getExternalStorageDirectory() + "/image.jpg")));
						try {
							intentCamara.putExtra("return-data", true);
							startActivityForResult(
									intentCamara,
									CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
						} catch (ActivityNotFoundException e) {
							// No camera app available; ignore
						}
						break;

					case R.id.textGallary:
						dialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						intent.setType("image/*");
						startActivityForResult(
								Intent.createChooser(intent, "Select File"),
								GALLERY_IMAGE_CODE);
						break;

					case R.id.textCancel:
						dialog.dismiss();
						break;

				}
			}
		};

		DialogPlus dialog = DialogPlus.newDialog(PostHangoutActivity.this)
				.setContentHolder(holder)
				.setContentBackgroundResource(R.color.transperent).setMargin(10, 0, 10, 0)
				.setCancelable(false).setOnClickListener(clickListener)
				.setGravity(Gravity.CENTER).create();

		dialog.show();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera and gallery branches follow the same steps. Each decodes the source file into
		// a preview, then re-encodes it as a quality-100 JPEG named profile_pic.jpeg, in DCIM when
		// external storage is mounted or in the app files directory otherwise, replacing any
		// earlier copy. picturePath ends up pointing at that copy. For example, a gallery image
		// whose path is /storage/x/IMG.jpg is uploaded as .../DCIM/profile_pic.jpeg.
		if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE
				&& resultCode == RESULT_OK) {
			File f = new File(Environment.getExternalStorageDirectory()
					+ "/image.jpg");
			picturePath = f.getAbsolutePath();
			final Bitmap bm = BitmapFactory.decodeFile(picturePath);
			this.imgPhoto.setImageBitmap(bm);

			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				picturePath = Environment
						.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_DCIM)
						+ "/profile_pic.jpeg";
			} else {
				picturePath = (getFilesDir().getAbsolutePath() + "/profile_pic.jpeg");
			}

			File myFile = new File(picturePath);
			if (myFile.exists())
				myFile.delete();
			try (FileOutputStream out = new FileOutputStream(myFile)) {
				bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();

			} catch (Exception e) {
				e.printStackTrace();
				picturePath = "";
				imgPhoto.setImageDrawable(null);
			}
			btnCross.setVisibility(View.VISIBLE);
		} else if (requestCode == GALLERY_IMAGE_CODE
				&& resultCode == RESULT_OK) {
			// getPath resolves the returned Uri through the media DATA column to a file path that
			// BitmapFactory can decode.
			Uri selectedImageUri = data.getData();
			picturePath = getPath(selectedImageUri);
			System.out.println("Profile Gallery Image Path : " + picturePath);

			final Bitmap bm = BitmapFactory.decodeFile(picturePath);
			this.imgPhoto.setImageBitmap(bm);
			// Save a JPEG copy of the picked image and upload that copy
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				picturePath = Environment
						.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_DCIM)
						+ "/profile_pic.jpeg";
			} else {
				picturePath = (getFilesDir().getAbsolutePath() + "/profile_pic.jpeg");
			}

			File myFile = new File(picturePath);
			if (myFile.exists())
				myFile.delete();
			try (FileOutputStream out = new FileOutputStream(myFile)) {
				bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				picturePath = "";
				imgPhoto.setImageDrawable(null);
			}
			btnCross.setVisibility(View.VISIBLE);
		} else if (resultCode == 200 && data.hasExtra("tagname")) {
			textTag.setText("#" + data.getStringExtra("tagname"));
			textTag.setTag(data.getStringExtra("tagId"));

		}
	}

	/**
	 * Takes the first row's DATA column for the Uri; a Uri whose query gives no cursor (a file
	 * Uri), no row or no DATA column gives the Uri's own path.
	 */
	public String getPath(Uri uri) {
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor == null || cursor.getCount() == 0
				|| cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0)
			return uri.getPath();
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Permission callbacks continue the chain started in onClick; on a denial nothing happens, and
	 * the user must tap the photo entry again.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 10: {
				// After storage is granted, only the camera permission is requested here; the
				// picker itself opens from the code 11 result.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
						&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {

					if (ActivityCompat.checkSelfPermission(PostHangoutActivity.this, Manifest
							.permission.READ_EXTERNAL_STORAGE) != PackageManager
							.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission
							(PostHangoutActivity.this, Manifest.permission
									.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

						ActivityCompat.requestPermissions(PostHangoutActivity.this, new String[]{
								Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission
								.WRITE_EXTERNAL_STORAGE}, 10);


					} else {
						if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
								PackageManager.PERMISSION_GRANTED) {
							ActivityCompat.requestPermissions(PostHangoutActivity.this, new
									String[]{Manifest.permission.CAMERA}, 11);
						}
					}
				}

			}
			break;

			case 11:
				// When code 11 is granted, the camera check passes and the picker opens, which
				// completes the flow started by tapping the photo entry.
				if (grantResults.length > 0 && grantResults[0] == PackageManager
						.PERMISSION_GRANTED) {
					if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
							PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(PostHangoutActivity.this, new String[]
								{Manifest.permission.CAMERA}, 11);
					} else {
						Image_Picker_Dialog();
					}
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The title, message and flag passed in are ignored; the only work is creating the parser on
	 * the first run.
	 */
	@Override
	public void onPreExecute(String title, String msg, boolean shown) {
		if (mJsonParser == null)
			mJsonParser = new JSONParser();
	}

	@Override
	public void onPostExecute() {
		// Reads the outcome that doInBackground left in DataConstant. After an exception, no
		// message is shown at all.
		if (mException == null) {
			if (DataConstant.isServerResponse) {
				System.out.println(" Server Response is True");
				// The shared static flag and message are reset before leaving, so a later screen
				// reading DataConstant does not see this post's outcome.
				DataConstant.isServerResponse = false;
				AppUtility.showToast(PostHangoutActivity.this, DataConstant.MSG_SERVER);
				DataConstant.MSG_SERVER = "";

				Intent intentFinish = new Intent();
				intentFinish.putExtra("hangoutCreate", true);
				// Result code 203 with hangoutCreate=true tells the caller that a hangout was
				// created.
				setResult(203, intentFinish);
				finish();
			} else {
				// A failure with an empty server message shows nothing.
				if (!DataConstant.MSG_SERVER.equals(""))
					AppUtility.ShowAlertDialog(PostHangoutActivity.this, getString(R.string
							.label_alert), DataConstant.MSG_SERVER, getString(R.string.label_ok),
							"", false, false, 0);
			}
		}
	}

	@Override
	public void doInBackground(ProgressDialog progressDialog) {
		mException = null;
		// Clears any message from an earlier run so it cannot be shown for this one.
		DataConstant.MSG_SERVER = "";

		String strMediaType;
		// Media type "1" when a photo copy exists and "4" when it does not.
		if (!picturePath.equals(""))
			strMediaType = "1";
		else
			strMediaType = "4";

		// textTag's tag is set when TagActivity returns a tag; onClick posts only once it is set.
		System.out.println("tag ............. " + textTag.getTag().toString().trim());

		// The description is trimmed and passed through encodeToNonLossyAscii; the tag id, media
		// type and picture path complete the parameters.
		MultipartEntityBuilder params = DataConstant.getCreateHangoutParameter(AppUtility
						.encodeToNonLossyAscii(
								editTextDescription.getText().toString().trim()),
				textTag.getTag().toString().trim(), strMediaType, picturePath);

		try {
			JSONObject json = JSONParser.Image_UploadOnServer(params,
					"https://www.hangout-server.example/create-hangout");
			Log.e("response", json.toString());
			// The "response" field is compared as a string, so a JSON boolean true and the string
			// "true" both count as success; the server message is kept in both cases.
			if (json.opt("response").toString().equals("true")) {
				DataConstant.MSG_SERVER = json.getString("message").toString().trim();
				DataConstant.isServerResponse = true;
			} else {
				DataConstant.MSG_SERVER = json.getString("message").toString().trim();
				DataConstant.isServerResponse = false;

			}
		} catch (Exception e) {
			mException = e;
			System.out.println("Exception Got" + "  " + mException);
		}

	}

	@Override
	public void onProgressUpdate() {

	}

	@Override
	public void onCancelled() {

	}

}
