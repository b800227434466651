/*
 * Stand-in for the chart library's IScatterDataSet: points drawn as shapes of one size.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IScatterDataSet extends IDataSet<Entry> {
    float getScatterShapeSize();
}
