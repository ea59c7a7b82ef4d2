/*
 * Shows a dialog with a date picker and two hour-and-quarter pickers for a start and an end time,
 * and reports all of them through one listener. The constructor builds the layout and adds the two
 * buttons with no action of their own. myShow shows the dialog and then replaces the positive
 * button's click, so the dialog closes only when the listener allows it. Minutes are reported as
 * quarter indexes, so 2 means 30 minutes.
 */
package com.obtabex.marketmanager.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * 选一天里的起止时间段：一个日期，加开始、结束两组“时 : 刻”。
 * 分钟按刻选，回调里的 minute 是 0 到 3，乘 15 才是分钟数。
 * 点“确定”回调 onDateSetWithTime；回调里 setNocel(false) 表示选得不对，对话框不关，
 * setNocel(true) 则关闭。
 */
public class TwoDateTimeSelector extends AlertDialog {
	private static final String[] QUARTERS = { "00", "15", "30", "45" };

	private final DatePicker datePicker;
	private final NumberPicker startHour;
	private final NumberPicker startQuarter;
	private final NumberPicker endHour;
	private final NumberPicker endQuarter;
	private final OnTimeSetListener listener;
	private boolean nocel = true;

	public TwoDateTimeSelector(Context context, int theme, OnTimeSetListener listener, int year, int monthOfYear,
			int dayOfMonth) {
		super(context, theme);
		this.listener = listener;

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		datePicker = new DatePicker(context);
		datePicker.setCalendarViewShown(false);
		datePicker.init(year, monthOfYear, dayOfMonth, null);
		layout.addView(datePicker);

		LinearLayout times = new LinearLayout(context);
		times.setOrientation(LinearLayout.HORIZONTAL);
		times.setGravity(Gravity.CENTER);
		// Start defaults to 9:00 and end to 18:00, with hours from 0 to 23.
		startHour = hourPicker(context, 9);
		startQuarter = quarterPicker(context);
		endHour = hourPicker(context, 18);
		endQuarter = quarterPicker(context);
		times.addView(startHour);
		times.addView(label(context, ":"));
		times.addView(startQuarter);
		times.addView(label(context, "  至  "));
		times.addView(endHour);
		times.addView(label(context, ":"));
		times.addView(endQuarter);
		layout.addView(times);
		setView(layout);
		setTitle("选择上门时间");

		// 按钮的点击在 show 之后改写，才能决定关不关对话框
		setButton(BUTTON_POSITIVE, "确定", (OnClickListener) null);
		// Cancel keeps the default button behaviour and closes the dialog.
		setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
	}

	private static TextView label(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		return tv;
	}

	private static NumberPicker hourPicker(Context context, int value) {
		NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(0);
		picker.setMaxValue(23);
		picker.setValue(value);
		return picker;
	}

	private static NumberPicker quarterPicker(Context context) {
		NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(0);
		// Values 0 to 3 index QUARTERS, so the picker shows minute labels while getValue returns
		// the index.
		picker.setMaxValue(QUARTERS.length - 1);
		picker.setDisplayedValues(QUARTERS);
		picker.setValue(0);
		return picker;
	}

	/** 确定后是否关闭对话框 */
	public void setNocel(boolean nocel) {
		this.nocel = nocel;
	}

	/** 显示对话框 */
	public void myShow() {
		// getButton returns the button only after show. Plain show leaves the positive button
		// closing the dialog with no callback, so myShow must be used.
		show();
		getButton(BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each press starts from closing; the listener may call setNocel(false) during the
				// callback to keep the dialog open for a choice it rejects.
				nocel = true;
				// Clearing focus before the values are read ends any edit still in progress in the
				// date fields.
				datePicker.clearFocus();
				if (listener != null) {
					// The month is passed on as DatePicker gives it, counted from 0.
					listener.onDateSetWithTime(datePicker, datePicker.getYear(), datePicker.getMonth(),
							datePicker.getDayOfMonth(), startHour.getValue(), startQuarter.getValue(),
							endHour.getValue(), endQuarter.getValue());
				}
				if (nocel) {
					dismiss();
				}
			}
		});
	}

	public interface OnTimeSetListener {
		void onDateSetWithTime(DatePicker view, int year, int monthOfYear, int dayOfMonth, int houra, int minutea,
				int hourb, int minuteb);
	}
}
