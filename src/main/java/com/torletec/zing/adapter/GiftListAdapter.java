/*
 * Builds a two-level gift catalogue from RecyclerViews. The outer adapter binds each
 * SectionGiftBean to an item_gift_section row, and that row holds its own horizontal RecyclerView
 * fed by a SingleGiftAdapter over the section's gifts. SingleGiftAdapter is a non-static inner
 * class, so it uses the outer context, imageLoader and options instead of holding its own. Tapping
 * a tile passes the gift's id and image URL to the static GiftActivity.sendGiftToUser. The section
 * list is held by reference.
 */
package com.torletec.zing.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torletec.zing.R;
import com.torletec.zing.activity.GiftActivity;
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_TextView;
import com.torletec.zing.model.SectionGiftBean;
import com.torletec.zing.model.SingleGiftBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Gift store list: one row per category, with the category title and a horizontal list of its
 * gifts. Tapping a gift sends it through GiftActivity.sendGiftToUser.
 */
public class GiftListAdapter extends RecyclerView.Adapter<GiftListAdapter.SectionViewHolder> {

	private Context context;
	private ArrayList<SectionGiftBean> list;
	DisplayImageOptions options;
	ImageLoader imageLoader;

	public GiftListAdapter(Context context, ArrayList<SectionGiftBean> list) {
		super();
		this.context = context;
		this.list = list;
		imageLoader = ImageLoader.getInstance();
		// One set of options serves both levels: placeholder while loading, on failure and for an
		// empty URL, with memory and disc caching.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.placeholder_image)
				.showImageOnFail(R.drawable.placeholder_image)
				.showImageForEmptyUri(R.drawable.placeholder_image)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Initialises the process-wide loader that every adapter here shares.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView adds the view itself.
		View row = LayoutInflater.from(context).inflate(R.layout.item_gift_section, parent, false);
		return new SectionViewHolder(row);
	}

	@Override
	public void onBindViewHolder(SectionViewHolder holder, int position) {
		SectionGiftBean section = list.get(position);
		holder.textGiftSectionTitle.setText(section.getHeaderTitle());
		// Runs on every bind. A recycled section row gets a fresh horizontal layout manager and a
		// fresh SingleGiftAdapter for the new section, so no tiles from the previous section
		// remain.
		holder.recyclerGiftSection.setLayoutManager(new LinearLayoutManager(context,
				LinearLayoutManager.HORIZONTAL, false));
		holder.recyclerGiftSection.setAdapter(new SingleGiftAdapter(section.getAllItemsInSection()));
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	/**
	 * Static, so it keeps no reference to the outer adapter. Its views are looked up once, when
	 * the row is created.
	 */
	public static class SectionViewHolder extends RecyclerView.ViewHolder {
		GILL_SANS_REGULAR_TextView textGiftSectionTitle;
		RecyclerView recyclerGiftSection;

		public SectionViewHolder(View view) {
			super(view);
			textGiftSectionTitle = (GILL_SANS_REGULAR_TextView) view.findViewById(R.id.textGiftSectionTitle);
			recyclerGiftSection = (RecyclerView) view.findViewById(R.id.recyclerGiftSection);
		}
	}

	/**
	 * The gifts of one category.
	 */
	class SingleGiftAdapter extends RecyclerView.Adapter<SingleGiftViewHolder> {
		/**
		 * Held by reference, so the tile count follows the list's size at each layout.
		 */
		private List<SingleGiftBean> gifts;

		SingleGiftAdapter(List<SingleGiftBean> gifts) {
			this.gifts = gifts;
		}

		@Override
		public SingleGiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View row = LayoutInflater.from(context).inflate(R.layout.item_gift, parent, false);
			return new SingleGiftViewHolder(row);
		}

		@Override
		public void onBindViewHolder(SingleGiftViewHolder holder, int position) {
			// final so the anonymous click listener below can capture it. Each bind replaces the
			// listener, so a recycled tile sends the gift it now shows.
			final SingleGiftBean item = gifts.get(position);
			imageLoader.displayImage(item.getGiftImage(), holder.imgGiftItem, options);
			// Example: coins 50 shows "50 Coins".
			holder.textGiftCoins.setText(item.getCoins() + " Coins");
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GiftActivity.sendGiftToUser(item.getGiftId(), item.getGiftImage());
				}
			});
		}

		@Override
		public int getItemCount() {
			return gifts.size();
		}
	}

	/**
	 * Looks up the image and coin label once per created tile and is reused across binds.
	 */
	public static class SingleGiftViewHolder extends RecyclerView.ViewHolder {
		ImageView imgGiftItem;
		GILL_SANS_REGULAR_TextView textGiftCoins;

		public SingleGiftViewHolder(View view) {
			super(view);
			imgGiftItem = (ImageView) view.findViewById(R.id.imgGiftItem);
			textGiftCoins = (GILL_SANS_REGULAR_TextView) view.findViewById(R.id.textGiftCoins);
		}
	}
}
