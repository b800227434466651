/*
 * Computes a stochastic RSI: an RSI with Wilder smoothing over mParameters[2] price changes, the
 * newest RSI's place within the range of the last mParameters[3] RSI values scaled to 0–100, and
 * two simple moving averages of that. resetData picks the first visible data set and calls
 * caculate. caculate fills per-candle smoothed gain and loss arrays, the raw stochastic values,
 * both averaged lines, their min/max and two MarkLabels. updateData redoes only the newest bar,
 * starting from gain and loss averages caculate stored, so caculate must have succeeded first.
 */
package com.lorlelor.midadex.indicators;

import android.content.SharedPreferences;
import android.graphics.Color;

import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.MarkLabel;
import com.github.mikephil.charting.data.filter.Indicator;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

public class IndicatorStochRSI extends Indicator {
    /**
     * Points at pRsiData after a computation, not at a separate copy.
     */
    float[] rawK;
    float[] fastk;
    float[] day3k;
    /**
     * Smoothed average gain and loss per candle; caculate fills them, updateData reads an earlier
     * entry as its starting point and overwrites the last.
     */
    float[] pPreGainData;
    float[] pPreLossData;
    /**
     * Raw stochastic RSI per candle; entries before candle rsi+rsicycle-1 stay 0.
     */
    float[] pRsiData;

    public IndicatorStochRSI()
    {
        super();
        init();
    }

    public IndicatorStochRSI(String key)
    {
        super(key);
        init();
    }

    private void init()
    {
        mMinValue = new float[3];
        mMaxValue = new float[3];
        mlineWidth[0] = 2;
        mlineWidth[1] = 2;
        mLineType[0] = 0;
        mLineType[1] = 0;
        // mParameters holds the two averaging periods (3, 3), the RSI period (14) and the number
        // of RSI values whose range is used (14).
        mParameters[0] = 3;
        mParameters[1] = 3;
        mParameters[2] = 14;
        mParameters[3] = 14;

        mColors[0] = Color.BLUE;
        mColors[1] = Color.RED;
        mUpperBand = 80;
        mLowerBand = 20;
        mAbrev = "StochRSI";
        mName = "Stochastic RSI";
        mType = 17;
        mPriceType = PRICE_TYPE_CLOSE;
        mChannel = true;
    }

    public IndicatorStochRSI(Indicator indata)
    {
        // Does not call init, so those defaults are not applied; only min/max arrays, identity
        // fields and mChartType are set.
        super(indata);
        mMinValue = new float[3];
        mMaxValue = new float[3];
        mAbrev = "StochRSI";
        mName = "Stochastic RSI";
        mType = 17;
        mChartType = 1;
    }

    @Override
    public void resetData(CandleData data) {
        // Only the first visible data set is used; with none visible nothing is recomputed.
        for (ICandleDataSet ds : data.getDataSets())
        {
            if(ds.isVisible())
            {
                dataSet = ds;
                caculate(ds);
                break;
            }
        }
    }

    @Override
    public void saveSettings(SharedPreferences pref) {
        // pref is not used; fixed values are restored instead.
        mlineWidth[0] = 2;
        mlineWidth[1] = 2;
        mlineWidth[2] = 2;
        mAddon = false;
        mPriceType = PRICE_TYPE_CLOSE;
        mType = 17;
        mRatio = 0.3f;
    }

    @Override
    public void readIndicators(SharedPreferences pref, String stocklabel) {

    }

    @Override
    public String getLabel(float y) {
        mLabel = String.format("%.2f  ", y);
        return mLabel;
    }

    @Override
    public String getTitle()
    {
        // With the defaults this reads "StochRSI (3,3,14 14)  ".
        mLabel = String.format("%s (%.0f,%.0f,%.0f %.0f)  ", mAbrev, mParameters[0], mParameters[1], mParameters[2], mParameters[3]);
        return mLabel;
    }

    @Override
    public void updateLayout(SharedPreferences pref) {

    }

    @Override
    public void updateData()
    {
        if(dataSet == null)
        {
            return;
        }

        int len = dataSet.getEntryCount();
        int k = (int)mParameters[0];
        int d = (int)mParameters[1];
        int rsi = (int)mParameters[2];
        int rsicycle = (int)mParameters[3];
        // Needs at least rsi+rsicycle+d+k-1 candles, 33 with the defaults.
        if(len<rsi+rsicycle+d+k-1 || rsi <= 0 || d <= 0 || k <= 0)
        {
            return ;
        }

        if(fastk == null)
        {
            return ;
        }

        float[] initData = new float[len];
        float[] data = new float[rsicycle];
        // Replays the last rsicycle candles. offset equals currentIndex when the candle count
        // matches what caculate saw, so the stored averages at that candle seed the smoothing.
        int currentIndex = len - rsicycle;
        int offset = pPreGainData.length - rsicycle;

        CandleEntry xVal1 = dataSet.getEntryForIndex(currentIndex);
        CandleEntry xVal2 = dataSet.getEntryForIndex(currentIndex-1);
        // Price change from the previous candle using mPriceType; a positive change counts as
        // gain, anything else as loss.
        initData[currentIndex] = getPriceValue(xVal1, mPriceType)  - getPriceValue(xVal2, mPriceType);

        float pGain, pLoss, fgain, floss;
        pGain = 0;
        pLoss = 0;

        if(initData[currentIndex] > 0)
        {
            pGain = initData[currentIndex];
        }
        else
        {
            pLoss = - initData[currentIndex];
        }

        // The first RSI of the replayed window comes straight from the stored averages.
        fgain = pPreGainData[offset];
        floss = pPreLossData[offset];
        if(floss*(rsi-1)+pLoss == 0)
        {
            data[0] = 100;
        }
        else
        {
            data[0] = 100 - (100/(1+fgain/floss));
        }
        float maxRSI = data[0];
        float minRSI = data[0];
        int i = 0;
        for(currentIndex = currentIndex+1; currentIndex<len; currentIndex++)
        {
            i++;
            xVal1 = dataSet.getEntryForIndex(currentIndex);
            xVal2 = dataSet.getEntryForIndex(currentIndex-1);
            initData[currentIndex] = getPriceValue(xVal1, mPriceType) - getPriceValue(xVal2, mPriceType);
            pGain = 0;
            pLoss = 0;

            if(initData[currentIndex] > 0)
            {
                pGain = initData[currentIndex];
            }
            else
            {
                pLoss = - initData[currentIndex];
            }
            // Wilder smoothing: with rsi 14, an old average of 2 and a new gain of 4, (2*13+4)/14
            // ≈ 2.14.
            fgain = (fgain*(rsi-1)+pGain) / rsi;
            floss = (floss*(rsi-1)+pLoss) / rsi;

            if(floss == 0)
            {
                data[i] = 100;
            }
            else
            {
                data[i] = 100 - (100/(1+fgain/floss));
            }
            if(minRSI > data[i])
            {
                minRSI = data[i];
            }
            if(maxRSI < data[i])
            {
                maxRSI = data[i];
            }
        }

        // Keeps the newest averages in the last slot.
        pPreGainData[pPreGainData.length-1] = fgain;
        pPreLossData[pPreLossData.length-1] = floss;

        // Place of the newest RSI within the range of the rsicycle values just rebuilt; equal
        // values give 0.
        float diff = maxRSI - minRSI;
        if(diff == 0)
        {
            pRsiData[pRsiData.length-1] = 0;
        }
        else
        {
            pRsiData[pRsiData.length-1] = (data[i] - minRSI) / diff * 100.0f;
        }
        // rawK aliases pRsiData; smaReal recomputes both averages into the buffers caculate
        // allocated, the second over the k-average's len-k+1 entries.
        rawK = pRsiData;
        smaReal(rawK, k, rawK.length, day3k);
        smaReal(day3k, d, rawK.length-k+1, fastk);
        float[] sma0 = day3k;
        float[] sma1 = fastk;

        float[] tempData0 = mArrayValue.get(0);
        float[] tempData1 = mArrayValue.get(1);
        // Works out to len-1, the newest candle; skipped when candles were added after caculate.
        currentIndex = len +k-1-1-(k-1);
        if(currentIndex >= tempData0.length)
        {
            return ;
        }
        tempData0[currentIndex] = sma0[sma0.length - 1];
        tempData1[currentIndex] = sma1[sma1.length - 1];

        // Else-if: bounds only widen, by either a new minimum or a new maximum.
        if(mMinValue[0] > tempData0[currentIndex])
        {
            mMinValue[0] = tempData0[currentIndex];
        }
        else if(mMaxValue[0] < tempData0[currentIndex])
        {
            mMaxValue[0] = tempData0[currentIndex];
        }

        if(mMinValue[1] > tempData1[currentIndex])
        {
            mMinValue[1] = tempData1[currentIndex];
        }
        else if(mMaxValue[1] < tempData1[currentIndex])
        {
            mMaxValue[1] = tempData1[currentIndex];
        }

        // Relies on the two labels caculate added.
        mMarkValue.get(0).mMarkValue = tempData0[currentIndex];
        mMarkValue.get(1).mMarkValue = tempData1[currentIndex];

    }

    boolean caculate(ICandleDataSet d)
    {
        // Reads dataSet, not the argument d. Returns false before any stored state changes when
        // there are too few candles or a period is not positive.
        int len = dataSet.getEntryCount();
        int k = (int)mParameters[0];
        int d1 = (int)mParameters[1];
        int rsi = (int)mParameters[2];
        int rsicycle = (int)mParameters[3];
        if(len<rsi+rsicycle+d1+k-1 || rsi <= 0 || d1 <= 0 || k <= 0)
        {
            return false;
        }
        pPreGainData = new float[len];
        pPreLossData = new float[len];
        float[] initData = new float[len];
        pRsiData = new float[len];
        // data[i] is the RSI at candle rsi+i, covering candles rsi to len-1.
        float[] data = new float[len-rsi];
        float pGain, pLoss, fgain, floss;
        fgain = 0;
        floss = 0;
        int currentIndex;
        // Seeds the averages with plain means of the first rsi changes; bars before rsi get zero
        // averages and zero raw values.
        for(currentIndex=1; currentIndex<=rsi; currentIndex++)
        {
            CandleEntry xVal1 = dataSet.getEntryForIndex(currentIndex);
            CandleEntry xVal2 = dataSet.getEntryForIndex(currentIndex-1);
            initData[currentIndex] = getPriceValue(xVal1, mPriceType) - getPriceValue(xVal2, mPriceType);
            if(initData[currentIndex] > 0)
            {
                fgain += initData[currentIndex];
            }
            else
            {
                floss -= initData[currentIndex];
            }
            if(currentIndex < rsi)
            {
                pPreGainData[currentIndex] = 0;
                pPreLossData[currentIndex] = 0;
            }
            pRsiData[currentIndex-1] = 0;
        }

        fgain = fgain / rsi;
        floss = floss / rsi;
        // currentIndex is rsi+1 after the loop, so the seed averages are stored at candle rsi.
        pPreGainData[currentIndex-1] = fgain;
        pPreLossData[currentIndex-1] = floss;

        // RSI is 100 - 100/(1+gain/loss); e.g. average gain 1 and loss 0.5 give 100-100/3 ≈ 66.67.
        // Zero average loss gives 100.
        if(floss == 0)
        {
            data[0] = 100;
        }
        else
        {
            data[0] = 100 - (100/(1+fgain/floss));
        }
        float maxRSI = data[0];
        float minRSI = data[0];
        int i = 0;
        // Smooths forward to candle rsi+rsicycle-1, tracking min and max over the first rsicycle
        // RSI values; raw values stay 0 until that range is complete.
        for(; currentIndex<rsi+rsicycle; currentIndex++)
        {
            i++;
            CandleEntry xVal1 = dataSet.getEntryForIndex(currentIndex);
            CandleEntry xVal2 = dataSet.getEntryForIndex(currentIndex-1);
            initData[currentIndex] = getPriceValue(xVal1, mPriceType) - getPriceValue(xVal2, mPriceType);
            pGain = 0;
            pLoss = 0;

            if(initData[currentIndex] > 0)
            {
                pGain = initData[currentIndex];
            }
            else
            {
                pLoss = -initData[currentIndex];
            }
            fgain = (fgain*(rsi-1)+pGain) / rsi;
            floss = (floss*(rsi-1)+pLoss) / rsi;

            pPreGainData[currentIndex] = fgain;
            pPreLossData[currentIndex] = floss;

            if(floss == 0)
            {
                data[i] = 100;
            }
            else
            {
                data[i] = 100 - (100/(1+fgain/floss));
            }
            if(minRSI > data[i])
            {
                minRSI = data[i];
            }
            if(maxRSI < data[i])
            {
                maxRSI = data[i];
            }
            pRsiData[currentIndex-1] = 0;
        }

        // First raw value, at candle rsi+rsicycle-1: (newest RSI - min)/(max - min)*100, or 0 when
        // all RSIs in the range are equal.
        float diff = maxRSI - minRSI;
        if(diff == 0)
        {
            pRsiData[currentIndex-1] = 0;
        }
        else
        {
            pRsiData[currentIndex-1] = (data[i] - minRSI) / diff * 100.0f;
        }

        // From here each candle gets its own rolling range of RSI values.
        for(currentIndex = rsi+rsicycle; currentIndex<len; currentIndex++)
        {
            i++;
            CandleEntry xVal1 = dataSet.getEntryForIndex(currentIndex);
            CandleEntry xVal2 = dataSet.getEntryForIndex(currentIndex-1);
            initData[currentIndex] = getPriceValue(xVal1, mPriceType) - getPriceValue(xVal2, mPriceType);
            pGain = 0;
            pLoss = 0;

            if(initData[currentIndex] > 0)
            {
                pGain = initData[currentIndex];
            }
            else
            {
                pLoss = -initData[currentIndex];
            }
            fgain = (fgain*(rsi-1)+pGain) / rsi;
            floss = (floss*(rsi-1)+pLoss) / rsi;

            pPreGainData[currentIndex] = fgain;
            pPreLossData[currentIndex] = floss;

            if(floss == 0)
            {
                data[i] = 100;
            }
            else
            {
                data[i] = 100 - (100/(1+fgain/floss));
            }
            maxRSI = data[i];
            minRSI = data[i];

            // Scans data[i-rsicycle+1..i]. maxRSI ends as the lowest value and minRSI as the
            // highest, so diff is highest minus lowest and the result is the newest RSI's place in
            // that range; RSIs spanning 40 to 60 with newest 55 give 75.
            for(int j=i; j>i-rsicycle; j--)
            {
                if(maxRSI > data[j])
                {
                    maxRSI = data[j];
                }

                if(minRSI < data[j])
                {
                    minRSI = data[j];
                }
            }
            diff = minRSI - maxRSI;
            if(diff == 0)
            {
                pRsiData[currentIndex] = 0;
            }
            else
            {
                pRsiData[currentIndex] = (data[i] - maxRSI) / diff * 100.0f;
            }
        }
        // The averages run over pRsiData including its leading zeros. count0 and count1 are the
        // two averaged lengths; e.g. len 40 with k 3 and d 3 gives 38 and 36, offsets 2 and 4.
        rawK = pRsiData;
        len = rawK.length;
        day3k = sma(rawK, k, rawK.length);
        int count0 = rawK.length-k+1;
        fastk = sma(day3k, d1, count0);
        int count1 = count0-d1+1;

        int offset1 = len - count0;
        int offset2 = len - count1;
        float[] tempInArray = day3k;
        float[] tempOutArray = fastk;


        // Set max and min value
        for(int j=0; j<2; j++)
        {
            mMinValue[j] = Float.MAX_VALUE;
            mMaxValue[j] = Float.MIN_VALUE;
        }
        // Labels are cleared only after the checks above passed, so a rejected call leaves the
        // earlier ones in place.
        mMarkValue.clear();
        float[] result0 = new float[len];
        float[] result1 = new float[len];

        // Pre move to keep align with K-line
        for(int j=0; j<offset1; j++)
        {
            result0[j] = 0;
        }
        for(int j=0; j<offset2; j++)
        {
            result1[j] = 0;
        }


        for(int j=0; j<count0; j++)
        {
            result0[offset1+j] = tempInArray[j];
            if(mMinValue[0] > tempInArray[j])
            {
                mMinValue[0] = tempInArray[j];
            }
            if(mMaxValue[0] < tempInArray[j])
            {
                mMaxValue[0] = tempInArray[j];
            }
        }

        for(int j=0; j<count1; j++)
        {
            result1[offset2+j] = tempOutArray[j];
            if(mMinValue[1] > tempOutArray[j])
            {
                mMinValue[1] = tempOutArray[j];
            }
            if(mMaxValue[1] < tempOutArray[j])
            {
                mMaxValue[1] = tempOutArray[j];
            }
        }

        // One label per line, in line order, with that line's newest value and color.
        MarkLabel ml = new MarkLabel();
        ml.mMarkValue = result0[len-1];
        ml.mColor = mColors[0];
        mMarkValue.add(ml);
        ml = new MarkLabel();
        ml.mMarkValue = result1[len-1];
        ml.mColor = mColors[1];
        mMarkValue.add(ml);

        mArrayValue.clear();
        // Index 0 is the k-average and index 1 the d-average of it, the order updateData relies
        // on.
        mArrayValue.add(result0);
        mArrayValue.add(result1);
        return true;
    }

}
