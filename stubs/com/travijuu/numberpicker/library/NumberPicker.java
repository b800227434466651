/*
 * Stand-in for the number picker library (not served): a minus button, a display and a plus
 * button over a float value. Each press moves the value by the unit, never below the minimum;
 * a typed value is taken when the display loses focus. Either one calls the callback; setValue
 * does not, and sets the value as given. With the type InputType.TYPE_CLASS_TEXT the display shows the text set by setText
 * instead of the value.
 */
package com.travijuu.numberpicker.library;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Locale;

public class NumberPicker extends LinearLayout {
    public MyCallback callback;
    private float mValue;
    private float mUnit = 1f;
    private float mMin = 0f;
    private int mStep = 1;
    private int mType = InputType.TYPE_NUMBER_FLAG_DECIMAL;
    private String mText = "";
    private final Button mDecrement;
    private final Button mIncrement;
    private final EditText mDisplay;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mDecrement = new Button(context);
        mDecrement.setText("-");
        mIncrement = new Button(context);
        mIncrement.setText("+");
        mDisplay = new EditText(context);
        mDisplay.setGravity(Gravity.CENTER);
        mDisplay.setSingleLine(true);
        addView(mDecrement, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(mDisplay, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        addView(mIncrement, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        mDecrement.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                change(mValue - mUnit);
            }
        });
        mIncrement.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                change(mValue + mUnit);
            }
        });
        mDisplay.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus || mType == InputType.TYPE_CLASS_TEXT) return;
                try {
                    change(Float.parseFloat(mDisplay.getText().toString()));
                } catch (NumberFormatException e) {
                    refresh();
                }
            }
        });
        refresh();
    }

    private void change(float value) {
        mValue = Math.max(mMin, value);
        refresh();
        if (callback != null) callback.callbackCall(this);
    }

    public float getValue() { return mValue; }

    public void setValue(float value) {
        mValue = value;
        refresh();
    }

    public void setUnit(float unit) { mUnit = unit; }
    /** The unit is the move for the current step; a new step scales it (unit 0.0005 at step 5 is 0.0003 at step 3). */
    public void setStep(int step) {
        if (step <= 0) return;
        mUnit = mUnit / mStep * step;
        mStep = step;
    }

    public void setMin(float min) {
        mMin = min;
    }

    public void setType(int type) {
        mType = type;
        mDisplay.setInputType(type == InputType.TYPE_CLASS_TEXT ? type : InputType.TYPE_CLASS_NUMBER | type);
    }

    public int getType() { return mType; }

    public void setText(String text) {
        mText = text;
        refresh();
    }

    public void setTextColor(int color) { mDisplay.setTextColor(color); }
    public void setTextSize(float size) { mDisplay.setTextSize(size); }

    public void setButtonVisibilty(int visibility) {
        mDecrement.setVisibility(visibility);
        mIncrement.setVisibility(visibility);
    }

    public void setDisplayFocusable(boolean focusable) {
        mDisplay.setFocusable(focusable);
        mDisplay.setFocusableInTouchMode(focusable);
    }

    /** Shows the text in text mode, else the value with as many decimals as the unit needs. */
    public void refresh() {
        if (mType == InputType.TYPE_CLASS_TEXT) {
            mDisplay.setText(mText);
            return;
        }
        int decimals = 0;
        for (float unit = Math.abs(mUnit); decimals < 5 && unit > 0 && unit < 0.999f; unit *= 10) decimals++;
        mDisplay.setText(String.format(Locale.US, "%." + decimals + "f", mValue));
    }
}
