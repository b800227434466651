/*
 * Supplies a fixed Y value, given at construction, where line charts close their filled area.
 */
package com.lorlelor.midadex.custom;

import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class MyFillFormatter implements IFillFormatter {

    private float mFillPos = 0;

    public MyFillFormatter(float fillPos) {
        mFillPos = fillPos;
    }

    @Override
    public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
        // The data set and provider are ignored, so every filled line shares one boundary.
        return mFillPos;
    }
}
