/*
 * Draws three filled wave layers in one view, each a row of quadratic Bezier curves closed down to
 * the bottom edge, and slides them sideways without end. onSizeChanged records the size, sets the
 * baseline at half the height, works out the wave count and calls start, which runs one repeating
 * animator per layer; each animator writes its layer's offset and invalidates, and onDraw rebuilds
 * the shared Path from those offsets. Layers differ in bump height (80, 60, 20) and loop time
 * (3.5, 3, 2.5 s), so they drift out of step.
 */
package com.obtabex.marketmanager.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.obtabex.marketmanager.R;

/**
 * 三层贝塞尔曲线波浪动画视图
 * 
 */
public class WaveBezierView extends View {

	private Paint mPaintBezier;
	private Path mPath;
	private int mScreenHeight;
	private int mScreenWidth;
	private float mStartPointX;
	private float mStartPointY;
	private int mWaveCount;
	private int mWaveLength;
	private int mOffset1;
	private int mOffset2;
	private int mOffset3;
	private int mCenterY;
	private ValueAnimator mValueAnimator1;
	private ValueAnimator mValueAnimator2;
	private ValueAnimator mValueAnimator3;
	
	private float mEndPointX;
	private float mEndPointY;
	private float mFlagPointOneX;
	private float mFlagPointOneY;
	private float mFlagPointTwoX;
	private float mFlagPointTwoY;
	private Paint mPaintFlag;
	private Paint mPaintFlagText;

	private int vaveColor;

	public WaveBezierView(Context context) {
		super(context);
		initWave();
	}

	private void initWave() {
		// Flag 1 is Paint.ANTI_ALIAS_FLAG; the colour is whatever vaveColor holds when this runs,
		// which is why the two-argument constructor reads the attribute before calling here.
		mPaintBezier = new Paint(1);
		mPaintBezier.setColor(vaveColor);
		mPaintBezier.setStrokeWidth(8);
		mPaintBezier.setStyle(Paint.Style.FILL);
		mWaveLength = 600;
	}

	private void stopAnimators() {
		if (mValueAnimator1 != null) mValueAnimator1.cancel();
		if (mValueAnimator2 != null) mValueAnimator2.cancel();
		if (mValueAnimator3 != null) mValueAnimator3.cancel();
	}

	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Animators exist only after onSizeChanged has called start, so a view reattached after a
		// detach resumes here, while a first attach is left to onSizeChanged.
		if (mValueAnimator1 != null) {
			start();
		}
	}

	protected void onDetachedFromWindow() {
		stopAnimators();
		super.onDetachedFromWindow();
	}

	public WaveBezierView(Context paramContext, AttributeSet attrs) {
		super(paramContext, attrs);

		TypedArray a = paramContext.getTheme().obtainStyledAttributes(attrs, R.styleable.VaveColor, 1, 0);
		for (int i = 0; i < a.getIndexCount(); i++) {
			int index = a.getIndex(i);
			switch (index) {
			case 0:
				vaveColor = a.getColor(index, getResources().getColor(R.color.translate_wave));
				break;
			}
		}
		a.recycle();

		// The paint takes the colour read above; every constructor sets the paint and wavelength.
		initWave();
	}

	public WaveBezierView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
		initWave();
	}

	protected void onSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
		super.onSizeChanged(paramInt1, paramInt2, paramInt3, paramInt4);
		mPath = new Path();
		mScreenHeight = paramInt2;
		mScreenWidth = paramInt1;
		mCenterY = paramInt2 / 2;
		// Integer division happens before the 1.5 is added: width 1080 gives 1080/600 = 1, then
		// 2.5, rounded to 3 waves, whose path spans -600 + offset to 1200 + offset and so covers
		// the width for any offset from 0 to 600.
		mWaveCount = (int) Math.round(mScreenWidth / mWaveLength + 1.5D);
		start();
	}

	/**
	 * 先是根据从左往右的顺序进行画曲线,而在onSizeChanged处就已经算好了当前的mWaveCount,再通过动画不断的更新mOffset来达到移动的效果.
	 */
	protected void onDraw(Canvas paramCanvas) {
		super.onDraw(paramCanvas);
		mPath.reset();
		// Starting one wavelength left of 0 keeps the left edge covered while the offset pushes
		// the path right by up to a full wavelength.
		mPath.moveTo(-mWaveLength + mOffset1, mCenterY);
		// Each pass adds one wavelength as two half-waves, control point 80 below the baseline
		// then 80 above; a quadratic curve reaches half its control offset, so the drawn dip and
		// hump are 40 px.
		for (int i = 0; i < mWaveCount; i++) {
			// 以80为峰值
			mPath.quadTo(-mWaveLength * 3 / 4 + (i * mWaveLength) + mOffset1, mCenterY + 80, -mWaveLength / 2 + (i * mWaveLength)
					+ mOffset1, mCenterY);
			mPath.quadTo(-mWaveLength / 4 + (i * mWaveLength) + mOffset1, mCenterY - 80, (i * mWaveLength) + mOffset1, mCenterY);
		}
		// From the last curve end, lines run to the bottom-right and bottom-left corners and close
		// back to the start, so the fill covers everything under the wave.
		mPath.lineTo(mScreenWidth, mScreenHeight);
		mPath.lineTo(0, mScreenHeight);
		mPath.close();
		paramCanvas.drawPath(mPath, mPaintBezier);

		mPath.reset();
		mPath.moveTo(-mWaveLength + mOffset2, mCenterY);
		for (int i = 0; i < mWaveCount; i++) {
			mPath.quadTo(-mWaveLength * 3 / 4 + (i * mWaveLength) + mOffset2, mCenterY + 60, -mWaveLength / 2 + (i * mWaveLength)
					+ mOffset2, mCenterY);
			mPath.quadTo(-mWaveLength / 4 + (i * mWaveLength) + mOffset2, mCenterY - 60, (i * mWaveLength) + mOffset2,
					mCenterY);
		}
		mPath.lineTo(mScreenWidth, mScreenHeight);
		mPath.lineTo(0, mScreenHeight);
		mPath.close();
		paramCanvas.drawPath(mPath, mPaintBezier);

		mPath.reset();
		mPath.moveTo(-mWaveLength + mOffset3, mCenterY);
		for (int i = 0; i < mWaveCount; i++) {
			mPath.quadTo(-mWaveLength * 3 / 4 + (i * mWaveLength) + mOffset3, mCenterY + 20, -mWaveLength / 2 + (i * mWaveLength)
					+ mOffset3, mCenterY);
			mPath.quadTo(-mWaveLength / 4 + (i * mWaveLength) + mOffset3, mCenterY - 20, (i * mWaveLength) + mOffset3,
					mCenterY);
		}
		mPath.lineTo(mScreenWidth, mScreenHeight);
		mPath.lineTo(0, mScreenHeight);
		mPath.close();
		paramCanvas.drawPath(mPath, mPaintBezier);

	}

	public void start() {
		// Cancelling the old animators first stops repeated calls from onSizeChanged and
		// onAttachedToWindow from stacking extra running animators.
		stopAnimators();
		mValueAnimator1 = ValueAnimator.ofInt(0, mWaveLength);
		mValueAnimator1.setDuration(3500);
		// -1 is ValueAnimator.INFINITE; a linear run from 0 to one wavelength that restarts at 0
		// shows no jump, because the path repeats every wavelength.
		mValueAnimator1.setRepeatCount(-1);
		mValueAnimator1.setInterpolator(new LinearInterpolator());
		mValueAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				mOffset1 = ((Integer) valueAnimator.getAnimatedValue()).intValue();
				invalidate();
			}
			
		});
		mValueAnimator1.start();
		
		mValueAnimator2 = ValueAnimator.ofInt(0, mWaveLength);
		mValueAnimator2.setDuration(3000);
		mValueAnimator2.setRepeatCount(-1);
		mValueAnimator2.setInterpolator(new LinearInterpolator());
		mValueAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				mOffset2 = ((Integer) valueAnimator.getAnimatedValue()).intValue();
				invalidate();
			}
			
		});
		mValueAnimator2.start();
		
		mValueAnimator3 = ValueAnimator.ofInt(0, mWaveLength);
		mValueAnimator3.setDuration(2500);
		mValueAnimator3.setRepeatCount(-1);
		mValueAnimator3.setInterpolator(new LinearInterpolator());
		mValueAnimator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				mOffset3 = ((Integer) valueAnimator.getAnimatedValue()).intValue();
				invalidate();
			}
			
		});
		mValueAnimator3.start();
	}

}
