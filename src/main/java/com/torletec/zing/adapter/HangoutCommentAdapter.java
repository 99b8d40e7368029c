/*
 * Binds HangoutCommentBean items to item_hangout_comment rows in an AdapterView, using the same
 * view-holder pattern as the friends list. The constructor sets up the shared ImageLoader with
 * placeholder options and a default configuration. getView inflates a row only when no recycled
 * one is given and caches its four views in a tag-held ViewHolder. It then writes the commenter's
 * photo, name, comment and created_on text, showing the time exactly as stored.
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
import com.torletec.zing.model.HangoutCommentBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * List adapter for the comments on a hangout: commenter's photo and name, the comment and its
 * time.
 */
public class HangoutCommentAdapter extends BaseAdapter
{
    private Context context;
    private ArrayList<HangoutCommentBean> list;
    DisplayImageOptions options;
    ImageLoader imageLoader;

    public HangoutCommentAdapter(Context context, ArrayList<HangoutCommentBean> list)
    {
        super();
        this.context = context;
        this.list = list;
        imageLoader = ImageLoader.getInstance();
        // Placeholder for loading, failure and empty URL, with memory and disc caching. RGB_565
        // halves the memory per decoded pixel.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.placeholder_image)
                .showImageOnFail(R.drawable.placeholder_image)
                .showImageForEmptyUri(R.drawable.placeholder_image)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Initialises the process-wide loader shared with the other adapters.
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
        // The position doubles as the id, so ids do not stay with a comment when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        ViewHolder holder;

        // Inflation happens only when no row is offered for reuse. Otherwise the cached holder is
        // taken from the tag.
        if (row == null)
        {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.item_hangout_comment, parent, false);
            holder = new ViewHolder();

            holder.textUserName = (GILL_SANS_REGULAR_TextView) row.findViewById(R.id.textUserName);
            holder.textComment = (GILL_SANS_REGULAR_TextView) row.findViewById(R.id.textComment);
            holder.textTime = (GILL_SANS_REGULAR_TextView) row.findViewById(R.id.textTime);
            holder.imgUser = (ImageView) row.findViewById(R.id.imgUser);

            // Storing the holder on the row lets later reuses skip the four lookups.
            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) row.getTag();
        }

        HangoutCommentBean item = list.get(position);

        // The photo is requested on every bind. The loader ties the request to this ImageView, so
        // a reused row shows this commenter's picture.
        imageLoader.displayImage(item.getUser_profile_pic(), holder.imgUser, options);
        holder.textUserName.setText(item.getUser_fullname());
        holder.textComment.setText(item.getComment());
        // Every text is set on each bind, so a reused row keeps none of the previous comment's
        // values.
        holder.textTime.setText(item.getCreated_on());

        return row;
    }

    class ViewHolder
    {
        GILL_SANS_REGULAR_TextView textUserName, textComment, textTime;
        ImageView imgUser;
    }
}
