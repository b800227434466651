/*
 * Draws each scatter point as one diagonal stroke across a square of the data set's shape size.
 */
package com.lorlelor.midadex.custom;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.renderer.scatter.IShapeRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class CustomScatterShapeRenderer implements IShapeRenderer {

    @Override
    public void renderShape(Canvas c, IScatterDataSet dataSet, ViewPortHandler viewPortHandler, float posX, float posY, Paint renderPaint) {

        // Half the size on each side centers the stroke: size 20 at (100, 50) draws from (90, 40)
        // to (110, 60), top-left to bottom-right since canvas y grows downward.
        final float shapeHalf = dataSet.getScatterShapeSize() / 2f;
        c.drawLine(
                posX - shapeHalf,
                posY - shapeHalf,
                posX + shapeHalf,
                posY + shapeHalf,
                renderPaint);
    }
}
