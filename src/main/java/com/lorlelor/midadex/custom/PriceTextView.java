/*
 * Draws a price label by hand instead of through TextView: onDraw paints an optional background
 * and then the text pieces, which the setters measure ahead of time into bounds rects so drawing
 * only positions them. setValue splits a price into a plain part, a larger bold part and a small
 * suffix digit, each with its own paint. setNextLine adds a second line below, and setButton adds
 * a centered label above. Both constructors run init, which sizes from screen density and then
 * calls initExtra1 to create the paints and rects, so the setters that use them work only after
 * construction.
 */
package com.lorlelor.midadex.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.lorlelor.midadex.R;

public class PriceTextView extends TextView {
    private String mText = "ABCD";
    private String mNextLine;
    private Paint mPaint = new Paint();
    private Paint mBoldPaint;
    private Paint mSuffixPaint;
    private String mBold;
    private String mSuffix;
    private RectF mRoundRect;
    private Rect mButtonBounds;
    private String mButtonString;
    private int mNextColor = Color.BLACK;
    private int mTextLength = 0, mButtonTextLength = 0;
    /**
     * 0 centers the combined width, 1 indents from the left by mSpace steps, and 2 right-aligns
     * against mRightMargin; any other value leaves the text at x 0.
     */
    private int mAlignment = 1;
    private float yStart = 0;
    private Rect mTextBounds = new Rect();
    private Rect mBoldBounds;
    private Rect mSuffixBounds;
    private int mSuffixColor;
    int mTextWidth = 0;
    private int viewHeight, viewWidth;
    int mHeightAdjust = 8;
    int mRightMargin = 18;
    /**
     * White means no background: onDraw draws the rectangle only for other colors.
     */
    int mBackGroundColor = Color.WHITE;
    private float mValue = 0;
    /**
     * Whole-number part kept by setValue for the left-alignment indent; the under-10 branch leaves
     * the previous value in place.
     */
    private int mTextValue=0;
    public Object customData;
    /**
     * 0 shows no label; 1 shows the BUY string, and any other value shows the SELL string.
     */
    private char mButton = 0;
    public View mParent;
    private float mTextSize = 30;
    private float textX, textY;
    /**
     * Gap between text pieces, set once at construction as a fifth of the text size; for example,
     * 32 px text gives 6 px.
     */
    private int mSpace = 0;

    /**
     * The label is measured with the main paint now, so a later font size change shows only after
     * setButton runs again.
     */
    public void setButton(char yes) {
        mButton = yes;
        if (mButton == 1) {
            mButtonString = getResources().getString(R.string.BUY);
        } else {
            mButtonString = getResources().getString(R.string.SELL);
        }
        mButtonTextLength = mButtonString.length();
        mPaint.getTextBounds(mButtonString, 0, mButtonString.length(), mButtonBounds);
    }

    private int mRadius = 8;

    public void setRoundRadius(int radius) {
        mRadius = radius;
        mBoldPaint.setTextSize(mTextSize * 2 / 3);
    }

    public void setRightMargin(int margin) {
        mRightMargin = margin;
    }

    public char isButton() {
        return mButton;
    }


    public PriceTextView(Context context) {
        super(context, null);
        init(context);
    }

    public void initExtra1() {
        mSuffixBounds = new Rect();
        mBoldBounds = new Rect();
        mButtonBounds = new Rect();
        mSpace = (int) mTextSize / 5;
        mBold = new String();
        mBoldPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSuffixPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBoldPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mBoldPaint.setTextSize(mTextSize);
        // Captures the text color at construction for the second line; later setTextColor calls do
        // not change it.
        mNextColor = getCurrentTextColor();
        mBoldPaint.setColor(getCurrentTextColor());
        // The bold part is 1.5 times and the suffix two-thirds of the main size; all three paints
        // start white, overriding the text color until setTextColor is called.
        mBoldPaint.setTextSize(mTextSize * 3f / 2);
        mSuffixPaint.setTextSize(mTextSize * 2f / 3);
        Typeface roundFont = ResourcesCompat.getFont(getContext(), R.font.varela_round);
        mBoldPaint.setTypeface(roundFont);
        mPaint.setTypeface(roundFont);
        mSuffixPaint.setTypeface(roundFont);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mBoldPaint.setColor(Color.WHITE);
        mSuffixPaint.setColor(Color.WHITE);

    }

    public PriceTextView(Context context, AttributeSet attrs) {

        super(context, attrs);
        init(context);
    }

    public void initExtra() {}

    @Override
    public void setBackgroundColor(int color) {
        // The TextView version is not called, so the view's own background is unchanged; the color
        // is painted in drawRectangle, which needs the rect created here.
        mBackGroundColor = color;
        mRoundRect = new RectF();
    }

    public void setTwoLine() {
        // From here mPaint and mSuffixPaint are one object, so the main text is drawn small and
        // color changes to either, including those in drawRectangle, apply to both. The negative
        // adjust raises the baseline by the next line's height, which is known only after
        // setNextLine.
        mPaint = mSuffixPaint;
        mPaint.getTextBounds(mText, 0, mText.length(), mTextBounds);
        mTextWidth = mTextBounds.width();
        mHeightAdjust = -mSuffixBounds.height();
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        mPaint.setColor(color);
        if (mBoldPaint != null)
            mBoldPaint.setColor(color);
        if (mSuffixPaint != null)
            mSuffixPaint.setColor(color);
    }

    public void setColor(int color) {
        mBoldPaint.setColor(color);
        mSuffixPaint.setColor(color);
    }

    public void setSuffix(String str, int color) {
        mSuffix = str;
        mSuffixColor = color;
        mSuffixPaint.setColor(mSuffixColor);
    }

    public void setSuffixFontSize(float textSize) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Size is given in dp and converted to pixels; for example, 10 at density 2 becomes 20.
        mSuffixPaint.setTextSize((int) (textSize * metrics.density));
    }

    public void setAlignment(int alignment) {
        mAlignment = alignment;
    }

    public void setText(String text) {
        mText = text;
        mTextLength = mText.length();
        mPaint.getTextBounds(mText, 0, mText.length(), mTextBounds);
        mTextWidth = mTextBounds.width();
    }

    public void setFontSize(float textSize) {
        // Only the main paint changes and the current bounds are not remeasured, so call this
        // before setting text.
        mTextSize = (int) textSize;
        mPaint.setTextSize(mTextSize);
    }

    public void setNextLine(String text) {
        mNextLine = text;
        // Shares mSuffixBounds with the suffix measurement in setValue; drawText uses whichever
        // ran last.
        mSuffixPaint.getTextBounds(mNextLine, 0, mNextLine.length(), mSuffixBounds);
    }

    public void setValue1(float value, float reference) {
        // Shows the difference from reference, scaled by the size of value: times 10000 under 10,
        // times 100 under 300, else whole units. For example, 1.2345 against 1.2333 shows 12.0.
        mValue = value - reference;
        if (value < 10) {
            mText = String.format("%.1f", mValue * 10000);
        } else if (value < 300) {
            mText = String.format("%.1f", mValue * 100);
        } else {
            mText = String.format("%.0f", mValue);
        }
        mTextLength = mText.length();
        mPaint.getTextBounds(mText, 0, mText.length(), mTextBounds);
        mTextWidth = mTextBounds.width();
        invalidate();
    }

    public void setColorAnimation(char yes){}

    public void setAdjustHeight(short adjustHeight) {
        mHeightAdjust = adjustHeight;
    }

    public void setNewText(String txt) {
        mText = txt;
        mTextLength = mText.length();
        mPaint.getTextBounds(mText, 0, mText.length(), mTextBounds);
        mTextWidth = mTextBounds.width();
        invalidate();
    }

    // Splits the price into a plain part, a bold part and a one-digit suffix
    public void setValue(float value) {
        mValue = value;
        if (value < 10) {
            // Under 10, the text keeps two decimals, bold is the third and fourth decimals and the
            // suffix is the fifth; for example, 1.25 gives "1.25", "00" and "0".
            mBold = String.format("%02d", ((int) (10000 * value) % 100));
            mText = String.format("%.2f", ((float) ((int) (value * 100)) / 100));
            mSuffix = Integer.toString((int) (value * 100000) % 10);
        } else if (value < 300) {
            // Under 300, the text is the whole part with a dot, bold is the two decimals and the
            // suffix is the third; for example, 123.25 gives "123.", "25" and "0".
            mBold = String.format("%02d", ((int) (100 * value) % 100));
            mTextValue =  (int) value;
            mText = String.format("%d.", ( mTextValue));
            mSuffix = Integer.toString((int) (value * 1000) % 10);
        } else {
            // Example 1234.56 gives text "123", bold "4.5" and suffix "6".
            mBold = String.format("%.1f", ((float) ((int) (10 * value) % 100)) / 10);
            mTextValue= ((int)value)/10;
            mText = Integer.toString(mTextValue);
            mSuffix = Integer.toString((int) (value * 100) % 10);
        }
        mTextLength = mText.length();

        // Total width is the sum of the pieces without the mSpace gaps that drawText adds between
        // them; it drives centering and right alignment.
        mPaint.getTextBounds(mText, 0, mText.length(), mTextBounds);
        mBoldPaint.getTextBounds(mBold, 0, mBold.length(), mBoldBounds);
        if (mSuffix != null) {
            // Only the first character of the suffix is measured.
            mSuffixPaint.getTextBounds(mSuffix, 0, 1, mSuffixBounds);
            mTextWidth = mTextBounds.width() + mBoldBounds.width() + mSuffixBounds.width();
        } else mTextWidth = mTextBounds.width() + mBoldBounds.width();

    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void init(Context context) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Defaults in pixels from density: 16 dp text, 10 dp right margin and 4 dp height adjust.
        mTextSize = (int) (16 * metrics.density);
        mRightMargin = (short) (10 * metrics.density);
        mHeightAdjust = (short) (4 * metrics.density);
        mPaint.setTextSize(mTextSize);
        mPaint.setColor(getCurrentTextColor());
        initExtra1();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // TextView's own onDraw is not called, so only this drawing appears.
        if (mBackGroundColor != Color.WHITE)
            drawRectangle(canvas);
        drawText(canvas);

    }

    private void drawRectangle(Canvas canvas){
        // A zero radius fills the whole view; otherwise a rounded fill, inset by one pixel on the
        // left and bottom, gets a gray outline.
        if (mRadius == 0) {
            mRoundRect.set(0, 0, getWidth(), getHeight());
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setColor(mBackGroundColor);
            canvas.drawRect(mRoundRect, mPaint);
        } else {
            mRoundRect.set(1, 0, getWidth(), getHeight() - 1);
            mPaint.setColor(mBackGroundColor);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawRoundRect(mRoundRect, mRadius, mRadius, mPaint);

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.GRAY);
            canvas.drawRoundRect(mRoundRect, mRadius, mRadius, mPaint);
        }
        // The same paint draws the main text next, so its color and fill are reset after the
        // background.
        mPaint.setColor(getCurrentTextColor());
        mPaint.setStyle(Paint.Style.FILL);
    }
    private void drawText(Canvas canvas){
        viewWidth = getWidth();
        viewHeight = getHeight();
        textX = 0;
        // The baseline starts one text height above the bottom, moved by mHeightAdjust, and a
        // second line lifts it one more text height so both fit.
        textY = viewHeight
                - mTextBounds.height() + mHeightAdjust;
        if (mNextLine != null)
            textY = textY - mTextBounds.height();
        switch (mAlignment) {
            case 0:
                textX = (viewWidth - mTextWidth) / 2;
                break;
            case 1:
                // Left alignment indents two gaps, or four when mTextValue is 11 to 99, for
                // example 50.5, or 500 from the over-300 branch, whose stored value is 50.
                textX = mSpace<<1;
                if (mTextValue>10 && mTextValue<100)
                    textX += mSpace<<1;
                break;
            case 2:
                textX = viewWidth - mTextWidth - mRightMargin;
                break;
        }
        if (mButton > 0) {
            // The label is centered at the top, and the price moves 8 px down to clear it.
            canvas.drawText(mButtonString, 0, mButtonTextLength, (viewWidth - mButtonBounds.width()) / 2, mButtonBounds.height() + mHeightAdjust, mPaint);
            textY += 8;
        }
        canvas.drawText(mText, 0, mTextLength, textX, textY, mPaint);
        if (mBold != null) {
            canvas.drawText(mBold, 0, mBold.length(), textX + mTextBounds.width() + mSpace, textY, mBoldPaint);
        }
        if (mNextLine != null) {
            if (mSuffix != null) {
                // With a second line, the suffix sits after the bold part with two gaps, its top
                // level with the top of the main text.
                canvas.drawText(mSuffix, 0, mSuffix.length(), textX + mTextBounds.width() + mBoldBounds.width() + (mSpace<<1), textY - mTextBounds.height() + mSuffixBounds.height(), mSuffixPaint);
            }
            if (mAlignment == 2)
                textX = viewWidth - mSuffixBounds.width() - 4;
            // The next line is drawn in mNextColor, and the bold paint gets its own color back.
            int boldColor = mBoldPaint.getColor();
            mBoldPaint.setColor(mNextColor);
            canvas.drawText(mNextLine, 0, mNextLine.length(), textX, textY + mTextBounds.height() + 4, mBoldPaint);
            mBoldPaint.setColor(boldColor);
        } else if (mSuffix != null) {
            // Without a second line, the suffix baseline sits at the main text's top, so the
            // suffix is drawn above it.
            canvas.drawText(mSuffix, 0, mSuffix.length(), textX + mTextBounds.width() + mBoldBounds.width() + (mSpace<<1), textY - mTextBounds.height(), mSuffixPaint);
        }
    }

}
