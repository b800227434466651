/*
 * Computes a percentage oscillator: the gap between a fast and a slow EMA of the chosen price, as
 * a percent of the slow EMA. It also produces a signal line, which is an EMA of that percentage,
 * and the difference between the two. caculate builds all three series into mArrayValue at indices
 * 0, 1 and 2, with a matching MarkLabel and min/max for each, and saves the second-to-last signal
 * in af4_k_1. updateData recomputes only the newest candle, reusing ema, ema1 and af4_k_1, so
 * caculate must have run on the same data first. updateLayout copies the periods and colors into
 * shared preferences.
 */
package com.lorlelor.midadex.indicators;

import android.content.SharedPreferences;

import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.MarkLabel;
import com.github.mikephil.charting.data.filter.Indicator;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

public class IndicatorPO extends Indicator {
    /**
     * Signal value at the second-to-last candle, saved by caculate so updateData can redo the
     * newest signal step without walking the whole series.
     */
    float af4_k_1;
    /**
     * Fast EMA of the price series with period mParameters[0]; it is set by caculate and passed to
     * calculateRealMA in updateData.
     */
    float[] ema;
    /**
     * Slow EMA with period mParameters[1], which is also the divisor for the percentage.
     */
    float[] ema1;

    private void init() {
        // One slot per output series: oscillator, signal and difference.
        mMinValue = new float[3];
        mMaxValue = new float[3];

        mlineWidth[0] = 2;
        mlineWidth[1] = 2;

        mLineType[0] = 0;   // Line Style
        mLineType[1] = 0;    // Line Style
        mLineType[2] = 2;    // Line Style

        // Fast, slow and signal periods of 12, 26 and 9.
        mParameters[0] = 12;
        mParameters[1] = 26;
        mParameters[2] = 9;
        mAbrev = "PO";
        mName = "Percentage Oscillator";
        mType = 6;
        mChartType = 1;
        mColors[0] = 0xFF4CAF50;
        mColors[1] = 0xFFE91E63;
        mColors[2] = 0xFFFF9800;
    }

    public IndicatorPO() {
        super();
        init();
    }

    public IndicatorPO(String key) {
        super(key);
        init();
    }

    public IndicatorPO(Indicator ind) {
        super(ind);
        mMinValue = new float[3];
        mMaxValue = new float[3];
        mAbrev = "PO";
        mName = "Percentage Oscillator";
        mType = 6;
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
        // Writes the three periods and mParameters[3] as strings and the three colors as ints
        // under fixed keys; apply saves the changes asynchronously.
        SharedPreferences.Editor editPrefs = mSharedPrefs.edit();

        editPrefs.putString("edit_txt_pref_1", Integer.toString((int) mParameters[0]));
        editPrefs.putString("edit_txt_pref_2", Integer.toString((int) mParameters[1]));
        editPrefs.putString("edit_txt_pref_3", Integer.toString((int) mParameters[2]));
        editPrefs.putString("list_type_1", Integer.toString((int) mParameters[3]));
        editPrefs.putInt("ind_color_1", mColors[0]);
        editPrefs.putInt("ind_color_2", mColors[1]);
        editPrefs.putInt("ind_color_3", mColors[2]);
        editPrefs.apply();
    }

    @Override
    public void saveSettings(SharedPreferences mSharedPrefs) {
        mlineWidth[0] = 2;
        mlineWidth[1] = 2;
        mlineWidth[2] = 2;

        mAddon = false;

        mPriceType = PRICE_TYPE_CLOSE;

        mType = 6;
        mRatio = 0.3f;
    }

    @Override
    public void updateData() {
        if (dataSet == null)
            return;
        int entryCount = dataSet.getEntryCount();

        int nFastK, nSlowK, nMAIndex;

        nFastK = (int) mParameters[0];	//Fast period

        nSlowK = (int) mParameters[1];   //Slow period

        nMAIndex = (int) mParameters[2];

        // Skips the update unless the fast period is at least 1 and shorter than the slow one, and
        // the slow period fits within the series.
        if (nFastK >= nSlowK || nFastK < 1 || nSlowK > entryCount)
            return;

        // Smoothing factor for the signal line, for example 2/(9+1) = 0.2 for period 9.
        float fastK = 2.f / (nMAIndex + 1);

        int nCurrentIndex = entryCount - 1;
        // If caculate stored no series, or candles were added beyond its arrays, the stored values
        // are left untouched.
        if (mArrayValue.size() == 0)
            return;
        if (nCurrentIndex >= mArrayValue.get(0).length)
            return;

        mParameters[3] = 1.f;
        float curIK;

        calculateRealMA(nFastK, new float[nFastK], ema);
        calculateRealMA(nSlowK, new float[nSlowK], ema1);

        // A zero fast EMA leaves the oscillator at 0. For example, fast 105 and slow 100 give 100
        // * 5 / 100 = 5.
        float esc = 0.f;
        if (ema[nCurrentIndex] != 0) {
            curIK = ema[nCurrentIndex] - ema1[nCurrentIndex];
            esc = 100.f * curIK / ema1[nCurrentIndex];
        }
        // Takes one signal step from the saved previous value. With af4_k_1 = 3 and factor 0.2,
        // that gives 3 + 0.2 * (5 - 3) = 3.4, and the difference is 5 - 3.4 = 1.6.
        curIK = af4_k_1 + fastK * (esc - af4_k_1);


        float[] pFds = mArrayValue.get(0);
        float[] pFks = mArrayValue.get(1);
        float[] pMacds = mArrayValue.get(2);
        pFds[nCurrentIndex] = esc;
        pFks[nCurrentIndex] = curIK;
        pMacds[nCurrentIndex] = esc - curIK;

        // Min and max for each series only widen here; in this class they are reset only in
        // caculate.
        if (mMinValue[0] > pFds[nCurrentIndex]) {
            mMinValue[0] = pFds[nCurrentIndex];
        } else if (mMaxValue[0] < pFds[nCurrentIndex]) {
            mMaxValue[0] = pFds[nCurrentIndex];
        }

        if (mMinValue[1] > pFks[nCurrentIndex]) {
            mMinValue[1] = pFks[nCurrentIndex];
        } else if (mMaxValue[1] < pFks[nCurrentIndex]) {
            mMaxValue[1] = pFks[nCurrentIndex];
        }

        if (mMinValue[2] > pMacds[nCurrentIndex]) {
            mMinValue[2] = pMacds[nCurrentIndex];
        } else if (mMaxValue[2] < pMacds[nCurrentIndex]) {
            mMaxValue[2] = pMacds[nCurrentIndex];
        }

        mMarkValue.get(0).mMarkValue = pFds[nCurrentIndex];
        mMarkValue.get(1).mMarkValue = pFks[nCurrentIndex];
        mMarkValue.get(2).mMarkValue = pMacds[nCurrentIndex];

    }

    @Override
    public String getLabel(float fCurrentValue) {
        mLabel = String.format("%.2f  ", fCurrentValue);
        return mLabel;
    }

    @Override
    public String getTitle() {
        // The title reads PVO when mPriceType is 6 and PPO otherwise, showing the three periods as
        // whole numbers.
        if (mPriceType != 6) {
            mLabel = String.format("PPO (%.0f,%.0f,%.0f)  ", mParameters[0], mParameters[1], mParameters[2]);
        } else {
            mLabel = String.format("PVO (%.0f,%.0f,%.0f)  ", mParameters[0], mParameters[1], mParameters[2]);
        }
        return mLabel;
    }

    boolean caculate(ICandleDataSet entries) {
        //Search PPO Value
        int entryCount = dataSet.getEntryCount();
        int nFastK, nSlowK, nSignalIndex;
        nFastK = (int) mParameters[0];
        nSlowK = (int) mParameters[1];
        nSignalIndex = (int) mParameters[2];

        // Only the signal period is checked before building, and it must lie between 1 and the
        // candle count.
        if (nSignalIndex < 1 || nSignalIndex > entryCount)
            return false;

        float[] pPrices = new float[entryCount];

        GetDataArray(dataSet, pPrices, mPriceType, entryCount);

        ema = caculateEMA(dataSet, pPrices, nFastK);
        ema1 = caculateEMA(dataSet, pPrices, nSlowK);
        float[] pMacds = new float[entryCount];
        float[] pFds = new float[entryCount];
        float[] pFks = new float[entryCount];
        pMacds[0] = pFds[0] = pFks[0] = 0.f;


        int i;
        for (i = 0; i < nSignalIndex - 1; i++) {
            pMacds[i] = pFds[i] = pFks[i] = 0.f;
        }

        for (int l = 0; l < 3; l++) {
            mMinValue[l] = Float.MAX_VALUE;
            mMaxValue[l] = Float.MIN_VALUE;
        }

        float[] pSignals = new float[entryCount];
        float dFastK = 2.f / (nSignalIndex + 1);

        // Candle 0 is forced to 0 on every series. After that, each signal value moves a dFastK
        // fraction of the way from the previous signal toward the new oscillator value.
        for (i = 0; i < entryCount; i++) {
            float curIK;
            if (i == 0) {
                pSignals[i] = 0.f;
                curIK = 0.f;
            } else {
                curIK = 0.f;
                if (ema[i] != 0) {
                    float esc = ema[i] - ema1[i];
                    curIK = 100.f * esc / ema1[i];
                }
                pSignals[i] = pSignals[i - 1] + dFastK * (curIK - pSignals[i - 1]);
            }

            pFds[i] = curIK;
            pFks[i] = pSignals[i];
            pMacds[i] = curIK - pSignals[i];

            if (mMinValue[0] > pFds[i]) {
                mMinValue[0] = pFds[i];
            }
            if (mMaxValue[0] < pFds[i]) {
                mMaxValue[0] = pFds[i];
            }
            if (mMinValue[1] > pFks[i]) {
                mMinValue[1] = pFks[i];
            }
            if (mMaxValue[1] < pFks[i]) {
                mMaxValue[1] = pFks[i];
            }
            if (mMinValue[2] > pMacds[i]) {
                mMinValue[2] = pMacds[i];
            }
            if (mMaxValue[2] < pMacds[i]) {
                mMaxValue[2] = pMacds[i];
            }
        }

        // Saved so that updateData, when it recomputes index entryCount - 1, starts from the
        // signal just before it.
        af4_k_1 = pSignals[entryCount - 2];

        mMarkValue.clear();
        MarkLabel pLabel = new MarkLabel();
        pLabel.mMarkValue = pFds[entryCount - 1];
        pLabel.mColor = mColors[0];
        mMarkValue.add(pLabel);

        pLabel = new MarkLabel();
        pLabel.mMarkValue = pFks[entryCount - 1];
        pLabel.mColor = mColors[1];
        mMarkValue.add(pLabel);

        pLabel = new MarkLabel();
        pLabel.mMarkValue = pMacds[entryCount - 1];
        pLabel.mColor = mColors[2];
        mMarkValue.add(pLabel);

        // The series order 0, 1, 2 must match the MarkLabel order above and the indices updateData
        // reads.
        mArrayValue.clear();
        mArrayValue.add(pFds);
        mArrayValue.add(pFks);
        mArrayValue.add(pMacds);

        return true;
    }

    @Override
    public void readIndicators(SharedPreferences mSharedPrefs, String key) {
    }
}
