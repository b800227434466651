/*
 * Computes a triple exponential moving average of the chosen price over the period in
 * mParameters[0] and keeps it as a single line in slot 0 of mArrayValue. resetData picks the first
 * visible candle set and runs caculate over all of it. caculate fills three chained EMA arrays,
 * and updateData reuses them to refresh only the newest candle. updateData therefore needs
 * caculate to have run first. Candles added beyond the stored array length are skipped until the
 * next resetData.
 */
package com.lorlelor.midadex.indicators;

import android.content.SharedPreferences;
import android.graphics.Color;

import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.MarkLabel;
import com.github.mikephil.charting.data.filter.Indicator;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

public class IndicatorTEMA extends Indicator {

    private float[] pEma, pEmaEma, pEmaEmaEma;

    public IndicatorTEMA(){
        super();
        init();
    }

    public IndicatorTEMA(String key){
        super(key);
        init();
    }

    private void init(){
        mMinValue = new float[1];
        mMaxValue = new float[1];
        mlineWidth[0] = 2;
        mColors[0] = Color.YELLOW;
        mLineType[0] = 0;
        mAbrev = "TEMA";
        mName = "Triple EMA";
        mPriceType = PRICE_TYPE_CLOSE;
        mType = 23;
        mChartType = 1;
        mAddon = true;
        mParameters[0] = 14;
        mParameters[1] = 0;
        mParameters[3] = 0;

    }

    public IndicatorTEMA(Indicator i){
        super(i);
        mAbrev = "TEMA";
        mType = 23;
        mChartType = 1;
        mAddon = true;
    }

    @Override
    public void readIndicators(SharedPreferences pref, String key) {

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
        mAddon = true;
        mType = 23;
        mRatio = 0.3f;
    }

    @Override
    public String getLabel(float price) {
        mLabel = String.format("%.4f ", price);
        return mLabel;
    }

    @Override
    public String getTitle() {
        // The format string has one placeholder, so Java ignores the extra mParameters[1] argument
        // and prints only the period, e.g. "TEMA (14)  ".
        mLabel = String.format("%s (%.0f)  ", mAbrev, mParameters[0], mParameters[1]);
        return mLabel;
    }




    @Override
    public void updateData() {

        // mArrayValue is empty after caculate rejects the data, so there is nothing to refresh.
        if (dataSet == null || mArrayValue.isEmpty())
            return;

        int entryCount   = dataSet.getEntryCount();
        int mTEMAPeriod  = (int) mParameters[0];

        if((mTEMAPeriod < 1) || (entryCount < 2)){
            return;
        }

        float[] lbuf = mArrayValue.get(0);


        // The smoothing factor is 2/(N+1). For N = 14 it is 2/15 ≈ 0.133, so the newest value
        // weighs about 13% and the previous EMA the rest.
        float mK = 2f/(mTEMAPeriod +1);

        // Only the last candle is recomputed, from the stored values at k-1, so repeated ticks on
        // the same candle replace its value rather than compound it. The entryCount >= 2 check
        // above keeps k-1 valid.
        k = entryCount -1;
        if(k >= lbuf.length){
            return;
        }

        CandleEntry entry = dataSet.getEntryForIndex(k);

        pEma[k] = (float)(getPriceValue(entry,mPriceType)*mK + pEma[k-1]*(1.0-mK));
        pEmaEma[k] = pEma[k] *mK + pEmaEma[k-1]*(1-mK);
        pEmaEmaEma[k] = pEmaEma[k]*mK + pEmaEmaEma[k-1]*(1-mK);
        // TEMA = 3*EMA - 3*EMA(EMA) + EMA(EMA(EMA))
        lbuf[k] = pEma[k]*3 - pEmaEma[k]*3 + pEmaEmaEma[k];


        if(mMinValue[0] > lbuf[k]){
            mMinValue[0] = lbuf[k];
        }else if(mMaxValue[0] < lbuf[k]){
            mMaxValue[0] = lbuf[k];
        }

        MarkLabel markLabel = mMarkValue.get(0);
        markLabel.mMarkValue = lbuf[k];

    }


    /**
     * Rebuilds all arrays from scratch for the whole set. It returns false and leaves no plotted
     * series when the set has no more entries than the period, or fewer than two.
     */
    boolean caculate(ICandleDataSet dataSet){

        int entryCount = dataSet.getEntryCount();
        int mTEMAPeriod = (int)mParameters[0];

        pEma = new float[entryCount];
        pEmaEma = new float[entryCount];
        pEmaEmaEma = new float[entryCount];

        float[] array = new float[entryCount];

        // With a period of 14, at least 15 candles are needed, so the recursive loop below runs at
        // least once.
        if((mTEMAPeriod >= entryCount) || (entryCount <= 1)){
            mArrayValue.clear();
            return false;
        }

        double mK = 2f/(mTEMAPeriod +1);

        double rawSum = 0;

        // seed the first period with the running average of the price
        for(k=0; k < mTEMAPeriod; k++){
            rawSum +=  getPriceValue(dataSet.getEntryForIndex(k),mPriceType);
            pEma[k] = (float)(rawSum/(k+1));
            pEmaEma[k] = (float)(rawSum/(k+1));
            pEmaEmaEma[k] = (float)(rawSum/(k+1));
            // All three layers hold the same average here, so 3a - 3a + a leaves the plotted value
            // equal to that average. For example, prices 10 and 12 plot 10, then 11.
            array[k] = pEma[k];


        }

        for (k = mTEMAPeriod; k <entryCount ; k++) {
            CandleEntry entry = dataSet.getEntryForIndex(k);
            // Each layer is an EMA of the layer before it, blended with its own previous value at
            // k-1.
            pEma[k] = (float)(getPriceValue(entry,mPriceType)*mK + pEma[k-1]*(1-mK));
            pEmaEma[k] = (float)(pEma[k] *mK + pEmaEma[k-1]*(1-mK));
            pEmaEmaEma[k] = (float)(pEmaEma[k]*mK + pEmaEmaEma[k-1]*(1-mK));
            array[k] = pEma[k]*3 - pEmaEma[k]*3 + pEmaEmaEma[k];
        }

        mMarkValue.clear();
        mArrayValue.clear();

        mArrayValue.add(array);
        // The mark label starts at the last computed value, drawn in the line's colour.
        MarkLabel markLabel = new MarkLabel();
        markLabel.mMarkValue = array[entryCount-1];
        markLabel.mColor = mColors[0];
        mMarkValue.add(markLabel);

        return true;

    }
}
