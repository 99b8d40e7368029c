package com.torletec.zing.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView for grid cells: its height always equals its width, so every cell is square.
 */
public class GridImageView extends ImageView {

	public GridImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The height comes from the measured width and heightMeasureSpec is ignored, so the cell
		// stays square.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
