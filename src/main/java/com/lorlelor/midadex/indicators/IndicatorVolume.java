/*
 * Plots each candle's traded volume as a series in slot 0 of mArrayValue and scales the vertical
 * axis to the visible bars. resetData copies every volume from the first data set, records the
 * overall minimum and maximum, and creates the mark label. updateData then rewrites only the
 * newest volume. resetYAxis takes a visible index range, sets the axis bounds and moves the mark
 * label to the rightmost visible bar. Both later methods depend on resetData having filled
 * mArrayValue and mMarkValue.
 */
package com.lorlelor.midadex.indicators;

import android.content.SharedPreferences;
import android.graphics.Color;

import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.MarkLabel;
import com.github.mikephil.charting.data.filter.Indicator;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

import java.util.Iterator;

public class IndicatorVolume extends Indicator {

    public IndicatorVolume(String key){
        super(key);
        mType = 2;
        mChartType = 2;
        mLineType[0] = 3;
        mAbrev = "VOL";
    }

    public IndicatorVolume(Indicator i){
        super(i);
        mType = 2;
        mChartType = 2;
        mLineType[0] = 3;
        mAbrev = "VOL";
    }



    @Override
    public void readIndicators(SharedPreferences pref, String key) {
        mAddon = false;
        mPriceType = PRICE_TYPE_CLOSE;
        mType = 2;
        mChartType = 2;
        mRatio = 0.3f;
    }

    /**
     * Writes the two bar colours to preferences under vol_color_1 and vol_color_2. saveSettings
     * reads the same keys back, defaulting to green and red.
     */
    @Override
    public void updateLayout(SharedPreferences pref) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("vol_color_1", mColors[0]);
        editor.putInt("vol_color_2", mColors[1]);
        editor.apply();
    }

    @Override
    public void saveSettings(SharedPreferences pref) {
        mColors[0] = pref.getInt("vol_color_1", Color.GREEN);
        mColors[1] = pref.getInt("vol_color_2", Color.RED);
        mAddon = false;
        mPriceType = PRICE_TYPE_CLOSE;
        mType = 2;
        mChartType = 2;
        mRatio = 0.3f;
    }


    @Override
    public void resetYAxis(int fromIndex, int toIndex) {

        if (dataSet == null)
            return;

        // The axis always starts at zero. The maximum starts at the smallest positive float and
        // rises to the largest visible volume.
        mStartMinAxis = 0;
        mStartMaxAxis = Float.MIN_VALUE;


        // toIndex is clamped to the last entry. When the range then ends at index 0, the method
        // stops before setting a maximum or moving the label.
        if(toIndex >= dataSet.getEntryCount()){
            toIndex = dataSet.getEntryCount()-1;
        }
        if(toIndex < 1){
            return;
        }


        for (int i = fromIndex; i <= toIndex; i++) {
            CandleEntry entry = dataSet.getEntryForIndex(i);
            if (mStartMaxAxis < entry.getVolume()) {
                mStartMaxAxis = entry.getVolume();
            }
        }

        // The label follows the rightmost visible bar, which is the newest candle only when the
        // view reaches the end of the data.
        CandleEntry entry = dataSet.getEntryForIndex(toIndex);
        MarkLabel markLabel = mMarkValue.get(0);
        markLabel.mMarkValue = entry.getVolume();


        // leave headroom above the highest visible bar
        mStartMaxAxis = mStartMaxAxis * 1.2f;

    }


    @Override
    public String getLabel(float price) {
        mLabel = String.format("%.0f ", price);
        return mLabel;
    }

    @Override
    public String getTitle() {
        mLabel = String.format("%s ", mAbrev);
        return mLabel;
    }


    @Override
    public void resetData(CandleData candleData) {


        // These extreme seeds let the first volume read set both bounds. Float.MIN_VALUE is the
        // smallest positive float, not the most negative.
        mMinValue[0] = Float.MAX_VALUE;
        mMaxValue[0] = Float.MIN_VALUE;


        mMarkValue.clear();
        mArrayValue.clear();

        // only the first data set is considered
        Iterator<ICandleDataSet> iterator = candleData.getDataSets().iterator();
        if(iterator.hasNext()){
            ICandleDataSet iface = iterator.next();
            // If the first set is hidden, nothing is copied and dataSet keeps its earlier value.
            // The empty-list check below then ends the method before it reads dataSet.
            if(iface.isVisible()){
                dataSet = iface;
                mArrayValue.add(new float[dataSet.getEntryCount()]);
                for(int k = 0; k < iface.getEntryCount();k++){
                    CandleEntry entry = iface.getEntryForIndex(k);
                    if(mMinValue[0] > entry.getVolume()){
                        mMinValue[0] = entry.getVolume();
                    }
                    if(mMaxValue[0] < entry.getVolume()){
                        mMaxValue[0] = entry.getVolume();
                    }
                    mArrayValue.get(0)[k] = entry.getVolume();
                }
                // Both buffers get four floats per entry, sized to the set just copied.
                mLineBuffer = new float[iface.getEntryCount()*4];
                mLineBuffer1 = new float[iface.getEntryCount() * 4];
            }
        }

        if (mArrayValue.isEmpty() || dataSet.getEntryCount() == 0)
            return;
        CandleEntry entry = dataSet.getEntryForIndex(dataSet.getEntryCount()-1);


        MarkLabel markLabel = new MarkLabel();
        markLabel.mMarkValue = entry.getVolume();
        markLabel.mColor = mColors[0];
        mMarkValue.add(markLabel);


    }

    @Override
    public void updateData() {


        if (dataSet == null || mArrayValue.isEmpty())
            return;



        int entryCount = dataSet.getEntryCount();
        float[] lbuf = mArrayValue.get(0);

        // Only the newest entry is refreshed. Entries beyond the length copied by resetData are
        // ignored until it runs again.
        k = entryCount-1;
        if(k < 0 || k >= lbuf.length){
            return;
        }

        CandleEntry entry = dataSet.getEntryForIndex(k);
        lbuf[k] = entry.getVolume();


        if(mMinValue[0] > lbuf[k]){
            mMinValue[0] = lbuf[k];
        }else if(mMaxValue[0] < lbuf[k]){
            mMaxValue[0] = lbuf[k];
        }

        // The mark label created by resetData is updated in place to the newest volume.
        MarkLabel markLabel = mMarkValue.get(0);
        markLabel.mMarkValue = lbuf[k];



    }
}
