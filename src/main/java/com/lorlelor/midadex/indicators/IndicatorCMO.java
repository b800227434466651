/*
 * Computes the Chande Momentum Oscillator on the first visible candle dataset as one float series.
 * Each value is 100 × (sum of rises − sum of falls) / (sum of both) over the last period
 * bar-to-bar changes, so it stays within −100..100 and is 0 for a flat window. resetData picks the
 * dataset and calls caculate, which builds the full series and a mark label. updateData later
 * redoes only the last bar and adjusts the stored range and label.
 */
package com.lorlelor.midadex.indicators;

import android.content.SharedPreferences;

import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.MarkLabel;
import com.github.mikephil.charting.data.filter.Indicator;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

public class IndicatorCMO extends Indicator {

    /**
     * Sets no defaults; only the other two constructors assign the period and identity fields.
     */
    public IndicatorCMO() {
    }

    public IndicatorCMO(String loadname) {
        super(loadname);
        mlineWidth[0] = 2;
        mLineType[0] = 0;
        mAbrev = "CMO";
        mName = "Chande Momentum Oscillator";
        mType = 9;
        mChartType = 1;
        mParameters[3] = 0.0f;
        mParameters[0] = 10.0f; // period
    }

    public IndicatorCMO(Indicator ind) {
        super(ind);

        // Runs after super, so the period is 10 whatever the source indicator held.
        mParameters[0] = 10.0f; // period
        mLineType[0] = 0;
        mAbrev = "CMO";
        mType = 9;
        mChartType = 1;
    }

    @Override
    public void resetData(CandleData bars) {

        // retrieve the first visible dataset and calculate on it
        for (ICandleDataSet set : bars.getDataSets()) {
            if (set.isVisible()) {
                dataSet = set;
                caculate(set);
                break;
            } else {
                continue;
            }
        }

    }

    @Override
    public void updateLayout(SharedPreferences sp) {

    }

    @Override
    public void saveSettings(SharedPreferences sp) {
        mlineWidth[0] = 2;
        mlineWidth[1] = 2;
        mlineWidth[2] = 2;
        // The price type is assigned here and by no constructor, so until this runs the base class
        // value applies.
        mPriceType = PRICE_TYPE_CLOSE;
        mType = 9;
        mRatio = 0.3F;
    }

    @Override
    public String getLabel(float v) {
        mLabel = String.format("%.4f ", v);
        return mLabel;
    }

    @Override
    public String getTitle() {
        // Shows only the abbreviation, without the period.
        mLabel = String.format("%s  ", mAbrev);
        return mLabel;
    }

    @Override
    public void updateData() {

        if (dataSet == null || mArrayValue.isEmpty()) {
            return;
        }

        int period = (int) mParameters[0];
        int count = dataSet.getEntryCount();
        if (period >= count) {
            return;
        }

        float[] cmo = mArrayValue.get(0);
        float[] u = new float[period];
        float[] d = new float[period];
        float delta;
        // fromBar offsets the window so u and d are indexed 0..period−1. The loop covers the
        // period changes that end at the last bar, the same window caculate uses for that bar.
        int fromBar = count - period - 1;
        int i;
        int toBar = count - 1;

        for (i = toBar - period; i < toBar; i++) {

            CandleEntry entry = dataSet.getEntryForIndex(i);
            delta = getPriceValue(dataSet.getEntryForIndex(i + 1), mPriceType)
                    - getPriceValue(entry, mPriceType);

            d[i - fromBar] = 0;
            u[i - fromBar] = 0;

            if (delta > 0) {
                u[i - fromBar] = delta;
            } else if (delta < 0) {
                d[i - fromBar] = -delta;
            }
        }

        float sumUp = 0.0f, sumDown = 0.0f;
        for (i = 0; i < period; i++) {
            sumUp += u[i];
            sumDown += d[i];
        }

        float value = 0.0f;
        float sum = sumUp + sumDown;
        // A window with no movement gives 0 instead of dividing by zero.
        if (sum != 0) {
            value = (sumUp - sumDown) / sum * 100.0f;

        }

        k = toBar;
        // The stored series was sized at the last caculate; a newer bar beyond it is skipped until
        // resetData runs.
        if (k >= cmo.length) {
            return;
        }
        cmo[toBar] = value;

        // fix min and max
        if (mMinValue[0] > cmo[k]) {
            mMinValue[0] = cmo[k];
        } else if (mMaxValue[0] < cmo[k]) {
            mMaxValue[0] = cmo[k];
        }

        mMarkValue.get(0).mMarkValue = cmo[k];
    }

    /**
     * Returns false and clears the series unless there are more bars than the period; it reads the
     * dataSet field, which resetData has just set to the same dataset.
     */
    boolean caculate(ICandleDataSet set) {

        int period = (int) mParameters[0];
        int count = dataSet.getEntryCount();
        if (period >= count) {
            mArrayValue.clear();
            return false;
        }

        // calculate
        float[] u = new float[count];
        float[] d = new float[count];
        float delta;
        float sumUp = 0.0f, sumDown = 0.0f;
        int i;
        CandleEntry entry = dataSet.getEntryForIndex(0);
        float[] cmo = new float[count];

        // u[i] and d[i] hold the rise or fall from bar i to bar i+1; the last slot stays 0.
        for (i = 0; i < count - 1; i++) {

            entry = dataSet.getEntryForIndex(i);
            delta = getPriceValue(dataSet.getEntryForIndex(i + 1), mPriceType)
                    - getPriceValue(entry, mPriceType);

            d[i] = 0;
            u[i] = 0;

            if (delta > 0) {
                u[i] = delta;
            } else if (delta < 0) {
                d[i] = -delta;
            }
        }

        // sum
        for (i = 0; i < period; i++) {
            sumUp += u[i];
            sumDown += d[i];
        }

        // The first period bars have no complete window and are set to 0; after this loop i equals
        // period.
        for (i = 0; i < period; i++) {
            cmo[i] = 0;
        }

        // set first value of top indicator
        float sum = sumUp + sumDown;
        if (sum != 0) {
            // Example with period 2 and prices 10, 12, 11: the rise is 2 and the fall is 1, so
            // cmo[2] = (2 − 1) / 3 × 100 ≈ 33.33.
            cmo[i] = (sumUp - sumDown) / sum * 100.0f;

        } else {
            cmo[i] = 0.0f;
        }

        int lastRsindex = 1;
        // Each step drops the oldest change and adds the newest, so cmo[i] covers changes
        // i−period..i−1, which are the changes ending at bar i.
        for (i = period + 1; i < count; i++) {
            sumUp = sumUp - u[lastRsindex - 1] + u[lastRsindex + period - 1];
            sumDown = sumDown - d[lastRsindex - 1] + d[lastRsindex + period - 1];
            lastRsindex++;

            sum = sumUp + sumDown;
            if (sum != 0) {
                cmo[i] = (sumUp - sumDown) / sum * 100.0f;
            } else {
                cmo[i] = 0.0f;
            }
        }

        // This path leaves mMinValue and mMaxValue as they were; only updateData adjusts them.
        mMarkValue.clear();
        mArrayValue.clear();
        mArrayValue.add(cmo);

        MarkLabel label = new MarkLabel();
        label.mMarkValue = cmo[count - 1];
        label.mColor = mColors[0];
        mMarkValue.add(label);

        return true;

    }

    @Override
    public void readIndicators(SharedPreferences sp, String key) {

    }

}
