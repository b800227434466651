/*
 * Stand-in for the chart library's Description: the chart's caption, on or off.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
