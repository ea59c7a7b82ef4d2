/*
 * Draws a centred card-shaped frame over a camera preview, shades everything outside it and
 * outlines it. The constructor works out the frame once from the screen sizes passed in. onDraw
 * paints four shade bands around the frame and then the outline; the view's own measured size is
 * never used.
 */
package com.obtabex.marketmanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * 拍身份证时盖在预览上的取景框：身份证比例的方框，框外半透明遮罩。
 */
public class MyRectView extends View {
	/** 身份证宽高比 85.6mm : 54mm */
	private static final float CARD_RATIO = 85.6f / 54f;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect frame;
	private final int screenWidth;
	private final int screenHeight;

	public MyRectView(Context context, int screenWidth, int screenHeight) {
		super(context);
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		// 方框占屏幕宽度的 80%（横着拍时按高度算），居中
		int frameWidth = (int) (Math.min(screenWidth, (int) (screenHeight * CARD_RATIO)) * 0.8f);
		int frameHeight = (int) (frameWidth / CARD_RATIO);
		int left = (screenWidth - frameWidth) / 2;
		int top = (screenHeight - frameHeight) / 2;
		frame = new Rect(left, top, left + frameWidth, top + frameHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.parseColor("#80000000"));
		// The top, left, right and bottom bands do not overlap, so each pixel is shaded once and
		// the inside of the frame stays unshaded.
		canvas.drawRect(0, 0, screenWidth, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, screenWidth, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, screenWidth, screenHeight, paint);

		// One paint serves both the fill and the outline, so the style and colour are set again on
		// every draw.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(Color.GREEN);
		canvas.drawRect(frame, paint);
	}
}
