/*
 * Computes momentum, where each value is the selected price minus the price nCount candles
 * earlier, with nCount defaulting to 10 in the other two constructors. resetData binds the first
 * visible data set, and caculate builds the full series plus one MarkLabel. updateData then
 * recomputes just the newest candle with the same rule and widens the stored min or max.
 */
package com.lorlelor.midadex.indicators;

import android.content.SharedPreferences;

import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.MarkLabel;
import com.github.mikephil.charting.data.filter.Indicator;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

public class IndicatorMOM extends Indicator {
    /**
     * Sets no defaults of its own, unlike the other two constructors.
     */
    public IndicatorMOM() {
        super();
    }

    public IndicatorMOM(String key) {
        super(key);

        mlineWidth[0] = 2;

        mLineType[0] = 0;   // Line Style

        mAbrev = "MOM";
        mName = "Momentum";
        mType = 11;
        mChartType = 1;
        mParameters[3] = 0.f;

        mParameters[0] = 10;
    }

    public IndicatorMOM(Indicator ind) {
        super(ind);

        mParameters[0] = 10;
        mLineType[0] = 0;   // Line Style

        mAbrev = "MOM";
        mName = "Momentum";
        mType = 11;
        mChartType = 1;
    }

    @Override
    public void resetData(CandleData data) {
        for (ICandleDataSet entries : data.getDataSets()) {
            if (entries.isVisible()) {
                dataSet = entries;
                caculate(entries);
                break;
            }
        }
    }

    @Override
    public void updateLayout(SharedPreferences mSharedPrefs) {
        mSharedPrefs.edit();
    }

    /**
     * Only resets line widths, the price type (to close), the type and the ratio; the preferences
     * argument is not read.
     */
    @Override
    public void saveSettings(SharedPreferences mSharedPrefs) {
        mlineWidth[0] = 2;
        mlineWidth[1] = 2;
        mlineWidth[2] = 2;

        mPriceType = PRICE_TYPE_CLOSE;

        mType = 11;
        mRatio = 0.3f;
    }

    @Override
    public String getLabel(float fCurrentValue) {
        mLabel = String.format("%.4f ", fCurrentValue);
        return mLabel;
    }

    @Override
    public String getTitle() {
        mLabel = String.format("%s  ", mAbrev);
        return mLabel;
    }

    @Override
    public void updateData() {
        if (dataSet == null)
            return;
        int nCount, nCurrentIndex;
        nCount = (int) mParameters[0];

        int entryCount = dataSet.getEntryCount();
        // Relies on caculate having stored the series first.
        float[] pMOMValues = mArrayValue.get(0);

        nCurrentIndex = entryCount - 1;
        if (nCurrentIndex >= pMOMValues.length)
            return;

        CandleEntry ce = dataSet.getEntryForIndex(nCurrentIndex);
        CandleEntry ceLast = null;
        // Before the first full period the baseline is candle 0. For example, with nCount 10,
        // candle 3 gives price[3] - price[0], while candle 15 gives price[15] - price[5].
        if (nCurrentIndex >= nCount) {
            ceLast = dataSet.getEntryForIndex(nCurrentIndex - nCount);
        } else {
            ceLast = dataSet.getEntryForIndex(0);
        }
        float close2 = getPriceValue(ceLast, mPriceType);
        float close1 = getPriceValue(ce, mPriceType);
        pMOMValues[nCurrentIndex] = close1 - close2;

        // Update Min/Max.
        if (mMinValue[0] > pMOMValues[nCurrentIndex]) {
            mMinValue[0] = pMOMValues[nCurrentIndex];
        } else if (mMaxValue[0] < pMOMValues[nCurrentIndex]) {
            mMaxValue[0] = pMOMValues[nCurrentIndex];
        }

        mMarkValue.get(0).mMarkValue = pMOMValues[nCurrentIndex];
    }

    boolean caculate(ICandleDataSet entries) {
        int nCount;

        nCount = (int) mParameters[0];
        int entryCount = dataSet.getEntryCount();
        float[] pMOMValues = new float[entryCount];

        // Applies the same rule as updateData to every candle, so candle 0 always gets 0.
        for (int i = 0; i < entryCount; i++) {
            CandleEntry ce = dataSet.getEntryForIndex(i);
            CandleEntry ceLast = null;
            if (i >= nCount) {
                ceLast = dataSet.getEntryForIndex(i - nCount);
            } else {
                ceLast = dataSet.getEntryForIndex(0);
            }
            float close2 = getPriceValue(ceLast, mPriceType);
            float close1 = getPriceValue(ce, mPriceType);
            pMOMValues[i] = close1 - close2;
        }

        // Replaces the stored series and label so the get(0) calls in updateData find exactly this
        // array and label.
        mMarkValue.clear();
        mArrayValue.clear();

        mArrayValue.add(pMOMValues);
        MarkLabel pLabel = new MarkLabel();
        pLabel.mMarkValue = pMOMValues[entryCount - 1];
        pLabel.mColor = mColors[0];
        mMarkValue.add(pLabel);
        return true;
    }

    @Override
    public void readIndicators(SharedPreferences mSharedPrefs, String key) {
    }
}
