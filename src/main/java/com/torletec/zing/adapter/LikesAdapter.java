/*
 * Binds LikesBean entries to item_likes rows and loads profile pictures with Picasso. Rows are
 * created or reused through a ViewHolder cached in the row's tag. Each bind fills in the city with
 * distance, the like time, the age and the online icon. It then decides how the picture and name
 * appear from the static LikesActivity.likeType flag and the VIP flag in AppPreferences.
 */
package com.torletec.zing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torletec.zing.R;
import com.torletec.zing.activity.LikesActivity;
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_TextView;
import com.torletec.zing.listner.CustomButtonListener;
import com.torletec.zing.model.LikesBean;
import com.torletec.zing.util.AppPreferences;
import com.torletec.zing.util.AppUtility;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jp.wasabeef.picasso.transformations.BlurTransformation;

public class LikesAdapter extends BaseAdapter
{
    private Context context;
    private ArrayList<LikesBean> list;
    private CustomButtonListener customButtonListener = null;

    public LikesAdapter(Context context, ArrayList<LikesBean> list)
    {
        super();
        this.context = context;
        this.list = list;
    }

    public void setCustomListener(CustomButtonListener customButtonListener)
    {
        this.customButtonListener = customButtonListener;
    }

    @Override
    public int getCount()
    {
        // The count comes straight from the list passed to the constructor, so changes to that
        // list show after notifyDataSetChanged.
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        ViewHolder holder;

        // Views are looked up only when a row is first inflated; recycled rows reuse the cached
        // holder.
        if (row == null)
        {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.item_likes, parent, false);
            holder = new ViewHolder();

            holder.textViewName = (GILL_SANS_REGULAR_TextView) row.findViewById(R.id.textViewName);
            holder.textViewDate = (GILL_SANS_REGULAR_TextView) row.findViewById(R.id.textViewDate);
            holder.textViewCity = (GILL_SANS_REGULAR_TextView) row.findViewById(R.id.textViewCity);
            holder.textViewLikes = (GILL_SANS_REGULAR_TextView) row.findViewById(R.id.textViewLikes);
            holder.imgUser = (ImageView) row.findViewById(R.id.imgUser);
            holder.imgStatus = (ImageView) row.findViewById(R.id.imgStatus);

            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) row.getTag();
        }

        LikesBean item = list.get(position);

        // A city "X" with a distance of 3 builds the text "X, 3 miles".
        holder.textViewCity.setText(item.getUserCity() + ", " + item.getMiles() + " miles");
        holder.textViewDate.setText(item.getLikeTime());
        holder.textViewLikes.setText(item.getUserAge());

        // Both icons are set explicitly, so a recycled row never keeps the online state of another
        // user.
        if (item.isOnline())
        {
            holder.imgStatus.setImageResource(R.drawable.ic_user_online_active);
        }
        else
        {
            holder.imgStatus.setImageResource(R.drawable.ic_user_online_non_active);
        }

        // There are three outcomes. When likeType is false, or true with VIP, the plain picture
        // and full name are shown. When likeType is true without VIP, the picture is blurred with
        // BlurTransformation and the name is passed through AppUtility.getName. Both flags are
        // read on every bind, so a change appears once the list redraws.
        if (LikesActivity.likeType)
        {
            if (AppPreferences.getInstance().getUserIsVip())
            {
                // An empty URL sets the placeholder directly without calling Picasso.
                // getUserProfilePic must not return null, since isEmpty is called on it.
                if (item.getUserProfilePic().isEmpty())
                {
                    holder.imgUser.setImageResource(R.drawable.placeholder_image);
                }
                else
                {
                    // Picasso loads asynchronously, and a new request for the same ImageView
                    // replaces the one a recycled row started earlier.
                    Picasso.with(context)
                            .load(item.getUserProfilePic())
                            .into(holder.imgUser);
                }
                holder.textViewName.setText(item.getUserFullName());
            }
            else
            {
                if (item.getUserProfilePic().isEmpty())
                {
                    holder.imgUser.setImageResource(R.drawable.placeholder_image);
                }
                else
                {
                    Picasso.with(context)
                            .load(item.getUserProfilePic())
                            .transform(new BlurTransformation(context, 25, 2))
                            .into(holder.imgUser);
                }
                holder.textViewName.setText(AppUtility.getName(item.getUserFullName()));
            }
        }
        else
        {
            if (item.getUserProfilePic().isEmpty())
            {
                holder.imgUser.setImageResource(R.drawable.placeholder_image);
            }
            else
            {
                Picasso.with(context)
                        .load(item.getUserProfilePic())
                        .into(holder.imgUser);
            }
            holder.textViewName.setText(item.getUserFullName());
        }

        return row;
    }

    class ViewHolder
    {
        GILL_SANS_REGULAR_TextView textViewName, textViewDate, textViewCity, textViewLikes;
        ImageView imgUser, imgStatus;
    }
}
