/*
 * Computes the Commodity Channel Index on the first visible candle dataset and keeps it as one
 * float series with a range and a mark label. resetData picks the dataset and calls caculate,
 * which fills the whole series, the min/max range and one label. updateData then recomputes only
 * the newest bar against that stored series and label, so it does nothing until caculate has
 * succeeded. Each value is (price − mean) / (0.015 × mean absolute deviation) over the last period
 * bars, using the mean price type.
 */
package com.lorlelor.midadex.indicators;

import android.content.SharedPreferences;
import android.graphics.Color;

import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.MarkLabel;
import com.github.mikephil.charting.data.filter.Indicator;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

public class IndicatorCCI extends Indicator {

    public IndicatorCCI() {
        init();
    }

    private void init() {
        mlineWidth[0] = 2;
        mLineType[0] = 0;
        mAbrev = "CCI";
        mName = "Commodity Channel Index";
        mType = 12;
        mChartType = 1;
        mParameters[3] = 0.0f;
        mUpperBand = 100.0f;  // reference band
        mLowerBand = -100.0f;
        // Period of 14 bars; caculate needs strictly more bars than this before it produces a
        // series.
        mParameters[0] = 14.0f; // period
        mColors[1] = Color.RED;
        mColors[2] = Color.GREEN;
        mPriceType = PRICE_TYPE_MEAN;
        mChannel = true;
    }

    public IndicatorCCI(String key) {
        super(key);
        init();
    }

    /**
     * Does not run init, so the period, price type, colours and bands stay as the base constructor
     * leaves them; only the identity fields are reset here.
     */
    public IndicatorCCI(Indicator ind) {
        super(ind);

        mAbrev = "CCI";
        mType = 12;
        mChartType = 1;
        mChannel = true;
    }

    @Override
    public void resetData(CandleData bars) {

        // retrieve the first visible dataset and calculate on it
        for (ICandleDataSet set : bars.getDataSets()) {
            // Only the first visible dataset is used; if none is visible, dataSet and the stored
            // series keep their previous values.
            if (set.isVisible()) {
                dataSet = set;
                caculate(set);
                break;
            } else {
                continue;
            }
        }

    }

    @Override
    public void updateLayout(SharedPreferences sp) {
    }

    @Override
    public void saveSettings(SharedPreferences sp) {

        // The preferences are neither read nor written; only mType and mRatio are reset.
        mType = 12;
        mRatio = 0.3F;
    }

    @Override
    public String getLabel(float v) {
        mLabel = String.format("%.4f ", v);
        return mLabel;
    }

    @Override
    public String getTitle() {
        // For a period of 14 this gives "CCI(14) ".
        mLabel = String.format("%s(%d) ", mAbrev, (int) mParameters[0]);
        return mLabel;
    }

    @Override
    public void updateData() {

        if (dataSet == null || mArrayValue.isEmpty()) {
            return;
        }

        // Recomputes only the newest bar from the last period bars, so a forming candle can be
        // refreshed repeatedly without redoing the whole series.
        int period = (int) mParameters[0]; // period
        int count = dataSet.getEntryCount();
        float[] cci = mArrayValue.get(0);

        int x1 = count - period;
        double price = 0.0;

        // sum of prices over the period
        for (int j = x1; j < count; j++) {
            CandleEntry entry = dataSet.getEntryForIndex(j);
            price += getPriceValue(entry, mPriceType);
        }

        // mean deviation from the average price
        double s;
        double dev = 0.0;
        double a = price / period;
        for (int id = count - period; id < count; id++) {
            CandleEntry entry = dataSet.getEntryForIndex(id);
            s = getPriceValue(entry, mPriceType);
            dev += Math.abs((s - a));
        }
        dev /= period;

        int lastIndex = count - 1;
        CandleEntry entry = dataSet.getEntryForIndex(lastIndex);
        // The stored series is sized to the bar count at the last caculate; a bar appended since
        // then falls outside it and is skipped until resetData runs again.
        if (lastIndex >= cci.length) {
            return;
        }
        cci[lastIndex] = (float) (((float) (getPriceValue(entry, mPriceType) - a)) / (dev * 0.015f));

        // fix min and max
        if (mMinValue[0] > cci[lastIndex]) {
            mMinValue[0] = cci[lastIndex];
        } else if (mMaxValue[0] < cci[lastIndex]) {
            mMaxValue[0] = cci[lastIndex];
        }

        // Relies on the single label that caculate added.
        mMarkValue.get(0).mMarkValue = cci[lastIndex];

    }

    /**
     * This reads the dataSet field, not set; resetData assigns it first, so both are the same
     * dataset. It returns false and clears the stored series unless there are more bars than the
     * period.
     */
    boolean caculate(ICandleDataSet set) {
        int period = (int) mParameters[0]; // period
        int count = dataSet.getEntryCount();
        // Needs at least period+1 bars; with fewer, the series is cleared so that updateData
        // returns early.
        if (period >= count) {
            mArrayValue.clear();
            return false;
        }
        float[] result = new float[count];

        double sum = 0;
        for (int j = 0; j < period; j++) {
            CandleEntry entry = dataSet.getEntryForIndex(j);
            sum += getPriceValue(entry, mPriceType);
            // Bars before index period−1 keep 0 because no full window exists yet; index period−1
            // is filled just below.
            result[j] = 0;
        }

        // average price and mean deviation of the first period
        double def = sum / period;
        double dev = 0.0;
        for (int id = 0; id < period; id++) {
            CandleEntry entry = dataSet.getEntryForIndex(id);
            dev += Math.abs((getPriceValue(entry, mPriceType) - def));
        }

        int id = period - 1;
        CandleEntry entry = dataSet.getEntryForIndex(id);
        // Example with period 3 and prices 10, 11, 12: the mean is 11, the deviations sum to 2,
        // and the divisor is 2/3 × 0.015 = 0.01, so CCI = (12 − 11) / 0.01 = 100.
        result[id] = (float) (((float) (getPriceValue(entry, mPriceType) - def)) / (dev / period * 0.015f));

        for (int id2 = period; id2 < count; id2++) {
            // rolling sum over the period
            sum += getPriceValue(dataSet.getEntryForIndex(id2), mPriceType) // new value
                - getPriceValue(dataSet.getEntryForIndex(id2 - period), mPriceType); // remove old value
            def = sum / period;

            dev = 0.0;
            for (int j = id2 - period + 1; j <= id2; j++) {
                CandleEntry entry2 = dataSet.getEntryForIndex(j);
                dev += Math.abs((getPriceValue(entry2, mPriceType) - def));
            }

            result[id2] = (float) (((float) (getPriceValue(dataSet.getEntryForIndex(id2), mPriceType) - def))
                    / (dev / period * 0.015f));

        }

        // Min and max are taken over the whole series, leading zeros included.
        mMinValue[0] = Float.MAX_VALUE;
        mMaxValue[0] = -Float.MAX_VALUE;
        for (float value : result) {
            mMinValue[0] = Math.min(mMinValue[0], value);
            mMaxValue[0] = Math.max(mMaxValue[0], value);
        }
        mMarkValue.clear();
        mArrayValue.clear();
        mArrayValue.add(result);

        MarkLabel label = new MarkLabel();
        label.mMarkValue = result[count - 1];
        label.mColor = mColors[0];
        mMarkValue.add(label);

        return true;

    }

    @Override
    public void readIndicators(SharedPreferences sp, String key) {
    }

}
