/*
 * Stand-in for the chart library's ChartData: the data sets of one chart with their joint x/y range.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {
    protected List<T> mDataSets;
    protected float mXMin, mXMax, mLeftYMin, mLeftYMax, mRightYMin, mRightYMax;

    public ChartData(List<T> dataSets) {
        mDataSets = dataSets == null ? new ArrayList<T>() : dataSets;
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        mXMin = mLeftYMin = mRightYMin = Float.MAX_VALUE;
        mXMax = mLeftYMax = mRightYMax = -Float.MAX_VALUE;
        for (T set : mDataSets) {
            set.calcMinMax();
            if (set.getEntryCount() == 0) continue;
            mXMin = Math.min(mXMin, set.getXMin());
            mXMax = Math.max(mXMax, set.getXMax());
            if (set.getAxisDependency() == YAxis.AxisDependency.LEFT) {
                mLeftYMin = Math.min(mLeftYMin, set.getYMin());
                mLeftYMax = Math.max(mLeftYMax, set.getYMax());
            } else {
                mRightYMin = Math.min(mRightYMin, set.getYMin());
                mRightYMax = Math.max(mRightYMax, set.getYMax());
            }
        }
    }

    public List<T> getDataSets() { return mDataSets; }
    public T getDataSetByIndex(int index) { return mDataSets.get(index); }
    public int getDataSetCount() { return mDataSets.size(); }

    public int getEntryCount() {
        int count = 0;
        for (T set : mDataSets) count += set.getEntryCount();
        return count;
    }

    public float getXMin() { return mXMin; }
    public float getXMax() { return mXMax; }

    public float getYMin(YAxis.AxisDependency axis) {
        float min = axis == YAxis.AxisDependency.LEFT ? mLeftYMin : mRightYMin;
        return min == Float.MAX_VALUE ? (axis == YAxis.AxisDependency.LEFT ? mRightYMin : mLeftYMin) : min;
    }

    public float getYMax(YAxis.AxisDependency axis) {
        float max = axis == YAxis.AxisDependency.LEFT ? mLeftYMax : mRightYMax;
        return max == -Float.MAX_VALUE ? (axis == YAxis.AxisDependency.LEFT ? mRightYMax : mLeftYMax) : max;
    }
}
