/*
 * Stand-in for the chart library's CandleData: the candle data sets of one chart.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

import java.util.ArrayList;
import java.util.List;

public class CandleData extends ChartData<ICandleDataSet> {
    public CandleData(List<ICandleDataSet> dataSets) {
        super(dataSets);
    }

    public CandleData(ICandleDataSet... dataSets) {
        super(new ArrayList<>(java.util.Arrays.asList(dataSets)));
    }
}
