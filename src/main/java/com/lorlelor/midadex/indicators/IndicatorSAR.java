/*
 * Tracks a stop-and-reverse level bar by bar and plots it as an oscillator, the percentage gap
 * between each close and its stop level. caculate walks the first visible set from bar 0 and fills
 * one SARARRAY per bar; each bar's position, swing extremes and acceleration factor feed the next
 * bar. It also stores the oscillator series and a mark label for the newest value. updateData
 * repeats the same per-bar rules for the newest bar only, reading the previous bar's state, so
 * caculate must run first and both copies of the rules must change together. The three parameters
 * are the starting, step and maximum acceleration factors.
 */
package com.lorlelor.midadex.indicators;

import android.content.SharedPreferences;

import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.MarkLabel;
import com.github.mikephil.charting.data.filter.Indicator;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

public class IndicatorSAR extends Indicator {
    /**
     * Per-bar state with one entry per candle, rebuilt on every caculate run.
     */
    SARARRAY[] sar;

    /**
     * One bar's prices and the running state that the next bar reads: position, swing extremes,
     * highest high and lowest low, stop level and factor.
     */
    public class SARARRAY {
        float open; // the open price of this bar
        float close;
        float high;
        float low;
        boolean bPosition; // true for Long position
        boolean bPrevDirect; // true when the position is unchanged from the previous bar
        boolean bAFIncrease; // increase the AF or not
        float fSwingHigh; // highest of the entire position
        float fSwingLow; // lowest of the entire position
        float fHighestHigh; // highest this bar position
        float fLowestLow; // lowest this bar position
        float fSAR; // stop and reverse
        float fAF; // acceleration factor
        float fSAROsci; // percentage difference between close and fSAR
    }

    /**
     * Aliases for the boolean position and flag values, used in the comparisons below.
     */
    public final boolean LONG = true;
    public final boolean SHORT = false;
    public final boolean YES = true;
    public final boolean NO = false;

    public IndicatorSAR() {
        init();
    }
    /**
     * After the super call this constructor resets the min/max arrays and identity fields, but
     * unlike the other constructors it sets no line styles, parameters or colors itself.
     */
    public IndicatorSAR(Indicator ind) {
        super(ind);
        this.mMinValue = new float[3];
        this.mMaxValue = new float[3];

        mAbrev = "SAR";
        this.mName = "Stop and Reverse";
        mType = 19;
        this.mChartType = 1;
    }

    public IndicatorSAR(String key) {
        super(key);
        init();
    }

    /**
     * By default the acceleration factor starts at 0.02, grows by 0.02 per step and is capped at
     * 0.20; the min/max arrays start at zero.
     */
    private void init() {
        this.mMinValue = new float[3];
        this.mMaxValue = new float[3];

        this.mlineWidth[0] = 2;
        this.mlineWidth[1] = 2;
        this.mLineType[0] = 0;
        this.mLineType[1] = 0;
        this.mLineType[2] = 2;

        this.mParameters[0] = 0.02f;
        this.mParameters[1] = 0.02f;
        this.mParameters[2] = 0.20f;

        this.mColors[0] = 0xFF4CAF50;
        this.mColors[1] = 0xFFE91E63;
        this.mColors[2] = 0xFFFF9800;
        mType = 19;

        mAbrev = "SAR";
        this.mName = "Stop and Reverse";
        this.mChartType = 1;
    }

    @Override
    public void resetData(CandleData data) {
        // Only the first visible set is used; dataSet is stored first because caculate reads the
        // field rather than its argument.
        for (ICandleDataSet set : data.getDataSets()) {
            if (set.isVisible()) {
                dataSet = set;
                caculate(set);
                break;
            }
        }
    }

    @Override
    public void saveSettings(SharedPreferences pref) {
        this.mlineWidth[0] = 2;
        this.mlineWidth[1] = 2;
        this.mlineWidth[2] = 2;

        this.mAddon = false;

        this.mPriceType = PRICE_TYPE_CLOSE;
        this.mType = 19;
        this.mRatio = 0.3F;
    }

    @Override
    public void updateData() {
        // Recomputes only the newest bar in place and returns early when there is no data set or
        // no bars.
        if (dataSet == null)
            return;
        int nArrayIndex = dataSet.getEntryCount();
        float fSARStart = mParameters[0];
        float fSARIncrement = mParameters[1];
        float fSARMax = mParameters[2];
        if (nArrayIndex < 1)
            return;
        // The value array and sar were sized by the bar count at the last caculate run.
        float[] value = mArrayValue.get(0);
        k = nArrayIndex - 1;
        // If the array element is beyond the graph currently display then no need to calculate it.
        if (k >= value.length)
            return;
        CandleEntry kdata = dataSet.getEntryForIndex(k);
        sar[k].open = kdata.getOpen();
        sar[k].close = kdata.getClose();
        sar[k].high = kdata.getHigh();
        sar[k].low = kdata.getLow();
        // Same position rules as caculate: bars 1 and 2 are forced, and later bars can flip
        // against the previous stop level.
        if (k == 1) {
            sar[k].bPosition = true; // first day is defaulted as
            // long position
        } else if (k == 2) {
            sar[k].bPosition = false;
        } else {
            sar[k].bPosition = sar[k - 1].bPosition;
            if ((sar[k - 1].bPosition == SHORT && sar[k].high < sar[k - 1].fSAR)
                    || (sar[k - 1].bPosition == LONG && sar[k].low <= sar[k - 1].fSAR)) {
                sar[k].bPosition = false;
            }
            if ((sar[k - 1].bPosition == SHORT && sar[k].high >= sar[k - 1].fSAR)
                    || (sar[k - 1].bPosition == LONG && sar[k].low > sar[k - 1].fSAR)) {
                sar[k].bPosition = true;
            }
        }
        // A false bPrevDirect marks a reversal bar, which restarts the extremes, the factor and
        // the stop below.
        if (sar[k].bPosition == sar[k - 1].bPosition) {
            sar[k].bPrevDirect = true;
        } else {
            sar[k].bPrevDirect = false;
        }
        if ((sar[k].bPosition == LONG && sar[k].bPrevDirect == YES)
                || sar[k].bPosition == SHORT)
            sar[k].fSwingHigh = Math.max(sar[k].high, sar[k - 1].fSwingHigh);
        if (sar[k].bPosition == LONG && sar[k].bPrevDirect == NO) {
            sar[k].fSwingHigh = sar[k].high;
        }
        if ((sar[k].bPosition == SHORT && sar[k].bPrevDirect == YES)
                || sar[k].bPosition == LONG) {
            sar[k].fSwingLow = Math.min(sar[k].low, sar[k - 1].fSwingLow);
        }
        if (sar[k].bPosition == SHORT && sar[k].bPrevDirect == NO) {
            sar[k].fSwingLow = sar[k].low;
        }
        if (sar[k].bPrevDirect == NO) {
            sar[k].fHighestHigh = sar[k].high;
        }
        if (sar[k].bPrevDirect == YES) {
            sar[k].fHighestHigh = Math.max(sar[k].high, sar[k - 1].fSwingHigh);
        }
        if (sar[k].bPrevDirect == NO) {
            sar[k].fLowestLow = sar[k].low;
        }
        if (sar[k].bPrevDirect == YES) {
            sar[k].fLowestLow = Math.min(sar[k].low, sar[k - 1].fSwingLow);
        }
        if (sar[k].bPosition == SHORT && sar[k].fLowestLow < sar[k - 1].fLowestLow) {
            sar[k].bAFIncrease = NO;
        } else {
            sar[k].bAFIncrease = YES;
        }
        if (sar[k].bPosition == LONG
                && sar[k].fHighestHigh > sar[k - 1].fHighestHigh) {
            sar[k].bAFIncrease = YES;
        }
        if (sar[k].bPrevDirect == NO) {
            sar[k].bAFIncrease = NO;
        }
        // The factor returns to the start on a reversal, steps up by the increment to the cap when
        // the flag is set, and otherwise stays at the previous bar's value.
        if (sar[k].bAFIncrease == NO && sar[k].bPrevDirect == NO) {
            sar[k].fAF = fSARStart;
        } else {
            sar[k].fAF = Math.min(sar[k - 1].fAF + fSARIncrement, fSARMax);
        }
        if (sar[k].bAFIncrease == NO && sar[k].bPrevDirect == YES) {
            sar[k].fAF = sar[k - 1].fAF;
        }
        if (sar[k].bPosition == SHORT && sar[k].bPrevDirect == NO) {
            sar[k].fSAR = sar[k].fSwingHigh;
        }
        if (sar[k].bPosition == LONG && sar[k].bPrevDirect == NO) {
            sar[k].fSAR = sar[k].fSwingLow;
        }
        if (sar[k].bPosition == SHORT && sar[k].bPrevDirect == YES) {
            sar[k].fSAR = sar[k - 1].fSAR - sar[k].fAF * (sar[k - 1].fSAR - sar[k].fLowestLow);
        }
        if (sar[k].bPosition == SHORT
                && sar[k].bPrevDirect == YES
                && (sar[k - 1].fSAR - sar[k].fAF * (sar[k - 1].fSAR - sar[k].fLowestLow) < Math.min(
                sar[k].high, sar[k - 1].high))) {
            sar[k].fSAR = Math.max(sar[k].high, sar[k - 1].high);
        }
        if (sar[k].bPosition == LONG
                && sar[k].bPrevDirect == YES) {
            sar[k].fSAR = sar[k - 1].fSAR
                    + sar[k].fAF * (sar[k].fHighestHigh - sar[k - 1].fSAR);
        }
        if (sar[k].bPosition == LONG
                && sar[k].bPrevDirect == YES
                && (sar[k - 1].fSAR + sar[k].fAF
                * (sar[k].fHighestHigh - sar[k - 1].fSAR) > Math.max(sar[k].low, sar[k - 1].low))) {
            sar[k].fSAR = Math.min(sar[k].low, sar[k - 1].low);
        }
        // Negative when the stop level is above the close.
        sar[k].fSAROsci = 100
                * (sar[k].close - sar[k].fSAR)
                / sar[k].close;
        value[k] = sar[k].fSAROsci;
        // The bounds only widen, so earlier extremes persist.
        if (mMinValue[0] > value[k])
            mMinValue[0] = value[k];

        if (mMaxValue[0] < value[k])
            mMaxValue[0] = value[k];
        mMarkValue.get(0).mMarkValue = value[k];
    }

    @Override
    public String getLabel(float fValue) {
        mLabel = String.format("%.4f  ", fValue);
        return mLabel;
    }

    @Override
    public String getTitle() {
        // With the defaults this gives "SAR (0.02,0.02,0.20)".
        mLabel = String.format("%s (%.2f,%.2f,%.2f)  ",
                mAbrev,
                this.mParameters[0],
                this.mParameters[1],
                this.mParameters[2]
        );
        return mLabel;
    }

    /**
     * Rebuilds all per-bar state and the oscillator from bar 0; the argument is unused, so dataSet
     * must already be set. mMinValue and mMaxValue are not reset here, so the range keeps zero and
     * any earlier extremes.
     */
    boolean caculate(ICandleDataSet kData) {
        int nArrayIndex = dataSet.getEntryCount();
        float fSARStart = mParameters[0];
        float fSARIncrement = mParameters[1];
        float fSARMax = mParameters[2];

        float[] value = new float[nArrayIndex];
        sar = new SARARRAY[nArrayIndex];
        for (k = 0; k < sar.length; ++k)
            sar[k] = new SARARRAY();

        CandleEntry kdata = dataSet.getEntryForIndex(0);
        // Bar 0 starts long with its stop at its own close, so its oscillator is 0 and its swing
        // high and low are its own range.
        k = 0;
        sar[k].open = kdata.getOpen();
        sar[k].close = kdata.getClose();
        sar[k].high = kdata.getHigh();
        sar[k].low = kdata.getLow();
        sar[k].bPosition = LONG;
        sar[k].fSwingHigh = sar[k].high;
        sar[k].fSwingLow = sar[k].low;
        sar[k].fSAR = sar[k].close;
        sar[k].fAF = fSARStart;
        sar[k].fSAROsci = 100
                * (sar[k].close - sar[k].fSAR)
                / sar[k].close;
        value[0] = sar[k].fSAROsci;
        for (k = 1; k < nArrayIndex; ++k) {
            kdata = dataSet.getEntryForIndex(k);
            sar[k].open = kdata.getOpen();
            sar[k].close = kdata.getClose();
            sar[k].high = kdata.getHigh();
            sar[k].low = kdata.getLow();
            // Bars 1 and 2 are forced long and short, so bar 2 is always a reversal. From bar 3
            // on, a short becomes long once the high reaches the previous stop, and a long becomes
            // short once the low touches it.
            if (k == 1) {
                sar[k].bPosition = true; // first day is defaulted
                // as
                // long position
            } else if (k == 2) {
                sar[k].bPosition = false;
            } else {
                sar[k].bPosition = sar[k - 1].bPosition;
                if ((sar[k - 1].bPosition == SHORT && sar[k].high < sar[k - 1].fSAR)
                        || (sar[k - 1].bPosition == LONG && sar[k].low <= sar[k - 1].fSAR)) {
                    sar[k].bPosition = false;
                }
                if ((sar[k - 1].bPosition == SHORT && sar[k].high >= sar[k - 1].fSAR)
                        || (sar[k - 1].bPosition == LONG && sar[k].low > sar[k - 1].fSAR)) {
                    sar[k].bPosition = true;
                }
            }
            if (sar[k].bPosition == sar[k - 1].bPosition) {
                sar[k].bPrevDirect = true;
            } else {
                sar[k].bPrevDirect = false;
            }
            // The swing high restarts at this bar's high on a long reversal; otherwise it is the
            // running maximum, so a new short inherits the highest high of the long leg just
            // ended. The swing low mirrors this for shorts.
            if ((sar[k].bPosition == LONG && sar[k].bPrevDirect == YES)
                    || sar[k].bPosition == SHORT)
                sar[k].fSwingHigh = Math.max(sar[k].high, sar[k - 1].fSwingHigh);
            if (sar[k].bPosition == LONG
                    && sar[k].bPrevDirect == NO) {
                sar[k].fSwingHigh = sar[k].high;
            }
            if ((sar[k].bPosition == SHORT && sar[k].bPrevDirect == YES)
                    || sar[k].bPosition == LONG) {
                sar[k].fSwingLow = Math.min(sar[k].low, sar[k - 1].fSwingLow);
            }
            if (sar[k].bPosition == SHORT
                    && sar[k].bPrevDirect == NO) {
                sar[k].fSwingLow = sar[k].low;
            }
            // On a reversal the highest high and lowest low restart at this bar; otherwise they
            // extend the previous bar's swing extremes with this bar's range.
            if (sar[k].bPrevDirect == NO) {
                sar[k].fHighestHigh = sar[k].high;
            }
            if (sar[k].bPrevDirect == YES) {
                sar[k].fHighestHigh = Math.max(sar[k].high, sar[k - 1].fSwingHigh);
            }
            if (sar[k].bPrevDirect == NO) {
                sar[k].fLowestLow = sar[k].low;
            }
            if (sar[k].bPrevDirect == YES) {
                sar[k].fLowestLow = Math.min(sar[k].low, sar[k - 1].fSwingLow);
            }
            // A continuing long bar always ends with the flag set. A short bar has it cleared when
            // its lowest low falls below the previous one, and any reversal clears it below.
            if (sar[k].bPosition == SHORT
                    && sar[k].fLowestLow < sar[k - 1].fLowestLow) {
                sar[k].bAFIncrease = NO;
            } else {
                sar[k].bAFIncrease = YES;
            }
            if (sar[k].bPosition == LONG
                    && sar[k].fHighestHigh > sar[k - 1].fHighestHigh) {
                sar[k].bAFIncrease = YES;
            }

            if (sar[k].bPrevDirect == NO) {
                sar[k].bAFIncrease = NO;
            }
            // E.g. a previous factor of 0.18 with step 0.02 and cap 0.20 gives 0.20, and the cap
            // then holds it there on later increasing bars.
            if (sar[k].bAFIncrease == NO
                    && sar[k].bPrevDirect == NO) {
                sar[k].fAF = fSARStart;
            } else {
                sar[k].fAF = Math.min(sar[k - 1].fAF + fSARIncrement, fSARMax);
            }
            if (sar[k].bAFIncrease == NO
                    && sar[k].bPrevDirect == YES) {
                sar[k].fAF = sar[k - 1].fAF;
            }
            // A reversal puts the stop at the far extreme of the leg just ended: the swing high
            // for a new short, the swing low for a new long.
            if (sar[k].bPosition == SHORT && sar[k].bPrevDirect == NO) {
                sar[k].fSAR = sar[k].fSwingHigh;
            }
            if (sar[k].bPosition == LONG && sar[k].bPrevDirect == NO) {
                sar[k].fSAR = sar[k].fSwingLow;
            }
            // A continuing short moves the stop down by the factor times its gap to the lowest
            // low. If that lands below the lower of this and the previous high, the stop is set to
            // the higher of the two.
            if (sar[k].bPosition == SHORT && sar[k].bPrevDirect == YES) {
                sar[k].fSAR = sar[k - 1].fSAR - sar[k].fAF
                        * (sar[k - 1].fSAR - sar[k].fLowestLow);
            }
            if (sar[k].bPosition == SHORT
                    && sar[k].bPrevDirect == YES
                    && (sar[k - 1].fSAR - sar[k].fAF * (sar[k - 1].fSAR - sar[k].fLowestLow) < Math.min(
                    sar[k].high, sar[k - 1].high))) {
                sar[k].fSAR = Math.max(sar[k].high, sar[k - 1].high);
            }
            // A continuing long moves the stop toward the highest high; e.g. a previous stop of
            // 100, factor 0.02 and highest high 110 give 100.2. If that is above the higher of
            // this and the previous low, the stop is set to the lower of the two.
            if (sar[k].bPosition == LONG
                    && sar[k].bPrevDirect == YES) {
                sar[k].fSAR = sar[k - 1].fSAR + sar[k].fAF
                        * (sar[k].fHighestHigh - sar[k - 1].fSAR);
            }
            if (sar[k].bPosition == LONG
                    && sar[k].bPrevDirect == YES
                    && (sar[k - 1].fSAR + sar[k].fAF
                    * (sar[k].fHighestHigh - sar[k - 1].fSAR) > Math.max(sar[k].low, sar[k - 1].low))) {
                sar[k].fSAR = Math.min(sar[k].low, sar[k - 1].low);
            }
            // E.g. a close of 105 and a stop of 100 give 100 × 5 / 105 ≈ 4.76. Under float
            // division a zero close yields an infinite or NaN value rather than an exception.
            sar[k].fSAROsci = 100
                    * (sar[k].close - sar[k].fSAR)
                    / sar[k].close;
            value[k] = sar[k].fSAROsci;
            if (mMinValue[0] > value[k])
                mMinValue[0] = value[k];
            if (mMaxValue[0] < value[k])
                mMaxValue[0] = value[k];
        }
        // Replaces the series and the mark label together; the label starts at the newest
        // oscillator value in the first color, and updateData overwrites its value in place.
        this.mArrayValue.clear();
        this.mArrayValue.add(value);
        this.mMarkValue.clear();
        MarkLabel label = new MarkLabel();
        label.mMarkValue = value[nArrayIndex - 1];
        label.mColor = mColors[0];
        this.mMarkValue.add(label);
        return true;
    }
}
