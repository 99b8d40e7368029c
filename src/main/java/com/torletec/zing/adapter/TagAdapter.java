/*
 * Shows tags as '#' plus the tag name and filters them in place. The adapter displays the list the
 * caller passed in and keeps its own copy of the original items. filter clears the displayed list,
 * refills it from that copy with case-insensitive substring matches, and then asks the view to
 * redraw. Items added to the caller's list after construction are not in the copy, so the next
 * filter drops them.
 */
package com.torletec.zing.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torletec.zing.R;
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_TextView;
import com.torletec.zing.listner.CustomButtonListener;
import com.torletec.zing.model.TagBean;

import java.util.ArrayList;
import java.util.Locale;

public class TagAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * This is the caller's own list: filter clears and refills it, so the caller sees the filtered
	 * contents too.
	 */
	public ArrayList<TagBean> list;
	public  ArrayList<TagBean> list_item = new ArrayList<>();
	private CustomButtonListener customButtonListener = null;

	public TagAdapter(Activity activity,
			ArrayList<TagBean> listItems) {
		super();
		this.activity = activity;
		list_item.addAll(listItems);      //full copy used as the source for filtering
		this.list=listItems;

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
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.item_tag, parent, false);
			holder = new ViewHolder();
			holder.textTag = (GILL_SANS_REGULAR_TextView) row.findViewById(R.id.textTag);


			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		TagBean detailsBean = list.get(position);
		// A tag named music shows as #music.
		holder.textTag.setText("#" +detailsBean.getTagName());

		return row;
	}


	public class ViewHolder {
		GILL_SANS_REGULAR_TextView textTag;

	}

	// an empty query leaves the list empty
	public void filter(String charText) {
		// The query and the tag names are both lowercased with the default locale, so the query
		// Mus matches music and amuse; a null query throws here.
		charText = charText.toLowerCase(Locale.getDefault());
		list.clear();
		if (charText.length() != 0)
		{
			// Reads the saved copy, not list, since list was just cleared; matches keep the
			// original order.
			for (TagBean tag : list_item)
			{
				if (tag.getTagName().toLowerCase(Locale.getDefault()).contains(charText))
				{
					list.add(tag);
				}
			}
		}
		// Makes the ListView call getCount and getView again for the new contents.
		notifyDataSetChanged();
	}

}
