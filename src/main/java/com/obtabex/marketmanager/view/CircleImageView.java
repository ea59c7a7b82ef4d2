/*
 * Draws the image as a circle that fills the short side of the padded content area. It paints a
 * circle with a shader made from the bitmap, scaled so the bitmap's short side spans the diameter
 * and shifted so the bitmap's centre sits on the circle's centre. When no bitmap is available or
 * the content area is empty, normal ImageView drawing is used instead.
 */
package com.obtabex.marketmanager.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solrolix.widget.RoundedImageView;

/**
 * 圆形头像：图片居中裁成圆形显示。
 */
public class CircleImageView extends ImageView {
	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mMatrix = new Matrix();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = RoundedImageView.toBitmap(getDrawable(), getWidth(), getHeight());
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (bitmap == null || w <= 0 || h <= 0) {
			super.onDraw(canvas);
			return;
		}
		float radius = Math.min(w, h) / 2f;
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// 按短边铺满圆，居中裁剪
		float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
		mMatrix.reset();
		mMatrix.setScale(scale, scale);
		// For example, a 100×100 view without padding gives radius 50 and centre (50,50). A
		// 200×100 bitmap then scales by 100/100 = 1 and shifts by (50−100, 50−50) = (−50, 0),
		// which crops equal strips from the left and right.
		mMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		// CLAMP only affects pixels outside the bitmap, and this scale and offset keep those
		// outside the circle.
		shader.setLocalMatrix(mMatrix);
		mBitmapPaint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, mBitmapPaint);
	}
}
