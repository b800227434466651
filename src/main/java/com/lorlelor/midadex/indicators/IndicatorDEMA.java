/*
 * Computes a double exponential moving average, 2 × EMA − EMA of the EMA, on the first visible
 * candle dataset, using the close price by default. caculate fills pEma, pEmaEma and the output
 * series for every bar. updateData relies on those arrays to extend only the last bar by one EMA
 * step from the previous bar, so resetData must run first.
 */
package com.lorlelor.midadex.indicators;

import android.content.SharedPreferences;
import android.graphics.Color;

import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.MarkLabel;
import com.github.mikephil.charting.data.filter.Indicator;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

public class IndicatorDEMA extends Indicator {

    /**
     * EMA of the price per bar, kept between calls so that updateData can continue from the
     * previous bar.
     */
    private float[] pEma;
    /**
     * EMA of pEma per bar, kept for the same reason.
     */
    private float[] pEmaEma;

    public IndicatorDEMA() {
        init();
    }

    public IndicatorDEMA(String key) {
        super(key);
        init();
    }

    private void init() {
        // New one-slot min/max arrays; caculate does not fill them, so only updateData widens
        // them.
        mMinValue = new float[1];
        mMaxValue = new float[1];
        mlineWidth[0] = 2;
        mLineType[0] = 0;
        mAbrev = "DEMA";
        mName = "Double EMA";
        mPriceType = PRICE_TYPE_CLOSE;
        mType = 22;
        mChartType = 1;
        mAddon = true;
        mColors[0] = Color.BLUE; // Default
        mParameters[0] = 14.0f; // period
        mParameters[1] = 0;
        mParameters[3] = 0.0f;
    }

    /**
     * Does not run init, so the period, price type and colour come from the base constructor.
     */
    public IndicatorDEMA(Indicator ind) {
        super(ind);

        mAbrev = "DEMA";
        mType = 22;
        mChartType = 1;
        mAddon = true;

    }

    @Override
    public void resetData(CandleData bars) {

        // retrieve the first visible dataset and calculate on it
        for (ICandleDataSet set : bars.getDataSets()) {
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
        SharedPreferences.Editor editor = sp.edit();

        // Parameters are stored as whole-number strings and the colour as an int; apply() writes
        // them in the background.
        editor.putString("edit_txt_pref_1", Integer.toString((int)mParameters[0]));
        editor.putString("edit_txt_pref_2", Integer.toString((int)mParameters[1]));
        editor.putString("edit_txt_pref_3", Integer.toString((int)mParameters[2]));

        editor.putString("list_type_1", Integer.toString((int)mParameters[3]));
        editor.putInt("ind_color_1", mColors[0]);
        editor.apply();
    }

    @Override
    public void saveSettings(SharedPreferences sp) {

        mAddon = true;
        mPriceType = PRICE_TYPE_CLOSE;
        mType = 22;
        mRatio = 0.3F;
    }

    @Override
    public String getLabel(float v) {
        mLabel = String.format("%.4f ", v);
        return mLabel;
    }

    @Override
    public String getTitle() {
        // Only the period is formatted, for example "DEMA (14)  "; String.format ignores the extra
        // argument.
        mLabel = String.format("%s (%.0f)  ", mAbrev, mParameters[0], mParameters[1]);
        return mLabel;
    }

    @Override
    public void updateData() {

        if (dataSet == null) {
            return;
        }
        int num_bar = dataSet.getEntryCount();
        int period = (int) mParameters[0];

        if ((period < 1) || (num_bar < 2) || (mArrayValue.size() < 1)) {
            return;
        }
        float[] value = mArrayValue.get(0);

        // With period 14, alpha = 2/15 ≈ 0.133.
        float alpha = 2.0f / (1 + period);

        // EMA = Last EMA + multiplier x(New Price - Last EMA). Where,
        // multiplier = 2 / (1 + number of periods)
        // DEMA = (2 ema) - emaema

        k = num_bar - 1;
        CandleEntry entry = dataSet.getEntryForIndex(k);
        // The arrays are sized to the bar count at the last caculate; a newer bar is skipped until
        // resetData runs.
        if (k >= pEmaEma.length) {
            return;
        }
        // Reads only slot k−1, which is not rewritten here, so calling again for a changing last
        // candle replaces the value instead of compounding it.
        pEma[k] = (float) (alpha * getPriceValue(entry, mPriceType) + (1.0 - alpha)
                * pEma[k - 1]);
        pEmaEma[k] = (1.0f - alpha) * pEmaEma[k - 1] + alpha * pEma[k];

        value[k] = 2.0f * pEma[k] - pEmaEma[k];

        // find minimum and maximum
        if (mMinValue[0] > value[k]) {
            mMinValue[0] = value[k];
        } else if (mMaxValue[0] < value[k]) {
            mMaxValue[0] = value[k];
        }
        mMarkValue.get(0).mMarkValue = value[k];
    }

    boolean caculate(ICandleDataSet set) {

        int num_bar = set.getEntryCount();
        int period = (int) mParameters[0];

        // The arrays are replaced before the size check, so on a false return pEma and pEmaEma
        // hold zeros while the stored series keeps its old values.
        pEma = new float[num_bar];
        pEmaEma = new float[num_bar];
        float[] value = new float[num_bar];

        if ((period >= num_bar) || (num_bar <= 1)) {
            return false;
        }

        double alpha = 2.0f / (1 + period);

        // EMA = Last EMA + multiplier x(New Price - Last EMA). Where,
        // multiplier = 2 / (1 + number of periods)
        // DEMA = (2 ema) - emaema

        // the first period is seeded with the running average
        double sum = 0.0;
        // Seeds both EMAs with the running average of the bars so far, so the output equals that
        // average until the period is reached.
        for (k = 0; k < period; k++) {
            sum += getPriceValue(set.getEntryForIndex(k), mPriceType);
            pEma[k] = (float) (sum / (k + 1));
            pEmaEma[k] = (float) (sum / (k + 1));
            value[k] = pEma[k];

        }

        for (k = period; k < num_bar; k++) {

            CandleEntry entry = set.getEntryForIndex(k);
            // Example with period 3 (alpha 0.5) and prices 10, 12, 14, 16: the seeds are 10, 11,
            // 12. At bar 3, pEma = 0.5×16 + 0.5×12 = 14 and pEmaEma = 0.5×12 + 0.5×14 = 13, so
            // DEMA = 2×14 − 13 = 15.
            pEma[k] = (float) (alpha * getPriceValue(entry, mPriceType) + (1.0 - alpha)
                    * pEma[k - 1]);
            pEmaEma[k] = (float) ((1.0 - alpha) * pEmaEma[k - 1] + alpha * pEma[k]);

            value[k] = 2.0f * pEma[k] - pEmaEma[k];
        }

        mMarkValue.clear();
        mArrayValue.clear();
        mArrayValue.add(value);

        MarkLabel label = new MarkLabel();
        label.mMarkValue = value[num_bar - 1];
        label.mColor = mColors[0];
        mMarkValue.add(label);

        return true;

    }

    @Override
    public void readIndicators(SharedPreferences sp, String key) {
    }

}
