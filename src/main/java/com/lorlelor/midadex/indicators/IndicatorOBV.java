/*
 * Computes on-balance volume, a running total of volume. Each candle adds its volume when its
 * close is above the previous close, subtracts it when the close is below, and carries the total
 * unchanged on a tie. resetData binds the first visible data set and caculate builds the full
 * running total starting from the first candle's volume. updateData then extends the total by one
 * step for the newest candle, using the previously stored total.
 */
package com.lorlelor.midadex.indicators;

import android.content.SharedPreferences;

import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.MarkLabel;
import com.github.mikephil.charting.data.filter.Indicator;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

public class IndicatorOBV extends Indicator {

    public IndicatorOBV() {
        super();
    }

    public IndicatorOBV(String key) {
        super(key);

        mlineWidth[0] = 2;

        mLineType[0] = 0;   // Line Style

        mAbrev = "OBV";
        mName = "On-Balance Volume";
        mType = 8;
        mChartType = 1;
        mParameters[3] = 0.f;
    }

    /**
     * Keeps the copied settings but forces the abbreviation, type and chart type.
     */
    public IndicatorOBV(Indicator ind) {
        super(ind);
        mLineType[0] = 0;   // Line Style

        mAbrev = "OBV";
        mType = 8;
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

    @Override
    public void saveSettings(SharedPreferences mSharedPrefs) {
        mlineWidth[0] = 2;
        mlineWidth[1] = 2;
        mlineWidth[2] = 2;

        mPriceType = PRICE_TYPE_CLOSE;

        mType = 8;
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
        if (dataSet == null) {
            return;
        }
        int nCurrentIndex = this.dataSet.getEntryCount() - 1;
        // At least two candles are needed, since each step compares with the previous close.
        if (nCurrentIndex < 1)
            return;

        float[] pOBVs = mArrayValue.get(0);
        if (nCurrentIndex >= pOBVs.length)
            return;

        CandleEntry ce = this.dataSet.getEntryForIndex(nCurrentIndex);
        CandleEntry ceLast = null;

        // Compare the close with the previous candle
        ceLast = this.dataSet.getEntryForIndex(nCurrentIndex - 1);

        // Uses the close directly, whatever mPriceType is. For example, a previous total of 100, a
        // higher close and volume 50 give 150.
        if (ce.getClose() > ceLast.getClose()) {
            pOBVs[nCurrentIndex] = pOBVs[nCurrentIndex - 1] + ce.getVolume();
        } else if (ce.getClose() < ceLast.getClose()) {
            pOBVs[nCurrentIndex] = pOBVs[nCurrentIndex - 1] - ce.getVolume();
        } else {
            pOBVs[nCurrentIndex] = pOBVs[nCurrentIndex - 1];
        }

        // Relies on the single MarkLabel from caculate, which follows the newest total.
        mMarkValue.get(0).mMarkValue = pOBVs[nCurrentIndex];
        if (mMinValue[0] > pOBVs[nCurrentIndex]) {
            mMinValue[0] = pOBVs[nCurrentIndex];
        } else if (mMaxValue[0] < pOBVs[nCurrentIndex]) {
            mMaxValue[0] = pOBVs[nCurrentIndex];
        }
    }

    boolean caculate(ICandleDataSet entries) {

        int entryCount = dataSet.getEntryCount();
        float[] hh = new float[entryCount];
        float[] ll = new float[entryCount];

        //Get the data
        GetDataArray(dataSet, hh, mPriceType, entryCount);
        GetDataArray(dataSet, ll, 6, entryCount);

        float[] pOBVs = new float[entryCount];
        // The total starts at the first candle's volume rather than at zero. With volumes 100, 50,
        // 30 and closes 10, 11, 11, the series is 100, 150, 150.
        pOBVs[0] = this.dataSet.getEntryForIndex(0).getVolume();

        CandleEntry ce;
        CandleEntry ceLast;
        for (int i = 1; i < entryCount; i++) {
            ce = this.dataSet.getEntryForIndex(i);
            ceLast = this.dataSet.getEntryForIndex(i - 1);

            if (ce.getClose() > ceLast.getClose()) {
                pOBVs[i] = pOBVs[i - 1] + ce.getVolume();
            } else if (ce.getClose() < ceLast.getClose()) {
                pOBVs[i] = pOBVs[i - 1] - ce.getVolume();
            } else {
                pOBVs[i] = pOBVs[i - 1];
            }
        }


        // Replaces the series and label so updateData finds this array at index 0.
        mMarkValue.clear();
        mArrayValue.clear();

        mArrayValue.add(pOBVs);

        MarkLabel pLabel = new MarkLabel();
        pLabel.mMarkValue = pOBVs[entryCount - 1];
        pLabel.mColor = mColors[0];
        mMarkValue.add(pLabel);

        return true;
    }

    @Override
    public void readIndicators(SharedPreferences mSharedPrefs, String key) {
    }
}
