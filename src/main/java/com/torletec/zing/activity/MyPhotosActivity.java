/*
 * Lets the user view, add and remove up to five profile photos and then send them to the server.
 * The caller's list of UserPicsBean entries drives everything. setData repaints all five slots
 * from it, onClick decides per slot whether to remove an entry or start picking one, and
 * onActivityResult turns a camera or gallery image into a new device entry at the end of the list.
 * Server deletes and the final upload run through DoWork, with callingFrom and imageSetOn set
 * before execute() and read again in doInBackground and onPostExecute. Results travel back through
 * mException and the static DataConstant fields isServerResponse and MSG_SERVER.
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
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.torletec.zing.R;
import com.torletec.zing.ZingApplication;
import com.torletec.zing.asyntask.DoWork;
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_TextView;
import com.torletec.zing.http.JSONParser;
import com.torletec.zing.listner.AsyncTaskListener;
import com.torletec.zing.model.UserPicsBean;
import com.torletec.zing.util.AppUtility;
import com.torletec.zing.util.DataConstant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONObject;

/**
 * Screen for up to five profile photos (slots 0-4). Slot i always shows imagesArrayList entry i,
 * so removing an entry shifts every later photo down one slot. It finishes with result 204 and
 * "changes"=true when the list shrank, a server photo was deleted or an upload succeeded.
 */
public class MyPhotosActivity  extends Activity implements View.OnClickListener,AsyncTaskListener {
    private static final String LOG_TAG = MyPhotosActivity.class.getSimpleName();

    ImageButton btnDrawer,btnRight;
    GILL_SANS_REGULAR_TextView textActionbarTitle,textRight;
    private JSONParser mJsonParser = null;
    private Exception mException = null;
    ImageButton btnAddRemove0,btnAddRemove1,btnAddRemove2,btnAddRemove3,btnAddRemove4;
    ImageView image0,image1,image2,image3,image4;
    /**
     * Replaced in onCreate by the list from the intent. Photos are appended by onActivityResult
     * and removed by onClick or by onPostExecute after a server delete. After each change setData
     * must run so the slots match the indices again.
     */
    private ArrayList<UserPicsBean> imagesArrayList = new ArrayList<UserPicsBean>();
    /**
     * Picks the request DoWork runs: 1 deletes the server photo at imageSetOn, and R.id.textRight
     * uploads the whole list. doInBackground and onPostExecute both switch on it, so it must be
     * set before execute().
     */
    private int callingFrom;
    /**
     * Slot index of the last tap. callDeleteImage sets it for the delete request, and
     * checkPermissionForImage sets it before picking. When picking, it only names the saved file
     * (profile_pic<slot>.jpeg), because the new photo is appended to the list rather than placed
     * at this index.
     */
    private int imageSetOn;
    private int previousSizeOfList;
    /** Set once a server photo is deleted, so that is reported even if photos were added after. */
    private boolean deletedOnServer;

    /**
     * Shared loader instance, initialised in onCreate before setData first runs.
     */
    ImageLoader imageLoader;
    /**
     * Every server photo load shows the placeholder while loading, on failure and for an empty
     * URL. Loads are cached in memory and on disk, honour EXIF rotation and decode as RGB_565,
     * which uses 2 bytes per pixel instead of 4.
     */
    DisplayImageOptions options;

    /**
     * Request codes for startActivityForResult, matched only in onActivityResult. The permission
     * request codes 10 and 11 arrive in onRequestPermissionsResult instead, so sharing the value
     * 11 with the gallery code causes no clash.
     */
    public int GALLERY_IMAGE_CODE = 11;
    public int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 12;
    /**
     * Within onActivityResult it first holds the source file path and is then overwritten with the
     * path the copy is saved to. Only the saved path ends up in the new entry.
     */
    public String picturePath="";

    /**
     * Reads the caller's photo list, records its size as the baseline, prepares the image loader,
     * then binds views and paints the slots. The loader must be initialised before
     * initialization(), because that ends in setData, which may call displayImage.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the window's animation style before the content view is attached.
        this.getWindow().getAttributes().windowAnimations = R.style.MOVE;
        setContentView(R.layout.activity_myphotos);
        ZingApplication.showLogs(LOG_TAG, "<-------------- started.");

        // The caller must supply the "ImagesArrayList" extra; the next line calls size() on it
        // straight away.
        imagesArrayList = getIntent().getParcelableArrayListExtra("ImagesArrayList");
        // Baseline count. Back, the drawer button and "done" without uploads compare against it:
        // a smaller list or a server deletion reports changes; adding photos alone does not.
        previousSizeOfList = imagesArrayList.size();

        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.placeholder_image)    // resource or drawable
                .showImageOnFail(R.drawable.placeholder_image)       // resource or drawable
                .showImageForEmptyUri(R.drawable.placeholder_image)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Uses the library's default configuration for this context.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        initialization();
    }

    /**
     * Looks up the action bar and the five slot buttons and images, routes their clicks to onClick
     * and finally paints the slots from the list.
     */
    private void initialization(){
        textActionbarTitle  =   (GILL_SANS_REGULAR_TextView)findViewById(R.id.textActionbarTitle);
        btnDrawer           =   (ImageButton)findViewById(R.id.btnDrawer);

        btnRight            =   (ImageButton)findViewById(R.id.btnRight);
        textRight           =   (GILL_SANS_REGULAR_TextView)findViewById(R.id.textRight);

        // The right side of the action bar shows the text action instead of the image button;
        // tapping it takes the upload path in onClick.
        textRight.setVisibility(View.VISIBLE);
        btnRight.setVisibility(View.INVISIBLE);

        btnAddRemove0       =   (ImageButton)findViewById(R.id.btnAddRemove0);
        btnAddRemove1       =   (ImageButton)findViewById(R.id.btnAddRemove1);
        btnAddRemove2       =   (ImageButton)findViewById(R.id.btnAddRemove2);
        btnAddRemove3       =   (ImageButton)findViewById(R.id.btnAddRemove3);
        btnAddRemove4       =   (ImageButton)findViewById(R.id.btnAddRemove4);

        image0              =   (ImageView)findViewById(R.id.image0);
        image1              =   (ImageView)findViewById(R.id.image1);
        image2              =   (ImageView)findViewById(R.id.image2);
        image3              =   (ImageView)findViewById(R.id.image3);
        image4              =   (ImageView)findViewById(R.id.image4);

        textActionbarTitle.setText(getString(R.string.myphotos));
        btnDrawer.setOnClickListener(this);
        textRight.setOnClickListener(this);

        btnAddRemove0.setOnClickListener(this);
        btnAddRemove1.setOnClickListener(this);
        btnAddRemove2.setOnClickListener(this);
        btnAddRemove3.setOnClickListener(this);
        btnAddRemove4.setOnClickListener(this);
        setData();
    }

    /**
     * Repaints all five slots from imagesArrayList, so it is called after every add or remove.
     * Slot i is empty (plus icon) when the list has i or fewer entries; otherwise entry i decides.
     * For example, with three entries slots 0-2 show photos and slots 3 and 4 show the plus icon.
     * Removing entry 1 and calling this again moves the old entry 2 into slot 1.
     */
    private void setData(){
        // Each case repeats the same steps for its own ImageView and button, so a change to one
        // slot must be made in all five.
        for(int i=0;i<5;i++) {
            switch (i){
                case 0:
                    if(imagesArrayList.size()<1){
                        image0.setImageBitmap(null);
                        btnAddRemove0.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_plus_edit_profile));
                    }else{  //image exist
                        if (imagesArrayList.get(i).isFromServer() == 0) {   //If image was picked on the device
                            // A device entry with an empty Base64 string gets the plus icon like
                            // an empty slot, though it still occupies its index in the list.
                            if (imagesArrayList.get(i).getBitmap().equals("")) {
                                image0.setImageBitmap(null);
                                btnAddRemove0.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_plus_edit_profile));
                            } else {
                                // Device photos are kept as Base64-encoded JPEG bytes, so they are
                                // decoded back into a Bitmap on every repaint.
                                byte[] decodedBytes = Base64.decode(imagesArrayList.get(i).getBitmap(), Base64.DEFAULT);
                                Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                                image0.setImageBitmap(decodedBitmap);
                                btnAddRemove0.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_cross_edit_profile));
                                // Marks the entry so the next tap on this slot removes it instead
                                // of picking a photo. Server entries do not get this flag here;
                                // their isCross value comes from the intent's list.
                                imagesArrayList.get(0).setIsCross(1);
                            }
                        } else {  //if image is fetch from server
                            // Loads asynchronously; the placeholder from options shows until the
                            // download finishes or fails.
                            imageLoader.displayImage(imagesArrayList.get(i).getPicUrl(), image0, options);
                            btnAddRemove0.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_cross_edit_profile));
                        }
                    }
                    break;  //end case0

                case 1:
                    if(imagesArrayList.size()<2){
                        image1.setImageBitmap(null);
                        btnAddRemove1.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_plus_edit_profile));
                    }else{
                        if (imagesArrayList.get(i).isFromServer() == 0) {
                            if (imagesArrayList.get(i).getBitmap().equals("")) {
                                image1.setImageBitmap(null);
                                btnAddRemove1.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_plus_edit_profile));
                            } else {
                                byte[] decodedBytes = Base64.decode(imagesArrayList.get(i).getBitmap(), Base64.DEFAULT);
                                Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                                image1.setImageBitmap(decodedBitmap);
                                btnAddRemove1.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_cross_edit_profile));
                                imagesArrayList.get(1).setIsCross(1);
                            }
                        } else {
                            imageLoader.displayImage(imagesArrayList.get(i).getPicUrl(), image1, options);
                            btnAddRemove1.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_cross_edit_profile));
                        }
                    }
                    break;  //end case1

                case 2:
                    if(imagesArrayList.size()<3){
                        image2.setImageBitmap(null);
                        btnAddRemove2.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_plus_edit_profile));
                    }else{
                        if (imagesArrayList.get(i).isFromServer() == 0) {
                            if (imagesArrayList.get(i).getBitmap().equals("")) {
                                image2.setImageBitmap(null);
                                btnAddRemove2.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_plus_edit_profile));
                            } else {
                                byte[] decodedBytes = Base64.decode(imagesArrayList.get(i).getBitmap(), Base64.DEFAULT);
                                Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                                image2.setImageBitmap(decodedBitmap);
                                btnAddRemove2.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_cross_edit_profile));
                                imagesArrayList.get(2).setIsCross(1);
                            }
                        } else {
                            imageLoader.displayImage(imagesArrayList.get(i).getPicUrl(), image2, options);
                            btnAddRemove2.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_cross_edit_profile));
                        }
                    }
                    break; //end case2

                case 3:
                    if(imagesArrayList.size()<4){
                        image3.setImageBitmap(null);
                        btnAddRemove3.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_plus_edit_profile));
                    }else{
                        if (imagesArrayList.get(i).isFromServer() == 0) {
                            if (imagesArrayList.get(i).getBitmap().equals("")) {
                                image3.setImageBitmap(null);
                                btnAddRemove3.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_plus_edit_profile));
                            } else {
                                byte[] decodedBytes = Base64.decode(imagesArrayList.get(i).getBitmap(), Base64.DEFAULT);
                                Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                                image3.setImageBitmap(decodedBitmap);
                                btnAddRemove3.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_cross_edit_profile));
                                imagesArrayList.get(3).setIsCross(1);
                            }
                        } else {
                            imageLoader.displayImage(imagesArrayList.get(i).getPicUrl(), image3, options);
                            btnAddRemove3.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_cross_edit_profile));
                        }
                    }
                    break; //end case3

                case 4:
                    if(imagesArrayList.size()<5){
                        image4.setImageBitmap(null);
                        btnAddRemove4.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_plus_edit_profile));
                    }else{
                        if (imagesArrayList.get(i).isFromServer() == 0) {
                            if (imagesArrayList.get(i).getBitmap().equals("")) {
                                image4.setImageBitmap(null);
                                btnAddRemove4.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_plus_edit_profile));
                            } else {
                                byte[] decodedBytes = Base64.decode(imagesArrayList.get(i).getBitmap(), Base64.DEFAULT);
                                Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                                image4.setImageBitmap(decodedBitmap);
                                btnAddRemove4.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_cross_edit_profile));
                                imagesArrayList.get(4).setIsCross(1);
                            }
                        } else {
                            imageLoader.displayImage(imagesArrayList.get(i).getPicUrl(), image4, options);
                            btnAddRemove4.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_cross_edit_profile));
                        }
                    }
                    break; //end case4
            }
        }

    }

    /**
     * Routes taps from the five slot buttons, the drawer button and the text action. For a slot,
     * an entry with isCross 1 is removed: locally for a device photo, through a server request for
     * a server photo. A missing entry, or one without the flag, starts the permission check and
     * picker for that slot.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnAddRemove0:
                // Slot 0 refuses removal while it holds the only photo, so this button never
                // empties the list.
                if(imagesArrayList.size() == 1){
                    AppUtility.showToast(this,"unable to delete default pic");
                }else if(imagesArrayList.size() >= 1){
                    if (imagesArrayList.get(0).isCross() == 1) {
                        if (imagesArrayList.get(0).isFromServer() == 0) {
                            // A device photo was never uploaded, so dropping it from the list is
                            // enough; setData then shifts later photos down.
                            imagesArrayList.remove(0);
                            setData();
                        } else {
                            // A server photo leaves the list only after the server confirms, in
                            // onPostExecute.
                            callDeleteImage(0);
                        }
                    } else {
                        checkPermissionForImage(0);
                    }
                }else {
                    // Reached only with an empty list.
                    checkPermissionForImage(0);
                }
                break;

            case R.id.btnAddRemove1:
                // Slots 1-4 follow the slot 0 pattern without the last-photo check. An index
                // within the list with the flag set is removed; anything else opens the picker for
                // that slot.
                if(imagesArrayList.size()>= 2){
                    if(imagesArrayList.get(1).isCross() == 1 ){
                        if(imagesArrayList.get(1).isFromServer() == 0){
                           imagesArrayList.remove(1);
                            setData();
                        }else{
                            callDeleteImage(1);
                        }
                    }else{
                        checkPermissionForImage(1);
                    }
                }else{
                    checkPermissionForImage(1);
                }
                break;

            case R.id.btnAddRemove2:
                if(imagesArrayList.size()>= 3){
                    if(imagesArrayList.get(2).isCross() == 1 ){
                        if(imagesArrayList.get(2).isFromServer() == 0){
                            imagesArrayList.remove(2);
                            setData();
                        }else{
                            callDeleteImage(2);
                        }
                    }else{
                        checkPermissionForImage(2);
                    }
                }else{
                    checkPermissionForImage(2);
                }
                break;

            case R.id.btnAddRemove3:
                System.out.println("imagesArrayList.size() " +imagesArrayList.size());
                if(imagesArrayList.size()>= 4){
                    if(imagesArrayList.get(3).isCross() == 1 ){
                        if(imagesArrayList.get(3).isFromServer() == 0){
                            imagesArrayList.remove(3);
                            setData();
                        }else{
                            callDeleteImage(3);
                        }
                    }else{
                        checkPermissionForImage(3);
                    }
                }else{
                    checkPermissionForImage(3);
                }
                break;

            case R.id.btnAddRemove4:
                System.out.println("imagesArrayList.size() " +imagesArrayList.size());
                if(imagesArrayList.size()>= 5){
                    if(imagesArrayList.get(4).isCross() == 1 ){
                        if(imagesArrayList.get(4).isFromServer() == 0){
                            imagesArrayList.remove(4);
                            setData();
                        }else{
                            callDeleteImage(4);
                        }
                    }else{
                        checkPermissionForImage(4);
                    }
                }else{
                    checkPermissionForImage(4);
                }
                break;

            case R.id.btnDrawer:
                // Shrinking the list or a server deletion reports changes with code 204; otherwise
                // the screen closes with no result set.
                if(imagesArrayList.size()<previousSizeOfList || deletedOnServer){
                    Intent intentFinish = new Intent();
                    intentFinish.putExtra("changes", true);
                    setResult(204, intentFinish);
                    finish();
                }else finish();
                break;

            case R.id.textRight:

                // Only entries with a non-empty image path need uploading; onActivityResult sets
                // that path on every photo it adds.
                boolean changes = false;
                for(int i=0;i<imagesArrayList.size();i++) {
                    if (!imagesArrayList.get(i).getImagePath().equals("")){
                        changes=true;
                        break;
                    }
                }

                if(changes) {
                    // Set before DoWork runs so doInBackground sends the update request and
                    // onPostExecute finishes with 204.
                    callingFrom = R.id.textRight;
                    if (AppUtility.isNetworkAvailable(this)) {
                        // DoWork receives this activity as its listener and calls back into
                        // onPreExecute, doInBackground and onPostExecute.
                        new DoWork(this, "", "",true).execute();
                    } else {
                        AppUtility.ShowAlertDialog(MyPhotosActivity.this, getString(R.string.app_name), getString(R.string.network_not_available), getString(R.string.label_ok), "", false, false, 0);
                    }
                }else{
                    // With no uploads pending, the same rule as the drawer button decides whether
                    // to report changes.
                    if(imagesArrayList.size()<previousSizeOfList || deletedOnServer){
                        Intent intentFinish = new Intent();
                        intentFinish.putExtra("changes", true);
                        setResult(204, intentFinish);
                        finish();
                    }else finish();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Starts the server delete for the photo at pos, but only with a network connection. Without
     * one an alert shows, and imageSetOn and callingFrom keep their earlier values.
     */
    private void callDeleteImage(int pos) {
        if (AppUtility.isNetworkAvailable(this)) {
            imageSetOn = pos;
            callingFrom = 1;
            new DoWork(this, "", "",true).execute();
        } else {
            AppUtility.ShowAlertDialog(MyPhotosActivity.this, getString(R.string.app_name), getString(R.string.network_not_available), getString(R.string.label_ok), "", false, false, 0);
        }
    }

    /**
     * Shows a non-cancelable choice between gallery, camera and cancel, and each choice dismisses
     * the dialog first. Gallery and camera start an activity whose result comes back to
     * onActivityResult with GALLERY_IMAGE_CODE or CAMERA_CAPTURE_IMAGE_REQUEST_CODE.
     */
    public void Image_Picker_Dialog() {
        Holder holder = new ViewHolder(R.layout.dialog_layout_select_option);
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                switch (view.getId()) {
                    case R.id.textCancel:
                        dialog.dismiss();
                        break;
                    case R.id.textGallary:
                    {
                        dialog.dismiss();
                        // Picks one image from external media storage. EXTRA_LOCAL_ONLY asks for
                        // images already on the device, and the chooser lets the user pick the
                        // app.
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                        startActivityForResult(Intent.createChooser(intent, "Select File"), GALLERY_IMAGE_CODE);
                        break;
                    }
                    case R.id.textCamara:
                    {
                        dialog.dismiss();
                        Intent intentCamara = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera app writes the full image to image.jpg at the root of
                        // external storage. The camera branch of onActivityResult reads back from
                        // exactly this path, so both must change together.
                        intentCamara.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(
                                Environment.getExternalStorageDirectory()+"/image.jpg")));

                        try
                        {
                            intentCamara.putExtra("return-data", true);
                            // If no app handles the capture intent, the ActivityNotFoundException
                            // is caught below and nothing happens.
                            startActivityForResult(intentCamara,CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
                        } catch (ActivityNotFoundException e)
                        {
                            // No camera app available; ignore
                        }
                        break;
                    }
                }
            }
        };
        // setCancelable(false) means only the three options close the dialog.
        DialogPlus dialog = DialogPlus.newDialog(this)
                .setContentHolder(holder).setContentBackgroundResource(R.color.transperent).setMargin(10, 0, 10, 0).setCancelable(false)
                .setOnClickListener(clickListener)
                .setGravity(Gravity.CENTER)
                .create();
        dialog.show();
    }


    /**
     * Turns a camera or gallery result into a new device entry. Both branches decode the source
     * file and rotate it by its EXIF orientation. They keep a Base64 JPEG copy for display, save
     * another JPEG copy under profile_pic<imageSetOn>.jpeg, append a UserPicsBean and repaint. Any
     * result other than RESULT_OK, such as a cancelled pick, leaves the list unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE && resultCode==Activity.RESULT_OK) {

            File file = new File(Environment.getExternalStorageDirectory()+"/image.jpg");
            picturePath = file.getAbsolutePath();
            // Decodes at full size with no sampling.
            Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
            try {
                ExifInterface ei = new ExifInterface(file.getPath());
                // Only 90 and 180 degree orientations are corrected. Every other value, including
                // missing EXIF data, leaves the bitmap as decoded.
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bitmap = rotateBitmap(bitmap, 90);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bitmap = rotateBitmap(bitmap, 180);

                        break;
                    default:
                        break;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            // Quality 100 JPEG bytes, Base64-encoded; setData decodes this string to show the
            // photo.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);

            // With external storage mounted the copy goes to the public DCIM folder, otherwise to
            // the app's files directory. For imageSetOn 2 the name is profile_pic2.jpeg, so
            // picking again for the same slot replaces the earlier copy.
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                //we can read and write the media
                picturePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/profile_pic"+ imageSetOn + ".jpeg";

            } else {
                //we can only read the media
                picturePath=getFilesDir().getAbsolutePath() + "/profile_pic" + imageSetOn + ".jpeg";

            }
            // An older file of the same name is removed before writing.
            File saveBitmapFile = new File(picturePath);
            if (saveBitmapFile.exists()) {
                saveBitmapFile.delete();
            }
            // The try-with-resources closes the stream. A write failure is only logged, and the
            // entry is still added with this path.
            try (FileOutputStream fos = new FileOutputStream(saveBitmapFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Marked as a device photo with no URL or id and already flagged for removal. It
            // carries the saved path, which the text action checks for pending uploads.
            UserPicsBean object = new UserPicsBean();
            object.setBitmap(encodedImage);
            object.setPicUrl("");
            object.setPicId("");
            object.setIsFromServer(0);
            object.setIsCross(1);
            object.setImagePath(picturePath);
            // Appended at the end, so with two entries a photo picked from slot 3 lands at index 2
            // and shows in slot 2.
            imagesArrayList.add(object);
            // Asks the media scanner to index the saved file; the completion callback does
            // nothing.
            MediaScannerConnection.scanFile(this, new String[]{saveBitmapFile.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {


                        }
                    });
            setData();

        }else if (requestCode == GALLERY_IMAGE_CODE && resultCode==Activity.RESULT_OK) {
            // Resolves the picked content URI to a file path through MediaStore, then follows the
            // same steps as the camera branch from that file.
            Uri selectedImageUri = data.getData();
            picturePath = getPath(selectedImageUri);
            System.out.println("Profile Gallery Image Path : " + picturePath);
            Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
            try {
                // The EXIF data is read from the picked source file, not from the saved copy.
                ExifInterface ei = new ExifInterface(picturePath);
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bitmap = rotateBitmap(bitmap, 90);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bitmap = rotateBitmap(bitmap, 180);

                        break;
                    default:
                        break;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);

            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                //we can read and write the media
                picturePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/profile_pic"+ imageSetOn + ".jpeg";

            } else {
                //we can only read the media
                picturePath=getFilesDir().getAbsolutePath() + "/profile_pic" + imageSetOn + ".jpeg";

            }
            File saveBitmapFile = new File(picturePath);
            if (saveBitmapFile.exists()) {
                saveBitmapFile.delete();
            }
            try (FileOutputStream fos = new FileOutputStream(saveBitmapFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            UserPicsBean object = new UserPicsBean();
            object.setBitmap(encodedImage);
            object.setPicUrl("");
            object.setPicId("");
            object.setIsFromServer(0);
            object.setIsCross(1);
            object.setImagePath(picturePath);
            imagesArrayList.add(object);


            MediaScannerConnection.scanFile(this, new String[]{saveBitmapFile.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            
                        }
                    });
            setData();
        }
    }

    /**
     * Returns a new bitmap rotated by angle degrees and leaves the source unchanged. createBitmap
     * sizes the result to the rotated bounds, so 90 degrees turns a 4000x3000 image into
     * 3000x4000. The filter flag smooths the resampling.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle)
    {
        Log.i("Orientation","merda staladita");
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Maps a content URI to its file path by reading the MediaStore DATA column from the first row
     * of a query. The cursor comes from managedQuery, which ties its lifecycle to this activity.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // Only the first row is read, since the URI refers to a single picked image.
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Continues the permission chain started in checkPermissionForImage. Request 10 (storage)
     * leads on to request 11 (camera) when the camera is still missing, and request 11, once
     * granted, opens the picker dialog. A denied request stops the chain without a message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Both storage permissions must be granted in this result before anything else
            // happens.
            case 10: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // Storage is requested again only when neither read nor write is held at this
                    // point.
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);

                    } else {
                        // The picker is opened from case 11, so this branch only moves on to the
                        // camera request.
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                                PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.CAMERA}, 11);
                        }
                    }
                }
                break;
            }
            case 11: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                            PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.CAMERA}, 11);
                    } else {
                        // imageSetOn still holds the slot recorded in checkPermissionForImage, so
                        // the new photo file is named for it.
                        Image_Picker_Dialog();
                    }
                }

                break;
            }

        }
    }


    /**
     * Records the tapped slot, then makes sure storage and camera permissions are held before
     * showing the picker. On API 23 and above a missing permission starts a request and returns,
     * and onRequestPermissionsResult resumes the chain. On older versions permissions are granted
     * at install time, so the dialog opens directly.
     */
    private void checkPermissionForImage(int pos) {
        imageSetOn = pos;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Storage is requested with code 10 only when neither read nor write is granted;
            // otherwise the camera is checked next.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
                return;
            } else {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                        PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA}, 11);
                    return;
                }
            }
        }
        Image_Picker_Dialog();
    }


    /**
     * Creates the parser once, on the first request; the title, message and flag are not used
     * here.
     */
    @Override
    public void onPreExecute(String title, String msg, boolean shown) {
        if (mJsonParser == null) {
            mJsonParser = new JSONParser();
        }

    }

    /**
     * Handles the DoWork result. An exception from doInBackground shows a generic alert, and a
     * "true" server response is acted on according to callingFrom. Any other response shows
     * MSG_SERVER if it is non-empty.
     */
    @Override
    public void onPostExecute() {
        if (mException == null) {
            if (DataConstant.isServerResponse) {
                System.out.println(" Server Response is True");
                // Reset right away, since the flag is static and would otherwise carry over into
                // the next request.
                DataConstant.isServerResponse = false;
                switch (callingFrom) {
                    case 1:
                        AppUtility.showToast(this, DataConstant.MSG_SERVER);
                        DataConstant.MSG_SERVER = "";
                        // The server confirmed the delete, so the entry at imageSetOn is dropped
                        // and later photos shift down a slot on repaint.
                        imagesArrayList.remove(imageSetOn);
                        deletedOnServer = true;
                        setData();
                        break;
                    // Upload succeeded, so the screen closes with 204 and changes=true whatever
                    // the baseline size.
                    case R.id.textRight:
                        AppUtility.showToast(this, DataConstant.MSG_SERVER);
                        DataConstant.MSG_SERVER = "";
                        Intent intentFinish = new Intent();
                        intentFinish.putExtra("changes", true);
                        setResult(204, intentFinish);
                        finish();
                        break;
                    default:
                        break;
                }
            }else{
                // doInBackground clears MSG_SERVER at its start and only fills it on a true
                // response.
                if(!DataConstant.MSG_SERVER.equals("")){
                    AppUtility.ShowAlertDialog(this, getString(R.string.label_alert), DataConstant.MSG_SERVER, getString(R.string.label_ok), "", false, false, 0);
                }
            }
        } else {
            AppUtility.ShowAlertDialog(this, getString(R.string.label_alert), getString(R.string.alert_exception), getString(R.string.label_ok), "", false, false, 0);
        }
    }

    /**
     * Builds and sends the request chosen by callingFrom, then records the outcome for
     * onPostExecute. mException holds any thrown error, isServerResponse the server's verdict and
     * MSG_SERVER its message.
     */
    @Override
    public void doInBackground(ProgressDialog progressDialog) {
        // Clears the previous run's error and message so onPostExecute sees only this request's
        // outcome.
        mException = null;
        DataConstant.MSG_SERVER = "";
        String URL = "";
        MultipartEntityBuilder multipartEntity = null;

        switch (callingFrom) {
            case 1:
                // The delete parameters are built from the list and imageSetOn; the entry is still
                // in the list at this point.
                multipartEntity = DataConstant.getDeleteUserPicParameter(imagesArrayList,imageSetOn);
                URL = "https://www.photoapp.example/delete-user-pic";
                break;
            case R.id.textRight:
                // The whole list is passed in to build the update form.
                multipartEntity = DataConstant.getUpdateUserPicsParameter(imagesArrayList);
                URL = "https://www.photoapp.example/update-user-pics";
                break;
            default:
                break;
        }
        try {
             JSONObject json = JSONParser.Image_UploadOnServer(multipartEntity,URL);
            Log.e("response",json.toString());
            // The "response" value is compared as a string, so a JSON boolean true and the string
            // "true" both count. A missing key makes toString() throw, which the catch records as
            // mException.
            if (json.opt("response").toString().equals("true")) {
                switch (callingFrom){
                    case 1:
                        DataConstant.MSG_SERVER  =   json.getString("message").toString().trim();
                        break;
                    case R.id.textRight:
                        DataConstant.MSG_SERVER  =   json.getString("message").toString().trim();
                        break;
                    default:
                        break;
                }
                DataConstant.isServerResponse = true;
            } else {
                DataConstant.isServerResponse = false;
            }
        } catch (Exception e) {
            // Any failure, including a missing field, ends up here and makes onPostExecute show
            // the generic alert.
            mException = e;
            System.out.println("Exception Got  " + mException);
        }
    }

    /**
     * Progress and cancellation need no handling here; AsyncTaskListener requires both methods.
     */
    @Override
    public void onProgressUpdate() {

    }

    @Override
    public void onCancelled() {

    }

    /**
     * Without changes, the default back handling finishes the activity, which returns
     * RESULT_CANCELED with no data.
     */
    @Override
    public void onBackPressed() {
        // Mirrors the drawer button: only a shrunk list or a server deletion returns 204 with
        // changes.
        if(imagesArrayList.size()<previousSizeOfList || deletedOnServer){
            Intent intentFinish = new Intent();
            intentFinish.putExtra("changes", true);
            setResult(204, intentFinish);
            finish();
        }else super.onBackPressed();
    }
}
