/*
 * A TextSwitcher whose two child TextViews come from makeView, animated by the in/out pair that
 * next or previous installs. The constructor calls next, so setText scrolls upward unless previous
 * is called first. The chosen direction stays until the other method is called.
 */
package com.obtabex.marketmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * 上下滚动切换的文字。先调用 next()（向上滚）或 previous()（向下滚）定好方向，
 * 再 setText 换成新的一条，旧的一条按方向滚出去。
 */
public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {
	private static final int DURATION = 400;

	public AutoTextView(Context context) {
		this(context, null);
	}

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFactory(this);
		next();
	}

	@Override
	public View makeView() {
		TextView t = new TextView(getContext());
		t.setGravity(Gravity.CENTER_VERTICAL);
		t.setSingleLine(true);
		t.setTextSize(13);
		return t;
	}

	/** 下一条：新的从下面进来，旧的往上出去 */
	public void next() {
		setInAnimation(createAnim(1f, 0f));
		setOutAnimation(createAnim(0f, -1f));
	}

	/** 上一条：新的从上面进来，旧的往下出去 */
	public void previous() {
		setInAnimation(createAnim(-1f, 0f));
		setOutAnimation(createAnim(0f, 1f));
	}

	/**
	 * fromY and toY are fractions of the view's own height: 1 is one height below and −1 one
	 * height above. The out animation starts at 0 and fades from 1 to 0; the in animation ends at
	 * 0 and fades from 0 to 1, both over 400 ms.
	 */
	private Animation createAnim(float fromY, float toY) {
		// true shares the set's interpolator between the slide and the fade, so both move in step.
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY));
		set.addAnimation(fromY == 0 ? new AlphaAnimation(1f, 0f) : new AlphaAnimation(0f, 1f));
		set.setDuration(DURATION);
		return set;
	}
}
