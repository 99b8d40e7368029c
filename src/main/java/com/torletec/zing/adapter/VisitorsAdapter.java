/*
 * Binds each VisitorsBean to an item_visitors row showing the city, an online or offline icon, the
 * picture and a name followed by the age. The static VisitorsActivity.visitorType picks the mode.
 * When it is true, VIP viewers see the unchanged picture and full name, while others get a blurred
 * picture, a name passed through AppUtility.getName, and the imgQuestion view shown. When it is
 * false, every viewer gets the unchanged picture and full name. Rows are recycled through a
 * ViewHolder kept in the row's tag.
 */
package com.torletec.zing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torletec.zing.R;
import com.torletec.zing.activity.VisitorsActivity;
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_TextView;
import com.torletec.zing.listner.CustomButtonListener;
import com.torletec.zing.model.VisitorsBean;
import com.torletec.zing.util.AppPreferences;
import com.torletec.zing.util.AppUtility;
import com.torletec.zing.util.GridImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jp.wasabeef.picasso.transformations.BlurTransformation;

public class VisitorsAdapter extends BaseAdapter {

    private CustomButtonListener customButtonListener = null;
    private Context context;
    private ArrayList<VisitorsBean> list;
    boolean profileVisited;

    public VisitorsAdapter(Context context,
                           ArrayList<VisitorsBean> list) {
        super();
        this.context = context;
        this.list = list;


    }

    public VisitorsAdapter(boolean profileVisited) {
        this.profileVisited = profileVisited;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.item_visitors, parent, false);
            holder = new ViewHolder();
            holder.textName = (GILL_SANS_REGULAR_TextView) row.findViewById(R.id.textName);
            holder.textCity = (GILL_SANS_REGULAR_TextView) row.findViewById(R.id.textCity);
            holder.imgUser = (GridImageView) row.findViewById(R.id.imgUser);
            holder.imgStatus = (ImageView) row.findViewById(R.id.imgStatus);
            holder.imgQuestion = (GILL_SANS_REGULAR_TextView) row.findViewById(R.id.imgQuestion);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        final VisitorsBean visitorsBean = list.get(position);
        holder.textCity.setText(visitorsBean.getUserCity());
        // Both branches set the icon, so a recycled row never keeps the previous visitor's status.
        if (visitorsBean.isOnline()) {
            holder.imgStatus.setImageResource(R.drawable.ic_user_online_active);
        } else {
            holder.imgStatus.setImageResource(R.drawable.ic_user_online_non_active);
        }
        // Static flag read at every bind; its value when the rows are drawn applies to every row.
        if (VisitorsActivity.visitorType) {

            if (AppPreferences.getInstance().getUserIsVip()) {
                // An empty picture URL shows the placeholder instead; a null URL would throw on
                // isEmpty.
                if (visitorsBean.getUserProfilePic().isEmpty()) {
                    holder.imgUser.setImageResource(R.drawable.placeholder_image);
                } else {
                    Picasso.with(context).load(visitorsBean.getUserProfilePic()).into(holder.imgUser);
                }

                // For an age of 24 the label reads the full name followed by ", 24".
                holder.textName.setText(visitorsBean.getUserFullName() + ", " + visitorsBean.getUserAge());
                // INVISIBLE keeps the view's space in the layout, so rows line up whether or not
                // the question view shows.
                holder.imgQuestion.setVisibility(View.INVISIBLE);

            } else {
                // non-VIP users only see a blurred picture and a shortened name
                if (visitorsBean.getUserProfilePic().isEmpty()) {
                    holder.imgUser.setImageResource(R.drawable.placeholder_image);
                } else {
                    // Only this branch blurs, with the same radius 25 and sampling 2 used for
                    // notifications.
                    Picasso.with(context).load(visitorsBean.getUserProfilePic()).transform(new BlurTransformation(context, 25, 2)).into(holder.imgUser);

                }
                // The shortened name and the visible imgQuestion view go with the blurred picture,
                // so all three change together when the VIP state changes.
                holder.textName.setText(AppUtility.getName(visitorsBean.getUserFullName()) + ", " + visitorsBean.getUserAge());
                holder.imgQuestion.setVisibility(View.VISIBLE);

            }
        } else {
            // With visitorType false the VIP check is skipped, and every viewer gets the unchanged
            // picture and full name.
            if (visitorsBean.getUserProfilePic().isEmpty()) {
                holder.imgUser.setImageResource(R.drawable.placeholder_image);
            } else {
                Picasso.with(context).load(visitorsBean.getUserProfilePic()).into(holder.imgUser);
            }
            holder.textName.setText(visitorsBean.getUserFullName() + ", " + visitorsBean.getUserAge());
            holder.imgQuestion.setVisibility(View.INVISIBLE);
        }

        return row;
    }

    /**
     * Per-row cache of the child views, stored with setTag and read back when the row is recycled.
     */
    class ViewHolder {
        GILL_SANS_REGULAR_TextView imgQuestion;
        GridImageView imgUser;
        ImageView imgStatus;
        GILL_SANS_REGULAR_TextView textName, textCity;


    }
}
