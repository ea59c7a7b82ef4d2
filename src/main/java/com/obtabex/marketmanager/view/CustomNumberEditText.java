package com.obtabex.marketmanager.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 输入数字验证码的输入框，最多 6 位。
 */
public class CustomNumberEditText extends EditText {
	private static final int CODE_LENGTH = 6;

	public CustomNumberEditText(Context context) {
		this(context, null);
	}

	public CustomNumberEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_NUMBER);
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(CODE_LENGTH) });
	}

	/** 输入的验证码 */
	public String getVerificationCode() {
		return getText().toString().trim();
	}
}
