/*
 * Stand-in for the chart library's ICandleDataSet. getData() is the project's addition: the
 * CandleQuote the set was made for, so that live quotes find their set.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.CandleQuote;

public interface ICandleDataSet extends IDataSet<CandleEntry> {
    CandleQuote getData();
}
