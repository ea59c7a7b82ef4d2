/*
 * Callback handed a loaded Bitmap with the position it belongs to.
 */
package com.solrolix._interface;

import android.graphics.Bitmap;

public interface NativeImageCallBack {
    /**
     * 图片加载完成后回调这个方法
     * @param bitmap
     */
  public void onImageLoader(Bitmap bitmap,int position);

}
