/*
 * Binds a list of ChatBean entries to item_chat rows, one row per entry in list order. The
 * constructor takes the image loader from ZingApplication and builds one set of display options
 * that every row uses. getView inflates a row only when the list view has none to recycle, keeps
 * its child views in a ViewHolder stored as the row's tag, and then fills in the name, unread
 * badge, profile picture and online icon from the entry at that position.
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
import com.torletec.zing.model.ChatBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class ChatAdapter extends BaseAdapter
{
    private Context context;
    private ArrayList<ChatBean> list;
    private CustomButtonListener customButtonListener = null;
    DisplayImageOptions options;
    ImageLoader imageLoader;

    public ChatAdapter(Context context, ArrayList<ChatBean> list)
    {
        super();
        this.context = context;
        this.list = list;
        imageLoader = ZingApplication.getInstance().getUniversalImageLoader();

        // One placeholder serves loading, failure and empty URI. Bitmaps are cached in memory and
        // on disk, so a row scrolled back into view reuses its bitmap. Corners are rounded with a
        // 10 pixel radius, and RGB_565 stores two bytes per pixel instead of four, with no alpha.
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

    public void setCustomListener(CustomButtonListener customButtonListener)
    {
        this.customButtonListener = customButtonListener;
    }

    @Override
    public int getCount()
    {
        // The adapter reads the list reference it was given, so changes to that list show once
        // notifyDataSetChanged is called.
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, so an id names the same entry only while the list order stays the
        // same.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        ViewHolder holder;

        // Views are looked up only for a new row; a recycled row already carries its ViewHolder,
        // which saves the findViewById calls on each bind.
        if (row == null)
        {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.item_chat, parent, false);
            holder = new ViewHolder();

            holder.textViewUserName = (GILL_SANS_REGULAR_TextView) row.findViewById(R.id.textViewUserName);
            holder.txt_NotificationBadge = (GILL_SANS_REGULAR_TextView) row.findViewById(R.id.txt_NotificationBadge);
            holder.imgUser = (ImageView) row.findViewById(R.id.imgUser);
            holder.imgStatus = (ImageView) row.findViewById(R.id.imgStatus);

            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) row.getTag();
        }

        ChatBean item = list.get(position);

        holder.textViewUserName.setText(item.getUserFullName());

        // Both branches set visibility because a recycled row may still show the badge from an
        // earlier entry. A count of 3 shows "3"; a count of 0 or below hides the badge.
        if (item.getUnReadMsgCount() > 0)
        {
            holder.txt_NotificationBadge.setText(item.getUnReadMsgCount() + "");
            holder.txt_NotificationBadge.setVisibility(View.VISIBLE);
        }
        else
            holder.txt_NotificationBadge.setVisibility(View.GONE);


        imageLoader.displayImage(item.getUserProfilePic(), holder.imgUser, options);

        if (item.isOnline())
        {
            holder.imgStatus.setImageResource(R.drawable.ic_user_online_active);
        }
        else
        {
            holder.imgStatus.setImageResource(R.drawable.ic_user_online_non_active);
        }

        return row;
    }

    class ViewHolder
    {
        GILL_SANS_REGULAR_TextView textViewUserName;
        GILL_SANS_REGULAR_TextView txt_NotificationBadge;
        ImageView imgUser, imgStatus;
    }
}
