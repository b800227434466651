/*
 * Stand-in for the chart library's AxisBase: an axis range, fixed by the caller or worked out
 * from the data with extra space before and after.
 */
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
    public float mAxisMinimum = 0f;
    public float mAxisMaximum = 0f;
    protected boolean mCustomAxisMin = false;
    protected boolean mCustomAxisMax = false;
    protected float mSpaceMin = 0f;
    protected float mSpaceMax = 0f;
    protected boolean mDrawGridLines = true;
    protected boolean mDrawAxisLine = true;
    protected int mLabelCount = 6;

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
    }

    public float getAxisMinimum() { return mAxisMinimum; }
    public float getAxisMaximum() { return mAxisMaximum; }
    public void setSpaceMin(float space) { mSpaceMin = space; }
    public void setSpaceMax(float space) { mSpaceMax = space; }
    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }
    public void setDrawAxisLine(boolean enabled) { mDrawAxisLine = enabled; }
    public void setLabelCount(int count, boolean force) { mLabelCount = count; }

    /** Sets the range from the data's min and max, unless the caller fixed either end. */
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin - mSpaceMin;
        float max = mCustomAxisMax ? mAxisMaximum : dataMax + mSpaceMax;
        if (min == max) {
            max += 1f;
            min -= 1f;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
    }
}
