/*
 * Binds a list of FriendsBean to rows of the item_friends layout for an AdapterView. The
 * constructor gets the shared ImageLoader singleton and builds display options that show
 * placeholder_image while loading, on failure and for an empty URI. It then initialises the loader
 * with a default configuration for the given context. getView reuses a recycled row when one is
 * passed in, reaching its views through the ViewHolder stored in the row's tag, and fills them
 * from the bean at that position. The list is held by reference, so edits to it appear once the
 * caller notifies the adapter.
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
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_TextView;
import com.torletec.zing.model.FriendsBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * List adapter for the user's friends: photo, online status, name and age, city and distance.
 */
public class FriendsAdapter extends BaseAdapter
{
    private Context context;
    private ArrayList<FriendsBean> list;
    /**
     * Shared by every row. RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888, which
     * halves the memory used by decoded photos but drops the alpha channel.
     */
    DisplayImageOptions options;
    ImageLoader imageLoader;

    public FriendsAdapter(Context context, ArrayList<FriendsBean> list)
    {
        super();
        this.context = context;
        this.list = list;
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.placeholder_image)
                .showImageOnFail(R.drawable.placeholder_image)
                .showImageForEmptyUri(R.drawable.placeholder_image)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Initialises the process-wide loader. The other adapters here make the same call with
        // their own context.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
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
        // The position doubles as the id, so ids do not stay with an item when the list is
        // reordered or changed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        ViewHolder holder;

        // A null convertView means no row is free for reuse. Inflating with attachToRoot false
        // applies the parent's layout params and leaves adding the row to the parent.
        if (row == null)
        {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.item_friends, parent, false);
            holder = new ViewHolder();

            holder.textViewName = (GILL_SANS_REGULAR_TextView) row.findViewById(R.id.textViewName);
            holder.textViewCity = (GILL_SANS_REGULAR_TextView) row.findViewById(R.id.textViewCity);
            holder.imgUser = (ImageView) row.findViewById(R.id.imgUser);
            holder.imgStatus = (ImageView) row.findViewById(R.id.imgStatus);

            // The tag carries the holder, so a reused row skips the four findViewById lookups.
            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) row.getTag();
        }

        FriendsBean item = list.get(position);

        // Runs on every bind, including reused rows. The loader ties each request to its
        // ImageView, so a recycled row ends up with this position's photo.
        imageLoader.displayImage(item.getUserProfilePic(), holder.imgUser, options);
        // Example: name "Ann" and age "24" give "Ann, 24". A null field prints as "null".
        holder.textViewName.setText(item.getUserFullName() + ", " + item.getUserAge());
        // "user_city" is stored in the bean as the country field.
        holder.textViewCity.setText(item.getUserCountry() + ", " + item.getMiles() + " miles");

        // Both branches set an icon, so a reused row never keeps the previous friend's status.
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
        GILL_SANS_REGULAR_TextView textViewName, textViewCity;
        ImageView imgUser, imgStatus;
    }
}
