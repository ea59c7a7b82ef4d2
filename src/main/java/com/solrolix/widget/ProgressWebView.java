/*
 * Puts a thin horizontal progress bar inside the WebView as a child view. Its own WebChromeClient
 * updates the bar, hides it at 100 and shows it again below 100; setting another chrome client
 * replaces that handling. onScrollChanged moves the bar's x and y to the scroll offset so it stays
 * at the top of the visible area.
 */
package com.solrolix.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * 顶上带加载进度条的 WebView，页面加载完进度条隐藏。
 */
public class ProgressWebView extends WebView {
	private ProgressBar progressbar;

	public ProgressWebView(Context context) {
		this(context, null);
	}

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// The ClipDrawable shows a left-anchored share of the solid color that follows the
		// progress level.
		progressbar.setProgressDrawable(new ClipDrawable(new ColorDrawable(Color.parseColor("#FF7F24")),
				Gravity.LEFT, ClipDrawable.HORIZONTAL));
		int height = (int) (3 * context.getResources().getDisplayMetrics().density);
		// Full width, 3dp high, starting at (0, 0).
		progressbar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
		progressbar.setMax(100);
		addView(progressbar);
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress >= 100) {
					progressbar.setVisibility(View.GONE);
				} else {
					if (progressbar.getVisibility() == View.GONE) {
						progressbar.setVisibility(View.VISIBLE);
					}
					progressbar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// 进度条跟着页面滚动，始终在可见区域顶上
		LayoutParams lp = (LayoutParams) progressbar.getLayoutParams();
		// Sets the bar's position to the scroll offset so it keeps up with the scrolled page.
		lp.x = l;
		lp.y = t;
		progressbar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
