// Stand-in for xUtils 2 (com.lidroid.xutils) BitmapUtils: display(view, url) loads the picture through Volley's ImageLoader with a small memory cache.
package com.lidroid.xutils;

import java.util.Map;
import java.util.WeakHashMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class BitmapUtils {

	private static RequestQueue queue;
	private static ImageLoader imageLoader;
	private static final Map<View, String> latest = new WeakHashMap<View, String>();

	public BitmapUtils(Context context) {
		synchronized (BitmapUtils.class) {
			if (imageLoader == null) {
				queue = Volley.newRequestQueue(context.getApplicationContext());
				// Only a 4 MB memory cache is kept, shared by all instances; xUtils' BitmapUtils
				// also has a disk cache.
				final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
					@Override
					protected int sizeOf(String key, Bitmap value) {
						return value.getRowBytes() * value.getHeight();
					}
				};
				imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
					@Override
					public Bitmap getBitmap(String url) {
						return cache.get(url);
					}

					@Override
					public void putBitmap(String url, Bitmap bitmap) {
						cache.put(url, bitmap);
					}
				});
			}
		}
	}

	/** 把url的图片显示到view上（ImageView显示为图片，其他控件显示为背景）；url为空时不加载 */
	public void display(final View view, final String url) {
		if (url == null || url.length() == 0) {
			return;
		}
		// 列表复用控件时只显示最后一次请求的图片
		latest.put(view, url);
		imageLoader.get(url, new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				if (url.equals(latest.get(view)) && response.getBitmap() != null) {
					if (view instanceof ImageView) {
						((ImageView) view).setImageBitmap(response.getBitmap());
					} else {
						view.setBackground(new BitmapDrawable(view.getResources(), response.getBitmap()));
					}
				}
			}

			// A failed load leaves the view unchanged; xUtils can show a configured load-failed
			// image.
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}
}
