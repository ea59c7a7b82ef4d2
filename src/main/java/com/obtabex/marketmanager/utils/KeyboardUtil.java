/*
 * Drives a KeyboardView inside a dialog, loaded with the R.xml.symbols layout, and forwards its
 * key presses to a KeyboardUtilListner as insert, delete or clear calls. The constructor requires
 * the dialog's layout to contain keyboard_view and leaves the view visible. showKeyboard and
 * hideKeyboard switch visibility using the in_from_bottom_pop and out_to_up_pop animations. The
 * receiving listener can be replaced later through setKeyboardUtilListener.
 */
package com.obtabex.marketmanager.utils;

import android.app.Dialog;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.inputmethodservice.KeyboardView.OnKeyboardActionListener;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.obtabex.marketmanager.R;

public class KeyboardUtil {
	private KeyboardView keyboardView;
	private Keyboard k;
	private KeyboardUtilListner keyboardUtilListener;
	private Animation showAnim;
	private Animation hideAnim;
		
	public KeyboardUtil(Dialog dialog, Context ctx,KeyboardUtilListner keyboardUtilListener) {
		this.keyboardUtilListener=keyboardUtilListener;
		k = new Keyboard(ctx, R.xml.symbols);
		keyboardView = (KeyboardView)dialog.findViewById(R.id.keyboard_view);
		keyboardView.setKeyboard(k);
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(true);
		keyboardView.setVisibility(View.VISIBLE);
		// The listener field is initialized before this constructor body runs, even though it is
		// declared further down, so it is not null here.
		keyboardView.setOnKeyboardActionListener(listener);
		showAnim = AnimationUtils.loadAnimation(ctx, R.anim.in_from_bottom_pop);
		hideAnim = AnimationUtils.loadAnimation(ctx, R.anim.out_to_up_pop);
	}
	
	//监听KeyboardUtil
	public interface KeyboardUtilListner  {
		public void insert(String code);
		public void delete();
		public void clear();
	}
	
	//设置监听
	public void setKeyboardUtilListener(KeyboardUtilListner keyboardUtilListener) {
		this.keyboardUtilListener = keyboardUtilListener;
	}
	
	//显示键盘
	public void showKeyboard() {
		// The animation runs only when the view is GONE, so calling this while the keyboard is
		// shown neither replays the animation nor changes anything. A view left INVISIBLE
		// elsewhere also stays as it is.
		int visibility=keyboardView.getVisibility();
		if (visibility==View.GONE){
			keyboardView.startAnimation(showAnim);
			keyboardView.setVisibility(View.VISIBLE);
		}
	}
	
	//判断键盘是否显示
	public boolean isKeyboardVisiable(){
		return keyboardView.getVisibility()==View.VISIBLE;
	}
		
	//隐藏键盘
	public void hideKeyboard() {
		int visibility=keyboardView.getVisibility();
		if (visibility == View.VISIBLE){
			keyboardView.startAnimation(hideAnim);
			keyboardView.setVisibility(View.GONE);
		}
	}
	
	//键盘按键监听
	private OnKeyboardActionListener listener = new OnKeyboardActionListener(){
		/**
		 * 当点击键盘按键
		 */
		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			// -5 is Keyboard.KEYCODE_DELETE and maps to delete, and 4896 maps to clear. Any other
			// code is cast to a char and passed as a one-character string, so the symbols keys
			// must use character values as their codes. Every branch is skipped when no listener
			// is set.
			if(primaryCode==-5){
				if (keyboardUtilListener != null) {
					keyboardUtilListener.delete();
				}
			} else if (primaryCode==4896) {
				if (keyboardUtilListener != null) {
					keyboardUtilListener.clear();
				}
			} else {
				if (keyboardUtilListener != null) {
					keyboardUtilListener.insert(Character.toString((char) primaryCode));
				}
			}
		}
		@Override
		public void onPress(int primaryCode) {
		}
		@Override
		public void onRelease(int primaryCode) {
		}
		@Override
		public void onText(CharSequence text) {
		}
		@Override
		public void swipeDown() {
		}
		@Override
		public void swipeLeft() {
		}
		@Override
		public void swipeRight() {
		}
		@Override
		public void swipeUp() {
		}
	};
	
}
