/*
 * Stand-in for the chart library's ViewPortHandler: the chart's size, its content area and the
 * x zoom (scale 1 shows the whole x axis, scale 4 a quarter of it).
 */
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    protected final RectF mContentRect = new RectF();
    protected float mChartWidth = 0f;
    private float mScaleX = 1f;
    private float mMinScaleX = 1f;

    public void setChartDimens(float width, float height, float offsetRight, float offsetBottom) {
        mChartWidth = width;
        mContentRect.set(0, 0, Math.max(0, width - offsetRight), Math.max(0, height - offsetBottom));
    }

    public RectF getContentRect() { return mContentRect; }
    public float getChartWidth() { return mChartWidth; }
    public float contentWidth() { return mContentRect.width(); }
    public float getScaleX() { return mScaleX; }
    public float getMinScaleX() { return mMinScaleX; }

    /** Raises the lowest zoom; a current zoom below it is raised with it. */
    public void setMinimumScaleX(float scale) {
        mMinScaleX = Math.max(1f, scale);
        if (mScaleX < mMinScaleX) mScaleX = mMinScaleX;
    }

    public void setScaleX(float scale) {
        mScaleX = Math.max(mMinScaleX, scale);
    }
}
