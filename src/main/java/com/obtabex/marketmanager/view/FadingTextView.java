package com.obtabex.marketmanager.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.obtabex.marketmanager.R;

/**
 * 轮流显示几条文字，每条停留 duration 毫秒，换下一条时淡出淡入。
 */
public class FadingTextView extends TextView {
	private static final int FADE_TIME = 300;

	private CharSequence[] texts;
	private int duration = 3000;
	private int position = 0;
	private boolean running = false;

	private final Runnable changeRunnable = new Runnable() {
		@Override
		public void run() {
			fadeToNext();
		}
	};

	public FadingTextView(Context context) {
		super(context);
	}

	public FadingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FadingTextView);
		duration = a.getInt(R.styleable.FadingTextView_duration, duration);
		CharSequence[] array = a.getTextArray(R.styleable.FadingTextView_texts);
		a.recycle();
		if (array != null && array.length > 0) {
			setTexts(array);
		}
	}

	public void setTexts(String[] texts) {
		setTexts((CharSequence[]) texts);
	}

	private void setTexts(CharSequence[] texts) {
		this.texts = texts;
		position = 0;
		removeCallbacks(changeRunnable);
		running = false;
		if (texts == null || texts.length == 0) {
			return;
		}
		setText(texts[0]);
		if (texts.length > 1) {
			running = true;
			postDelayed(changeRunnable, duration);
		}
	}

	private void fadeToNext() {
		if (!running) {
			return;
		}
		AlphaAnimation out = new AlphaAnimation(1f, 0f);
		out.setDuration(FADE_TIME);
		out.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				AlphaAnimation in = new AlphaAnimation(0f, 1f);
				in.setDuration(FADE_TIME);
				startAnimation(in);
			}
		});
		// 文字先换，淡出淡入只是过渡效果
		position = (position + 1) % texts.length;
		setText(texts[position]);
		startAnimation(out);
		postDelayed(changeRunnable, duration);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(changeRunnable);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (running) {
			removeCallbacks(changeRunnable);
			postDelayed(changeRunnable, duration);
		}
	}
}
