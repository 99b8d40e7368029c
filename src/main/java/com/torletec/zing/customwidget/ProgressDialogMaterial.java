/*
 * Builds a borderless, undimmed dialog from the materialprogress layout and drives its
 * ProgressWheel at a slow spin in the accent colour. run() shows the dialog and starts the spin,
 * and ClosePD() dismisses it. The dialog cannot be cancelled by the user, so ClosePD is the only
 * way it goes away.
 */
package com.torletec.zing.customwidget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torletec.zing.R;

public class ProgressDialogMaterial extends Thread 
{
	private Dialog		pd;
	private ProgressWheel wheel;
	private View view;

	public ProgressDialogMaterial(Activity act) 
	{
		// If any step here throws, pd or wheel stays null; run and ClosePD then throw inside their
		// own try blocks, which only print the trace.
		try 
		{
			pd = new Dialog(act);
			pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			pd.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			view=act.getLayoutInflater().inflate(R.layout.materialprogress, null);
			pd.setContentView(view);
			wheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);

			wheel.setSpinSpeed(0.333f);
			wheel.setProgress(0.5f);
			wheel.setBarColor(act.getResources().getColor(R.color.colorAccent));
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void run() 
	{
		super.run();
		try 
		{
			pd.show();
			wheel.spin();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	public void ClosePD()
	{
		try 
		{
			pd.dismiss();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
