package com.obtabex.marketmanager.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

/**
 * 同时选日期和时间的对话框。点“确定”时先回调 OnDateSetListener，再回调 OnTimeSetListener；
 * 月份从 0 开始。
 */
public class MyDateAndTimePickerDialog extends AlertDialog {
	private final DatePicker datePicker;
	private final TimePicker timePicker;
	private final OnDateSetListener dateListener;
	private final OnTimeSetListener timeListener;

	public MyDateAndTimePickerDialog(Context context, int theme, OnDateSetListener dateListener,
			OnTimeSetListener timeListener, int year, int monthOfYear, int dayOfMonth, int hourOfDay,
			int minute, boolean is24HourView) {
		super(context, theme);
		this.dateListener = dateListener;
		this.timeListener = timeListener;

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		datePicker = new DatePicker(context);
		datePicker.setCalendarViewShown(false);
		datePicker.init(year, monthOfYear, dayOfMonth, null);
		layout.addView(datePicker);
		timePicker = new TimePicker(context);
		timePicker.setIs24HourView(is24HourView);
		timePicker.setCurrentHour(hourOfDay);
		timePicker.setCurrentMinute(minute);
		layout.addView(timePicker);
		setView(layout);
		setTitle("选择日期和时间");

		setButton(BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				datePicker.clearFocus();
				timePicker.clearFocus();
				if (MyDateAndTimePickerDialog.this.dateListener != null) {
					MyDateAndTimePickerDialog.this.dateListener.onDateSet(datePicker, datePicker.getYear(),
							datePicker.getMonth(), datePicker.getDayOfMonth());
				}
				if (MyDateAndTimePickerDialog.this.timeListener != null) {
					MyDateAndTimePickerDialog.this.timeListener.onTimeSet(timePicker, timePicker.getCurrentHour(),
							timePicker.getCurrentMinute());
				}
			}
		});
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}

	/** 显示对话框 */
	public void myShow() {
		show();
	}

	public interface OnDateSetListener {
		void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}

	public interface OnTimeSetListener {
		void onTimeSet(TimePicker view, int hourOfDay, int minute);
	}
}
