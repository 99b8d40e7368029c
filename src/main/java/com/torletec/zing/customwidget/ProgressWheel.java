/*
 * Draws a single stroked arc inside a square centred in the view's padded area. onSizeChanged
 * recomputes that square on each size change. onDraw chooses between a still arc sized by progress
 * and a spinning arc whose start angle advances by the uptime elapsed since the last frame. Once
 * spin() is called, onDraw keeps invalidating itself to request the next frame.
 */
package com.torletec.zing.customwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress bar. It draws an arc of the bar color: progress (0 to 1) of the full circle
 * while still, and a fixed-length arc turning round at the spin speed once spin() is called.
 */
public class ProgressWheel extends View {

	private static final float SPIN_ARC_LENGTH = 270f;

	private final Paint barPaint = new Paint();
	private final RectF circleBounds = new RectF();

	/** Degrees per second while spinning. */
	private float spinSpeed = 230f;
	private float progress = 0f;
	private boolean isSpinning = false;
	private float spinAngle = 0f;
	private long lastTimeAnimated = 0;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupPaint();
	}

	private void setupPaint() {
		barPaint.setColor(Color.BLACK);
		barPaint.setAntiAlias(true);
		barPaint.setStyle(Paint.Style.STROKE);
		// 4 dp in pixels. On a density 2 screen the stroke is 8 px.
		barPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
	}

	/**
	 * @param speed rotations per second
	 */
	public void setSpinSpeed(float speed) {
		// Example: 0.5 rotations per second gives 180 degrees per second.
		spinSpeed = speed * 360f;
	}

	/**
	 * @param progress 0 to 1
	 */
	public void setProgress(float progress) {
		// Values above 1 become 1. Smaller values are kept as given.
		this.progress = Math.min(progress, 1f);
		invalidate();
	}

	public void setBarColor(int color) {
		barPaint.setColor(color);
		invalidate();
	}

	public void spin() {
		// Resets the clock so the first frame does not count time from before spin() as rotation.
		lastTimeAnimated = SystemClock.uptimeMillis();
		isSpinning = true;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Insetting by half the stroke keeps the whole stroke inside the square. Example: w 100, h
		// 60, no padding, stroke 8 gives size 60, left 20, top 0 and bounds (24, 4, 76, 56).
		float half = barPaint.getStrokeWidth() / 2;
		float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2;
		float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2;
		circleBounds.set(left + half, top + half, left + size - half, top + size - half);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isSpinning) {
			long now = SystemClock.uptimeMillis();
			// Example: 16 ms at 230 degrees per second adds 3.68 degrees. The modulo keeps the
			// angle below 360.
			spinAngle = (spinAngle + (now - lastTimeAnimated) * spinSpeed / 1000f) % 360f;
			lastTimeAnimated = now;
			// The -90 moves the start to the top, since Android's 0 degrees points right.
			canvas.drawArc(circleBounds, spinAngle - 90, SPIN_ARC_LENGTH, false, barPaint);
			// Invalidating from onDraw schedules the next frame, so the wheel keeps turning while
			// it is drawn.
			invalidate();
		} else {
			canvas.drawArc(circleBounds, -90, progress * 360f, false, barPaint);
		}
	}
}
