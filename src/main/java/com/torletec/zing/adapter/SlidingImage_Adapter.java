/*
 * Feeds a PagerAdapter user such as ViewPager with one page per URL string in the list.
 * instantiateItem inflates item_sliding_image, starts the image load, adds the page to the
 * container and returns the page view itself as the page's key object. destroyItem removes that
 * same view. isViewFromObject can compare by equality because the key and the view are one object.
 */
package com.torletec.zing.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torletec.zing.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * Pager adapter showing one picture URL per page.
 */
public class SlidingImage_Adapter extends PagerAdapter {

	private ArrayList<String> list;
	/**
	 * Made once from the context, which is not kept after construction.
	 */
	private LayoutInflater inflater;
	DisplayImageOptions options;
	ImageLoader imageLoader;

	public SlidingImage_Adapter(Context context, ArrayList<String> list) {
		super();
		this.list = list;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.placeholder_image)
				.showImageOnFail(R.drawable.placeholder_image)
				.showImageForEmptyUri(R.drawable.placeholder_image)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Only the first init() of the shared loader takes effect.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// attachToRoot is false because the page is added explicitly below.
		View page = inflater.inflate(R.layout.item_sliding_image, container, false);
		ImageView imageSlide = (ImageView) page.findViewById(R.id.imageSlide);
		imageLoader.displayImage(list.get(position), imageSlide, options);
		// PagerAdapter leaves adding the page to instantiateItem, so without this line the page
		// would never appear.
		container.addView(page, 0);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the view returned by instantiateItem, so the cast is to the page itself.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}
}
