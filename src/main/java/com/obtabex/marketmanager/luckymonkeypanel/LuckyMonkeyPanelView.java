package com.obtabex.marketmanager.luckymonkeypanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.obtabex.marketmanager.bean.ApiLottryPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格抽奖盘：外圈 8 格放奖品，startGame 后高亮格子顺时针转圈，
 * tryToStop(position) 后再转一段、逐渐变慢，停在第 position 个奖品上。
 * 格子顺序从左上角开始顺时针。
 */
public class LuckyMonkeyPanelView extends View {
	private static final int CELL_COUNT = 8;
	/** 外圈 8 格在 3x3 里的 行、列 */
	private static final int[][] CELLS = { { 0, 0 }, { 0, 1 }, { 0, 2 }, { 1, 2 }, { 2, 2 }, { 2, 1 }, { 2, 0 }, { 1, 0 } };
	private static final long FAST_DELAY = 60;
	private static final long SLOW_DELAY = 300;

	private final List<String> labels = new ArrayList<String>();
	private int currentIndex = 0;
	private boolean isGameRunning = false;
	private boolean isTryToStop = false;
	private int stopIndex = -1;
	private int stepsLeft = 0;
	private long delay = FAST_DELAY;

	private final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	private final Runnable stepTask = new Runnable() {
		@Override
		public void run() {
			step();
		}
	};

	public LuckyMonkeyPanelView(Context context) {
		this(context, null);
	}

	public LuckyMonkeyPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(13 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	/** 8 个格子的奖品，多于 8 个的不显示 */
	public void setItemData(List<ApiLottryPanel> items) {
		labels.clear();
		if (items != null) {
			for (int i = 0; i < items.size() && i < CELL_COUNT; i++) {
				Object details = items.get(i).getDetails();
				labels.add(details == null ? "" : details.toString());
			}
		}
		invalidate();
	}

	public boolean isGameRunning() {
		return isGameRunning;
	}

	/** 开始转 */
	public void startGame() {
		isGameRunning = true;
		isTryToStop = false;
		stopIndex = -1;
		delay = FAST_DELAY;
		removeCallbacks(stepTask);
		postDelayed(stepTask, delay);
	}

	/** 再转至少一圈后慢慢停在第 position 格 */
	public void tryToStop(int position) {
		if (!isGameRunning) {
			return;
		}
		stopIndex = ((position % CELL_COUNT) + CELL_COUNT) % CELL_COUNT;
		int distance = (stopIndex - currentIndex + CELL_COUNT) % CELL_COUNT;
		stepsLeft = CELL_COUNT + distance;
		isTryToStop = true;
	}

	private void step() {
		if (!isGameRunning) {
			return;
		}
		currentIndex = (currentIndex + 1) % CELL_COUNT;
		invalidate();
		if (isTryToStop) {
			stepsLeft--;
			if (stepsLeft <= 0) {
				isGameRunning = false;
				isTryToStop = false;
				return;
			}
			// 最后一圈逐渐变慢
			if (stepsLeft < CELL_COUNT) {
				delay = FAST_DELAY + (SLOW_DELAY - FAST_DELAY) * (CELL_COUNT - stepsLeft) / CELL_COUNT;
			}
		}
		postDelayed(stepTask, delay);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec)
				: width;
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float gap = 4 * getResources().getDisplayMetrics().density;
		float cellW = (getWidth() - getPaddingLeft() - getPaddingRight() - gap * 2) / 3f;
		float cellH = (getHeight() - getPaddingTop() - getPaddingBottom() - gap * 2) / 3f;
		for (int i = 0; i < CELL_COUNT; i++) {
			float left = getPaddingLeft() + CELLS[i][1] * (cellW + gap);
			float top = getPaddingTop() + CELLS[i][0] * (cellH + gap);
			rect.set(left, top, left + cellW, top + cellH);
			boolean highlight = i == currentIndex && (isGameRunning || stopIndex >= 0);
			cellPaint.setColor(highlight ? Color.parseColor("#FFB400") : Color.parseColor("#FFF3E0"));
			canvas.drawRoundRect(rect, gap * 2, gap * 2, cellPaint);
			String label = i < labels.size() ? labels.get(i) : "";
			textPaint.setColor(highlight ? Color.WHITE : Color.parseColor("#E65100"));
			CharSequence text = TextUtils.ellipsize(label, new android.text.TextPaint(textPaint), cellW - gap * 2,
					TextUtils.TruncateAt.END);
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			canvas.drawText(text, 0, text.length(), rect.centerX(), rect.centerY() - (fm.ascent + fm.descent) / 2f,
					textPaint);
		}
		// 中间一格
		float left = getPaddingLeft() + cellW + gap;
		float top = getPaddingTop() + cellH + gap;
		rect.set(left, top, left + cellW, top + cellH);
		cellPaint.setColor(Color.parseColor("#FF7043"));
		canvas.drawRoundRect(rect, gap * 2, gap * 2, cellPaint);
		textPaint.setColor(Color.WHITE);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		canvas.drawText("抽奖", rect.centerX(), rect.centerY() - (fm.ascent + fm.descent) / 2f, textPaint);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(stepTask);
		super.onDetachedFromWindow();
	}
}
