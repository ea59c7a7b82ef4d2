/*
 * A callback that receives the Bitmap produced when a picture is taken.
 */
package com.obtabex.marketmanager.facerecognization.face.listener;

import android.graphics.Bitmap;

public interface TakePictureListener {

    public void onTakePictuerResult(Bitmap resultBitmap);
}
