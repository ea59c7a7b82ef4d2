/*
 * Supplies images to Html.fromHtml asynchronously through the shared Volley ImageLoader.
 * getDrawable returns a zero-sized UrlDrawable at once. When the bitmap arrives, the callback
 * fills its inner drawable, resizes both drawables to the target width, and sets the TextView text
 * again so the spans are measured anew. The dialog passed in is dismissed by the first image that
 * finishes, whether it succeeds or fails.
 */
package com.obtabex.marketmanager.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.obtabex.marketmanager.TyhcApplication;

/**
 * Html.fromHtml 的图片加载：先放一个空图，图片下载后按屏幕宽度等比缩放放进去，再让 TextView
 * 重新排版；每张图片加载完（成功或失败）都关掉加载框。相对地址加上图片服务器地址。
 */
public class HtmlImageGetter implements Html.ImageGetter {

	private Context context;
	private TextView textView;
	private int screenWidth;
	private SweetAlertDialog sweet;

	public HtmlImageGetter(Context context, TextView textView, int screenWidth, SweetAlertDialog sweet) {
		this.context = context;
		this.textView = textView;
		this.screenWidth = screenWidth;
		this.sweet = sweet;
	}

	@Override
	public Drawable getDrawable(String source) {
		final UrlDrawable drawable = new UrlDrawable();
		// Zero bounds keep the placeholder from taking space in the layout until the real size is
		// known.
		drawable.setBounds(0, 0, 0, 0);
		String url = source.startsWith("http") ? source : CommenUtil.getImgUrl(source);
		TyhcApplication.getImageLoader().get(url, new ImageLoader.ImageListener() {

			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {
				Bitmap bitmap = response.getBitmap();
				// Volley calls onResponse once immediately with a null bitmap on a cache miss.
				// That call is skipped, and the loading dialog stays up until the real response
				// arrives.
				if (bitmap == null) {
					return;
				}
				int width = screenWidth > 0 ? screenWidth : bitmap.getWidth();
				// The height keeps the aspect ratio. With screenWidth 1080 and a 540×300 bitmap,
				// height = 300 × 1080 / 540 = 600. Math.max guards against a zero-width bitmap.
				int height = bitmap.getHeight() * width / Math.max(1, bitmap.getWidth());
				drawable.inner = new BitmapDrawable(context.getResources(), bitmap);
				drawable.inner.setBounds(0, 0, width, height);
				drawable.setBounds(0, 0, width, height);
				// Setting the same text again forces the TextView to lay out with the drawable's
				// new bounds; otherwise the image keeps its zero size.
				textView.setText(textView.getText());
				dismissLoading();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoading();
			}
		});
		return drawable;
	}

	private void dismissLoading() {
		if (sweet != null && sweet.isShowing()) {
			sweet.dismiss();
		}
	}

	/** 图片到之前是空的，到了以后画下载的图片 */
	static class UrlDrawable extends BitmapDrawable {

		/**
		 * Null until the bitmap arrives; while it is null, draw paints nothing.
		 */
		Drawable inner;

		@Override
		public void draw(Canvas canvas) {
			if (inner != null) {
				inner.draw(canvas);
			}
		}
	}
}
