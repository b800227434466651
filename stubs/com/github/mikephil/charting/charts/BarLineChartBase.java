/*
 * Stand-in for the chart library's BarLineChartBase, on the project's PaintView so that drawings
 * live on the chart. It lays out one pane per indicator (each indicator's mRatio of the height,
 * in order, into its mContentRect), keeps the visible x window (scale and left edge), maps chart
 * values to pixels and back for PaintView's hooks, and draws plainly: the main pane's data through
 * the renderer, each other indicator's values as lines in its pane, then the drawings.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.filter.Indicator;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.midadex.www.drawchart.PaintView;

import java.util.ArrayList;

public abstract class BarLineChartBase<T extends ChartData<?>> extends PaintView {
    protected T mData;
    public Indicator mMainIndicator;
    public ArrayList<Indicator> arrayIndicator = new ArrayList<>();
    protected boolean mSetMarkValue = true;
    protected DataRenderer mRenderer;
    protected ChartAnimator mAnimator;
    protected ViewPortHandler mViewPortHandler;
    protected XAxis mXAxis;
    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected XAxisRenderer mXAxisRenderer;
    protected Description mDescription;
    protected boolean mAutoScaleMinMaxEnabled = false;
    protected boolean mDrawGridBackground = true;
    protected float mVisibleXRangeMinimum = 1f;
    /** The x value at the left edge of the content. */
    protected float mLowestVisibleX = 0f;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarLineChartBase(Context context) {
        super(context);
        init();
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        mViewPortHandler = new ViewPortHandler();
        mAnimator = new ChartAnimator();
        mXAxis = new XAxis();
        mAxisLeft = new YAxis();
        mAxisRight = new YAxis();
        mXAxisRenderer = new XAxisRenderer(mXAxis);
        mDescription = new Description();
        mLinePaint.setStyle(Paint.Style.STROKE);
    }

    public long getIntervalTime() {
        return 60 * 1000;
    }

    protected void calcMinMax() {
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(YAxis.AxisDependency.LEFT), mData.getYMax(YAxis.AxisDependency.LEFT));
        mAxisRight.calculate(mData.getYMin(YAxis.AxisDependency.RIGHT), mData.getYMax(YAxis.AxisDependency.RIGHT));
    }

    public void setData(T data) {
        mData = data;
        if (data != null && data.getEntryCount() > 0) calcMinMax();
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void notifyDataSetChanged() {
        if (mData == null) return;
        mData.notifyDataChanged();
        calcMinMax();
        layoutPanes();
        invalidate();
    }

    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public Description getDescription() { return mDescription; }
    public DataRenderer getRenderer() { return mRenderer; }
    public XAxisRenderer getRendererXAxis() { return mXAxisRenderer; }
    public ViewPortHandler getViewPortHandler() { return mViewPortHandler; }
    public ArrayList<Indicator> getArrayIndicator() { return arrayIndicator; }
    /**
     * Only stored: onDraw here paints no grid background, while the library's chart fills the grid
     * area when this is set.
     */
    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }
    /**
     * Only stored here, whereas the library's chart rescales its y axis to the visible entries on
     * every draw when this is on. Here, rescaling happens only through autoScale().
     */
    public void setAutoScaleMinMaxEnabled(boolean enabled) { mAutoScaleMinMaxEnabled = enabled; }
    /**
     * The library turns this range into a maximum x zoom on its viewport. Here it only acts as a
     * floor in getVisibleXRange.
     */
    public void setVisibleXRangeMinimum(float range) { mVisibleXRangeMinimum = range; }

    /** The main indicator's chart type (Indicator.S_TYPE_*), kept in its first line type. */
    public int getChartType() {
        return mMainIndicator == null ? 0 : mMainIndicator.mLineType[0];
    }

    public int getUpColor() {
        return mMainIndicator == null ? Color.GREEN : mMainIndicator.mUpColor;
    }

    public int getDownColor() {
        return mMainIndicator == null ? Color.RED : mMainIndicator.mDownColor;
    }

    /** Charts here draw at once; an animation only redraws. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    /** Starts the view afresh: whole x axis, no zoom. */
    public void resetTracking() {
        mViewPortHandler.setMinimumScaleX(1f);
        mViewPortHandler.setScaleX(1f);
        mLowestVisibleX = mXAxis.getAxisMinimum();
    }

    public void fitScreen() {
        // Resets only the x scale and left edge, while the library's fitScreen resets the whole
        // viewport zoom and translation, y included.
        mViewPortHandler.setScaleX(1f);
        mLowestVisibleX = mXAxis.getAxisMinimum();
    }

    public float getVisibleXRange() {
        return Math.max(mVisibleXRangeMinimum, (mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum()) / mViewPortHandler.getScaleX());
    }

    /** Puts x at the left edge, kept inside the axis range. */
    public void moveViewToX(float x) {
        float range = getVisibleXRange();
        mLowestVisibleX = Math.max(mXAxis.getAxisMinimum(), Math.min(x, mXAxis.getAxisMaximum() - range));
        autoScale();
    }

    public float getLowestVisibleX() { return mLowestVisibleX; }
    public float getHighestVisibleX() { return mLowestVisibleX + getVisibleXRange(); }

    public boolean isXVisible(float x) {
        return x >= mLowestVisibleX - 1 && x <= getHighestVisibleX() + 1;
    }

    /** Each indicator's y range from the entries from..to. */
    public void setAutoScaleY(int from, int to) {
        if (from < 0) from = 0;
        for (Indicator indicator : arrayIndicator) indicator.resetYAxis(from, to);
    }

    /** Rescales every pane to the entries now visible and redraws. */
    public void autoScale() {
        if (mData == null || mData.getEntryCount() == 0) return;
        int from = (int) Math.max(0, Math.floor(mLowestVisibleX));
        int to = (int) Math.ceil(getHighestVisibleX());
        setAutoScaleY(from, to);
        invalidate();
    }

    /** Rescales to the visible entries, widening the main pane to show value too (a price line). */
    public void autoScale(float value) {
        autoScale();
        if (mMainIndicator == null) return;
        float margin = (mMainIndicator.mStartMaxAxis - mMainIndicator.mStartMinAxis) * 0.05f;
        if (value > mMainIndicator.mStartMaxAxis) mMainIndicator.mStartMaxAxis = value + margin;
        if (value < mMainIndicator.mStartMinAxis) mMainIndicator.mStartMinAxis = value - margin;
    }

    /** Gives every indicator and add-on a drawing manager; new drawings go to the main pane. */
    public void resetDrawingObjects() {
        for (Indicator indicator : arrayIndicator) {
            if (indicator.multiLinePathManager == null) {
                indicator.multiLinePathManager = new MultiLinePathManager(MAX_POINTERS);
                indicator.multiLinePathManager.indicator = indicator;
            }
        }
        if (mMainIndicator != null && mMainIndicator.multiLinePathManager != null)
            multiLinePathManager = mMainIndicator.multiLinePathManager;
        else if (!arrayIndicator.isEmpty())
            multiLinePathManager = arrayIndicator.get(0).multiLinePathManager;
    }

    /** Splits the content into one pane per indicator by its mRatio, top to bottom. */
    protected void layoutPanes() {
        RectF content = mViewPortHandler.getContentRect();
        float top = content.top;
        for (Indicator indicator : arrayIndicator) {
            float height = content.height() * indicator.mRatio;
            indicator.mContentRect = new RectF(content.left, top, content.right, top + height);
            top += height;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The offsets are fixed here, while the library measures them from axis labels and legend.
        mViewPortHandler.setChartDimens(w, h, dip2px(50), dip2px(4));
        layoutPanes();
    }

    public float getPixelX(float x) {
        RectF content = mViewPortHandler.getContentRect();
        return content.left + (x - mLowestVisibleX) / getVisibleXRange() * content.width();
    }

    public float getPixelY(float y, Indicator indicator) {
        RectF rect = indicator.mContentRect == null ? mViewPortHandler.getContentRect() : indicator.mContentRect;
        float range = indicator.mStartMaxAxis - indicator.mStartMinAxis;
        if (range <= 0) range = 1f;
        return rect.bottom - (y - indicator.mStartMinAxis) / range * rect.height();
    }

    private Indicator paneOf(Object indicator) {
        if (indicator instanceof Indicator) return (Indicator) indicator;
        return mMainIndicator;
    }

    @Override
    public void convertValueArrayToPixels(ArrayList<PointF> pointFS, ArrayList<PointF> toFS, Object indicator) {
        Indicator pane = paneOf(indicator);
        for (int i = 0; i < pointFS.size() && i < toFS.size(); i++) {
            PointF value = pointFS.get(i);
            toFS.get(i).set(getPixelX(value.x), pane == null ? 0 : getPixelY(value.y, pane));
        }
    }

    @Override
    public void convertValue(PointF pointF, Object indicator) {
        Indicator pane = paneOf(indicator);
        RectF content = mViewPortHandler.getContentRect();
        float x = content.width() <= 0 ? mLowestVisibleX
                : mLowestVisibleX + (pointF.x - content.left) / content.width() * getVisibleXRange();
        pointF.set(x, pane == null ? 0 : getYValueFromPixel(pointF.y, pane));
    }

    @Override
    public float getYValueFromPixel(float pixel, Object indicator) {
        Indicator pane = paneOf(indicator);
        if (pane == null) return 0;
        RectF rect = pane.mContentRect == null ? mViewPortHandler.getContentRect() : pane.mContentRect;
        float range = pane.mStartMaxAxis - pane.mStartMinAxis;
        if (range <= 0) range = 1f;
        return rect.height() <= 0 ? pane.mStartMinAxis : pane.mStartMinAxis + (rect.bottom - pixel) / rect.height() * range;
    }

    @Override
    public int getBarWidth() {
        return (int) (mViewPortHandler.contentWidth() / getVisibleXRange());
    }

    @Override
    public RectF getContentRect(Object indicator) {
        Indicator pane = paneOf(indicator);
        return pane == null || pane.mContentRect == null ? mViewPortHandler.getContentRect() : pane.mContentRect;
    }

    @Override
    public float getChartWidth() {
        return mViewPortHandler.getChartWidth();
    }

    /** A touch draws or selects in the pane under it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            for (Indicator indicator : arrayIndicator) {
                if (indicator.mContentRect != null && indicator.multiLinePathManager != null
                        && event.getY() >= indicator.mContentRect.top && event.getY() < indicator.mContentRect.bottom) {
                    multiLinePathManager = indicator.multiLinePathManager;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws no axes, labels, grid or description, which the library's onDraw does.
        if (mData == null) return;
        layoutPanes();
        for (Indicator indicator : arrayIndicator) {
            if (indicator.mContentRect == null) continue;
            mLinePaint.setColor(Color.GRAY);
            mLinePaint.setStrokeWidth(1f);
            canvas.drawLine(indicator.mContentRect.left, indicator.mContentRect.bottom,
                    indicator.mContentRect.right, indicator.mContentRect.bottom, mLinePaint);
            if (indicator == mMainIndicator && mRenderer != null) mRenderer.drawData(canvas);
            drawValues(canvas, indicator, indicator);
            if (indicator.mArrayAddonIndicator != null)
                for (Indicator addon : indicator.mArrayAddonIndicator) drawValues(canvas, addon, indicator);
        }
        for (Indicator indicator : arrayIndicator) {
            if (indicator.multiLinePathManager != null) drawPainting(canvas, indicator.multiLinePathManager);
        }
    }

    /** An indicator's value arrays as lines in the pane of the given indicator; zero is empty. */
    private void drawValues(Canvas canvas, Indicator indicator, Indicator pane) {
        int line = 0;
        for (float[] values : indicator.mArrayValue) {
            mLinePaint.setColor(indicator.mColors[line % indicator.mColors.length]);
            mLinePaint.setStrokeWidth(Math.max(1, indicator.mlineWidth[line % indicator.mlineWidth.length]));
            boolean started = false;
            float lastX = 0, lastY = 0;
            for (int i = 0; i < values.length; i++) {
                if (values[i] == 0f || !isXVisible(i)) {
                    started = false;
                    continue;
                }
                float x = getPixelX(i), y = getPixelY(values[i], pane);
                if (started) canvas.drawLine(lastX, lastY, x, y, mLinePaint);
                started = true;
                lastX = x;
                lastY = y;
            }
            line++;
        }
    }
}
