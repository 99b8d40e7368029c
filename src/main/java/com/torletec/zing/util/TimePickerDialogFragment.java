package com.torletec.zing.util;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import com.torletec.zing.listner.CustomButtonListener;

import java.util.Calendar;

/**
 * @description - TimePickerDialog Fragment
 * 
 */

public class TimePickerDialogFragment extends DialogFragment {
	private CustomButtonListener listenerr = null;
	private Calendar calendar;
	int mHour, mMinute;
	int calHour;

	private int Cal_Type;

	/** The framework re-creates a shown picker with this one, after a rotation or a restore. */
	public TimePickerDialogFragment() {
	}

	/**
	 * The type is not read here; it is passed back unchanged to the listener so one listener can
	 * tell pickers apart.
	 */
	public TimePickerDialogFragment(int type) {
		this.Cal_Type = type;

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		calendar = Calendar.getInstance();
		// The dialog opens at the current time, in a 12-hour display.
		mHour = calendar.get(Calendar.HOUR_OF_DAY);
		mMinute = calendar.get(Calendar.MINUTE);

		// Create a new instance of TimePickerDialog and return it
		return new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				mHour = hourOfDay;
				mMinute = minute;
				int Am_Pm;
				// Converts a 24-hour value to 12-hour plus a flag, 0 for PM and 1 for AM. For
				// example 0 becomes 12 AM, 12 stays 12 PM, and 15 becomes 3 PM.
				if (mHour > 12) {
					mHour -= 12;
					Am_Pm = 0;// "PM";

				} else if (mHour == 0) {
					mHour += 12;
					Am_Pm = 1;// "AM";
				} else if (mHour == 12) {
					Am_Pm = 0;// "PM";
				} else {
					Am_Pm = 1;// "AM";
				}

				// With no listener set, the chosen time is thrown away.
				if (listenerr != null) {
					listenerr.onDateSet(mHour, mMinute, Am_Pm, Cal_Type);

				}

			}
		}, mHour, mMinute, false);
	}

	public void setTimeListener(CustomButtonListener listenr) {
		this.listenerr = listenr;
	}
}
