/*
 * Draws the image as a circle centred in the padded area, scaled so its shorter side fills the
 * circle, with an optional solid ring. onDraw turns the drawable into a bitmap and builds a shader
 * with a scale-and-shift matrix. It then paints an outer circle in the ring colour and the image
 * circle over it. With no usable bitmap or no room, it falls back to normal ImageView drawing.
 */
package com.obtabex.marketmanager.circluimage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obtabex.marketmanager.R;

/**
 * 圆形图片，可以有一圈边框（border、border_color、border_width）。
 */
public class CircularImageView extends ImageView {
	private boolean hasBorder = false;
	private int borderColor = Color.WHITE;
	private float borderWidth = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();

	public CircularImageView(Context context) {
		super(context);
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularImageView);
		hasBorder = a.getBoolean(R.styleable.CircularImageView_border, false);
		borderColor = a.getColor(R.styleable.CircularImageView_border_color, Color.WHITE);
		// The default ring width is 2dp converted to pixels, for example 6px at density 3. The
		// ring shows only when border is true.
		borderWidth = a.getDimension(R.styleable.CircularImageView_border_width,
				2 * context.getResources().getDisplayMetrics().density);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		Bitmap bitmap = null;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);
			drawable.setBounds(0, 0, c.getWidth(), c.getHeight());
			drawable.draw(c);
		}
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (bitmap == null || w <= 0 || h <= 0) {
			super.onDraw(canvas);
			return;
		}
		float border = hasBorder ? borderWidth : 0;
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		float radius = Math.min(w, h) / 2f;
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// Scales the shorter side to the inner diameter. For a 100x80 view, a ring of 4 and a
		// 200x300 bitmap, radius is 40 and scale is 72/200 = 0.36, so the 72-wide image is shifted
		// 14 right and 14 up to centre it.
		float scale = 2 * (radius - border) / Math.min(bitmap.getWidth(), bitmap.getHeight());
		matrix.reset();
		matrix.setScale(scale, scale);
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		if (border > 0) {
			borderPaint.setColor(borderColor);
			// The filled outer circle shows only as a ring because the image circle, smaller by
			// the border width, is painted over it.
			canvas.drawCircle(cx, cy, radius, borderPaint);
		}
		canvas.drawCircle(cx, cy, radius - border, paint);
	}
}
