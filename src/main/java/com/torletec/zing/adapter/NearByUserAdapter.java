/*
 * Binds NearByUserBean entries to item_nearbyuser grid cells and turns taps on the like, cross and
 * message controls into CustomButtonListener callbacks. The constructor gets the ImageLoader
 * singleton, builds the display options and initialises the loader with a default configuration.
 * Each getView call reuses or inflates a cell, fills in the name with age, the distance with
 * country, the picture, the online icon and the like state. Position 0 gets a separate header
 * layout. Listeners are set again on every bind so that each closure holds the current position
 * and item.
 */
package com.torletec.zing.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torletec.zing.R;
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_TextView;
import com.torletec.zing.listner.CustomButtonListener;
import com.torletec.zing.model.NearByUserBean;
import com.torletec.zing.util.AppUtility;
import com.torletec.zing.util.GridImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class NearByUserAdapter extends BaseAdapter
{
    private Context context;
    private ArrayList<NearByUserBean> list;
    private CustomButtonListener customButtonListener = null;
    DisplayImageOptions options;
    ImageLoader imageLoader;

    public NearByUserAdapter(Context context, ArrayList<NearByUserBean> list)
    {
        super();
        this.context = context;
        this.list = list;
        imageLoader = ImageLoader.getInstance();

        // One placeholder serves loading, failure and empty URI. ImageScaleType.NONE decodes
        // images without scaling them down, and ARGB_8888 keeps four bytes per pixel with alpha.
        // Caching in memory and on disk lets cells scrolled back into view reuse their bitmap.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.near_by_user_placeholder)
                .showImageOnFail(R.drawable.near_by_user_placeholder)
                .showImageForEmptyUri(R.drawable.near_by_user_placeholder)
                .imageScaleType(ImageScaleType.NONE)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();

        // Initialize ImageLoader with configuration.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));

    }

    /**
     * May stay null; the click handlers then do nothing.
     */
    public void setCustomListener(CustomButtonListener customButtonListener)
    {
        this.customButtonListener = customButtonListener;
    }

    @Override
    public int getCount()
    {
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
        // Ids are positions, so position 0, which is treated as the header, always has id 0.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        ViewHolder holder;

        // A new cell is inflated and its child views are cached in a ViewHolder tag; a recycled
        // cell reuses that holder.
        if (row == null)
        {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.item_nearbyuser, parent, false);
            holder = new ViewHolder();

            holder.textUserName = (GILL_SANS_REGULAR_TextView) row.findViewById(R.id.textUserName);
            holder.textDistanceCity = (GILL_SANS_REGULAR_TextView) row.findViewById(R.id.textDistanceCity);

            holder.imgCross = (ImageButton) row.findViewById(R.id.imgCross);
            holder.layoutMsg = (LinearLayout) row.findViewById(R.id.layoutMsg);
            holder.layoutLike = (LinearLayout) row.findViewById(R.id.layoutLike);
            holder.btnLike = (ImageButton) row.findViewById(R.id.btnLike);


            holder.imgUser = (GridImageView) row.findViewById(R.id.imgUser);
            holder.imgStatus = (ImageView) row.findViewById(R.id.imgStatus);

            holder.layoutFirst = (LinearLayout) row.findViewById(R.id.layoutFirst);
            holder.layoutItemGrid = (LinearLayout) row.findViewById(R.id.layoutItemGrid);


            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) row.getTag();
        }

        final NearByUserBean item = list.get(position);

        // An age of 24 builds "name, 24".
        holder.textUserName.setText(item.getUserFullName() + ", " + item.getUserAge());
        // A distance of 5 and country "X" build "5 Mi (X)".
        holder.textDistanceCity.setText(item.getMiles() + " Mi (" + item.getUserCountry() + ")");


        imageLoader.displayImage(item.getUserProfilePic(), holder.imgUser, options);

        if (item.isOnline())
        {
            holder.imgStatus.setImageResource(R.drawable.ic_user_online_active);
        }
        else
        {
            holder.imgStatus.setImageResource(R.drawable.ic_user_online_non_active);
        }

        // A liked user shows the filled heart and hides the cross. A user not yet liked shows the
        // empty heart and the cross. Both views are set in each branch, so recycled cells are
        // reset.
        if (item.isLikeStatus())
        {
            holder.btnLike.setImageResource(R.drawable.ic_heart_active_near_by_user);
            holder.imgCross.setVisibility(View.GONE);
        }
        else
        {
            holder.btnLike.setImageResource(R.drawable.ic_heart_non_active_near_by_user);
            holder.imgCross.setVisibility(View.VISIBLE);
        }

        // Header view for Nearby User
        if (position == 0)
        {
            // Position 0 makes the grid part INVISIBLE, so it still takes up its space, and shows
            // layoutFirst. Every other position shows the grid and removes layoutFirst with GONE.
            // Setting both views in each branch undoes whatever a recycled cell carried over.
            holder.layoutItemGrid.setVisibility(View.INVISIBLE);
            holder.layoutFirst.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.layoutItemGrid.setVisibility(View.VISIBLE);
            holder.layoutFirst.setVisibility(View.GONE);
        }


        // The like state is read at tap time. An already liked user only gets the alreadylike
        // toast, and "like_click" is sent only otherwise.
        holder.btnLike.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                if (item.isLikeStatus())
                {
                    AppUtility.showToast(context, context.getString(R.string.alreadylike));
                    return;
                }

                if (customButtonListener != null)
                {
                    customButtonListener.onButtonClick(position, "like_click", v);
                }
            }
        });
        // The cross and message handlers forward every tap with "cross_click" and "msg_click", and
        // the listener must match these exact strings.
        holder.imgCross.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (customButtonListener != null)
                {
                    customButtonListener.onButtonClick(position, "cross_click", v);
                }
            }
        });
        holder.layoutMsg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (customButtonListener != null)
                {
                    customButtonListener.onButtonClick(position, "msg_click", v);
                }
            }
        });
        return row;
    }

    class ViewHolder
    {
        GILL_SANS_REGULAR_TextView textUserName, textDistanceCity;
        ImageButton imgCross, btnLike;
        LinearLayout layoutMsg, layoutLike, layoutItemGrid;
        GridImageView imgUser;
        ImageView imgStatus;
        LinearLayout layoutFirst;
    }
}
