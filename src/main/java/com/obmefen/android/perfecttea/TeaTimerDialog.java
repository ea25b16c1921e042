/*
 * Shows a title-less dialog with a tea image, name, timer text and message, closed by its OK
 * button. The constructor inflates the layout and binds every view, so the setters work any time
 * after construction, before or after show. The message starts as the notification string until
 * setText replaces it.
 */
package com.obmefen.android.perfecttea;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class TeaTimerDialog extends Dialog implements View.OnClickListener {

	private Button OK;

	private TextView tea_name;
	private TextView timer;
	private TextView text;

	private ImageView tea_image;

	String setNotification;
	String setTimeStr;
	int setTime;
	String setText;

	public TeaTimerDialog(Context context) {
		super(context);

		// requestWindowFeature must come before setContentView; the platform rejects window
		// features requested afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.teatimer_dialog);

		OK = (Button) findViewById(R.id.OK);
		OK.setOnClickListener(this);

		tea_image = (ImageView) findViewById(R.id.tea_image);
		tea_name = (TextView) findViewById(R.id.tea_name);
		timer = (TextView) findViewById(R.id.timer);
		text = (TextView) findViewById(R.id.text);

		setText(context.getString(R.string.notification));
	}

	@Override
	public void onClick(View v) {
		// Only the OK button dismisses the dialog through this listener.
		if (v == OK)
			dismiss();
	}

	public void setTeaImage(int newTeaImage) {
		tea_image.setImageResource(newTeaImage);
	}

	public void setTeaName(String newTeaName) {
		tea_name.setText(newTeaName);
	}

	public void setTimer(String newTimer) {
		timer.setText(newTimer);
	}

	public void setText(String newText) {
		text.setText(newText);
	}
}
