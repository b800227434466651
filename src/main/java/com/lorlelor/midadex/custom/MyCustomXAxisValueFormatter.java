/*
 * Labels the X axis by the chart's current horizontal zoom from the ViewPortHandler: a fixed digit
 * when zoomed in, the formatted value otherwise.
 */
package com.lorlelor.midadex.custom;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class MyCustomXAxisValueFormatter implements IAxisValueFormatter {
    private DecimalFormat mFormat;
    private ViewPortHandler mViewPortHandler;


    public MyCustomXAxisValueFormatter(ViewPortHandler vpHandler) {
        mViewPortHandler = vpHandler;
        mFormat = new DecimalFormat("###,###,###,##0.0");
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {

        float scaleX = mViewPortHandler.getScaleX();

        // Checks are strict and run from the largest scale: scaleX 6 gives "4", 5 gives "3", 3
        // gives "2", and 1 falls through to the number, so 12.34 shows as "12.3".
        if (scaleX > 5) {
            return "4";
        } else if (scaleX > 3) {
            return "3";
        } else if (scaleX > 1) {
            return "2";
        } else {
            return mFormat.format(value);
        }

    }
}
