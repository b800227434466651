/*
 * Stand-in for the chart library's CandleDataSet, made for one CandleQuote, which getData() returns.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

import java.util.List;

public class CandleDataSet extends DataSet<CandleEntry> implements ICandleDataSet {
    private final CandleQuote mQuote;

    public CandleDataSet(List<CandleEntry> values, String label, CandleQuote quote) {
        super(values, label);
        mQuote = quote;
    }

    @Override protected float entryMin(CandleEntry e) { return e.getLow(); }
    @Override protected float entryMax(CandleEntry e) { return e.getHigh(); }

    @Override
    public CandleQuote getData() {
        return mQuote;
    }
}
