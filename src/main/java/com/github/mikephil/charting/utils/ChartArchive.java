/*
 * Holds one chart table row as DBOperation.loadChart reads it.
 */
package com.github.mikephil.charting.utils;

public class ChartArchive {
	public String mSymbol;
	public int mInterval;
	public int mChartId;
}
