/*
 * Reads an optional list of image URLs from the launching intent and hands it to
 * SlidingImage_Adapter, which the ViewPager pages through. The shared action-bar layout is reused
 * with an empty title, its right button hidden and its left button closing the screen.
 */
package com.torletec.zing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.torletec.zing.R;
import com.torletec.zing.ZingApplication;
import com.torletec.zing.adapter.SlidingImage_Adapter;
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_TextView;

import java.util.ArrayList;

/**
 * Full-screen photos: the "images" URL list, one per page.
 */
public class GalleryActivity extends Activity implements View.OnClickListener {

	private static final String LOG_TAG = GalleryActivity.class.getSimpleName();

	GILL_SANS_REGULAR_TextView textActionbarTitle;
	ImageButton btnDrawer, btnRight;
	private ViewPager pager;
	SlidingImage_Adapter adapter;
	ArrayList<String> arrayListImages = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getAttributes().windowAnimations = R.style.MOVE;
		setContentView(R.layout.activity_gallery);
		ZingApplication.showLogs(LOG_TAG, "<-------------- started.");

		// When the extra is absent the field keeps its empty list, so the adapter is given an
		// empty list rather than null and the pager shows no pages.
		if (getIntent().getStringArrayListExtra("images") != null) {
			arrayListImages = getIntent().getStringArrayListExtra("images");
		}
		initialization();
	}

	private void initialization() {
		textActionbarTitle = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textActionbarTitle);
		btnDrawer = (ImageButton) findViewById(R.id.btnDrawer);
		btnRight = (ImageButton) findViewById(R.id.btnRight);
		pager = (ViewPager) findViewById(R.id.pagerGallery);

		textActionbarTitle.setText("");
		btnRight.setVisibility(View.INVISIBLE);
		btnDrawer.setOnClickListener(this);

		adapter = new SlidingImage_Adapter(this, arrayListImages);
		pager.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDrawer:
			// The drawer button acts as back here: it ends this activity and returns to whichever
			// screen started it.
			finish();
			break;
		default:
			break;
		}
	}
}
