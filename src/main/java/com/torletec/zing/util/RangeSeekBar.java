/*
 * Draws a grey track, an accent-coloured segment between the two selected values and a filled
 * circle for each thumb. Values map to x positions linearly between the padding inset by one thumb
 * radius, so a thumb is never cut off at either end. Touches map back the same way, clamped and
 * rounded. A touch-down picks the thumb and keeps the parent from intercepting until the gesture
 * ends. Each tracked touch clamps the new value against the other thumb before the listener hears
 * of it.
 */
package com.torletec.zing.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.torletec.zing.R;

/**
 * Slider with two thumbs selecting a whole-number range inside the absolute range given by the
 * absoluteMinValue and absoluteMaxValue attributes (0 to 100 when not given). Dragging a thumb
 * reports the selected range to the OnRangeSeekBarChangeListener.
 */
public class RangeSeekBar extends View {

	/**
	 * Values arrive as Object; this class itself always passes boxed Integer values.
	 */
	public interface OnRangeSeekBarChangeListener {
		public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue);
	}

	/**
	 * pressedThumb holds one of these: NO_THUMB between gestures, otherwise the thumb the current
	 * gesture drags.
	 */
	private static final int NO_THUMB = 0, MIN_THUMB = 1, MAX_THUMB = 2;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Sizes are dp times density, e.g. at density 2 the thumb radius is 24 px and the track 8 px
	 * high.
	 */
	private final float density;
	private final float thumbRadius;
	private final float lineHeight;

	private int absoluteMinValue = 0, absoluteMaxValue = 100;
	private int selectedMinValue, selectedMaxValue;
	private int pressedThumb = NO_THUMB;

	private OnRangeSeekBarChangeListener listener;

	public RangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar);
			absoluteMinValue = a.getInt(R.styleable.RangeSeekBar_absoluteMinValue, 0);
			absoluteMaxValue = a.getInt(R.styleable.RangeSeekBar_absoluteMaxValue, 100);
			a.recycle();
		}
		// Starts with the whole absolute range selected, e.g. 0 to 100 when no attributes are
		// given.
		selectedMinValue = absoluteMinValue;
		selectedMaxValue = absoluteMaxValue;
		density = getResources().getDisplayMetrics().density;
		thumbRadius = 12 * density;
		lineHeight = 4 * density;
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
		this.listener = listener;
	}

	public Number getSelectedMinValue() {
		return selectedMinValue;
	}

	public Number getSelectedMaxValue() {
		return selectedMaxValue;
	}

	/**
	 * Kept inside the absolute range and not above the selected maximum.
	 */
	public void setSelectedMinValue(Number value) {
		// E.g. with absolute range 18..60 and selected max 40, setting 50 gives max(18, min(50,
		// 40)) = 40, and setting 5 gives 18.
		selectedMinValue = Math.max(absoluteMinValue, Math.min(value.intValue(), selectedMaxValue));
		invalidate();
	}

	/**
	 * Kept inside the absolute range and not below the selected minimum.
	 */
	public void setSelectedMaxValue(Number value) {
		// E.g. with absolute range 18..60 and selected min 25, setting 70 gives 60 and setting 10
		// gives 25.
		selectedMaxValue = Math.min(absoluteMaxValue, Math.max(value.intValue(), selectedMinValue));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The height is the thumb diameter plus vertical padding, cut down to any AT_MOST or
		// EXACTLY limit; the width takes whatever the parent offers.
		int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	private float valueToX(int value) {
		float left = getPaddingLeft() + thumbRadius;
		float width = getWidth() - getPaddingRight() - thumbRadius - left;
		// E.g. with no padding, a thumb radius of 24 and a width of 448 px, left is 24 and the
		// usable width 400, so value 50 of 0..100 lands at 24 + 400 * 50 / 100 = 224.
		return left + width * (value - absoluteMinValue) / (absoluteMaxValue - absoluteMinValue);
	}

	private int xToValue(float x) {
		float left = getPaddingLeft() + thumbRadius;
		float width = getWidth() - getPaddingRight() - thumbRadius - left;
		// Clamped to 0..1 so a drag past either end pins the value to an absolute bound; with the
		// numbers above, x 130 gives (130 - 24) / 400 = 0.265, and 26.5 rounds to 27.
		float ratio = Math.max(0f, Math.min(1f, (x - left) / width));
		return absoluteMinValue + Math.round(ratio * (absoluteMaxValue - absoluteMinValue));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getPaddingTop() + thumbRadius;
		float minX = valueToX(selectedMinValue);
		float maxX = valueToX(selectedMaxValue);
		int accent = getResources().getColor(R.color.colorAccent);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.LTGRAY);
		// The track is drawn first so the selected segment and the thumbs paint over it.
		canvas.drawRect(getPaddingLeft() + thumbRadius, centerY - lineHeight / 2,
				getWidth() - getPaddingRight() - thumbRadius, centerY + lineHeight / 2, paint);

		paint.setColor(accent);
		canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, paint);

		// Both thumbs reuse the paint while it is still set to the accent colour.
		canvas.drawCircle(minX, centerY, thumbRadius, paint);
		canvas.drawCircle(maxX, centerY, thumbRadius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The thumb nearer the touch is dragged; on a tie (thumbs on top of each other) the
			// one that can still move towards the touch is taken.
			float distanceMin = Math.abs(event.getX() - valueToX(selectedMinValue));
			float distanceMax = Math.abs(event.getX() - valueToX(selectedMaxValue));
			if (distanceMin < distanceMax || (distanceMin == distanceMax && event.getX() < valueToX(selectedMinValue)))
				pressedThumb = MIN_THUMB;
			else
				pressedThumb = MAX_THUMB;
			// Keeps a scrolling parent from taking over the drag; the flag is cleared again on up
			// or cancel.
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			// Tracking on the down event too makes a tap on the track move the chosen thumb
			// straight to it.
			trackTouch(event);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pressedThumb != NO_THUMB)
				trackTouch(event);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pressedThumb != NO_THUMB)
				trackTouch(event);
			// Cleared after the final track so the next gesture starts without a thumb chosen.
			pressedThumb = NO_THUMB;
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(false);
			return true;
		}
		// Other actions, such as a second pointer, fall through to View's own handling.
		return super.onTouchEvent(event);
	}

	private void trackTouch(MotionEvent event) {
		// The raw value is not checked against the other thumb here; the setters clamp it, so
		// dragging the min thumb past the max thumb stops it at the max.
		int value = xToValue(event.getX());
		if (pressedThumb == MIN_THUMB)
			setSelectedMinValue(value);
		else
			setSelectedMaxValue(value);
		// The listener is called on every tracked event, even when the value did not change.
		if (listener != null)
			listener.onRangeSeekBarValuesChanged(this, selectedMinValue, selectedMaxValue);
	}
}
