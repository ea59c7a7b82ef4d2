// Stand-in for CodeInput (com.github.glomadrian.codeinputlib), as the app's copy is used: a 6-digit hidden code field with its own key-pad show/hide state.
package com.github.glomadrian.codeinputlib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class CodeInput extends EditText {

	private static final int CODE_LENGTH = 6;

	private Dialog dialog;
	private boolean keyVisible;

	public CodeInput(Context context) {
		super(context);
		init();
	}

	public CodeInput(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setSingleLine(true);
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(CODE_LENGTH) });
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showKey();
			}
		});
	}

	/** 所在的对话框：收起键盘时用它的窗口 */
	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (focused) {
			showKey();
		} else {
			keyVisible = false;
		}
	}

	private void showKey() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(this, 0);
		}
		keyVisible = true;
	}

	public boolean isKeyVisiable() {
		return keyVisible;
	}

	public void hideKey() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			View focus = dialog != null && dialog.getWindow() != null ? dialog.getWindow().getDecorView() : this;
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
		keyVisible = false;
	}

	public void clearInput() {
		setText("");
	}

	/** 已输入的数字 */
	public String getCode() {
		return getText().toString();
	}
}
