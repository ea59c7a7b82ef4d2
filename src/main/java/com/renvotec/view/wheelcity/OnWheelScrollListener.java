package com.renvotec.view.wheelcity;

/**
 * 滚轮开始滚动和停下来时的回调。
 */
public interface OnWheelScrollListener {
	/** 开始滚动 */
	void onScrollingStarted(WheelView wheel);

	/** 滚动停止，已停在某一条上 */
	void onScrollingFinished(WheelView wheel);
}
