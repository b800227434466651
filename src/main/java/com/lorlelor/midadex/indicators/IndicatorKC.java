/*
 * Computes a channel over the first visible candle set. The centre line is a moving average of the
 * chosen price. A moving average of each candle's true range, scaled by a multiplier, is added to
 * the centre to give the top band and subtracted to give the bottom band. resetData picks the set
 * and runs caculate, which fills the price and range arrays, averages both with the type in
 * mParameters[3], and publishes the three series, their extremes and the last-value labels.
 * updateData then recomputes only the last index in place, reusing the arrays and labels that
 * caculate left, so caculate must have succeeded first.
 */
package com.lorlelor.midadex.indicators;

import android.content.SharedPreferences;

import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.MarkLabel;
import com.github.mikephil.charting.data.filter.Indicator;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

import java.util.List;

public class IndicatorKC extends Indicator {


    /**
     * Only marks the indicator as an add-on; names, widths, colours and parameters are not set
     * here.
     */
    public IndicatorKC(){
        super();
        mAddon = true;
    }

    /**
     * Sets the three-line extreme arrays, the channel identity and the close-price source, but not
     * the widths, colours or parameters that init sets.
     */
    public IndicatorKC(Indicator k) {
        super(k);
        this.mMinValue = new float[3];
        this.mMaxValue = new float[3];
        this.mAbrev = "KeltC";
        this.mName = "Kelter Channel";
        this.mChartType = 1;
        this.mAddon = true;
        this.mType = 21;
        this.mChannel = true;
        this.mPriceType = PRICE_TYPE_CLOSE;

    }
    @Override
    public void readIndicators(SharedPreferences prefs, String name) {
    }
    /**
     * Defaults are a 20-period simple average (type 0 in mParameters[3]) with bands two average
     * ranges away. Index 2 of mParameters is not read by this indicator's calculations.
     */
    private void init(){
        this.mMinValue = new float[3];
        this.mMaxValue = new float[3];

        this.mlineWidth[0] = 2;
        this.mlineWidth[1] = 2;
        this.mlineWidth[2] = 2;

        this.mColors[0] = 0xFF123A8B;
        this.mColors[1] = 0xFF00B9FF;
        this.mColors[2] = 0xFF00B9FF;

        this.mLineType[0] = 0;
        this.mLineType[1] = 0;
        this.mLineType[2] = 0;
        this.mPriceType = PRICE_TYPE_CLOSE;
        this.mParameters[0] = 20f;
        this.mParameters[1] = 2f;
        this.mParameters[3] = 0f;

        this.mBackgroundColor = 0x88CCB799;

        this.mAbrev = "KeltC";
        this.mName = "Kelter Channel";
        this.mChartType = 1;
        this.mAddon = true;
        this.mType = 21;
        this.mChannel = true;

    }
    public IndicatorKC(String name) {
        super(name);
        init();
    }

    /**
     * Uses only the first visible candle set; if no set is visible, dataSet and the series stay as
     * they were.
     */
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
     * Reads nothing from prefs. It fixes the widths and the add-on flag and switches the price
     * source to the mean price, which changes what caculate puts into avg on its next run.
     */
    @Override
    public void saveSettings(SharedPreferences prefs) {

        this.mlineWidth[0] = 2;
        this.mlineWidth[1] = 2;
        this.mlineWidth[2] = 2;

        this.mAddon = true;
        this.mPriceType = PRICE_TYPE_MEAN;
        this.mType = 21;
        this.mRatio = 0.3f;

    }

    /**
     * preclose carries the previous candle's close between true-range steps. avg and r hold the
     * per-candle price and true range, cl and atr hold their averages, and the two work arrays are
     * allocated only for the HMA type.
     */
    float preclose = 0;
    float avg[];
    float r[];

    float cl[];
    float atr[] ;
    float hmaAvgWork[];  float hmaAtrWork[];

    @Override
    public void updateData() {
        if (mArrayValue.size() == 0) {
            return;
        }
        float[] outCenter = mArrayValue.get(0);
        float[] outTop = mArrayValue.get(1);
        float[] outBottom = mArrayValue.get(2);
        // This is the last index, not a count; the period check below adds the one back.
        int arLength = dataSet.getEntryCount() - 1;
        int period   = (int) mParameters[0] ;
        float multi  = mParameters[1] ;
        int   MAtype = (int) (mParameters[3]);
        float hValue,   lValue ;
        if(     period < 1                  //bad parameters
                || period > arLength + 1 ) return;
        k = arLength;
        // A candle appended after caculate lies past the end of the arrays, so only an in-place
        // change of the last candle is handled here; a new candle needs resetData.
        if(k >= avg.length) return;
        CandleEntry entry = dataSet.getEntryForIndex(k);
        avg[k] = getPriceValue(entry, mPriceType);

        // true range of the last entry
        if (k == 0) {
            hValue = entry.getHigh();
            lValue = entry.getLow();
        } else {
            // Reads the prior close from the data set rather than from the preclose field, so
            // repeated calls on the same last candle all see the right previous close. Example:
            // high 10, low 9 and previous close 11 give a range of 11 - 9 = 2.
            preclose = dataSet.getEntryForIndex(k - 1).getClose();
            hValue = entry.getHigh() < preclose ? preclose : entry.getHigh();
            lValue = entry.getLow() > preclose ? preclose : entry.getLow();
        }
        r[k] = hValue - lValue;
        // Leaves the last close, as caculate does.
        preclose = entry.getClose();

        // moving averages of the price and of the range
        switch (MAtype) {
            // These calls reuse avg, r, cl, atr and the HMA work arrays that caculate allocated,
            // instead of allocating new ones.
            case 0:
                sma_real(avg, period, cl);
                sma_real(r, period, atr);
                break;

            case 1:
                ema_real(avg, period, cl);
                ema_real(r, period, atr);
                break;

            case 2: //RMA
                smma_real(avg, period, cl);
                smma_real(r, period, atr);
                break;
            case 3: //LWMA
                wma_real(avg, period, cl);
                wma_real(r, period, atr);
                break;
            case 4: //HMA
                hma_real(avg, period, hmaAvgWork, cl);
                hma_real(r, period, hmaAtrWork, atr);
                break;
            default:
                break;
        }

        // Example: cl 100, atr 1.5 and multiplier 2 give a top of 103 and a bottom of 97.
        outCenter[k] = cl[k];
        outTop[k] = cl[k] + atr[k] * multi;
        outBottom[k] = cl[k] - atr[k] * multi;


        // Widens the stored extremes with the new last values so the chart range follows them.
        if (mMinValue[0] > outCenter[k]) mMinValue[0] = outCenter[k];
        else if (mMaxValue[0] < outCenter[k]) mMaxValue[0] = outCenter[k];
        if (mMinValue[1] > outTop[k]) mMinValue[1] = outTop[k];
        else if (mMaxValue[1] < outTop[k]) mMaxValue[1] = outTop[k];
        if (mMinValue[2] > outBottom[k]) mMinValue[2] = outBottom[k];
        else if (mMaxValue[2] < outBottom[k]) mMaxValue[2] = outBottom[k];
        // Relies on caculate having added the three labels in centre, top, bottom order.
        this.mMarkValue.get(0).mMarkValue = outCenter[k];
        this.mMarkValue.get(1).mMarkValue = outTop[k];
        this.mMarkValue.get(2).mMarkValue = outBottom[k];
    }


    @Override
    public String getLabel(float value) {

        // Four decimals followed by two spaces, so 1.23456 becomes "1.2346  ".
        this.mLabel = String.format("%.4f  ", value);
        return this.mLabel;
    }

    @Override
    public String getTitle() {
        // With the defaults the title reads "KeltC (20,2)  ".
        this.mLabel = String.format("%s (%.0f,%.0f)  ", this.mAbrev, mParameters[0], mParameters[1]);
        return this.mLabel;
    }

    /**
     * Returns false when the period is below 1 or longer than the candle count, leaving the
     * previous series, labels and extremes untouched; otherwise it rebuilds all of them.
     */
    boolean caculate(ICandleDataSet dataSet){

        int arLength    = dataSet.getEntryCount();
        int period      = (int) mParameters[0] ;
        float multi     = mParameters[1] ;
        int   MAtype    = (int) (mParameters[3]);
        float hValue,   lValue ;

        if(     period < 1                  //bad parameters
                || period > arLength ) return false;
        CandleEntry secondEntry;

        avg = new float[arLength];
        r = new float[arLength];

        // fill avg and r
        for (k=0; k<arLength; k ++) {
            secondEntry = dataSet.getEntryForIndex(k);
            avg[k] = getPriceValue(secondEntry, mPriceType);

            // true range
            if (k == 0) {
                hValue = secondEntry.getHigh();
                lValue = secondEntry.getLow();
            } else {
                hValue = secondEntry.getHigh() < preclose ? preclose : secondEntry.getHigh();
                lValue = secondEntry.getLow() > preclose ? preclose : secondEntry.getLow();
            }
            r[k] = hValue - lValue;
            preclose = secondEntry.getClose();
        }

        // A type code outside 0 to 4 falls to default, which leaves cl and atr as these
        // zero-filled arrays, so all three bands are zero.
        cl = new float[arLength];
        atr = new float[arLength];
        switch (MAtype) {
            case 0:
                cl = sma(avg, period);
                atr = sma(r, period);
                break;

            case 1:
                cl = ema(avg, period);
                atr = ema(r, period);
                break;

            case 2: //RMA
                cl = smma(avg, period);
                atr = smma(r, period);
                break;
            case 3: //LWMA
                cl = wma(avg, period);
                atr = wma(r, period);
                break;
            case 4: //HMA
                hmaAvgWork = new float[arLength];
                hmaAtrWork = new float[arLength];
                cl = hma(avg, hmaAvgWork, period);
                atr = hma(r, hmaAtrWork, period);

                break;
            default:
                break;
        }


        // The extremes are reset here and then tightened only over indices from period-1 onward,
        // so the zero warm-up entries set below never count.
        for (int i=0; i<3; i++){
            mMinValue[i] = Float.MAX_VALUE;
            mMaxValue[i] = Float.MIN_VALUE;
        }

        float[]outCenter = new float[arLength];
        float[]outTop = new float[arLength];
        float[]outBottom = new float[arLength];
        // The first period-1 entries are set to zero; for example, period 20 zeroes indices 0 to
        // 18.
        for (k=0; k<period-1; k ++) {
            outCenter[k] = 0;
            outTop[k] = 0;
            outBottom[k] = 0;
        }

        for (k=period -1; k<arLength; k ++) {
            outCenter[k] = cl[k];
            outTop[k] = cl[k] + atr[k] * multi;
            outBottom[k] = cl[k] - atr[k] * multi;

            if (mMinValue[0] > outCenter[k]) mMinValue[0] = outCenter[k];
            if (mMaxValue[0] < outCenter[k]) mMaxValue[0] = outCenter[k];
            if (mMinValue[1] > outTop[k]) mMinValue[1] = outTop[k];
            if (mMaxValue[1] < outTop[k]) mMaxValue[1] = outTop[k];
            if (mMinValue[2] > outBottom[k]) mMinValue[2] = outBottom[k];
            if (mMaxValue[2] < outBottom[k]) mMaxValue[2] = outBottom[k];
        }
        // Each label carries its line's last value in that line's colour; updateData later
        // overwrites these values by position.
        this.mMarkValue.clear();
        MarkLabel markValue = new MarkLabel();
        markValue.mMarkValue = outCenter[arLength - 1];
        markValue.mColor = mColors[0];
        this.mMarkValue.add(markValue);

        markValue = new MarkLabel();
        markValue.mMarkValue = outTop[arLength - 1];
        markValue.mColor = mColors[1];
        this.mMarkValue.add(markValue);

        markValue = new MarkLabel();
        markValue.mMarkValue = outBottom[arLength - 1];
        markValue.mColor = mColors[2];
        this.mMarkValue.add(markValue);

        // updateData relies on this centre, top, bottom order when it fetches indices 0, 1 and 2.
        this.mArrayValue.clear();
        this.mArrayValue.add(outCenter);
        this.mArrayValue.add(outTop);
        this.mArrayValue.add(outBottom);

        return true;
    }

}
