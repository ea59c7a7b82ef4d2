/*
 * Shows three dots, either all in the active image (static) or with one active dot that steps
 * along the row once a second. init rebuilds the dots and, when animated, posts message 0 to
 * UpdateHandler, which highlights that index and reschedules itself; mOldDot, shared by both,
 * holds the dot to reset next. Detaching drops pending messages, so the cycle restarts only
 * through a new init call.
 */
package com.obtabex.marketmanager.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 静态指示条如广告上面
 * 跳转指示条如等待跳转时动画显示
 * 
 */
@SuppressLint("NewApi")
public class WaitingBar extends LinearLayout {

	private ImageView mOldDot;// 上一个小圆点
	private static final int NUM = 3;
	private int activeResId;
	private int inactiveResId;
	private Context context;
	/**
	 * Built with the view, so it posts to the looper of the thread that constructs the view; each
	 * message's what field carries the index of the dot to highlight.
	 */
	private final UpdateHandler handler = new UpdateHandler();

	public WaitingBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public WaitingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public WaitingBar(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * 初始化，如果是静态则不启动跳转
	 * 
	 * @param activeResId 选中状态的图片资源
	 * @param inactiveResId 未选中状态的图片资源
	 * @param isStatic 是否为静态指示条
	 */
	public void init(int activeResId, int inactiveResId, boolean isStatic) {
		// set everything to initial state
		handler.removeCallbacksAndMessages(null);
		// Clearing pending messages and children first lets init run again without doubling the
		// dots or starting a second cycle.
		removeAllViews();
		this.activeResId = activeResId;
		this.inactiveResId = inactiveResId;
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		Bitmap b = BitmapFactory.decodeResource(getResources(), activeResId);
		// All three dots share one LayoutParams sized from the active bitmap, with 45 px on each
		// side.
		LayoutParams tLayoutParams = new LayoutParams(b.getWidth(), b.getHeight());
		tLayoutParams.leftMargin = 45;
		tLayoutParams.rightMargin = 45;
		for (int i = 0; i < NUM; i++) {
			ImageView vDot = new ImageView(context);
			vDot.setLayoutParams(tLayoutParams);
			if (isStatic) {// 静态时全部显示为选中状态
				vDot.setBackgroundResource(activeResId);
			} else {
				if (i == 0) {// 默认显示第一个小圆点为选中状态
					vDot.setBackgroundResource(activeResId);
				} else {
					vDot.setBackgroundResource(inactiveResId);
				}
			}
			addView(vDot);
		}
		mOldDot = (ImageView) this.getChildAt(0);

		if (!isStatic) {// 静态时不启动跳转
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacksAndMessages(null);
	}

	/** 每秒循环切换当前选中的小圆点 */
	class UpdateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int tPosition = msg.what;
			// 把上一个点设置为未选中状态
			if (mOldDot != null) {
				mOldDot.setBackgroundResource(inactiveResId);
			}
			// 新的点
			ImageView currentDot = (ImageView) getChildAt(tPosition);
			// 设置为选中
			currentDot.setBackgroundResource(activeResId);

			mOldDot = currentDot;
			// Schedules the next index with wrap-around: after what 2 comes 0, so the dots light
			// in the order 0, 1, 2, 0 at one-second steps.
			sendEmptyMessageDelayed(tPosition + 1 == NUM ? 0 : tPosition + 1, 1000);
		}
	}

}
