/*
 * Stand-in for the chart library's XAxisRenderer, keeping the data renderer that the project
 * hands it (SetDataRender).
 */
package com.github.mikephil.charting.renderer;

import com.github.mikephil.charting.components.XAxis;

public class XAxisRenderer {
    protected XAxis mXAxis;
    protected DataRenderer mDataRenderer;

    public XAxisRenderer(XAxis xAxis) {
        mXAxis = xAxis;
    }

    public void SetDataRender(DataRenderer renderer) {
        mDataRenderer = renderer;
    }
}
