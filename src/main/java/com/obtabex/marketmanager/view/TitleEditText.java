/*
 * Builds one horizontal form row in code: an optional leading icon, a title, an input that takes
 * the remaining width, and an optional trailing icon. The constructor creates the four children
 * with defaults, then overrides them from XML attributes when those are given. Setters change the
 * title size, the text, editability and click handling. When the row is not editable, the input
 * can still take clicks, for example to open a picker.
 */
package com.obtabex.marketmanager.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtabex.marketmanager.R;

/**
 * 左边标题、右边输入框的一行表单，如“持卡人 [__________]”。
 * getText 直接返回输入的文字。
 */
public class TitleEditText extends LinearLayout {
	private ImageView titleImgView;
	private TextView titleView;
	private EditText editText;
	private ImageView rightImgView;

	public TitleEditText(Context context) {
		this(context, null);
	}

	public TitleEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		float density = context.getResources().getDisplayMetrics().density;

		titleImgView = new ImageView(context);
		// Both icons start hidden and are shown only when an attribute gives them a drawable.
		titleImgView.setVisibility(View.GONE);
		addView(titleImgView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		titleView = new TextView(context);
		titleView.setTextColor(Color.parseColor("#333333"));
		titleView.setPadding((int) (10 * density), 0, (int) (10 * density), 0);
		addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		editText = new EditText(context);
		editText.setBackgroundColor(Color.TRANSPARENT);
		editText.setTextColor(Color.parseColor("#333333"));
		editText.setSingleLine(true);
		editText.setGravity(Gravity.CENTER_VERTICAL);
		// Width 0 with weight 1 lets the input take all the space the title and icons leave.
		addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		rightImgView = new ImageView(context);
		rightImgView.setVisibility(View.GONE);
		rightImgView.setPadding(0, 0, (int) (10 * density), 0);
		addView(rightImgView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleEditText);
			titleView.setText(a.getString(R.styleable.TitleEditText_titles));
			// The hasValue checks keep the code defaults when an attribute is absent. Sizes read
			// from attributes are already in pixels, hence COMPLEX_UNIT_PX.
			if (a.hasValue(R.styleable.TitleEditText_titleSize)) {
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.TitleEditText_titleSize, 0));
			}
			if (a.hasValue(R.styleable.TitleEditText_titleColor)) {
				titleView.setTextColor(a.getColor(R.styleable.TitleEditText_titleColor, 0));
			}
			Drawable titleImg = a.getDrawable(R.styleable.TitleEditText_titleImg);
			if (titleImg != null) {
				titleImgView.setImageDrawable(titleImg);
				titleImgView.setVisibility(View.VISIBLE);
			}
			editText.setText(a.getString(R.styleable.TitleEditText_textContent));
			editText.setHint(a.getString(R.styleable.TitleEditText_textHint));
			if (a.hasValue(R.styleable.TitleEditText_textSizes)) {
				editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.TitleEditText_textSizes, 0));
			}
			if (a.hasValue(R.styleable.TitleEditText_textColor)) {
				editText.setTextColor(a.getColor(R.styleable.TitleEditText_textColor, 0));
			}
			if (a.hasValue(R.styleable.TitleEditText_textGrivity)) {
				editText.setGravity(a.getInt(R.styleable.TitleEditText_textGrivity, Gravity.CENTER_VERTICAL));
			}
			if (a.hasValue(R.styleable.TitleEditText_inputType)) {
				// Values 2, 3 and 8194 choose number, phone and decimal-number input; any other
				// value, including the fallback 1, gives plain text.
				switch (a.getInt(R.styleable.TitleEditText_inputType, 1)) {
				case 2:
					editText.setInputType(InputType.TYPE_CLASS_NUMBER);
					break;
				case 3:
					editText.setInputType(InputType.TYPE_CLASS_PHONE);
					break;
				case 8194:
					editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
					break;
				default:
					editText.setInputType(InputType.TYPE_CLASS_TEXT);
					break;
				}
			}
			if (a.getBoolean(R.styleable.TitleEditText_multiLine, false)) {
				editText.setSingleLine(false);
			}
			if (a.getBoolean(R.styleable.TitleEditText_password, false)) {
				editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			// A missing or non-positive value leaves the length unlimited; when set, this
			// one-element array replaces any filters set before.
			int maxLength = a.getInt(R.styleable.TitleEditText_maxLength, -1);
			if (maxLength > 0) {
				editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
			}
			Drawable right = a.getDrawable(R.styleable.TitleEditText_drawableRight);
			if (right != null) {
				rightImgView.setImageDrawable(right);
				rightImgView.setVisibility(View.VISIBLE);
			}
			// Editable by default; a false value goes through setEditable, so the focus settings
			// match those of a later runtime call.
			setEditable(a.getBoolean(R.styleable.TitleEditText_editable, true));
			a.recycle();
		}
	}

	/** 标题字号，单位 sp */
	public void setTiltleSize(float size) {
		// The one-argument setTextSize uses sp, unlike the pixel sizes read from attributes.
		titleView.setTextSize(size);
	}

	public String getText() {
		// Returns a String copy of the current contents of the input.
		return editText.getText().toString();
	}

	public void setText(String text) {
		editText.setText(text);
	}

	/** 能否输入；不能输入时仍可点击（如弹出选择框） */
	public void setEditable(boolean editable) {
		// Turning off both kinds of focus keeps the field from taking focus on tap while clicks
		// still reach its listener; clearFocus drops focus the field already had.
		editText.setFocusable(editable);
		editText.setFocusableInTouchMode(editable);
		editText.setCursorVisible(editable);
		if (!editable) {
			editText.clearFocus();
		}
	}

	/** 输入框能否点击 */
	public void setClickAble(boolean clickAble) {
		editText.setClickable(clickAble);
	}

	/** 点击输入框时的回调，用于不能输入、点了弹出选择的情况 */
	public void setEditTextOnClickListeniner(View.OnClickListener listener) {
		editText.setOnClickListener(listener);
	}
}
