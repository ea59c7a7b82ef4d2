package com.obtabex.marketmanager.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

/**
 * 选日期的对话框，withTime 为 true 时下面再选时分。
 * 点“确定”时，带时间回调 onDateSetWithTime，不带时间回调 onDateSetWithNoTime；月份从 0 开始。
 */
public class MyDatePickerDialog extends AlertDialog {
	private final DatePicker datePicker;
	private final TimePicker timePicker;
	private final boolean withTime;
	private final OnDateSetListener listener;

	public MyDatePickerDialog(Context context, int theme, OnDateSetListener listener, int year,
			int monthOfYear, int dayOfMonth, boolean withTime) {
		super(context, theme);
		this.listener = listener;
		this.withTime = withTime;

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		datePicker = new DatePicker(context);
		datePicker.setCalendarViewShown(false);
		datePicker.init(year, monthOfYear, dayOfMonth, null);
		layout.addView(datePicker);
		timePicker = new TimePicker(context);
		timePicker.setIs24HourView(true);
		timePicker.setVisibility(withTime ? View.VISIBLE : View.GONE);
		layout.addView(timePicker);
		setView(layout);
		setTitle(withTime ? "选择日期和时间" : "选择日期");

		setButton(BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				notifyDateSet();
			}
		});
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}

	private void notifyDateSet() {
		if (listener == null) {
			return;
		}
		datePicker.clearFocus();
		int year = datePicker.getYear();
		int month = datePicker.getMonth();
		int day = datePicker.getDayOfMonth();
		if (withTime) {
			timePicker.clearFocus();
			listener.onDateSetWithTime(datePicker, year, month, day, timePicker.getCurrentHour(),
					timePicker.getCurrentMinute());
		} else {
			listener.onDateSetWithNoTime(datePicker, year, month, day);
		}
	}

	/** 显示对话框 */
	public void myShow() {
		show();
	}

	public interface OnDateSetListener {
		void onDateSetWithTime(DatePicker view, int year, int monthOfYear, int dayOfMonth, int hourOfDay,
				int minute);

		void onDateSetWithNoTime(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}
}
