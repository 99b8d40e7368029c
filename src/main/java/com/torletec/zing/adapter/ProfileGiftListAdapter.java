/*
 * Shows one image per SendGiftBean in a RecyclerView, each in an item_profile_gift view. Binding
 * only loads the bean's gift_image URL into the holder's ImageView through the shared ImageLoader.
 * The placeholder appears while loading, on failure or for an empty URL. The layout manager is
 * left to whoever attaches this adapter.
 */
package com.torletec.zing.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torletec.zing.R;
import com.torletec.zing.model.SendGiftBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * Horizontal list of the gifts a user has received, shown on the profile screen.
 */
public class ProfileGiftListAdapter extends RecyclerView.Adapter<ProfileGiftListAdapter.GiftViewHolder> {

	private Context context;
	private ArrayList<SendGiftBean> list;
	DisplayImageOptions options;
	ImageLoader imageLoader;

	public ProfileGiftListAdapter(Context context, ArrayList<SendGiftBean> list) {
		super();
		this.context = context;
		this.list = list;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.placeholder_image)
				.showImageOnFail(R.drawable.placeholder_image)
				.showImageForEmptyUri(R.drawable.placeholder_image)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Initialises the process-wide loader shared with the other adapters.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView adds the view itself.
		View row = LayoutInflater.from(context).inflate(R.layout.item_profile_gift, parent, false);
		return new GiftViewHolder(row);
	}

	@Override
	public void onBindViewHolder(GiftViewHolder holder, int position) {
		SendGiftBean item = list.get(position);
		// A recycled view gets the new URL, and the loader replaces whatever image it showed
		// before.
		imageLoader.displayImage(item.getGift_image(), holder.imgProfileGift, options);
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	/**
	 * Static, so it holds no reference to the adapter. The single ImageView is found once, when
	 * the view is created.
	 */
	public static class GiftViewHolder extends RecyclerView.ViewHolder {
		ImageView imgProfileGift;

		public GiftViewHolder(View view) {
			super(view);
			imgProfileGift = (ImageView) view.findViewById(R.id.imgProfileGift);
		}
	}
}
