/*
 * Stand-in for the chart library's ChartAnimator. Charts here are drawn whole at once, so the
 * animation phase is always complete.
 */
package com.github.mikephil.charting.animation;

public class ChartAnimator {
    public float getPhaseX() { return 1f; }
    public float getPhaseY() { return 1f; }
}
