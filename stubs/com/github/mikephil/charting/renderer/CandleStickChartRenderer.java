/*
 * Stand-in for the chart library's candle renderer: each visible candle as a box from open to
 * close with a wick from high to low, in the main indicator's up or down colour; chart type line
 * or area (1, 2) draws the closes as a line instead.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.filter.Indicator;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class CandleStickChartRenderer extends DataRenderer {
    private final CandleStickChart mChart;

    public CandleStickChartRenderer(CandleStickChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        // The animator reaches the base class, but drawData never reads it, so no animation phase
        // scales the candles, unlike the library's renderer, which multiplies the values by the
        // animator's y phase.
        super(animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void drawData(Canvas c) {
        CandleData data = mChart.getCandleData();
        Indicator main = mChart.getMainIndicator();
        if (data == null || main == null) return;
        int type = mChart.getChartType();
        float half = Math.max(1f, mChart.getBarWidth() * 0.35f);
        for (ICandleDataSet set : data.getDataSets()) {
            if (!set.isVisible()) continue;
            float lastX = 0, lastY = 0;
            for (int i = 0; i < set.getEntryCount(); i++) {
                CandleEntry e = set.getEntryForIndex(i);
                if (!mChart.isXVisible(e.getX())) continue;
                float x = mChart.getPixelX(e.getX());
                boolean up = e.getClose() >= e.getOpen();
                mRenderPaint.setColor(up ? mChart.getUpColor() : mChart.getDownColor());
                if (type == Indicator.S_TYPE_LINE || type == Indicator.S_TYPE_AREA) {
                    float y = mChart.getPixelY(e.getClose(), main);
                    mRenderPaint.setColor(main.mColors[0]);
                    mRenderPaint.setStrokeWidth(main.mlineWidth[0]);
                    if (i > 0) c.drawLine(lastX, lastY, x, y, mRenderPaint);
                    lastX = x;
                    lastY = y;
                } else {
                    float top = mChart.getPixelY(Math.max(e.getOpen(), e.getClose()), main);
                    float bottom = mChart.getPixelY(Math.min(e.getOpen(), e.getClose()), main);
                    mRenderPaint.setStyle(Paint.Style.FILL);
                    mRenderPaint.setStrokeWidth(1f);
                    c.drawLine(x, mChart.getPixelY(e.getHigh(), main), x, mChart.getPixelY(e.getLow(), main), mRenderPaint);
                    c.drawRect(x - half, top, x + half, Math.max(bottom, top + 1), mRenderPaint);
                }
                mLastRect.set((int) (x - half) - 1, (int) main.mContentRect.top, (int) (x + half) + 1, (int) main.mContentRect.bottom);
            }
        }
    }
}
