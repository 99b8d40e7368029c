package com.torletec.zing;

import android.app.Application;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application object named in the manifest. It keeps itself as a static instance so that
 * AppPreferences can reach the application context from anywhere, and sets up the image loader
 * the list adapters share.
 */
public class ZingApplication extends Application {

	private static ZingApplication instance = null;

	private ImageLoader imageLoader;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else in the process uses it, so getInstance() returns null only
		// until this onCreate has run.
		instance = this;
		imageLoader = ImageLoader.getInstance();
		// The shared loader is initialised once, here, before any adapter asks it to show an
		// image.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
	}

	public static ZingApplication getInstance() {
		return instance;
	}

	public ImageLoader getUniversalImageLoader() {
		return imageLoader;
	}

	public static void showLogs(String tag, String msg) {
		Log.d(tag, msg);
	}
}
