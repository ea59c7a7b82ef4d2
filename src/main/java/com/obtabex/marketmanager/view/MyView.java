/*
 * A full-screen view that scales the launcher bitmap with a two-finger pinch. onTouchEvent
 * measures the finger distance on MOVE events, turns it into a rate relative to the scale kept
 * when the last gesture ended, and calls invalidate. onDraw then decodes the bitmap and draws it
 * scaled about the screen centre. The touch fields persist across gestures: mOldRate carries the
 * scale forward, and mIsFirst marks that the next two-finger MOVE starts a gesture.
 */
package com.obtabex.marketmanager.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.obtabex.marketmanager.R;

public class MyView extends View {

	private float mOriginalLength;
	private float mCurrentLength;
	/**
	 * Scale applied by onDraw; starting at 1 means the bitmap first appears unscaled.
	 */
	private float mCurrentRate = 1;
	private Bitmap bitmap;

	/**
	 * Scale reached by the previous gesture; each new gesture multiplies from it.
	 */
	private float mOldRate = 1;

	/**
	 * True until the first two-finger MOVE of a gesture records mOriginalLength; it is reset on
	 * UP.
	 */
	private boolean mIsFirst = true;

	
	private int mScreenWidth;
	private int mScreenHeight;
	private Context mContext;
	public MyView(Context context) {
		super(context);
		this.mContext = context;
		init(context);
	}
	
	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init(context);		
	}
	
	/**
	 * Screen size, not the view's own size, fixes both the scale pivot and the draw origin.
	 */
	private void init(Context context) {
		DisplayMetrics mDisplayMetrics = context.getResources().getDisplayMetrics();
		mScreenWidth = mDisplayMetrics.widthPixels;
		mScreenHeight = mDisplayMetrics.heightPixels;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Returning true claims the gesture, so MOVE and UP events keep arriving. The ratio is the
	 * current finger distance over the distance when the two-finger gesture began, applied to
	 * the scale kept from the one before.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// Keeps the reached scale so the next gesture continues from it, and re-arms capture
			// of the start distance.
			mOldRate = mCurrentRate;
			mIsFirst = true;
			break;

		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 2) {
				if (mIsFirst) {
					// Remember the finger distance at the start of the gesture.
					mOriginalLength = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
					mIsFirst = false;
				} else {
					mCurrentLength = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
					// For example, fingers that start 100 px apart and are now 150 px apart, with
					// mOldRate 2, give a rate of 2 × 1.5 = 3.
					mCurrentRate = mOldRate * (mCurrentLength / mOriginalLength);
					this.invalidate();
				}

			}
			break;
		}
		return true;
	}
	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		canvas.save();
		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
		// Scaling pivots on the screen centre and the bitmap's top-left corner is drawn at that
		// centre, so the image grows to the right and downward from it.
		canvas.scale(mCurrentRate, mCurrentRate,mScreenWidth/2,mScreenHeight/2);
		int left = mScreenWidth*3/4-bitmap.getWidth()/5;
		int top = mScreenHeight*3/4-bitmap.getHeight()/5;
		canvas.drawBitmap(bitmap, mScreenWidth/2, mScreenHeight/2, null);
	}

}
