/*
 * Creates a banner page view whose image is fetched asynchronously, so the returned view is blank
 * until loading finishes. FIT_XY stretches the image to the view's bounds without keeping its
 * aspect ratio.
 */
package com.obtabex.marketmanager.utils;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.nostra13.universalimageloader.core.ImageLoader;

/** 轮播图的一页：铺满的 ImageView，图片由 universal-image-loader 加载 */
public class ViewFactory {

	public static ImageView getImageView(Context context, String url) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ScaleType.FIT_XY);
		ImageLoader.getInstance().displayImage(url, imageView);
		return imageView;
	}
}
