/*
 * Computes a Relative Strength Index line over the first visible candle set, with a default period
 * of 14 and bands at 70 and 30. resetData picks the set, and caculate builds the full value array
 * along with the smoothed average gain and loss for each bar. updateData later recomputes only the
 * newest bar from those stored averages, so caculate must have run first. The value array and one
 * mark label holding the latest value are the results kept for drawing.
 */
package com.lorlelor.midadex.indicators;

import android.content.SharedPreferences;
import android.graphics.Color;

import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.MarkLabel;
import com.github.mikephil.charting.data.filter.Indicator;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

public class IndicatorRSI extends Indicator {

    /**
     * Smoothed average gain for each bar index, with pPreLossData holding the matching average
     * loss; slots before the period stay zero and the seed sits at index nPeriod.
     */
    float[] pPreGainData;
    float[] pPreLossData;

    public IndicatorRSI() {
        init();
    }

    public IndicatorRSI(String key) {
        super(key);
        init();
    }

    /**
     * Shared setup for the no-argument and key constructors; the copy constructor does not call it
     * and itself sets only the abbreviation, type, chart type and channel flag.
     */
    private void init() {
        this.mAbrev = "RSI";
        this.mName = "Relative Strength Index";
        mType = 15;
        this.mChartType = 1;
        this.mParameters[3] = 0;
        this.mUpperBand = 70;
        this.mLowerBand = 30;
        this.mParameters[0] = 14;
        this.mlineWidth[0] = 2;
        this.mLineType[0] = 0;

        mColors[1] = Color.RED;
        mColors[2] = Color.GREEN;
        this.mPriceType = PRICE_TYPE_CLOSE;
        this.mChannel = true;
    }

    public IndicatorRSI(Indicator indicator) {
        super(indicator);
        this.mAbrev = "RSI";
        this.mType = 15;
        this.mChartType = 1;
        this.mChannel = true;
    }

    /**
     * Ignores the preferences and only resets the type and display ratio.
     */
    @Override
    public void saveSettings(SharedPreferences pref) {

        this.mType = 15;
        this.mRatio = 0.3F;
    }

    @Override
    public void resetData(CandleData data) {
        // Only the first visible set is used; dataSet is stored before caculate because caculate
        // reads that field, not its argument.
        for (ICandleDataSet set : data.getDataSets()) {
            if (set.isVisible()) {
                dataSet = set;
                caculate(set);
                break;
            }
        }
    }

    @Override
    public void readIndicators(SharedPreferences pref, String key) {
    }

    @Override
    public void updateLayout(SharedPreferences mainActivityPref) {
    }

    @Override
    public String getLabel(float fValue) {

        mLabel = String.format("%.4f ", fValue);
        return mLabel;
    }

    @Override
    public String getTitle() {
        mLabel = String.format("%s(%d) ", mAbrev, (int) this.mParameters[0]);
        return mLabel;
    }

    @Override
    public void updateData() {
        if (dataSet == null || mArrayValue.isEmpty()) return;
        int nArrayIndex = dataSet.getEntryCount();
        int nPeriod = (int) this.mParameters[0];
        float[] valueData = mArrayValue.get(0);


        int nEnd = nArrayIndex;
        CandleEntry candle1;
        CandleEntry candle2;
        double upMove = 0.0D, downMove = 0.0D;
        // Starts from the smoothed averages stored nPeriod slots before the end, or from the seed at
        // slot nPeriod when the series is shorter, then replays the changes after it so the forming
        // bar can be recomputed in place. This relies on caculate having filled pPreGainData and
        // pPreLossData.
        int nFrom = Math.max(nEnd - nPeriod, nPeriod + 1);
        double aveUp = pPreGainData[nFrom - 1], aveDown = pPreLossData[nFrom - 1];
        // Replays at most nPeriod changes with Wilder smoothing; e.g. 100 bars and period 14 give
        // nFrom = max(86, 15) = 86, which starts from the averages stored at index 85 and applies
        // the changes at 86 through 99.
        for (int index = nFrom; index < nEnd; ++index) {
            candle1 = dataSet.getEntryForIndex(index);
            candle2 = dataSet.getEntryForIndex(index - 1);
            double change = (getPriceValue(candle1, mPriceType) - getPriceValue(candle2, mPriceType));
            if (change > 0.0D) {
                upMove = change;
                downMove = 0.0D;
            } else {
                upMove = 0.0D;
                downMove = -change;
            }
            aveUp = (aveUp * (nPeriod - 1) + upMove) / nPeriod;
            aveDown = (aveDown * (nPeriod - 1) + downMove) / nPeriod;
        }
        nEnd--;
        // If bars were added after caculate sized the arrays, the newest index lies past them and
        // nothing is written.
        if (nEnd >= valueData.length)
            return;
        // The last slot of both average arrays takes the live averages; index length - 1 equals
        // nEnd whenever the bar count is unchanged.
        pPreGainData[pPreGainData.length - 1] = (float) aveUp;
        pPreLossData[pPreGainData.length - 1] = (float) aveDown;

        // With no average loss the value is pinned to 100 to avoid dividing by zero; otherwise
        // averages of 2 and 1 give RS 2 and 100 - 100/3 ≈ 66.67.
        if (aveDown == 0.0D) {
            valueData[nEnd] = 100.0f;
        } else {
            double rs1 = (aveUp / aveDown);
            valueData[nEnd] = (float) (100.0 - (100.0 / (1.0 + rs1)));
        }
        // Because of the else, only one bound can move per call.
        if (mMinValue[0] > valueData[nEnd])
            mMinValue[0] = valueData[nEnd];
        else if (mMaxValue[0] < valueData[nEnd])
            mMaxValue[0] = valueData[nEnd];
        mMarkValue.get(0).mMarkValue = valueData[nEnd];
    }

    /**
     * Builds the whole RSI series; with no more bars than the period it clears the values and
     * returns false, since period + 1 closes are needed for period changes.
     */
    boolean caculate(ICandleDataSet candle) {
        int nPeriod = (int) this.mParameters[0];
        int nArrayIndex = dataSet.getEntryCount();
        if (nArrayIndex <= nPeriod) {
            this.mArrayValue.clear();
            return false;
        }
        float[] valueData = new float[nArrayIndex];
        pPreGainData = new float[nArrayIndex];
        pPreLossData = new float[nArrayIndex];

        float diff[] = new float[nArrayIndex];
        int nStart = 1;
        int nEnd = nPeriod + 1;
        CandleEntry candle1;
        CandleEntry candle2;
        double upMove = 0.0D, downMove = 0.0D;
        double aveUp, aveDown;
        // Seed window: sums the gains and the absolute losses over the first nPeriod changes
        // (indices 1 to nPeriod) and zeroes the outputs before the seed; a zero change adds to
        // neither.
        for (int index = nStart; index < nEnd; index++) {
            candle1 = dataSet.getEntryForIndex(index);
            candle2 = dataSet.getEntryForIndex(index - 1);
            diff[index] = getPriceValue(candle1, mPriceType) - getPriceValue(candle2, mPriceType);
            if (diff[index] > 0.0D) {
                upMove += diff[index];
            } else {
                downMove -= diff[index];
            }
            valueData[index - 1] = 0.0f;
            pPreGainData[index - 1] = 0.0f;
            pPreLossData[index - 1] = 0.0f;
        }
        aveUp = upMove / nPeriod;
        aveDown = downMove / nPeriod;

        // The seed averages and their RSI go to index nPeriod, the last change they hold.
        pPreGainData[nPeriod] = (float) aveUp;
        pPreLossData[nPeriod] = (float) aveDown;
        if (aveDown == 0.0D) {
            valueData[nPeriod] = 100.0f;
        } else {
            double rs = (aveUp / aveDown);
            valueData[nPeriod] = (float) (100.0 - (100.0 / (1.0 + rs)));
        }
        // Each later bar folds its one change in as (old × (period − 1) + move) / period; with
        // period 14, an average gain of 1.0 and a gain of 2.4, the new average is (13 + 2.4) / 14
        // = 1.1.
        for (int index = nEnd; index < valueData.length; ++index) {
            candle1 = dataSet.getEntryForIndex(index);
            candle2 = dataSet.getEntryForIndex(index - 1);
            diff[index] = getPriceValue(candle1, mPriceType) - getPriceValue(candle2, mPriceType);
            if (diff[index] > 0.0D) {
                upMove = diff[index];
                downMove = 0.0D;
            } else {
                upMove = 0.0D;
                downMove = -diff[index];
            }
            aveUp = (aveUp * (nPeriod - 1.0D) + upMove) / nPeriod;
            aveDown = (aveDown * (nPeriod - 1.0D) + downMove) / nPeriod;

            pPreGainData[index] = (float) aveUp;
            pPreLossData[index] = (float) aveDown;
            if (aveDown == 0.0D) {
                valueData[index] = 100.0f;
            } else {
                double rs1 = (aveUp / aveDown);
                valueData[index] = (float) (100.0 - (100.0 / (1.0 + rs1)));
            }
        }
        // Replaces the stored series and the mark label together; the label starts at the last RSI
        // in the first color.
        this.mMarkValue.clear();
        this.mArrayValue.clear();
        this.mArrayValue.add(valueData);
        MarkLabel label = new MarkLabel();
        label.mMarkValue = valueData[nArrayIndex - 1];
        label.mColor = mColors[0];
        this.mMarkValue.add(label);
        return true;
    }

}
