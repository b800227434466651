/*
 * Single-method callback that takes an integer id, a payload object and a rectangle.
 */
package com.github.mikephil.charting.charts;

import android.graphics.RectF;

public interface   ChartCallback
{
    public void callbackCall( int id, Object data, RectF rt );
}
