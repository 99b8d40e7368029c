/*
 * Binds HangoutBean posts to item_hangout rows and turns taps on parts of a row into
 * CustomButtonListener callbacks. The constructor gets the ImageLoader singleton, builds the
 * display options and initialises the loader with a default configuration made from the context.
 * Each getView call reuses or inflates a row and fills in the author picture, time, name, tag,
 * like count and heart state. It then lays out the body according to the entry's media type. Click
 * listeners are set again on every bind, so each closure holds the current position and item. The
 * callback receives that position plus a string naming what was tapped.
 */
package com.torletec.zing.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torletec.zing.R;
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_TextView;
import com.torletec.zing.listner.CustomButtonListener;
import com.torletec.zing.model.HangoutBean;
import com.torletec.zing.util.AppUtility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class HangoutAdapter extends BaseAdapter
{
    private Context context;
    private ArrayList<HangoutBean> list;
    private CustomButtonListener customButtonListener = null;
    DisplayImageOptions options;
    ImageLoader imageLoader;

    public HangoutAdapter(Context context, ArrayList<HangoutBean> list)
    {
        super();
        this.context = context;
        this.list = list;
        imageLoader = ImageLoader.getInstance();

        new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.NONE)
                .build();

        // One placeholder serves loading, failure and empty URI, with memory and disk caching.
        // RoundedBitmapDisplayer with radius 0 leaves corners square. ARGB_8888 keeps four bytes
        // per pixel, including alpha. The EXACTLY scale type is used, and the same options serve
        // both the author picture and the media image.
        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.placeholder_image)
                .showImageOnFail(R.drawable.placeholder_image)
                .showImageForEmptyUri(R.drawable.placeholder_image)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(0))
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();

        // Initialize ImageLoader with configuration.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));

    }

    /**
     * The listener may stay null; every click handler below checks for that and then does nothing.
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
        // Ids are positions, so they follow the list order and not the posts themselves.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        ViewHolder holder;

        // A new row is inflated and its twelve child views are cached in a ViewHolder tag; a
        // recycled row reuses that holder instead of calling findViewById again.
        if (row == null)
        {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.item_hangout, parent, false);
            holder = new ViewHolder();

            holder.imgUser = (ImageView) row.findViewById(R.id.imgUser);
            holder.imgMediaHangout = (ImageView) row.findViewById(R.id.imgMediaHangout);
            holder.btnLikeHangout = (ImageView) row.findViewById(R.id.btnLikeHangout);

            holder.textUserNameHangout = (GILL_SANS_REGULAR_TextView) row.findViewById(R.id.textUserNameHangout);
            holder.textHoursHangout = (GILL_SANS_REGULAR_TextView) row.findViewById(R.id.textHoursHangout);
            holder.textDescriptionHangout = (GILL_SANS_REGULAR_TextView) row.findViewById(R.id.textDescriptionHangout);
            holder.textCityHangout = (GILL_SANS_REGULAR_TextView) row.findViewById(R.id.textCityHangout);
            holder.textLikesHangout = (GILL_SANS_REGULAR_TextView) row.findViewById(R.id.textLikesHangout);
            holder.textTagHangout = (GILL_SANS_REGULAR_TextView) row.findViewById(R.id.textTagHangout);
            holder.textMediaTextHangout = (GILL_SANS_REGULAR_TextView) row.findViewById(R.id.textMediaTextHangout);

            holder.layoutUserCityBottom = (LinearLayout) row.findViewById(R.id.layoutUserCityBottom);
            holder.layoutShowMoreHangout = (LinearLayout) row.findViewById(R.id.layoutShowMoreHangout);


            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) row.getTag();
        }

        final HangoutBean item = list.get(position);

        // The author picture goes through the shared options, so it shows the placeholder while
        // loading or when the URL is empty.
        imageLoader.displayImage(item.getUserProfilePic(), holder.imgUser, options);

        holder.textHoursHangout.setText(item.getCreatedHangoutTime());
        holder.textUserNameHangout.setText(item.getUserFullname());

        // getTagName must not return null, because equals is called on it. An empty tag clears and
        // hides the view; a tag such as "food" shows as "#food". Both branches set visibility so
        // that a recycled row does not keep the state of its earlier entry.
        if (item.getTagName().equals(""))
        {
            holder.textTagHangout.setText("");
            holder.textTagHangout.setVisibility(View.GONE);
        }
        else
        {
            holder.textTagHangout.setVisibility(View.VISIBLE);
            holder.textTagHangout.setText("#" + item.getTagName());
        }

        // A count of 12 displays as "12 Likes". The heart icon then shows whether the current user
        // already liked the post.
        holder.textLikesHangout.setText(item.getHangoutLikes() + " Likes");

        if (item.isHangoutILiked())
        {
            holder.btnLikeHangout.setImageResource(R.drawable.ic_heart_active_near_by_user);
        }
        else
        {
            holder.btnLikeHangout.setImageResource(R.drawable.ic_heart_non_active_near_by_user);
        }

        // Types 1 and 5 take the same path: the description is decoded with
        // AppUtility.decodeFromNonLossyAscii into the description view, the city bar is shown, the
        // media image is loaded and shown, and the overlay text is hidden. Type 4 puts the decoded
        // description in the overlay text view and hides both the media image and the city bar.
        // Every case sets visibility on the same three views, so a recycled row drops the layout
        // of its earlier entry.
        switch (item.getMediaType())
        {
            case 1:
                holder.textDescriptionHangout.setText(AppUtility.decodeFromNonLossyAscii(item.getHangoutDescription()));
                holder.textCityHangout.setText(item.getUserCity());
                holder.imgMediaHangout.setVisibility(View.VISIBLE);

                imageLoader.displayImage(item.getMediaUrl(), holder.imgMediaHangout, options);
                holder.textMediaTextHangout.setVisibility(View.GONE);
                holder.layoutUserCityBottom.setVisibility(View.VISIBLE);
                break;

            case 5:

                holder.textDescriptionHangout.setText(AppUtility.decodeFromNonLossyAscii(item.getHangoutDescription()));
                holder.textCityHangout.setText(item.getUserCity());

                holder.imgMediaHangout.setVisibility(View.VISIBLE);

                imageLoader.displayImage(item.getMediaUrl(), holder.imgMediaHangout, options);
                holder.textMediaTextHangout.setVisibility(View.GONE);
                holder.layoutUserCityBottom.setVisibility(View.VISIBLE);
                break;

            case 4:

                holder.textMediaTextHangout.setText(AppUtility.decodeFromNonLossyAscii(item.getHangoutDescription()));
                holder.textMediaTextHangout.setVisibility(View.VISIBLE);
                holder.layoutUserCityBottom.setVisibility(View.GONE);
                holder.imgMediaHangout.setVisibility(View.GONE);
                break;
        }

        // liked state is read when the tap happens. An already liked post only shows the
        // alreadylike toast, and "like_click" reaches the listener only for a post not yet marked
        // liked.
        holder.btnLikeHangout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (item.isHangoutILiked())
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

        // The remaining handlers forward every tap after the null check, each with a fixed action
        // string: "showdialog_click", "user_img", "media_img" and "tag_txt". The receiving
        // listener must compare against these exact strings.
        holder.layoutShowMoreHangout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (customButtonListener != null)
                {
                    customButtonListener.onButtonClick(position, "showdialog_click", v);
                }
            }
        });
        holder.imgUser.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (customButtonListener != null)
                {
                    customButtonListener.onButtonClick(position, "user_img", v);
                }
            }
        });

        holder.imgMediaHangout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (customButtonListener != null)
                {
                    customButtonListener.onButtonClick(position, "media_img", v);
                }
            }
        });

        holder.textTagHangout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (customButtonListener != null)
                {
                    customButtonListener.onButtonClick(position, "tag_txt", v);
                }
            }
        });
        return row;
    }

    class ViewHolder
    {
        GILL_SANS_REGULAR_TextView textUserNameHangout, textHoursHangout, textDescriptionHangout;
        GILL_SANS_REGULAR_TextView textCityHangout, textLikesHangout, textTagHangout;
        GILL_SANS_REGULAR_TextView textMediaTextHangout;

        ImageView imgUser, imgMediaHangout, btnLikeHangout;

        LinearLayout layoutUserCityBottom;
        LinearLayout layoutShowMoreHangout;
    }
}
