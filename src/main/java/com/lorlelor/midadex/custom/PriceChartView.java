/*
 * Paints its own content in onDraw instead of TextView's text, in one of two modes. After setQuote
 * stores a CandleQuote, it plots the quote's closes as line segments; otherwise it draws the
 * measured string at the chosen alignment, over a gray-bordered rounded box if a non-white
 * background color was set. All routines share one Paint, so each sets the color, style or stroke
 * it needs.
 */
package com.lorlelor.midadex.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.CandleQuote;

public class PriceChartView extends TextView {

    private RectF mRoundRect;
    private Paint mPaint;
    private float yStart;
    private String mText;
    private int mSpace;
    private int mTextLength;
    private Rect mTextBounds;
    private int w;
    private int h;
    private float x;
    private float y;
    private int mAlignment;
    int mTextWidth;
    private int mTextSize;
    private int mTextValue;
    private CandleQuote mQuote;
    float[] point;
    private float mValue;

    short mHeightAdjust = 8;
    short mRightMargin = 18;

    /**
     * White means unset: onDraw draws the box only when this differs from Color.WHITE.
     */
    int mBackGroundColor = Color.WHITE;

    public PriceChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mText = "ABCD";
        mPaint = new Paint();
        mTextLength = 0;
        mAlignment = 1;
        yStart = 0;
        mTextBounds = new Rect();
        mTextWidth = 0;
        mValue = 0;
        mTextValue = 0;
        mTextSize = 30;

        mSpace = 0;

        // init replaces mTextSize, mRightMargin and mHeightAdjust with density-scaled values, so
        // the 30, 18 and 8 above do not last.
        init(context);
    }

    public PriceChartView(Context context) {
        super(context, null);
        mText = "ABCD";
        mPaint = new Paint();
        mTextLength = 0;
        mAlignment = 1;
        yStart = 0;
        mTextBounds = new Rect();
        mTextWidth = 0;
        mValue = 0;
        mTextValue = 0;
        mTextSize = 30;

        mSpace = 0;

        init(context);
    }

    /**
     * Provide Candle Quote Data for drawing
     */
    public void setQuote(CandleQuote quote) {
        // Null is ignored, so once a quote is set the view stays in line mode.
        if (quote == null) {
            return;
        }
        mQuote = quote;
    }

    /**
     * Returns the Candle Quote Data used for drawing
     */
    public CandleQuote getQuote() {
        return mQuote;
    }

    /**
     * Initial some variables and property
     */
    private void init(Context context) {

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

        // At density 2.0 this gives 32 px text, a 20 px margin and an 8 px adjustment; the casts
        // drop fractions.
        mTextSize = (int) (16 * metrics.density);
        mRightMargin = (short) (int) (10 * metrics.density);
        mHeightAdjust = (short) (int) (4 * metrics.density);

        mPaint.setTextSize(mTextSize);
        mPaint.setColor(getCurrentTextColor());
    }

    /**
     * Overriding Background color
     */
    @Override
    public void setBackgroundColor(int color) {
        // No super call, so the view's own background is untouched; drawRectangle needs the RectF
        // made here, and onDraw calls it only after a non-white color.
        mBackGroundColor = color;
        mRoundRect = new RectF();
    }

    /**
     * Overriding Text Color
     */
    @Override
    public void setTextColor(int color) {
        // drawRectangle restores getCurrentTextColor(), which super updates, so paint and view
        // stay in step.
        super.setTextColor(color);
        mPaint.setColor(color);
    }

    /**
     * Text Alignment. 0: center, 1: left, 2: right and others: left edge
     */
    public void setAlignment(int alignment) {
        mAlignment = alignment;
    }

    /**
     * Sets the text to draw without redrawing.
     */
    public void setText(String text) {
        mText = text;

        // Measured with the paint's current size, so call setFontSize first. Until this or
        // setNewText runs, mTextLength is 0, so the initial "ABCD" draws no characters.
        mTextLength = mText.length();
        mPaint.getTextBounds(mText, 0, mText.length(), mTextBounds);
        mTextWidth = mTextBounds.width();
    }

    /**
     * Sets the text size.
     */
    public void setFontSize(float size) {
        // Truncates (14.7 becomes 14) and leaves the measured width unchanged.
        mTextSize = (int) size;
        mPaint.setTextSize(mTextSize);
    }

    /**
     * Adjust Text Height Drawing.
     */
    public void setAdjustHeight(short moveDown) {
        mHeightAdjust = moveDown;
    }

    /**
     * Immediate update Text without any animation
     */
    public void setNewText(String text) {

        mText = text;

        mTextLength = mText.length();
        mPaint.getTextBounds(mText, 0, mText.length(), mTextBounds);

        mTextWidth = mTextBounds.width();

        invalidate();
    }

    /**
     * Stores a value without redrawing.
     */
    public void setValue(float value) {

        mValue = value;

    }

    /**
     * Overriding with custom drawing
     */
    @Override
    protected void onDraw(Canvas canvas) {

        // Line mode returns early, so no background or text is drawn.
        if (mQuote != null) {
            drawLine(canvas);
            return;
        }

        if (mBackGroundColor != Color.WHITE) { //Is set
            drawRectangle(canvas);
        }

        drawText(canvas);
    }

    /**
     * Draws the rounded background with a gray border
     */
    private void drawRectangle(Canvas canvas) {

        mRoundRect.set(1, 0, this.getWidth(), this.getHeight() - 1);

        mPaint.setColor(mBackGroundColor);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawRoundRect(mRoundRect, 8, 8, mPaint);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.GRAY);
        canvas.drawRoundRect(mRoundRect, 8, 8, mPaint);

        // Restores the text color and fill because drawText uses the same paint.
        mPaint.setColor(getCurrentTextColor());
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Draws the text at the aligned position
     */
    private void drawText(Canvas canvas) {

        w = getWidth();
        h = getHeight();

        x = 0;
        // Baseline: with height 60, text 22 px tall and adjust 8, y = 46.
        y = h - mTextBounds.height() + mHeightAdjust;

        switch (mAlignment) {
            case 0:
                // Integer arithmetic: width 300 and text 101 give x = 99.
                x = (w - mTextWidth) / 2;
                break;
            case 1:
                // mSpace and mTextValue are only ever 0 in this class, so left alignment draws at
                // x = 0.
                x = mSpace << 1;

                if (mTextValue > 10 && mTextValue < 100) {
                    x += (mSpace << 1);
                }

                break;
            case 2:
                // Width 300, text 100 and margin 20 give x = 180.
                x = w - mTextWidth - mRightMargin;
                break;
            default:
                break;
        }

        canvas.drawText(mText, 0, mTextLength, x, y, mPaint);
    }

    /**
     * Overriding with custom drawing, as Line
     */
    private void drawLine(Canvas canvas) {

        mPaint.setStrokeWidth(2);

        w = getWidth();
        h = getHeight();

        x = 4;
        y = h - mTextBounds.height();

        switch (mAlignment) {
            case 0:
                x = (w - mTextBounds.width()) / 2;
                break;
            case 1:
                x = 4;
                break;
            default:
                break;
        }

        int count = mQuote.mCandleQueue.size();

        // Returning here avoids dividing by zero in w / count.
        if (count == 0) {
            return;
        }

        // Integer division: width 300 with 7 entries gives gap 42, so the last point sits at x =
        // 252.
        float gap = w / count;

        // A close at mPriceLow maps to y = h; one higher by getChartRange() maps about 9% below
        // the top. With h 100, low 10 and chart range 2, close 12 gives y ≈ 9.1.
        float range = mQuote.getChartRange() * 1.1f;
        CandleEntry entryPre = null;
        int index = 0;
        int i = 0;

        // Four floats per segment (x0, y0, x1, y1); count entries fill count - 1 segments.
        point = new float[count * 4];

        for (CandleEntry entry : mQuote.mCandleQueue) {

            // The first entry only seeds entryPre; each later one links the previous close at
            // column i - 1 to its own at i.
            if (entryPre != null) {

                point[index++] = (i - 1) * gap;
                point[index++] = (1 - ((entryPre.getClose() - mQuote.mPriceLow) / range)) * h;

                point[index++] = i * gap;
                point[index++] = (1 - ((entry.getClose() - mQuote.mPriceLow) / range)) * h;
            }

            entryPre = entry;
            i++;
        }

        canvas.drawLines(point, mPaint);


    }

    /**
     * Color animation is not supported; does nothing.
     */
    public void setColorAnimation(char up_down) {
    }
}
