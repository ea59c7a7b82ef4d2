/*
 * Draws the drawable as a bitmap through a center-crop BitmapShader, filling a rounded rect or
 * oval inside the padding. An optional border is drawn on top, inset by half its width. Corner
 * radius, border and oval come from the RoundedImageView styleable. When there is no bitmap or no
 * space, ordinary ImageView drawing is used.
 */
package com.solrolix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obtabex.marketmanager.R;

/**
 * 圆角图片，oval 为 true 时是圆形（椭圆）；可以有一圈描边。图片居中裁剪铺满。
 */
public class RoundedImageView extends ImageView {
	private float cornerRadius = 0;
	private float borderWidth = 0;
	private int borderColor = Color.WHITE;
	private boolean oval = false;

	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();
	private final RectF rect = new RectF();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The one-argument constructor skips this and keeps the field defaults.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
		cornerRadius = a.getDimension(R.styleable.RoundedImageView_corner_radius, 0);
		borderWidth = a.getDimension(R.styleable.RoundedImageView_border_width1, 0);
		borderColor = a.getColor(R.styleable.RoundedImageView_border_color1, Color.WHITE);
		oval = a.getBoolean(R.styleable.RoundedImageView_oval, false);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Converts the drawable again on every draw, so a non-bitmap drawable is rendered into a
		// new bitmap each frame.
		Bitmap bitmap = toBitmap(getDrawable(), getWidth(), getHeight());
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (bitmap == null || w <= 0 || h <= 0) {
			super.onDraw(canvas);
			return;
		}
		rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
		// CLAMP stretches the edge pixels if the shader ever reaches past the bitmap.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// Center-crop picks the larger ratio. A 400x300 bitmap in 200x200 gets 0.667, which makes
		// it 267x200, shifted left by about 33px so both sides are cropped equally.
		float scale = Math.max((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		shaderMatrix.reset();
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(rect.centerX() - bitmap.getWidth() * scale / 2f,
				rect.centerY() - bitmap.getHeight() * scale / 2f);
		shader.setLocalMatrix(shaderMatrix);
		bitmapPaint.setShader(shader);
		if (oval) {
			canvas.drawOval(rect, bitmapPaint);
		} else {
			canvas.drawRoundRect(rect, cornerRadius, cornerRadius, bitmapPaint);
		}
		if (borderWidth > 0) {
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(borderWidth);
			borderPaint.setColor(borderColor);
			// Half the stroke lies on each side of the path, so the inset keeps the whole border
			// inside the content. rect is set again on the next draw.
			rect.inset(borderWidth / 2, borderWidth / 2);
			if (oval) {
				canvas.drawOval(rect, borderPaint);
			} else {
				canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);
			}
		}
	}

	/** The drawable as a bitmap, drawn at its own size or else at the view's (null if it has none). */
	public static Bitmap toBitmap(Drawable drawable, int viewWidth, int viewHeight) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			// A bitmap drawable's own bitmap is used as is.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Uses the intrinsic size, or the view's size for a drawable without one.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : viewWidth;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : viewHeight;
		// Returns null when neither source gives a positive size.
		if (w <= 0 || h <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
