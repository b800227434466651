/*
 * Stand-in for the chart library's ChartAnimator. Charts here are drawn whole at once, so it
 * holds nothing.
 */
package com.github.mikephil.charting.animation;

public class ChartAnimator {
}
