package com.lorlelor.midadex.listviewitems;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;

/**
 * A list row that shows a chart of the data it was made with.
 */
public abstract class ChartItem {
    protected ChartData<?> mChartData;

    public ChartItem(ChartData<?> cd) {
        mChartData = cd;
    }

    public abstract int getItemType();

    public abstract View getView(int position, View convertView, Context c);
}
