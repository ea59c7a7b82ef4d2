/*
 * Shows a fixed explanation layout as the scroll view of a sticky-header fragment. On bindData it
 * lets an optional CallBack fill in the content, then keeps the parent from stealing touches so
 * the inner scroll view can scroll.
 */
package com.obtabex.marketmanager.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.main.library.StickHeaderScrollViewFragment;
import com.obtabex.marketmanager.R;

public class ExplainLotteryFragment extends StickHeaderScrollViewFragment {
	CallBack callBack;
	
	public static ExplainLotteryFragment newInstance() {
		ExplainLotteryFragment fragment = new ExplainLotteryFragment();
		return fragment;
	}
	
	public static ExplainLotteryFragment newInstance(String title) {
		ExplainLotteryFragment fragment = new ExplainLotteryFragment();
		fragment.setTitle(title);
		return fragment;
	}
	
	@Override
	public ScrollView createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The container supplies the layout params, but the view is not attached (false).
		ScrollView view = (ScrollView)inflater.inflate(R.layout.layout_lotterydetail_footer, container,false);
		return view;
	}

	@Override
	public void bindData() {
		ScrollView scrollView = getScrollView();
		// The callback is optional. It must be set through setCallBack before bindData runs,
		// otherwise filling is skipped.
		if(callBack != null){
			callBack.bindData();
		}
		getScrollView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Returning false lets the ScrollView still handle the touch itself.
				getScrollView().getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		
	}
	
public void setCallBack(CallBack callBack) {
	this.callBack = callBack;
}

	public static interface CallBack{
		void bindData();
	}
}
