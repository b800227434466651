/*
 * Stand-in for the chart library's CandleDataProvider: a chart that holds candle data.
 */
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.CandleData;

public interface CandleDataProvider {
    CandleData getCandleData();
}
