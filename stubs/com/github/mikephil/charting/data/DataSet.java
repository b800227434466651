/*
 * Stand-in for the chart library's DataSet: entries in a list and their x/y range, always visible.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    protected List<T> mValues;
    protected float mXMin, mXMax, mYMin, mYMax;

    public DataSet(List<T> values, String label) {
        mValues = values == null ? new ArrayList<T>() : values;
        calcMinMax();
    }

    /** The y range of one entry: its y, or high and low for a candle. */
    protected float entryMin(T e) { return e.getY(); }
    protected float entryMax(T e) { return e.getY(); }

    @Override
    public void calcMinMax() {
        mXMin = mYMin = Float.MAX_VALUE;
        mXMax = mYMax = -Float.MAX_VALUE;
        for (T e : mValues) {
            mXMin = Math.min(mXMin, e.getX());
            mXMax = Math.max(mXMax, e.getX());
            mYMin = Math.min(mYMin, entryMin(e));
            mYMax = Math.max(mYMax, entryMax(e));
        }
    }

    @Override public int getEntryCount() { return mValues.size(); }
    @Override public T getEntryForIndex(int index) { return mValues.get(index); }

    @Override
    public boolean addEntry(T entry) {
        // A null entry throws here in this stub, where the library's addEntry returns false for
        // null.
        mValues.add(entry);
        calcMinMax();
        return true;
    }

    @Override
    public boolean removeEntry(int index) {
        if (index < 0 || index >= mValues.size()) return false;
        mValues.remove(index);
        calcMinMax();
        return true;
    }

    /**
     * Always true in this stub, whereas the library's data sets return a flag that setVisible can
     * turn off.
     */
    @Override public boolean isVisible() { return true; }
    @Override public float getXMin() { return mXMin; }
    @Override public float getXMax() { return mXMax; }
    @Override public float getYMin() { return mYMin; }
    @Override public float getYMax() { return mYMax; }
}
