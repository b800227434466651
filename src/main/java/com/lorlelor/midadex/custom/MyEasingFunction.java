/*
 * Linear easing for chart animations: output equals input, so progress tracks elapsed time.
 */
package com.lorlelor.midadex.custom;

import com.github.mikephil.charting.animation.EasingFunction;

public class MyEasingFunction implements EasingFunction {
    @Override
    public float getInterpolation(float input) {
        return input;
    }
}
