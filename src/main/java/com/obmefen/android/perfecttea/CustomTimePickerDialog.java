/*
 * Builds the time picker used to adjust a tea's steeping time. It passes the minutes and seconds
 * on as the platform dialog's two fields and sets the adjust title.
 */
package com.obmefen.android.perfecttea;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * Time picker used for a duration: its hour field carries minutes and its minute field seconds.
 * TeaTimer and TeaItem turn the pick back into seconds as hourOfDay*60 + minute.
 */
public class CustomTimePickerDialog extends TimePickerDialog {

	public CustomTimePickerDialog(Context context, OnTimeSetListener callBack, int minutes, int seconds, boolean is24HourView) {
		super(context, callBack, minutes, seconds, is24HourView);
		setTitle(R.string.adjust_title);
	}
}
