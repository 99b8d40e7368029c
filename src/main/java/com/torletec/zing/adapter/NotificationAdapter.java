/*
 * Binds each NotificationBean in a caller-supplied list to a row of the item_notification layout,
 * reusing recycled rows through a ViewHolder kept in the row's tag. Each bind sets the
 * notification text, date and time as given, then picks how to show the sender. When
 * AppPreferences reports the current user as VIP, the picture loads unchanged and the full name
 * shows. Otherwise Picasso blurs the picture and the name goes through AppUtility.getName.
 */
package com.torletec.zing.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torletec.zing.R;
import com.torletec.zing.ZingApplication;
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_TextView;
import com.torletec.zing.listner.CustomButtonListener;
import com.torletec.zing.model.NotificationBean;
import com.torletec.zing.util.AppPreferences;
import com.torletec.zing.util.AppUtility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jp.wasabeef.picasso.transformations.BlurTransformation;

public class NotificationAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show once the
     * ListView is told to refresh; getView assumes every position below getCount is still present.
     */
    private ArrayList<NotificationBean> list;
    private CustomButtonListener customButtonListener = null;

    ImageLoader imageLoader = null;

    DisplayImageOptions options;

    public NotificationAdapter(Context context,
                               ArrayList<NotificationBean> list) {
        super();
        this.context = context;
        this.list = list;

        imageLoader= ZingApplication.getInstance().getUniversalImageLoader();

        // Universal Image Loader options: the placeholder shows while loading, on failure and for
        // an empty URI. Images are cached in memory and on disk, drawn with corners rounded by 10
        // pixels, and decoded as RGB_565, which takes 2 bytes per pixel instead of 4 for
        // ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.near_by_user_placeholder)
                .showImageOnFail(R.drawable.near_by_user_placeholder)
                .showImageForEmptyUri(R.drawable.near_by_user_placeholder)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(10))
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

    }

    public void setCustomListener(CustomButtonListener customButtonListener) {
        this.customButtonListener = customButtonListener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        // A null convertView means there is no row to recycle: the row is inflated once and its
        // child views are looked up once, then cached in the holder so later binds skip
        // findViewById.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing parent with attachToRoot false gives the row its layout params while leaving
            // the ListView to add it.
            row = inflater.inflate(R.layout.item_notification, parent, false);
            holder = new ViewHolder();
            holder.textUserName = (GILL_SANS_REGULAR_TextView) row.findViewById(R.id.textUserName);
            holder.textTime = (GILL_SANS_REGULAR_TextView) row.findViewById(R.id.textTime);
            holder.textDate = (GILL_SANS_REGULAR_TextView) row.findViewById(R.id.textDate);
            holder.textNotificationText = (GILL_SANS_REGULAR_TextView) row.findViewById(R.id.textNotificationText);
            holder.imgUser = (ImageView) row.findViewById(R.id.imgUser);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

       // Every field below is rewritten on each bind, because a recycled row still holds the
       // previous item's text and image.
       final  NotificationBean detailsBean = list.get(position);
        holder.textNotificationText.setText(detailsBean.getNotificationText());
        holder.textDate.setText(detailsBean.getNotificationDate());
        holder.textTime.setText(detailsBean.getNotificationTime());

        // The VIP flag is read on every bind, so a change shows up the next time rows are drawn.
        if (AppPreferences.getInstance().getUserIsVip()) {
            // An empty picture URL shows the placeholder, after cancelling a load still pending for
            // the recycled row; a null URL would throw here.
            if(detailsBean.getUserProfilePic().isEmpty()){
                Picasso.with( context ).cancelRequest(holder.imgUser);
                holder.imgUser.setImageResource(R.drawable.placeholder_image);
            }
            else {
                // Picasso's into replaces any request already bound to this ImageView, so a
                // recycled row does not end up with the earlier item's picture.
                Picasso.with( context ).load(detailsBean.getUserProfilePic()).into(holder.imgUser);
            }
            holder.textUserName.setText(detailsBean.getUserFullName());
        }

        else {

            // non-VIP users only see a blurred picture and a shortened name
            if(detailsBean.getUserProfilePic().isEmpty()){
                Picasso.with( context ).cancelRequest(holder.imgUser);
                holder.imgUser.setImageResource(R.drawable.placeholder_image);
            }
            else {
                // BlurTransformation with radius 25 and sampling 2 blurs a half-size copy of the
                // image before Picasso sets it.
                Picasso.with( context ).load(detailsBean.getUserProfilePic()).transform(new BlurTransformation(context,25,2)).into(holder.imgUser);

            }

            holder.textUserName.setText(AppUtility.getName( detailsBean.getUserFullName() ));
        }

        return row;
    }

    /**
     * Per-row cache of the child views, stored with setTag and read back when the row is recycled.
     */
    class ViewHolder {
        GILL_SANS_REGULAR_TextView textUserName,textTime,textDate,textNotificationText;
        ImageView imgUser;

    }
}
