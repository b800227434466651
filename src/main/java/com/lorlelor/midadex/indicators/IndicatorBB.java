/*
 * Computes bands around a selectable moving average: a middle line with upper and lower lines a
 * multiple of the standard deviation away, per candle of the first visible set. resetData has
 * caculate rebuild all three arrays, their ranges and three mark labels. updateData then redoes
 * only the last bar's bands and needs caculate to have run first. Settings are not read from
 * preferences; saveSettings only resets fixed display fields.
 */
package com.lorlelor.midadex.indicators;

import android.content.SharedPreferences;

import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.MarkLabel;
import com.github.mikephil.charting.data.filter.Indicator;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

/**
 * Index 0 is the middle line, 1 the upper band and 2 the lower band, in the arrays, colours,
 * ranges and labels alike.
 */
public class IndicatorBB extends Indicator { // Bollinger Band

    /**
     * Sets only mAddon; arrays, lengths and colours are left to the base class.
     */
    public IndicatorBB() {
        mAddon = true;
    }

    public IndicatorBB(String abrev) {
        super(abrev);
        init();
    }

    /**
     * Defaults are a 20-bar window in mParameters[0], 2 deviations in mParameters[1] and average
     * kind 0 in mParameters[3], which caculate treats as simple.
     */
    private void init() {

        mMinValue = new float[3];
        mMaxValue = new float[3];
        mlineWidth[0] = 2;
        mlineWidth[1] = 2;
        mlineWidth[2] = 2;

        mColors[0] = 0xFF123A8B;
        mColors[1] = 0xFF00B9FF;
        mColors[2] = 0xFF00B9FF;

        mLineType[0] = 0;
        mLineType[1] = 0;
        mLineType[2] = 0;

        mParameters[0] = 20;
        mParameters[1] = 2.0f;
        mParameters[3] = 0;

        mAbrev = "BB";
        mName = "Bollinger Band";
        mChartType = 1;
        mAddon = true;
        mType = 5;
        mChannel = true;
    }

    public IndicatorBB(Indicator indicator) {
        super(indicator);
        mMinValue = new float[3];
        mMaxValue = new float[3];
        mAbrev = "BB";
        mName = "Bollinger Band";
        mChartType = 1;
        mAddon = true;
        mType = 5;
        mChannel = true;
    }

    /**
     * Only the first visible set is used; with none visible nothing is recomputed.
     */
    @Override
    public void resetData(CandleData datas) {

        for(ICandleDataSet set : datas.getDataSets()) {
            if (set.isVisible()) {
                dataSet = set;
                caculate(set);
                break;
            }
        }
    }

    @Override
    public void readIndicators(SharedPreferences sharedPref, String id) {

    }


    /**
     * sharedPref is not read; only line widths and display fields are reset.
     */
    @Override
    public void saveSettings(SharedPreferences sharedPref) {

        mlineWidth[0] = 2;
        mlineWidth[1] = 2;
        mlineWidth[2] = 2;

        mAddon = true;
        mPriceType = PRICE_TYPE_MEAN;
        mType = 5;
        mRatio = 0.3f;
    }

    /**
     * Relies on the three arrays and mark labels that caculate builds.
     */
    @Override
    public void updateData() {
        // Data
        if (mArrayValue.size() == 0)
            return;

        int len = (int) mParameters[0];
        float deviations = mParameters[1];
        int length = mArrayValue.get(0).length;
        if (len < 1 || len > length)
            return;

        // std is the root mean square of the len values calculateRealMA leaves in sma, measured
        // from the last middle value and scaled by deviations.
        float[] sma = new float[len];
        float[] price = mArrayValue.get(0);
        calculateRealMA(len, sma, price);

        float std = 0;
        int index = length - 1;
        for (int ii = 0 ; ii < len; ++ii) {
            std += (sma[ii] - price[index]) * (sma[ii] - price[index]);
        }

        std =(float)(deviations * Math.sqrt(std / len));

        float[] data1 = mArrayValue.get(0);
        float[] data2 = mArrayValue.get(1);
        float[] data3 = mArrayValue.get(2);
        int i = length - 1;
        if (i >= data1.length)
            return;
        // price and data1 are the same array, so the middle value stays and only the two bands
        // move.
        data1[i] = price[i];
        data2[i] = price[i] + std;
        data3[i] = price[i] - std;

        // Ranges only widen to take the new values.
        if (mMinValue[0] > mArrayValue.get(0)[i])
            mMinValue[0] = mArrayValue.get(0)[i];
        else if (mMaxValue[0] < mArrayValue.get(0)[i])
            mMaxValue[0] = mArrayValue.get(0)[i];

        if (mMinValue[1] > mArrayValue.get(1)[i])
            mMinValue[1] = mArrayValue.get(1)[i];
        else if (mMaxValue[1] < mArrayValue.get(1)[i])
            mMaxValue[1] = mArrayValue.get(1)[i];

        if (mMinValue[2] > mArrayValue.get(2)[i])
            mMinValue[2] = mArrayValue.get(2)[i];
        else if (mMaxValue[2] < mArrayValue.get(2)[i])
            mMaxValue[2] = mArrayValue.get(2)[i];

        mMarkValue.get(0).mMarkValue = mArrayValue.get(0)[i];
        mMarkValue.get(1).mMarkValue = mArrayValue.get(1)[i];
        mMarkValue.get(2).mMarkValue = mArrayValue.get(2)[i];

        return;
    }

    @Override
    public String getLabel(float value) {
        mLabel = String.format("%.2f  ", value);
        return mLabel;
    }

    @Override
    public String getTitle() {
        mLabel = String.format("%s (%.0f,%.0f)  ", mAbrev, mParameters[0], mParameters[1]);
        return mLabel;
    }

    /**
     * Returns false, keeping earlier arrays, when the window is below 1 or longer than the data;
     * price is handed to the average helper and read by the deviation loop.
     */
    boolean caculate(ICandleDataSet dataSet) {

        int itemCount = dataSet.getEntryCount();

        int len = (int) mParameters[0];
        float deviations = mParameters[1];
        int inputdata = (int) mParameters[3];
        if (len < 1 || len > itemCount)
            return false;

        float[] price = new float[itemCount];
        float[] sma;

        // 1 picks the exponential helper with the window length, 2 the smoothed one, 3 the linear
        // weighted one; any other value picks the simple one.
        switch (inputdata) {
            case 1:
                sma = caculateEMA(dataSet, price, len);
                break;
            case 2:
                sma = caculateSMMA(dataSet, price);
                break;
            case 3:
                sma = caculateLWMA(dataSet, price);
                break;
            default:
                sma = caculateSMA(dataSet, price);
        }

        float[] data1 = new float[itemCount];
        float[] data2 = new float[itemCount];
        float[] data3 = new float[itemCount];

        data1[0] = 0;
        data2[0] = 0;
        data3[0] = 0;

        // Bars before the first full window stay 0 and are left out of the ranges.
        for (int i = 0; i < len - 1; ++i) {
            data1[i] = 0;
            data2[i] = 0;
            data3[i] = 0;
        }

        for (int i = 0; i < 3; ++i) {
            mMinValue[i] = Float.MAX_VALUE;
            mMaxValue[i] = Float.MIN_VALUE;
        }

        // Starting at len-1 keeps i-ii at 0 or above. With len 3, prices 1, 2, 3 and mean 2:
        // squares sum to 2, sqrt(2/3) is about 0.816, times 2 gives 1.633, so bands 3.633 and
        // 0.367.
        for (int i = len - 1; i < itemCount; ++i) {

            float std = 0;
            for (int ii = 0 ; ii < len; ++ii) {
                std += (price[i - ii] - sma[i]) * (price[i - ii] - sma[i]);
            }

            std =(float)(deviations * Math.sqrt(std / len));

            data1[i] = sma[i];
            data2[i] = sma[i] + std;
            data3[i] = sma[i] - std;

            if (mMinValue[0] > data1[i])
                mMinValue[0] = data1[i];
            if (mMaxValue[0] < data1[i])
                mMaxValue[0] = data1[i];

            if (mMinValue[1] > data2[i])
                mMinValue[1] = data2[i];
            if (mMaxValue[1] < data2[i])
                mMaxValue[1] = data2[i];

            if (mMinValue[2] > data3[i])
                mMinValue[2] = data3[i];
            if (mMaxValue[2] < data3[i])
                mMaxValue[2] = data3[i];
        }

        // The labels carry the last bar's three values in line order; updateData overwrites them
        // by index.
        mMarkValue.clear();
        MarkLabel marklbl = new MarkLabel();
        int ii = itemCount-1;
        marklbl.mMarkValue = data1[ii];
        marklbl.mColor = mColors[0];
        mMarkValue.add(marklbl);
        MarkLabel marklbl2 = new MarkLabel();
        marklbl2.mColor = mColors[1];
        marklbl2.mMarkValue = data2[ii];
        mMarkValue.add(marklbl2);
        MarkLabel marklbl3 = new MarkLabel();
        marklbl3.mColor = mColors[2];
        marklbl3.mMarkValue = data3[ii];
        mMarkValue.add(marklbl3);

        mArrayValue.clear();
        mArrayValue.add(data1);
        mArrayValue.add(data2);
        mArrayValue.add(data3);

        return true;
    }

}
