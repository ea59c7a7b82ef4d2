// Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib): a content view with a menu behind it that toggle() slides open or shut (no drag gestures).
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

public class SlidingMenu extends ViewGroup {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private View content;
	private View menu;
	private int mode = LEFT;
	private int behindOffset;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private Drawable shadow;
	private int shadowWidth;
	private boolean menuShowing;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setContent(View view) {
		if (content != null) {
			removeView(content);
		}
		content = view;
		addView(view);
	}

	public View getContent() {
		return content;
	}

	public void setMenu(View view) {
		if (menu != null) {
			removeView(menu);
		}
		menu = view;
		addView(view, 0);
		menu.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
	}

	public View getMenu() {
		return menu;
	}

	/** LEFT或RIGHT：菜单在哪一侧 */
	public void setMode(int mode) {
		this.mode = mode;
		requestLayout();
	}

	public int getMode() {
		return mode;
	}

	/** 菜单打开后内容露出的宽度 */
	public void setBehindOffset(int offset) {
		behindOffset = offset;
		requestLayout();
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getResources().getDimensionPixelSize(resId));
	}

	public void setShadowDrawable(int resId) {
		setShadowDrawable(getResources().getDrawable(resId));
	}

	public void setShadowDrawable(Drawable d) {
		shadow = d;
		invalidate();
	}

	public void setShadowWidth(int width) {
		shadowWidth = width;
		invalidate();
	}

	public void setShadowWidthRes(int resId) {
		setShadowWidth(getResources().getDimensionPixelSize(resId));
	}

	/**
	 * This is only stored, because the stub has no touch handling, so no mode lets the user drag
	 * the menu open as the library does.
	 */
	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public int getTouchModeAbove() {
		return touchModeAbove;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		setMenuShowing(true);
	}

	public void showContent() {
		setMenuShowing(false);
	}

	/**
	 * The switch is instant, with no slide animation, whereas the library scrolls the content
	 * across smoothly.
	 */
	public void toggle() {
		setMenuShowing(!menuShowing);
	}

	private void setMenuShowing(boolean show) {
		menuShowing = show;
		if (menu != null) {
			menu.setVisibility(show ? VISIBLE : INVISIBLE);
		}
		requestLayout();
		invalidate();
	}

	private int menuWidth(int width) {
		return Math.max(0, width - behindOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (content != null) {
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
		}
		if (menu != null) {
			menu.measure(MeasureSpec.makeMeasureSpec(menuWidth(width), MeasureSpec.EXACTLY), h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int mw = menuWidth(width);
		// 菜单打开时内容移开菜单的宽度
		int shift = menuShowing ? (mode == RIGHT ? -mw : mw) : 0;
		if (content != null) {
			content.layout(shift, 0, shift + width, height);
		}
		if (menu != null) {
			int left = mode == RIGHT ? width - mw : 0;
			menu.layout(left, 0, left + mw, height);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (menuShowing && shadow != null && shadowWidth > 0 && content != null) {
			int edge = mode == RIGHT ? content.getRight() : content.getLeft();
			int left = mode == RIGHT ? edge : edge - shadowWidth;
			shadow.setBounds(left, 0, left + shadowWidth, getHeight());
			shadow.draw(canvas);
		}
	}
}
