/*
 * Computes MACD from the chosen price of the first visible candle set. A fast and a slow
 * exponential average (periods mParameters[0] and [1]) are subtracted to give the MACD line. An
 * exponential average of that line gives the signal (period mParameters[2]), and the MACD line
 * minus the signal gives the histogram. caculate builds all three series, their extremes and
 * last-value labels, and saves the averages' states at the second-to-last and last indices in four
 * fields. updateData uses those saved states to recompute only the last candle in place, so it
 * depends on a successful caculate and on the candle count not having grown since.
 */
package com.lorlelor.midadex.indicators;

import android.content.SharedPreferences;

import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.MarkLabel;
import com.github.mikephil.charting.data.filter.Indicator;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

import java.util.List;

public class IndicatorMACD extends Indicator {

    /**
     * EMA states saved by caculate: the fast, slow and signal values at the second-to-last index,
     * plus the signal at the last index, which updateData overwrites.
     */
    private float af2_k_1 = 0f;
    private float af3_k_1 = 0f;
    private float af4_k_1 = 0f;
    private float af4_k = 0f;

    public IndicatorMACD() {
        super();
        init();
    }

    /**
     * Skips init, so periods, colours, widths and line types are not set here.
     */
    public IndicatorMACD(Indicator k) {
        super(k);
        this.mMinValue = new float[3];
        this.mMaxValue = new float[3];
        this.mAbrev = "MACD";
        this.mName = "MACD";
        this.mType = 1;
        this.mChartType = 1;

    }

    /**
     * Defaults are 12, 26 and 9, and the third line is drawn with line type 2.
     */
    private void init(){

        this.mMinValue = new float[3];
        this.mMaxValue = new float[3];

        this.mlineWidth[0] = 2;
        this.mlineWidth[1] = 2;


        this.mLineType[0] = 0;
        this.mLineType[1] = 0;
        this.mLineType[2] = 2;//histogram

        this.mParameters[0] = 12f;  //PERIOD
        this.mParameters[1] = 26f; //PERIOD
        this.mParameters[2] = 9f;   //PERIOD

        this.mColors[0] = 0xFF4CAF50;   //MACD
        this.mColors[1] = 0xFFE91E63;   //SIGNAL
        this.mColors[2] = 0xffff9800; //HISTOGRAM

        this.mAbrev = "MACD";
        this.mName = "MACD";
        this.mChartType = 1;

    }
    public IndicatorMACD(String name) {
        super(name);
        init();
    }

    @Override
    public void resetData(CandleData data) {

        List<ICandleDataSet> dataSets = data.getDataSets();
        for (ICandleDataSet set : dataSets) {
            if (set.isVisible()) {
                dataSet = set;
                caculate(dataSet);
                break;
            }
        }
    }

    /**
     * Reads nothing from prefs; it clears the add-on flag and fixes the close price as the source.
     */
    @Override
    public void saveSettings(SharedPreferences prefs) {
        this.mlineWidth[0] = 2;
        this.mlineWidth[1] = 2;
        this.mlineWidth[2] = 2;

        this.mAddon = false;
        this.mPriceType = PRICE_TYPE_CLOSE;
        this.mType = 1;
        this.mRatio = 0.3f;

    }

    @Override
    public void updateData() {
        if (dataSet == null) {
            return;
        }

        int numSmaPeriod = (int) mParameters[0];
        int numLmaPeriod = (int) mParameters[1];
        // Same guard as caculate: the fast period must be at least 1 and below the slow one, and
        // the slow period no longer than the candle count.
        if ( numSmaPeriod >= numLmaPeriod  || numSmaPeriod < 1
                || numLmaPeriod > dataSet.getEntryCount()){
            return;
        }

        // Each smoothing factor is 2/(n+1): period 12 gives 2/13, about 0.154; 26 gives about
        // 0.074; 9 gives 0.2.
        float sma_k = 2.0f / (mParameters[0] + 1);
        float lma_k = 2.0f / (mParameters[1] + 1);
        float al_k = 2.0f / (mParameters[2] + 1);

        int currentIndex = dataSet.getEntryCount() - 1;

        if( mArrayValue.size() == 0) return;

        // A candle added after caculate lies beyond the arrays, so only an in-place change of the
        // last candle is handled.
        if(currentIndex >= mArrayValue.get(0).length) return;

        float closePrice = getDataEntry(dataSet, mPriceType, currentIndex);
        // Each average steps from the saved second-to-last state, so repeated calls for a changing
        // last price do not compound. Example: previous fast value 100, close 113 and factor 2/13
        // give 100 + 13*2/13 = 102.
        float sma_kLine = sma_k * (closePrice - af2_k_1) + af2_k_1;
        float lma_kLine = lma_k * (closePrice - af3_k_1) + af3_k_1;

        float dif_Line = sma_kLine - lma_kLine;
        // The signal steps the same way from its saved state. af4_k only receives the current
        // result, while af4_k_1 stays unchanged.
        af4_k = al_k * (dif_Line - af4_k_1) + af4_k_1;

        this.mArrayValue.get(0)[currentIndex] = dif_Line;
        // The extremes widen with the new values but never shrink here.
        if (mMinValue[0] > dif_Line) mMinValue[0] = dif_Line;
        else if (mMaxValue[0] < dif_Line) mMaxValue[0] = dif_Line;


        this.mArrayValue.get(1)[currentIndex] = af4_k;
        if (mMinValue[1] > af4_k) mMinValue[1] = af4_k;
        else if (mMaxValue[1] < af4_k) mMaxValue[1] = af4_k;


        this.mArrayValue.get(2)[currentIndex] = dif_Line - af4_k;
        if (mMinValue[2] > dif_Line - af4_k) mMinValue[2] = dif_Line - af4_k;
        else if (mMaxValue[2] < dif_Line - af4_k) mMaxValue[2] = dif_Line - af4_k;

        // Mark labels are updated by position, which assumes caculate added all three.
        this.mMarkValue.get(0).mMarkValue = dif_Line;
        this.mMarkValue.get(1).mMarkValue = af4_k;
        this.mMarkValue.get(2).mMarkValue = dif_Line - af4_k;
    }


    @Override
    public String getLabel(float value) {

        this.mLabel = String.format("%.4f  ", value);
        return this.mLabel;
    }

    @Override
    public String getTitle() {

        // With the defaults the title reads "MACD (12,26,9)  ".
        this.mLabel = String.format("%s (%.0f,%.0f,%.0f)  ", this.mAbrev, mParameters[0], mParameters[1], mParameters[2]);
        return this.mLabel;
    }

    boolean caculate(ICandleDataSet dataSet){

        int numValue = dataSet.getEntryCount();
        int numSmaPeriod = (int) mParameters[0];
        int numLmaPeriod = (int) mParameters[1];
        // Cleared with the series before the parameter check, so on failure updateData finds no
        // stale arrays to write into.
        this.mMarkValue.clear();
        this.mArrayValue.clear();
        if ( numSmaPeriod >= numLmaPeriod  || numSmaPeriod < 1
                || numLmaPeriod > numValue){
            return false;
        }

        // kLine holds the price series. Both EMAs are seeded with the first price, so the MACD
        // line and the signal start at zero.
        float kLine[] = new float[numValue];
        float sma_kLine[] = new float[numValue];
        float lma_kLine[] = new float[numValue];
        float dif_Line[] = new float[numValue];
        float dem_Line[] = new float[numValue];

        float sma_k = 2.0f / (mParameters[0] + 1);
        float lma_k = 2.0f / (mParameters[1] + 1);
        float al_k = 2.0f / (mParameters[2] + 1);

        GetDataArray(dataSet, kLine, mPriceType, numValue) ;
        sma_kLine[0] = kLine[0];
        lma_kLine[0] = kLine[0];
        dif_Line[0] = 0;
        dem_Line[0] = 0;

        float[]outDIF = new float[numValue];
        float[]outDEM = new float[numValue];
        float[]outHIS = new float[numValue];

        outDIF[0] = 0;
        outDEM[0] = 0;
        outHIS[0] = 0;
        // Index 0 stays out of the extremes because the loop below starts at 1.
        for (int i=0; i<3; i++){
            mMinValue[i] = Float.MAX_VALUE;
            mMaxValue[i] = -Float.MAX_VALUE;
        }
        for (int i=1; i<numValue; i++) {

            sma_kLine[i] = sma_k * (kLine[i] - sma_kLine[i - 1]) + sma_kLine[i - 1];
            lma_kLine[i] = lma_k * (kLine[i] - lma_kLine[i - 1]) + lma_kLine[i - 1];

            dif_Line[i] = sma_kLine[i] - lma_kLine[i];
            dem_Line[i] = al_k * (dif_Line[i] - dem_Line[i - 1]) + dem_Line[i - 1];

            outDIF[i] = dif_Line[i];
            if (mMinValue[0] > outDIF[i]) mMinValue[0] = outDIF[i];
            if (mMaxValue[0] < outDIF[i]) mMaxValue[0] = outDIF[i];

            outDEM[i] = dem_Line[i];

            if (mMinValue[1] > outDEM[i]) mMinValue[1] = outDEM[i];
            if (mMaxValue[1] < outDEM[i]) mMaxValue[1] = outDEM[i];

            // Example: a MACD line of 0.5 and a signal of 0.3 give a histogram bar of 0.2.
            outHIS[i] = dif_Line[i] - dem_Line[i];

            if (mMinValue[2] > outHIS[i]) mMinValue[2] = outHIS[i];
            if (mMaxValue[2] < outHIS[i]) mMaxValue[2] = outHIS[i];
        }
        MarkLabel markValue = new MarkLabel();
        markValue.mMarkValue = outDIF[numValue -1];
        markValue.mColor = mColors[0];
        this.mMarkValue.add(markValue);

        markValue = new MarkLabel();
        markValue.mMarkValue = outDEM[numValue -1];
        markValue.mColor = mColors[1];
        this.mMarkValue.add(markValue);

        markValue = new MarkLabel();
        markValue.mMarkValue = outHIS[numValue -1];
        markValue.mColor = mColors[2];
        this.mMarkValue.add(markValue);


        // The guard makes numValue at least 2, since the slow period exceeds a fast period of at
        // least 1 and is no more than the count, so index numValue-2 exists.
        af2_k_1 = sma_kLine[numValue - 2];
        af3_k_1 = lma_kLine[numValue - 2];

        af4_k_1 = dem_Line[numValue - 2];
        af4_k = dem_Line[numValue - 1];

        this.mArrayValue.clear();
        this.mArrayValue.add(outDIF);
        this.mArrayValue.add(outDEM);
        this.mArrayValue.add(outHIS);
        return true;
    }

}
