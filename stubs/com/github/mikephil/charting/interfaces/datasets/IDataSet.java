/*
 * Stand-in for the chart library's IDataSet: a list of entries with the members this project calls.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {
    int getEntryCount();
    T getEntryForIndex(int index);
    boolean addEntry(T entry);
    boolean removeEntry(int index);
    boolean isVisible();
    float getXMin();
    float getXMax();
    float getYMin();
    float getYMax();
    void calcMinMax();
}
