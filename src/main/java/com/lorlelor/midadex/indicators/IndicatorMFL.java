/*
 * Computes a money-flow oscillator from candle data. Each candle's flow is its volume times a
 * price from getPriceValue, and it counts as up or down flow depending on whether that price rose
 * against the previous candle. The ratio of up to down flow over a period is then mapped onto a 0
 * to 100 scale. resetData stores the first visible data set in dataSet and runs caculate, which
 * builds the whole series into mArrayValue and adds one MarkLabel. updateData must follow a
 * successful caculate; it recomputes only the newest value from the last period of candles and
 * updates the min, max and mark in place.
 */
package com.lorlelor.midadex.indicators;

import android.content.SharedPreferences;

import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.MarkLabel;
import com.github.mikephil.charting.data.filter.Indicator;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

import java.util.ArrayList;

/**
 * The no-argument and key constructors default to a 14-candle period on the mean price, with bands
 * at 80 and 40 and the channel flag on.
 */
public class IndicatorMFL extends Indicator {
    public IndicatorMFL() {
        super();
        init();
    }

    private void init() {
        mlineWidth[0] = 2;
        mLineType[0] = 0;   // Line Style

        mParameters[0] = 14;
        mAbrev = "MFL";
        mName = "Money FLow";
        mType = 13;
        mChartType = 1;
        mParameters[3] = 0.f;
        mUpperBand = 80.f;
        mLowerBand = 40.f;
        mParameters[0] = 14.f;

        mPriceType = PRICE_TYPE_MEAN;
        mChannel = true;
    }

    public IndicatorMFL(String key) {
        super(key);

        init();
    }

    /**
     * Takes the other indicator's settings through the superclass and forces only the type, chart
     * type and channel flag, so the defaults from init are not applied here.
     */
    public IndicatorMFL(Indicator ind) {
        super(ind);
        mType = 13;
        mChartType = 1;
        mChannel = true;
    }

    @Override
    public void resetData(CandleData data) {
        // Only the first visible data set is used. The boolean from caculate is ignored, so a
        // series that is too short leaves mArrayValue empty and later updateData calls return at
        // once.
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
        mType = 13;
        mRatio = 0.3f;
    }

    @Override
    public String getLabel(float fCurrentValue) {
        mLabel = String.format("%.4f ", fCurrentValue);
        return mLabel;
    }

    @Override
    public String getTitle() {
        mLabel = String.format("%s(%d) ", mAbrev, (int) mParameters[0]);
        return mLabel;
    }

    @Override
    public void updateData() {
        if (dataSet == null || mArrayValue.isEmpty())
            return;
        int nCurrentIndex;
        int nCount = (int) mParameters[0];
        int entryCount = dataSet.getEntryCount();
        float[] pMFLValues = mArrayValue.get(0);

        // The array stored by caculate means entryCount > nCount, so the window start is in range.
        nCurrentIndex = entryCount - nCount;
        CandleEntry ce;
        double dUpValue = 0, dDownValue = 0, dPrice, dFlow, dLastPrice = 0;
        double dRet;
        // Re-sums the whole last period on each call instead of sliding a window. For example,
        // with nCount 14 and 100 candles it reads candles 86 to 99 and takes the starting previous
        // price from candle 85.
        for (int i = entryCount - nCount; i < entryCount; i++) {
            ce = dataSet.getEntryForIndex(i);

            // The first candle of the period is compared with the candle before it
            if (i == nCurrentIndex) {
                if (i == 0) {
                    dLastPrice = getPriceValue(ce, mPriceType);
                } else {
                    CandleEntry cePrev = dataSet.getEntryForIndex(i - 1);
                    dLastPrice = getPriceValue(cePrev, mPriceType);
                }
            }
            dPrice = getPriceValue(ce, mPriceType);
            dFlow = ce.getVolume() * dPrice;
            // A price equal to the previous one counts as up flow, and candle 0 always counts as
            // down flow.
            if (i != 0 && !(dPrice < dLastPrice)) {
                dUpValue += dFlow;
            } else {
                dDownValue += dFlow;
            }
            dLastPrice = dPrice;
        }

        //calculate the index
        dRet = dDownValue != 0 ? dUpValue / dDownValue : 100.f;
        dRet = 100.f - 100.f / (dRet + 1.f);

        nCurrentIndex = entryCount - 1;
        k = nCurrentIndex;
        // The new value is stored only when the array sized by caculate already covers the last
        // index, so candles added after caculate are skipped here.
        if (nCurrentIndex >= pMFLValues.length)
            return;

        ce = dataSet.getEntryForIndex(nCurrentIndex);
        pMFLValues[nCurrentIndex] = (float) dRet;

        if (mMinValue[0] > pMFLValues[nCurrentIndex]) {
            mMinValue[0] = pMFLValues[nCurrentIndex];
        } else if (mMaxValue[0] < pMFLValues[nCurrentIndex]) {
            mMaxValue[0] = pMFLValues[nCurrentIndex];
        }


        // Relies on the single MarkLabel added by caculate, which follows the newest value.
        mMarkValue.get(0).mMarkValue = pMFLValues[nCurrentIndex];
    }

    /**
     * Returns false and clears mArrayValue when the period is not shorter than the series.
     */
    boolean caculate(ICandleDataSet entries) {
        ArrayList<Float> UpValues, DownValues;
        CandleEntry ce;
        double dUpValue, dDownValue, dPrice, dFlow, dLastPrice;

        int nCount = (int) mParameters[0];         //MFI days
        int entryCount = dataSet.getEntryCount();
        // A period of at least the whole series yields no output: mArrayValue is cleared rather
        // than left holding an earlier series, and false is returned.
        if (nCount >= entryCount) {
            mArrayValue.clear();
            return false;
        }
        float[] pMFLValues = new float[entryCount];
        UpValues = new ArrayList<>();
        DownValues = new ArrayList<>();
        dUpValue = dDownValue = 0.f;
        dLastPrice = 0.f;

        //Calculate Ups & Downs
        for (int i = 0; i < nCount; i++) {
            ce = dataSet.getEntryForIndex(i);
            if (i == 0) {
                dLastPrice = getPriceValue(ce, mPriceType);
            }

            dPrice = getPriceValue(ce, mPriceType);
            dFlow = ce.getVolume() * dPrice;
            if (i != 0 && !(dPrice < dLastPrice)) {
                UpValues.add((float) dFlow);
                DownValues.add(0.f);

                dUpValue += dFlow;
            } else {
                UpValues.add(0.f);
                DownValues.add((float) dFlow);

                dDownValue += dFlow;
            }
            // Candles before the first full window stay at 0, and index nCount - 1 is then
            // overwritten with the first real value.
            pMFLValues[i] = 0.f;
            dLastPrice = dPrice;
        }
        //Calculate the index for first valid position
        double dRet = dDownValue != 0.f ? dUpValue / dDownValue : 100.f;
        dRet = 100.f - 100.f / (1.f + dRet);

        pMFLValues[nCount - 1] = (float) dRet;

        // Slides the window one candle at a time. The new flow is added to its side, then the
        // oldest entry at list position 0 is removed and its flow subtracted, which keeps both
        // sums over nCount candles.
        for (int i = nCount; i < entryCount; i++) {
            ce = dataSet.getEntryForIndex(i);
            dPrice = getPriceValue(ce, mPriceType);
            dFlow = ce.getVolume() * dPrice;

            if (dPrice < dLastPrice) {
                // Down value
                dDownValue += dFlow;
                UpValues.add(0.f);
                DownValues.add((float) dFlow);
            } else {
                //Up value
                dUpValue += dFlow;
                UpValues.add((float) dFlow);
                DownValues.add(0.f);
            }

            // Each entry holds flow on one side only, so a positive up value means the entry came
            // from the up sum. A zero-flow entry takes the else branch and subtracts zero.
            if (UpValues.get(0) > 0) {
                dUpValue -= UpValues.get(0);
                UpValues.remove(0);
                DownValues.remove(0);
            } else {
                dDownValue -= DownValues.get(0);
                UpValues.remove(0);
                DownValues.remove(0);
            }

            //calculate the index
            dRet = dDownValue != 0 ? dUpValue / dDownValue : 100.f;
            dRet = 100.f - 100.f / (1.f + dRet);

            pMFLValues[i] = (float) dRet;

            dLastPrice = dPrice;
        }

        // The series and its single label replace any earlier ones, which is what the get(0) calls
        // in updateData rely on.
        mMarkValue.clear();
        mArrayValue.clear();

        mArrayValue.add(pMFLValues);
        MarkLabel pLabel = new MarkLabel();
        pLabel.mMarkValue = pMFLValues[entryCount - 1];
        pLabel.mColor = mColors[0];
        mMarkValue.add(pLabel);
        return true;
    }

    @Override
    public void readIndicators(SharedPreferences mSharedPrefs, String key) {
    }
}
