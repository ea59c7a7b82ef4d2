package com.obtabex.marketmanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫码取景框：中间方框以外盖一层半透明遮罩，方框四角描边，扫描线上下移动，
 * 解码时找到的可能的特征点画成小圆点。
 */
public class DestoryMoView extends View {
	private static final long ANIMATION_DELAY = 30L;
	private static final int MAX_POINTS = 20;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int maskColor = Color.parseColor("#60000000");
	private final int frameColor = Color.parseColor("#FF7F24");
	private final int pointColor = Color.parseColor("#C0FFFF00");
	private List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();
	private int scanLineTop = -1;

	public DestoryMoView(Context context) {
		super(context);
	}

	public DestoryMoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 取景方框：宽度的 5/8，居中 */
	private Rect getFrame() {
		int width = getWidth();
		int height = getHeight();
		int size = Math.min(width, height) * 5 / 8;
		int left = (width - size) / 2;
		int top = (height - size) / 2;
		return new Rect(left, top, left + size, top + size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		Rect frame = getFrame();
		int width = getWidth();
		int height = getHeight();

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(maskColor);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		// 四个角
		paint.setColor(frameColor);
		int len = frame.width() / 10;
		int thick = 6;
		canvas.drawRect(frame.left, frame.top, frame.left + len, frame.top + thick, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + len, paint);
		canvas.drawRect(frame.right - len, frame.top, frame.right, frame.top + thick, paint);
		canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + len, paint);
		canvas.drawRect(frame.left, frame.bottom - thick, frame.left + len, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - len, frame.left + thick, frame.bottom, paint);
		canvas.drawRect(frame.right - len, frame.bottom - thick, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - thick, frame.bottom - len, frame.right, frame.bottom, paint);

		// 扫描线
		if (scanLineTop < frame.top || scanLineTop >= frame.bottom - 4) {
			scanLineTop = frame.top;
		} else {
			scanLineTop += 5;
		}
		canvas.drawRect(frame.left + thick, scanLineTop, frame.right - thick, scanLineTop + 3, paint);

		// 特征点，画完清空
		List<ResultPoint> points = possibleResultPoints;
		possibleResultPoints = new ArrayList<ResultPoint>();
		paint.setColor(pointColor);
		synchronized (points) {
			for (ResultPoint point : points) {
				canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6f, paint);
			}
		}

		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}

	/** 解码线程报来的可能的特征点 */
	public void addPossibleResultPoint(ResultPoint point) {
		List<ResultPoint> points = possibleResultPoints;
		synchronized (points) {
			points.add(point);
			if (points.size() > MAX_POINTS) {
				points.remove(0);
			}
		}
		postInvalidate();
	}
}
