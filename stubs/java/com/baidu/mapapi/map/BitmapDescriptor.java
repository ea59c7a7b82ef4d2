// Stand-in for the Baidu map SDK's BitmapDescriptor: the icon of a marker (a resource or a bitmap).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {

	final int resourceId;
	final Bitmap bitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}

	/** The drawn bitmap, or null for an icon given as a resource. */
	public Bitmap getBitmap() {
		return bitmap;
	}
}
