/*
 * Reads screen metrics from the activity's default display and converts dp to pixels.
 */
package com.obtabex.marketmanager.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

/** 屏幕尺寸和单位换算 */
public class Device {

	/** dp 换算成像素 */
	public static int dip2px(Context context, int dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// +0.5f rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
		return (int) (dipValue * scale + 0.5f);
	}

	/** 屏幕宽度（像素） */
	public static int getWidth(Activity activity) {
		return getMetrics(activity).widthPixels;
	}

	/** 屏幕高度（像素） */
	public static int getHeight(Activity activity) {
		return getMetrics(activity).heightPixels;
	}

	/** 屏幕密度，1dp 对应的像素数 */
	public static float getDensity(Activity activity) {
		return getMetrics(activity).density;
	}

	/** 控件按内容量出的高度（像素），在布局完成之前也能取到 */
	public static int getMeasuredHeight(View view) {
		// Both sides are unconstrained, so the result is the height the view wants with no limit
		// from its parent. Calling measure overwrites earlier measured sizes.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		return view.getMeasuredHeight();
	}

	private static DisplayMetrics getMetrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}
}
