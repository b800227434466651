/*
 * Stand-in for the chart library's EasingFunction: an animation curve.
 */
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public interface EasingFunction extends TimeInterpolator {
    @Override
    float getInterpolation(float input);
}
