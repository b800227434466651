/*
 * Stand-in for the chart library's ComponentBase: whether a part of the chart shows, and its typeface.
 */
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public abstract class ComponentBase {
    protected boolean mEnabled = true;
    protected Typeface mTypeface;

    public void setEnabled(boolean enabled) { mEnabled = enabled; }
    public void setTypeface(Typeface tf) { mTypeface = tf; }
}
