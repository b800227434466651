/*
 * Formats chart value labels as grouped numbers with one decimal and a trailing dollar sign.
 */
package com.lorlelor.midadex.custom;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class MyValueFormatter implements IValueFormatter {

    private DecimalFormat mFormat;

    public MyValueFormatter() {
        mFormat = new DecimalFormat("###,###,###,##0.0");
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler vh) {
        // Only the value is used. One leading digit is always kept, so 0.04 prints as "0.0 $".
        return mFormat.format(value) + " $";
    }
}
