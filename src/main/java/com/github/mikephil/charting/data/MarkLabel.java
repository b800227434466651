/*
 * Plain holder pairing a float mark value with an int color.
 */
package com.github.mikephil.charting.data;

public class MarkLabel {
	public float mMarkValue;
	public int mColor;
}
