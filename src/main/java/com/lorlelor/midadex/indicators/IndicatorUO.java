/*
 * Computes the Ultimate Oscillator for each pair of consecutive candles. Each pair gives a buying
 * pressure and a true range; both are averaged over three periods (mParameters[0..2], default 7,
 * 14 and 28). The three pressure/range ratios are then combined with weights 4, 2 and 1 into a
 * value scaled by 100, stored in slot 0 of mArrayValue. resetData chooses the first visible set,
 * and caculate builds the per-pair arrays, their averages and the whole output series. updateData
 * then rewrites only the newest pair and output value, using the arrays caculate left in the
 * fields. Both paths require every period to fit within the data and the periods to be in
 * ascending order.
 */
package com.lorlelor.midadex.indicators;

import android.content.SharedPreferences;
import android.graphics.Color;

import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.MarkLabel;
import com.github.mikephil.charting.data.filter.Indicator;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

public class IndicatorUO extends Indicator {

    /**
     * TR and BP have one slot per pair of consecutive candles, slot k covering candles k and k+1.
     * The Sum arrays hold their averages over the three periods. caculate creates all of them and
     * updateData overwrites them.
     */
    float[] TRSum1, TRSum2, TRSum3, TR;
    float[] BPSum1, BPSum2, BPSum3, BP;

    public IndicatorUO(){
        super();
        init();
    }

    public IndicatorUO(String key){
        super(key);
        init();
    }

    private void init(){

        mMinValue = new float[1];
        mMaxValue = new float[1];
        mlineWidth[0] = 2;
        mlineWidth[1] = 2;
        mLineType[0] = 0;
        mParameters[0] = 7.0f;
        mParameters[1] = 14.0f;
        mParameters[2] = 28.0f;
        mColors[0] = Color.BLUE;
        mColors[1] = Color.RED;
        mUpperBand = 60.0f;
        mLowerBand = 40.0f;
        mAbrev = "UO";
        mName = "Ultimate Oscillator";
        mType = 18;
        mPriceType = PRICE_TYPE_CLOSE;
        mChannel = true;
    }


    public IndicatorUO(Indicator i){
        super(i);
        mMinValue = new float[3];
        mMaxValue = new float[3];
        mAbrev = "UO";
        mName = "Ultimate Oscillator";
        mType = 18;
        mChartType = 1;
    }

    @Override
    public void readIndicators(SharedPreferences pref, String key) {

    }

    @Override
    public void updateLayout(SharedPreferences pref) {

    }

    @Override
    public void resetData(CandleData candleData) {
        for(ICandleDataSet iface: candleData.getDataSets()){
            if(iface.isVisible()){
                dataSet = iface;
                caculate(dataSet);
                break;
            }
        }
    }

    @Override
    public void saveSettings(SharedPreferences pref) {
        mlineWidth[0] = 2;
        mlineWidth[1] = 2;
        mlineWidth[2] = 2;
        mAddon = false;
        mPriceType = PRICE_TYPE_CLOSE;
        mType = 18;
        mRatio = 0.3f;

    }

    @Override
    public String getLabel(float price) {
        mLabel = String.format("%.2f  ", price);
        return mLabel;
    }

    @Override
    public String getTitle() {
        mLabel = String.format("%s (%.0f,%.0f,%.0f)  ", mAbrev, mParameters[0], mParameters[1], mParameters[2]);
        return mLabel;
    }

    @Override
    public void updateData() {
        if (dataSet == null)
            return;

        int entryCount = dataSet.getEntryCount();
        int period1  = (int) mParameters[0];
        int period2  = (int) mParameters[1];
        int period3  = (int) mParameters[2];

        if((entryCount < 1)||(entryCount < period1)||(entryCount < period2)||(entryCount < period3)){
            return;
        }


        // The periods must satisfy period1 <= period2 <= period3. The longest average fixes the
        // output length, and the shorter ones are aligned to it by an offset below.
        if((period1 > period3)||(period2 > period3)||(period1 > period2)){
            return;
        }

        if(mArrayValue.size() < 1){
            return;
        }

        float[] lbuf = mArrayValue.get(0);


        // k is the second-to-last index, so entryPrev and entry are the last two candles. Their
        // pressure and range overwrite the last slot of BP and TR.
        k = entryCount - 2;
        CandleEntry entryPrev = dataSet.getEntryForIndex(k);
        CandleEntry entry = dataSet.getEntryForIndex(k + 1);


        float close = entryPrev.getClose();
        float high1 = entry.getHigh();
        float low1 = entry.getLow();
        float close1 = entry.getClose();

        // buying pressure and true range of the latest candle
        float trmin = Math.min(low1,close);
        float buypress = close1 - trmin;
        BP[BP.length -1] = buypress;
        // Example with previous close 10 and high 12, low 9, close 11: buying pressure is 11 -
        // min(9, 10) = 2, and true range is max(3, 2, 1) = 3.
        float mymax = Math.max(Math.abs(high1 - low1), Math.abs(high1 - close));
        TR[TR.length - 1] = Math.max(mymax, Math.abs(close - low1));


        // Each average is handed the array caculate created for it. A callee cannot reassign the
        // field, so the array lengths used in the offset checks below stay those of the full
        // calculation.
        smaReal(BP,period1,BP.length,BPSum1);
        smaReal(BP,period2,BP.length,BPSum2);
        smaReal(BP,period3,BP.length,BPSum3);

        smaReal(TR,period1,TR.length,TRSum1);
        smaReal(TR,period2,TR.length,TRSum2);
        smaReal(TR,period3,TR.length,TRSum3);


        if (TRSum3 == null)
            return;

        int len = TRSum3.length;

        // From here period1 and period2 hold offsets, not periods. With 7, 14 and 28 they become
        // 21 and 14, which line up index k of the 28-period averages with index k+21 of the
        // 7-period ones and k+14 of the 14-period ones.
        period1 = period3 - period1;
        period2 = period3 - period2;

        // The range is rebuilt from the stored series before the new value moves it.
        mMinValue[0] = Float.MAX_VALUE;
        // Float.MIN_VALUE is the smallest positive float, so the maximum starts just above zero.
        // The minimum skips zeros because caculate leaves the leading, undefined outputs at zero.
        mMaxValue[0] = Float.MIN_VALUE;
        for (float stored : lbuf) {
            if (stored != 0 && mMinValue[0] > stored) mMinValue[0] = stored;
            if (mMaxValue[0] < stored) mMaxValue[0] = stored;
        }


        // These checks keep k + offset inside the shorter-period arrays, which must be at least
        // offset entries longer than the longest-period ones.
        if ((len + period2) > (TRSum2.length))
            return;
        if ((len + period1) > (TRSum1.length))
            return;
        if ((len + period1) > (BPSum1.length))
            return;
        if ((len + period2) > (BPSum2.length))
            return;



        // This is the last index of the longest average, which belongs to the newest candle pair.
        k = len - 1;

        float value;

        if((TRSum1 != null)&&(TRSum3 != null)&&(TRSum3 != null)){

            // This is the weighted mean of the three ratios times 100. For example, ratios 0.6,
            // 0.5 and 0.4 give 100 * (2.4 + 1.0 + 0.4) / 7 ≈ 54.29.
            value = 100.0f * (((BPSum1[k + period1] / TRSum1[k + period1]) * 4.0f
                    + (BPSum2[k + period2] / TRSum2[k + period2]) * 2.0f
                    + (BPSum3[k] / TRSum3[k])) / (4.0f + 2.0f + 1.0f));

        }else{
            value = 0;
        }

        // The output index is the last candle, not len - 1. A data set longer than the stored
        // series is skipped until resetData runs again.
        k = entryCount -1;
        if(k >= lbuf.length){
            return;
        }


        lbuf[k] = value;


        if(mMinValue[0] > lbuf[k]){
            mMinValue[0] = lbuf[k];
        }else if(mMaxValue[0] < lbuf[k]){
            mMaxValue[0] = lbuf[k];
        }

        MarkLabel markLabel = mMarkValue.get(0);
        markLabel.mMarkValue = lbuf[k];


    }


    /**
     * Full recalculation. It reads the dataSet field, which resetData sets to this same set just
     * before the call. Every early false return happens before mArrayValue is touched, so the
     * previous series stays in place.
     */
    boolean caculate(ICandleDataSet set){

        int entryCount = dataSet.getEntryCount();
        int period1 = (int) mParameters[0];
        int period2 = (int) mParameters[1];
        int period3 = (int) mParameters[2];

        if((entryCount < 1)||(entryCount < period1)||(entryCount < period2)||(entryCount < period3)){
            return false;
        }

        if((period1 > period3)||(period2 > period3)||(period1 > period2)){
            return false;
        }

        float[] uoBuffer = new float[entryCount];

        int loopbegin;

        loopbegin = entryCount-1;
        // There is one slot per consecutive pair, so the first candle has no pressure or range of
        // its own.
        TR = new float[loopbegin];
        BP = new float[loopbegin];

        for(k=0;k<loopbegin;k++){

            CandleEntry entryPrev = dataSet.getEntryForIndex(k);
            CandleEntry entry = dataSet.getEntryForIndex(k+1);


            float close       = entryPrev.getClose();
            float high1        = entry.getHigh();
            float low1         = entry.getLow();
            float close1       = entry.getClose();

            float trmin = Math.min(low1,close);
            float buypress = close1 - trmin;
            BP[k] = buypress;
            float mymax = Math.max(Math.abs(high1 - low1), Math.abs(high1 - close));
            TR[k] = Math.max(mymax, Math.abs(close - low1));

        }

        BPSum1 = sma(BP,period1,loopbegin);
        BPSum2 = sma(BP,period2,loopbegin);
        BPSum3 = sma(BP,period3,loopbegin);

        TRSum1 = sma(TR,period1,loopbegin);
        TRSum2 = sma(TR,period2,loopbegin);
        TRSum3 = sma(TR,period3,loopbegin);


        if (TRSum3 == null)
            return false;

        // outbeg counts the leading candles with no output because the longest average is not yet
        // defined. Those slots stay zero, and average index k is written at k + outbeg.
        int outbeg = entryCount - TRSum3.length;

        for (k = 0; k < outbeg; k++)
            uoBuffer[k] = 0.0f;

        int len = TRSum3.length;

        period1 = period3 - period1;
        period2 = period3 - period2;

        mMinValue[0] = Float.MAX_VALUE;
        mMaxValue[0] = Float.MIN_VALUE;



        if ((len + period2) > (TRSum2.length))
            return false;
        if ((len + period1) > (TRSum1.length))
            return false;
        if ((len + period1) > (BPSum1.length))
            return false;
        if ((len + period2) > (BPSum2.length))
            return false;

        float value;

        for (k = 0; k < len; k++) {

            if((TRSum1 != null)&&(TRSum3 != null)&&(TRSum3 != null)){

                value = 100.0f * (((BPSum1[k + period1] / TRSum1[k + period1]) * 4.0f
                        + (BPSum2[k + period2] / TRSum2[k + period2]) * 2.0f
                        + (BPSum3[k] / TRSum3[k])) / (4.0f + 2.0f + 1.0f));

            }else{
                value = 0;
            }


            uoBuffer[k + outbeg] = value;

            if (mMinValue[0] > value) mMinValue[0] = value;
            if (mMaxValue[0] < value) mMaxValue[0] = value;
        }

        mArrayValue.clear();
        mArrayValue.add(uoBuffer);

        mMarkValue.clear();

        // outbeg + len - 1 equals entryCount - 1, so the mark label shows the newest candle's
        // value.
        final int i = outbeg + len-1;
        MarkLabel markLabel = new MarkLabel();
        markLabel.mMarkValue = uoBuffer[i];
        markLabel.mColor = mColors[0];
        mMarkValue.add(markLabel);

        return true;

    }

}
