package com.torletec.zing.util;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.torletec.zing.listner.CustomButtonListener;

import java.util.Calendar;

/**
 * Date picker dialog that reports the picked date to its CustomButtonListener through
 * onDateSet(year, month, day, type); month is zero-based. type tells the caller which field asked.
 * When isPastOnly is set (a date of birth) no date after today can be picked.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	private int type;
	private boolean isPastOnly;
	private CustomButtonListener dateListener;

	public DatePickerFragment(int type, boolean isPastOnly) {
		this.type = type;
		this.isPastOnly = isPastOnly;
	}

	public void setDateListener(CustomButtonListener dateListener) {
		this.dateListener = dateListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The dialog opens on today's date.
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(getActivity(), this,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		// The maximum is the current instant, so today itself can still be picked.
		if (isPastOnly)
			dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
		return dialog;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// month stays zero-based, as AppUtility.getAge expects. dateListener must be set before a
		// date is picked.
		dateListener.onDateSet(year, monthOfYear, dayOfMonth, type);
	}
}
