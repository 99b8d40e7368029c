package com.torletec.zing.customwidget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

import com.torletec.zing.R;

/**
 * Progress dialog showing the spinning wheel of the materialprogress layout on a transparent
 * window, the same look as ProgressDialogMaterial but used as a plain Dialog (show, dismiss).
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
		// This must come before setContentView, because the window rejects feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The screen behind the wheel is not darkened.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Taps outside do not close it. Back still does, since cancelable keeps its default.
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.materialprogress);

		ProgressWheel wheel = (ProgressWheel) findViewById(R.id.progress_wheel);
		// 0.333 rotations per second is about 120 degrees per second, one turn in 3 seconds.
		wheel.setSpinSpeed(0.333f);
		wheel.setProgress(0.5f);
		wheel.setBarColor(context.getResources().getColor(R.color.colorAccent));
		wheel.spin();
	}
}
