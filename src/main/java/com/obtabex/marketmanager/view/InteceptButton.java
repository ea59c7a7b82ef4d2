/*
 * Button subclass with no behaviour of its own: each of its three constructors only forwards to
 * the matching Button constructor, so it acts as a plain Button.
 */
package com.obtabex.marketmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class InteceptButton extends Button {

	public InteceptButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public InteceptButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InteceptButton(Context context) {
		super(context);
	}
}
