/*
 * Draws one moving average of the first visible candle set. The period is mParameters[0], and the
 * averaging type is mParameters[3]: 1 for EMA, 2 for SMMA, 3 for LWMA, anything else SMA.
 * resetData picks the set and runs caculate, which stores the full series as the only entry of
 * mArrayValue, plus one last-value label. updateData then refreshes that series through the
 * superclass helper and widens the extremes with the last value. updateLayout and saveSettings
 * move the parameters and the line colour to and from SharedPreferences as strings, under the same
 * keys.
 */
package com.lorlelor.midadex.indicators;

import android.content.SharedPreferences;

import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.MarkLabel;
import com.github.mikephil.charting.data.filter.Indicator;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

import java.util.List;

public class IndicatorMA extends Indicator {
    /**
     * Display names of the four averaging types, in type-code order.
     */
    private String [] mMethod;

    public IndicatorMA() {
        super();
        init();
    }
    /**
     * Unlike the other constructors, this does not call init, so widths, line types, extreme
     * arrays, the name and default parameters are not set here.
     */
    public IndicatorMA(Indicator k) {
        super(k);
        this.mMethod = new String[4];
        this.mMethod[0] = "SMA";
        this.mMethod[1] = "EMA";
        this.mMethod[2] = "SMMA";
        this.mMethod[3] = "LWMA";
        this.mAbrev = "MA";
        this.mType = 3;
        this.mChartType = 1;
        this.mAddon = true;

    }

    public IndicatorMA(String name) {
        super(name);
        init();
    }

    /**
     * Defaults to a 14-period SMA.
     */
    private void init(){

        this.mMethod = new String[4];
        this.mMethod[0] = "SMA";
        this.mMethod[1] = "EMA";
        this.mMethod[2] = "SMMA";
        this.mMethod[3] = "LWMA";
        this.mMinValue = new float[3];
        this.mMaxValue = new float[3];

        this.mlineWidth[0] = 2;
        this.mlineWidth[1] = 2;

        this.mLineType[0] = 0;
        this.mLineType[1] = 0;

        this.mAbrev = "MA";
        this.mName = "MA";
        this.mType = 3;
        this.mChartType = 1;
        this.mAddon = true;
        this.mParameters[0] = 14.0f;
        this.mParameters[1] = 0.0f;
        this.mParameters[3] = 0.0f;   //sma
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

    @Override
    public void updateLayout(SharedPreferences pref) {
        SharedPreferences.Editor editor = pref.edit();

        // Parameters are truncated to int and written as strings because saveSettings parses them
        // back from strings; for example, 14.0 is stored as "14".
        editor.putString("edit_txt_pref_1", Integer.toString((int) mParameters[0]));
        editor.putString("edit_txt_pref_2", Integer.toString((int) mParameters[1]));
        editor.putString("edit_txt_pref_3", Integer.toString((int) mParameters[2]));
        editor.putString("list_type_1", Integer.toString((int) mParameters[3]));
        editor.putInt("ind_color_1", mColors[0]);


        editor.apply();
    }

    @Override
    public void saveSettings(SharedPreferences prefs) {

        // The defaults 12, 26 and 9 apply only when a key is missing. A stored non-numeric string
        // makes Float.parseFloat throw NumberFormatException.
        this.mParameters[0] = Float.parseFloat(prefs.getString("edit_txt_pref_1", "12"));
        this.mParameters[1] = Float.parseFloat(prefs.getString("edit_txt_pref_2", "26"));
        this.mParameters[2] = Float.parseFloat(prefs.getString("edit_txt_pref_3", "9"));
        // The averaging type that updateLayout writes; SMA where none was written.
        this.mParameters[3] = Float.parseFloat(prefs.getString("list_type_1", "0"));
        mColors[0] = prefs.getInt("ind_color_1", 0xFF33FF33);


        this.mlineWidth[0] = 2;
        this.mlineWidth[1] = 2;
        this.mlineWidth[2] = 2;

        this.mAddon = true;
        this.mPriceType = PRICE_TYPE_CLOSE;
        this.mType = 3;
        this.mRatio = 0.3f;

    }

    @Override
    public String getLabel(float value) {
        this.mLabel = String.format("%.4f ", value);
        return this.mLabel;
    }

    @Override
    public String getTitle() {
        // Example: period 14 with type 1 gives "EMA ( 14 )  ". Unknown type codes show as SMA,
        // matching caculate's default.
        switch ((int)mParameters[3]){
            case 1:
                this.mLabel = String.format("EMA ( %.0f )  ", mParameters[0]);
                break;
            case 2:
                this.mLabel = String.format("SMMA ( %.0f )  ", mParameters[0]);
                break;
            case 3:
                this.mLabel = String.format("LWMA ( %.0f )  ", mParameters[0]);
                break;
            default:
                this.mLabel = String.format("SMA ( %.0f )  ", mParameters[0]);
                break;
        }

        return this.mLabel;
    }

    /**
     * Needs a prior caculate, since it fetches mArrayValue index 0 and mark label 0 without
     * checking that they exist.
     */
    @Override
    public void updateData() {
        if( dataSet == null) return;

        int numValue = dataSet.getEntryCount();
        int period = (int) mParameters[0];
        // The period must be shorter than the candle count, and the buffer is sized to the period
        // for calculateRealMA.
        if (period >= numValue) return;
        float[] buffer = new float[period];

        float[] outMA = mArrayValue.get(0);
        calculateRealMA(period, buffer, outMA);

        // If the series is shorter than the data because a candle was added since caculate, the
        // extremes and the label are left alone.
        if(outMA.length < numValue) return;

        numValue -= 1;
        k = numValue;

        if (mMinValue[0] > outMA[k]) mMinValue[0] = outMA[k];
        else if (mMaxValue[0] < outMA[k]) mMaxValue[0] = outMA[k];
        this.mMarkValue.get(0).mMarkValue = outMA[k];
    }
    /**
     * resetData passes the same set that it stores in the field, so the buffer size and the
     * averaged data come from one set. Only the EMA branch is handed the period explicitly.
     */
    boolean caculate(ICandleDataSet dataSet){

        int numValue = this.dataSet.getEntryCount();
        float buffer[] = new float[numValue];
        float retVal[];
        switch ((int)mParameters[3]){//MA_TYPE
            case 1:

                retVal = caculateEMA(dataSet, buffer, (int)mParameters[0]);//PERIOD
                break;
            case 2:
                retVal = caculateSMMA(dataSet, buffer);
                break;
            case 3:
                retVal = caculateLWMA(dataSet, buffer);
                break;
            default:
                retVal = caculateSMA(dataSet, buffer);
                break;
        }
        // Replaces rather than appends, so after this the lists hold exactly this one average and
        // its one label.
        this.mMarkValue.clear();
        this.mArrayValue.clear();

        this.mArrayValue.add(retVal);
        MarkLabel markValue = new MarkLabel();
        markValue.mMarkValue = retVal[numValue -1];
        markValue.mColor = mColors[0];
        this.mMarkValue.add(markValue);
        return true;
    }

    @Override
    public void readIndicators(SharedPreferences prefs, String name) {
    }

}
