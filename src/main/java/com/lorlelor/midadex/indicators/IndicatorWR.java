/*
 * Computes the Williams %R oscillator over candle data: for each bar it measures how far the
 * chosen price (close by default) sits below the highest high of the last N bars, scaled against
 * the high-low range into 0..-100. resetData picks a visible data set and runs caculate, which
 * replaces mArrayValue with one full line and mMarkValue with one label. updateData later
 * recomputes only the last bar in place, so it depends on caculate having created that line first.
 * The -20 and -80 bands and channel drawing are set in init.
 */
package com.lorlelor.midadex.indicators;

import android.content.SharedPreferences;
import android.graphics.Color;

import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.MarkLabel;
import com.github.mikephil.charting.data.filter.Indicator;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

public class IndicatorWR extends Indicator {
    public IndicatorWR()
    {
        super();
        init();
    }

    private void init()
    {
        this.mlineWidth[0]=2;
        this.mLineType[0] = 0;
        // The look-back period is 14 bars; it is assigned again below with the same value.
        mParameters[0] = 14;
        mAbrev = "W%R";
        mName = "William % R";
        mType = 14;
        mChartType = 1;
        mParameters[3] = 0;
        // Upper and lower reference bands on the 0..-100 scale, at -20 and -80.
        mUpperBand = -20;
        mLowerBand = -80;
        mParameters[0] = 14;
        mColors[1] = Color.RED;
        mColors[2] = Color.GREEN;
        mPriceType = PRICE_TYPE_CLOSE;
        mChannel = true;
    }
    public IndicatorWR(String key)
    {
        super(key);
        init();
    }

    /**
     * The copy constructor skips init, so period, bands and colours come from the source
     * indicator; only type, chart type and channel mode are forced.
     */
    public IndicatorWR(Indicator indicator)
    {
        super(indicator);
        this.mType = 14;
        this.mChartType=1;
        this.mChannel=true;
    }

    /**
     * Only the first visible data set is used; if none is visible, dataSet and the computed line
     * stay as they were.
     */
    public void resetData(CandleData data)
    {
        for (ICandleDataSet set : data.getDataSets()) {
            if(set.isVisible())
            {
                this.dataSet=set;
                caculate(set);
                break;
            }
        }
    }


    public void readIndicators(SharedPreferences settings,String key)
    {

    }

    public void updateLayout(SharedPreferences settings)
    {
    }

    /**
     * Writes nothing to the preferences; it only resets type and the pane ratio on this object.
     */
    public void saveSettings(SharedPreferences settings)
    {

        this.mType = 14;
        this.mRatio=0.30f;
    }

    public String getLabel(float value) {
        mLabel = String.format("%.4f ",value);
        return mLabel;
    }
    public String getTitle() {
        mLabel = String.format("%s(%d) ",mAbrev,(int)this.mParameters[0]);
        return mLabel;
    }

    @Override
    //当引入最新的quote时，计算指标值
    public void updateData(){
        if (dataSet == null) return;
        int count = (int) this.mParameters[0];
        final int xcount = dataSet.getEntryCount();
        float [] mline = mArrayValue.get(0);
        // The window arrays are sized to the period, so the max and min scans below cover exactly
        // count values.
        float[] H = new float[count];
        float[] L = new float[count];
        // 1 = high, 2 = low
        GetDataArray(dataSet, H, 1, xcount);
        GetDataArray(dataSet, L, 2, xcount);
        float maxH=H[0];
        float minL= L[0];
        for(int i = 1; i < H.length; i++){
            if (maxH < H[i]) maxH = H[i];
        }
        for(int i = 1; i < L.length; i++){
            if (minL > L[i]) minL = L[i];
        }

        int index=xcount - 1;
        final CandleEntry e = dataSet.getEntryForIndex(index);

        float cur=0;
        float dt = maxH-minL;
        // A flat range (high equals low) leaves the value at 0 rather than dividing by zero.
        // Example: high 110, low 100, price 104 gives -100 * (6 / 10) = -60.
        if (dt != 0) {
            cur = -100 * ((maxH-getPriceValue(e,mPriceType))/ dt );
        }
       // A bar index beyond the line built by caculate is skipped until the next full
       // recalculation.
       if (index >= mline.length)
           return;
        mline[index] = cur;

        // A single new value can extend only one side of the range, hence the else-if.
        if(mMinValue[0] > mline[index]) mMinValue[0] = mline[index];
        else if (mMaxValue[0] < mline[index]) mMaxValue[0] = mline[index];

        mMarkValue.get(0).mMarkValue = mline[index];
    }

    boolean caculate(ICandleDataSet set) {
        int count = (int) this.mParameters[0];
        final int xcount = this.dataSet.getEntryCount();

        float[] mline = new float[xcount];
        float[] H = new float[xcount];
        float[] L = new float[xcount];

        // 1 = high, 2 = low
        GetDataArray(this.dataSet, H, 1, xcount);
        GetDataArray(this.dataSet, L, 2, xcount);
        float [] maxH;
        float [] minL ;
        maxH=hhv(H,count,xcount);
        minL= llv(L,count,xcount);

        // Bars before the first full window have no defined value and are set to 0.
        for(int i=0;i<xcount-maxH.length; i++) mline[i]=0;
        for(int i=0;i<maxH.length;i++)
        {
            // maxH[i] and minL[i] describe the window ending at bar i + count - 1, so the result
            // is stored at that bar.
            CandleEntry e = this.dataSet.getEntryForIndex(i+count-1);
            mline[i+count-1] = (maxH[i]-minL[i] == 0) ? 0: -100 * ((maxH[i]-getPriceValue(e,mPriceType))/ (maxH[i]-minL[i]));
        }
        mMarkValue.clear();
        mArrayValue.clear();
        mArrayValue.add(mline);
        MarkLabel mark=new MarkLabel();
        // The label shows the most recent bar's value, in the first colour.
        mark.mMarkValue = mline[xcount-1];
        mark.mColor = mColors[0];
        mMarkValue.add(mark);
        return true;
    }
}
