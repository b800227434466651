/*
 * Computes a stochastic oscillator for the first visible candle data set and hands two line
 * series, plus their newest values, to the chart. resetData picks the data set and runs caculate.
 * caculate builds raw %K over a k-bar high/low window, smooths it once or twice with simple moving
 * averages according to mParameters[3], and stores two full-length arrays in mArrayValue with
 * per-line min/max and two MarkLabels. updateData then recomputes only the newest bar in place. It
 * reuses the rawK, day3k and fastk buffers caculate left, so it does nothing until caculate has
 * succeeded.
 */
package com.lorlelor.midadex.indicators;

import android.content.SharedPreferences;
import android.graphics.Color;

import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.MarkLabel;
import com.github.mikephil.charting.data.filter.Indicator;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

public class IndicatorStoch extends Indicator {
    /**
     * Raw %K values, one per complete k-bar window; updateData overwrites only the last entry.
     */
    float[] rawK;
    /**
     * Output of the last smoothing step; it stays null until caculate succeeds, which is how
     * updateData detects that no full computation has run.
     */
    float[] fastk;
    /**
     * Intermediate smoothing result for types 1 and 2; caculate does not assign it for type 0.
     */
    float[] day3k;

    public IndicatorStoch()
    {
        super();
        init();
    }

    public IndicatorStoch(String key)
    {
        super(key);
        init();
    }

    private void init()
    {
        // mParameters holds the %K window (14), two smoothing periods (3, 3) and the smoothing
        // type (2); the two bands at 80 and 20 are drawn as a channel.
        mMinValue = new float[3];
        mMaxValue = new float[3];
        mlineWidth[0] = 2;
        mlineWidth[1] = 2;
        mLineType[0] = 0;
        mLineType[1] = 0;
        mParameters[0] = 14;
        mParameters[1] = 3;
        mParameters[2] = 3;
        mParameters[3] = 2;

        mColors[0] = Color.BLUE;
        mColors[1] = Color.RED;
        mUpperBand = 80;
        mLowerBand = 20;
        mAbrev = "Stoch";
        mName = "Stochastic";
        mType = 16;
        mPriceType = PRICE_TYPE_CLOSE;
        mChannel = true;
    }

    public IndicatorStoch(Indicator indata)
    {
        // Does not call init, so the defaults above are not applied here; only the min/max arrays
        // for three lines, the identity fields and mChartType are set.
        super(indata);
        mMinValue = new float[3];
        mMaxValue = new float[3];
        mAbrev = "Stoch";
        mName = "Stochastic";
        mType = 16;
        mChartType = 1;
    }

    @Override
    public void resetData(CandleData data) {
        // Only the first visible data set is used; if none is visible, dataSet and the computed
        // series keep their earlier state.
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
        // pref is not read or written; this only resets line widths, price type, type id and
        // mRatio to fixed values.
        mlineWidth[0] = 2;
        mlineWidth[1] = 2;
        mlineWidth[2] = 2;
        mAddon = false;
        mPriceType = PRICE_TYPE_CLOSE;
        mType = 16;
        mRatio = 0.3f;
    }

    @Override
    public void readIndicators(SharedPreferences pref, String stocklabel) {

    }

    @Override
    public String getLabel(float y) {
        // Two decimals and two trailing spaces, e.g. 45.678 gives "45.68  ".
        mLabel = String.format("%.2f  ", y);
        return mLabel;
    }

    @Override
    public String getTitle()
    {
        // With the defaults this reads "Stoch (14,3,3)  "; the smoothing type in mParameters[3] is
        // not shown.
        mLabel = String.format("%s (%.0f,%.0f,%.0f)  ", mAbrev, mParameters[0], mParameters[1], mParameters[2]);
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
        int d1 = (int)mParameters[1];
        int k = (int)mParameters[0];
        int d2 = (int)mParameters[2];
        int t = (int)mParameters[3];
        // Same checks as caculate: type 2 needs k+d1+d2-1 bars (19 with defaults), the other types
        // use a fixed 3 in place of d1.
        if(t == 2)
        {
            if(len < k+d1+d2-1 || k <= 0 || d1 <= 0 || d2 <= 0)
            {
                return ;
            }
        }
        else
        {
            if(len < k+d2+3-1 || k <= 0 || d2 <= 0)
            {
                return ;
            }
        }

        if(fastk == null)
        {
            return ;
        }

        // Sized for a single k-bar window; close[k-1] is taken as the newest close and compared
        // with this window's extremes.
        float[] high = new float[k];             //最高值集合
        float[] low = new float[k];               //最低值集合
        float[] close = new float[k];             //收盘价集合
        float maxhigh, minlow;
        GetDataArray(dataSet, high, 1, len);
        GetDataArray(dataSet, low, 2, len);
        GetDataArray(dataSet, close, 3, len);
        maxhigh = high[0];
        minlow = low[0];
        // The inherited field this.k, not the local k, serves as loop counter here and later as
        // the output index.
        for(this.k = 1; this.k < high.length; this.k++)
        {
            if(maxhigh < high[this.k])
                maxhigh = high[this.k];
        }
        for(this.k = 1; this.k < low.length; this.k++)
        {
            if(minlow > low[this.k])
                minlow = low[this.k];
        }


        int rawLen = rawK.length;
        if(rawLen < d1+k)
        {
            return ;
        }
        // Only the last raw %K is replaced; earlier entries keep the values caculate computed. A
        // flat window, where high equals low, yields 0 instead of dividing by zero.
        float diff = maxhigh - minlow;
        if(diff == 0)
        {
            rawK[rawLen - 1] = 0;
        }
        else
        {
            rawK[rawLen - 1] = (close[k-1] - minlow) / diff * 100.0f;
        }
        float[] tempInArray = null;
        float[] tempOutArray = null;
        // Each case reruns caculate's smoothing chain over the whole buffers, writing into the
        // existing output arrays; each pass shortens the count by period-1, e.g. rawLen-3+1 after
        // the 3-bar pass.
        switch (t)
        {
            case 0:
                smaReal(rawK, d2, rawLen, fastk);
                tempInArray = rawK;
                tempOutArray = fastk;
                break;

            case 1:
                smaReal(rawK, 3, rawLen, day3k);
                smaReal(day3k, d2, rawLen-3+1, fastk);
                tempInArray = day3k;
                tempOutArray = fastk;
                break;

            case 2:
                smaReal(rawK, d2, rawLen, day3k);
                smaReal(day3k, d1, rawLen-d2+1, fastk);
                tempInArray = day3k;
                tempOutArray = fastk;
                break;
        }

        float[] tempData0 = mArrayValue.get(0);
        float[] tempData1 = mArrayValue.get(1);
        // Works out to len-1, the newest candle's slot; e.g. len 20 gives 19. If candles were
        // added after caculate, the stored arrays are shorter and the update is skipped.
        this.k = len +k-1-1-(k-1);
        if(this.k >= tempData0.length)
        {
            return ;
        }
        tempData0[this.k] = tempInArray[tempInArray.length - 1];
        tempData1[this.k] = tempOutArray[tempOutArray.length - 1];

        // With else-if a new value can lower the minimum or raise the maximum but not both; bounds
        // only widen here.
        if(mMinValue[0] > tempData0[this.k])
        {
            mMinValue[0] = tempData0[this.k];
        }
        else if(mMaxValue[0] < tempData0[this.k])
        {
            mMaxValue[0] = tempData0[this.k];
        }

        if(mMinValue[1] > tempData1[this.k])
        {
            mMinValue[1] = tempData1[this.k];
        }
        else if(mMaxValue[1] < tempData1[this.k])
        {
            mMaxValue[1] = tempData1[this.k];
        }

        // Relies on the two MarkLabels that caculate added, in line order.
        mMarkValue.get(0).mMarkValue = tempData0[this.k];
        mMarkValue.get(1).mMarkValue = tempData1[this.k];

    }


    boolean caculate(ICandleDataSet d)
    {
        // Full recomputation from dataSet; the argument d is not read. It returns false before
        // touching any stored series, labels or bounds when the data is too short or a period is
        // not positive.
        int len = dataSet.getEntryCount();
        int d1 = (int)mParameters[1];
        int k = (int)mParameters[0];
        int d2 = (int)mParameters[2];
        int t = (int)mParameters[3];
        if(t == 2)
        {
            if(len<k+d1+d2-1 || k <= 0 || d1 <= 0 || d2 <= 0)
            {
                return false;
            }
        }
        else
        {
            if(len<k+d2+3-1 || k <= 0 || d2 <= 0)
            {
                return false;
            }
        }

        mMarkValue.clear();
        float[] high = new float[len];             //最高值集合
        float[] low = new float[len];              //最低值集合
        float[] close = new float[len];            //收盘价集合
        GetDataArray(dataSet, high, 1, len);
        GetDataArray(dataSet, low, 2, len);
        GetDataArray(dataSet, close, 3, len);
        // maxhigh[i] and minlow[i] serve as the extremes of the window ending at bar k+i-1,
        // matching close[k+i-1] below.
        float[] maxhigh = hhv(high, k, len);
        float[] minlow = llv(low, k, len);

        // One raw value per full window, len-k+1 entries. Example: close 12, low 10, high 15 gives
        // (12-10)/5*100 = 40.
        rawK = new float[len-k+1];
        for(int i=0; i<rawK.length; i++)
        {
            float diff = maxhigh[i] - minlow[i];
            if(diff == 0)
            {
                rawK[i] = 0;
            }
            else
            {
                rawK[i] = (close[k+i-1] - minlow[i]) / diff * 100.0f;
            }
        }

        int offset1, offset2;
        int count0, count1;
        float[] tempInArray;
        float[] tempOutArray;
        // Type 0 smooths rawK once with d2; type 1 takes a 3-bar average and then d2; type 2 takes
        // d2 and then d1. Each offset is len minus its series length, so the last value lands on
        // the last candle. With len 20 and defaults: rawK 7, day3k 5, fastk 3, offsets 15 and 17.
        switch (t)
        {
            case 0:
                int ma1 = rawK.length;
                fastk = sma(rawK, d2, rawK.length);
                count0 = ma1;
                count1 = ma1-d2+1;
                offset1 = k-1;
                offset2 = len - (ma1-d2+1);
                tempInArray = rawK;
                tempOutArray = fastk;
                break;

            case 1:
                int ma2 = rawK.length - 3 + 1;
                day3k = sma(rawK, 3, rawK.length);
                fastk = sma(day3k, d2, ma2);
                count0 = ma2;
                count1 = ma2-d2+1;
                offset1 = len - ma2;
                offset2 = len - (ma2-d2+1);
                tempInArray = day3k;
                tempOutArray = fastk;
                break;

            case 2:
                int ma3 = rawK.length - d2 + 1;
                day3k = sma(rawK, d2, rawK.length);
                fastk = sma(day3k, d1, ma3);
                count0 = ma3;
                count1 = ma3-d1+1;
                offset1 = len - ma3;
                offset2 = len - (ma3-d1+1);
                tempInArray = day3k;
                tempOutArray = fastk;
                break;

            default:
                // Unknown types leave both counts at 0, so the loops below copy nothing and both
                // result arrays stay all zero.
                tempInArray = null;
                tempOutArray = null;
                count0 = 0;
                count1 = 0;
                offset1 = 0;
                offset2 = 0;
                break;
        }

        // Set max and min value
        for(int i=0; i<2; i++)
        {
            mMinValue[i] = Float.MAX_VALUE;
            mMaxValue[i] = Float.MIN_VALUE;
        }

        // Full-length arrays whose leading slots stay 0, so index i of each line lines up with
        // candle i.
        float[] result0 = new float[len];
        float[] result1 = new float[len];

        // Pre move to keep align with K-line
        for(int i=0; i<offset1; i++)
        {
            result0[i] = 0;
        }
        for(int i=0; i<offset2; i++)
        {
            result1[i] = 0;
        }

        for(int i=0; i<count0; i++)
        {
            result0[offset1+i] = tempInArray[i];
            if(mMinValue[0] > tempInArray[i])
            {
                mMinValue[0] = tempInArray[i];
            }
            if(mMaxValue[0] < tempInArray[i])
            {
                mMaxValue[0] = tempInArray[i];
            }
        }

        for(int i=0; i<count1; i++)
        {
            result1[offset2+i] = tempOutArray[i];
            if(mMinValue[1] > tempOutArray[i])
            {
                mMinValue[1] = tempOutArray[i];
            }
            if(mMaxValue[1] < tempOutArray[i])
            {
                mMaxValue[1] = tempOutArray[i];
            }
        }


        // One label per line, holding that line's newest value and color; updateData later edits
        // them by index.
        MarkLabel ml = new MarkLabel();
        ml.mMarkValue = result0[len-1];
        ml.mColor = mColors[0];
        mMarkValue.add(ml);
        ml = new MarkLabel();
        ml.mMarkValue = result1[len-1];
        ml.mColor = mColors[1];
        mMarkValue.add(ml);

        mArrayValue.clear();
        // Index 0 is the intermediate series (rawK or day3k) and index 1 is fastk; updateData
        // writes to them in that order.
        mArrayValue.add(result0);
        mArrayValue.add(result1);
        return true;
    }

}
