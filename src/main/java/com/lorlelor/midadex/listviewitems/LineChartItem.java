/*
 * Shows one list row holding a LineChart built from the ChartData given at construction, drawn
 * with an OpenSans typeface loaded from assets. getView reuses a recycled row through its
 * ViewHolder tag, then reapplies all styling and this item's data on every call, so a recycled
 * chart never keeps another row's data.
 */
package com.lorlelor.midadex.listviewitems;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.LineData;
import com.lorlelor.midadex.R;

public class LineChartItem extends ChartItem {

    private Typeface mTf;
    
    public LineChartItem(ChartData<?> cd, Context c) {
        super(cd);

        mTf = Typeface.createFromAsset(c.getAssets(), "OpenSans-Regular.ttf");
    }

    @Override
    public int getItemType() {
        // Type 1 tells the list adapter that line-chart rows can be recycled only with each other.
        return 1;
    }

    @Override
    public View getView(int position, View convertView, Context c) {

        ViewHolder holder;

        // A new row is inflated and its chart cached in a ViewHolder tag so later recycles skip
        // findViewById.
        if (convertView == null) {

            holder = new ViewHolder();

            convertView = LayoutInflater.from(c).inflate(R.layout.list_item_linechart, null);
            holder.chart = (LineChart) convertView.findViewById(R.id.chart);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // apply styling
        holder.chart.getDescription().setEnabled(false);
        holder.chart.setDrawGridBackground(false);

        XAxis xAxis = holder.chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(mTf);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);

        YAxis leftAxis = holder.chart.getAxisLeft();
        leftAxis.setTypeface(mTf);
        leftAxis.setLabelCount(5, false);
        // Both Y axes start at zero; values below zero fall outside the visible range.
        leftAxis.setAxisMinimum(0f);

        YAxis rightAxis = holder.chart.getAxisRight();
        rightAxis.setTypeface(mTf);
        rightAxis.setLabelCount(5, false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisMinimum(0f);

        // set data
        holder.chart.setData((LineData) mChartData);

        // The 750 ms X animation replays every time the row is bound.
        holder.chart.animateX(750);

        return convertView;
    }

    private static class ViewHolder {
        LineChart chart;
    }
}
