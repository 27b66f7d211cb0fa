/*
 * Draws candlesticks on a dark background from a private copy of OHLCEntity data, kept oldest
 * first. setOHLCData copies the list and reverses it unless a subclass says the input is already
 * oldest first. onSizeChanged fixes how many candles fit, and the last that many are drawn.
 * Touches pick the candle under the finger, mark it with a vertical line, show it in the title row
 * and report it through SetDataListener.
 */
package com.prileria.tzzj.k;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * K线（蜡烛）图。
 * 顺序规则：传入的列表最新的在前（详情页把服务器的顺序倒过来传入），内部按时间先后
 * 从左到右画，宽度放不下时只显示最新的 N 根；顶部标题未触摸时显示最新一根，触摸后显示
 * 手指下的那根。
 * 涨（收 >= 开）红，跌绿，深色背景。
 */
public class KChartsView extends View {

	/**
	 * Called on each touch down or move with the candle now under the finger.
	 */
	public interface SetDataListener {
		void setData(OHLCEntity entity);
	}

	/** 每根蜡烛占的宽度(dp，含间隙) */
	private static final float CANDLE_DP = 8;
	private static final int BG = Color.parseColor("#1B1B1B");
	private static final int UP = Color.RED;
	private static final int DOWN = Color.parseColor("#00B050");
	private static final int GRID = Color.parseColor("#555555");

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Up to four decimals with trailing zeros dropped: 1.50 prints as "1.5".
	 */
	private final DecimalFormat mFormat = new DecimalFormat("0.####");
	private final float mDensity;
	private List<OHLCEntity> mOHLCData = new ArrayList<OHLCEntity>();
	/** 显示的蜡烛数 */
	private int mShowDataNum;
	/** 触摸选中的下标，-1 表示最新（最后一个） */
	private int mSelected = -1;
	private boolean mShowTopTitles;
	private SetDataListener mListener;

	public KChartsView(Context context) {
		this(context, null);
	}

	public KChartsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		mPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setDataListener(SetDataListener listener) {
		mListener = listener;
	}

	/** 换数据时清除触摸选中 */
	public void setOHLCData(List<OHLCEntity> data) {
		// Copying keeps later changes to the caller's list out of the chart and lets the reverse
		// leave the caller's order intact.
		mOHLCData = data == null ? new ArrayList<OHLCEntity>() : new ArrayList<OHLCEntity>(data);
		if (newestFirst()) {
			Collections.reverse(mOHLCData);
		}
		mSelected = -1;
		invalidate();
	}

	/** 传入的列表是否最新的在前 */
	protected boolean newestFirst() {
		return true;
	}

	/** 显示数恢复为按宽度能放下的根数 */
	public void reInitShowDataNum() {
		// Example: a 360 px wide view at density 2 fits (360 - 8) / 16 = 22 candles.
		mShowDataNum = (int) ((getWidth() - 4 * mDensity) / (CANDLE_DP * mDensity));
	}

	public void setShowTopTitles(boolean show) {
		mShowTopTitles = show;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		reInitShowDataNum();
	}

	/** 第一根显示的下标；还没量出宽度时（显示数为 0）从第一根起 */
	private int startIndex() {
		// Example: with 100 candles and 22 fitting, drawing starts at index 78, so the newest 22
		// show; with 10 candles it starts at 0.
		return mShowDataNum > 0 ? Math.max(0, mOHLCData.size() - mShowDataNum) : 0;
	}

	private float left() {
		return 2 * mDensity;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(BG);
		int size = mOHLCData.size();
		int start = startIndex();
		if (size == 0 || start >= size) {
			return;
		}
		float textH = mPaint.getTextSize();
		// The top leaves room for the max price label, plus one more text line when the title row
		// is on; the bottom leaves one line for the min price label.
		float top = (mShowTopTitles ? textH * 2 : textH) + 4 * mDensity;
		float bottom = getHeight() - textH - 4 * mDensity;
		// A view too short for any plot area shows only the background.
		if (bottom <= top) {
			return;
		}
		// The range covers only the visible candles, so older highs and lows that do not fit do
		// not flatten the chart.
		double max = -Double.MAX_VALUE, min = Double.MAX_VALUE;
		for (int i = start; i < size; i++) {
			max = Math.max(max, mOHLCData.get(i).getHigh());
			min = Math.min(min, mOHLCData.get(i).getLow());
		}
		// A flat range, where every high equals every low, is widened by 1 each way so the scale
		// never divides by zero.
		if (max <= min) {
			max += 1;
			min -= 1;
		}
		// Pixels per price unit: a price p maps to top + (max - p) * scale, so max sits at top and
		// min at bottom.
		float scale = (float) ((bottom - top) / (max - min));
		float candleW = CANDLE_DP * mDensity;
		float gap = mDensity;

		// 网格：最高、中间、最低三条线，左侧标最高、最低价
		mPaint.setStrokeWidth(1);
		mPaint.setColor(GRID);
		float mid = (top + bottom) / 2;
		canvas.drawLine(0, top, getWidth(), top, mPaint);
		canvas.drawLine(0, mid, getWidth(), mid, mPaint);
		canvas.drawLine(0, bottom, getWidth(), bottom, mPaint);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawText(mFormat.format(max), left(), top - 2 * mDensity, mPaint);
		canvas.drawText(mFormat.format(min), left(), bottom + textH, mPaint);

		for (int i = start; i < size; i++) {
			OHLCEntity e = mOHLCData.get(i);
			float x = left() + (i - start) * candleW;
			float cx = x + candleW / 2;
			// close >= open counts as up.
			mPaint.setColor(e.getClose() >= e.getOpen() ? UP : DOWN);
			canvas.drawLine(cx, top + (float) (max - e.getHigh()) * scale, cx,
					top + (float) (max - e.getLow()) * scale, mPaint);
			float bodyTop = top + (float) (max - Math.max(e.getOpen(), e.getClose())) * scale;
			float bodyBottom = top + (float) (max - Math.min(e.getOpen(), e.getClose())) * scale;
			// The body is at least 1 px tall so a candle with open equal to close still shows; gap
			// trims 1 dp from each side.
			canvas.drawRect(x + gap, bodyTop, x + candleW - gap, Math.max(bodyBottom, bodyTop + 1), mPaint);
		}

		// The marker is drawn only for a touched candle that is in view; -1 means none.
		if (mSelected >= start && mSelected < size) {
			// 选中竖线
			float cx = left() + (mSelected - start) * candleW + candleW / 2;
			mPaint.setColor(Color.WHITE);
			canvas.drawLine(cx, top, cx, bottom, mPaint);
		}
		if (mShowTopTitles) {
			// With nothing touched, the title shows the newest candle, the last in the list.
			OHLCEntity e = mOHLCData.get(mSelected >= 0 && mSelected < size ? mSelected : size - 1);
			mPaint.setColor(Color.WHITE);
			canvas.drawText("开:" + mFormat.format(e.getOpen()) + "  高:" + mFormat.format(e.getHigh())
					+ "  低:" + mFormat.format(e.getLow()) + "  收:" + mFormat.format(e.getClose()),
					left(), textH + 2 * mDensity, mPaint);
		}
	}

	/**
	 * 按下/移动时选中手指下的蜡烛。点击仍交给 View 自身处理（设了 OnClickListener 时
	 * 抬起会 performClick），但无论是否可点击都返回 true 以收到整个手势。
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		int size = mOHLCData.size();
		int start = startIndex();
		if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && start < size) {
			// Example: at density 2, x = 50 px gives (50 - 4) / 16 = 2, the third visible candle;
			// positions outside the candles are clamped to the first or last visible one.
			int index = start + (int) ((event.getX() - left()) / (CANDLE_DP * mDensity));
			index = Math.max(start, Math.min(size - 1, index));
			mSelected = index;
			invalidate();
			if (mListener != null) {
				mListener.setData(mOHLCData.get(index));
			}
		}
		super.onTouchEvent(event);
		return true;
	}
}
