/*
 * Checks the chart library's indicators against values the test recomputes itself from a synthetic
 * candle series. setUp builds a 40-candle data set and copies its closes into an array. compute
 * obtains an indicator from Global.readIndicators under the preference key "chk_ind_<key>_1" and
 * runs resetData on the shared data. Most tests then compare the last element of each line in
 * mArrayValue with a reference formula written out in the test. Others check live updateData
 * calls, series shorter than a period, saved settings, the Parabolic SAR's per-bar state and the
 * pane ratios.
 */
package com.lorlelor.midadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.CandleQuote;
import com.github.mikephil.charting.data.filter.Indicator;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;
import com.lorlelor.midadex.notimportant.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Date;

/** The indicators compute from the candles, as the chart builds them. */
@RunWith(RobolectricTestRunner.class)
public class IndicatorEngineTest {
    /**
     * Abbreviations that compute turns into preference keys;
     * everyIndicatorComputesValuesFromTheCandles expects Global.indicatorArray to hold exactly as
     * many entries as this array (23).
     */
    static final String[] KEYS = {"MACD", "VOL", "MA_", "DMI", "BB", "PO", "PVT", "OBV", "CMO", "ROC", "MOM", "CCI",
            "MFL", "W%R", "RSI", "Stoch", "StochRSI", "UO", "SAR", "ParaSAR", "KeltC", "DEMA", "TEMA"};

    /**
     * The Robolectric application cast to Global, which supplies readIndicators, createIndicator
     * and resetRatio.
     */
    private Global global;
    /**
     * Candles that compute resets each indicator on; the live-update test replaces it with 40 and
     * then 25 bars.
     */
    private CandleData data;
    /**
     * The closes copied out in bar order, the input of every reference formula; the update test
     * relies on it keeping the old last close.
     */
    private float[] closes;

    /** A zig-zag series with a drift, so that every indicator has ups and downs to work on. */
    static ArrayList<CandleEntry> candles(int count) {
        ArrayList<CandleEntry> entries = new ArrayList<>();
        float close = 100f;
        for (int i = 0; i < count; i++) {
            float open = close;
            // Three bars rise by 1.5 and two fall by 1, each plus (i % 7) * 0.1: from 100 the
            // closes run 101.5, 103.1, 104.8, 104.1, 103.5, so the series drifts upward with
            // regular falls.
            close = open + ((i % 5 < 3) ? 1.5f : -1f) + (i % 7) * 0.1f;
            // Arguments are x = i, a high 0.5 above the body, a low 0.5 below it, open, close, a
            // volume of 100 + 10i and a timestamp whose minute field is i.
            entries.add(new CandleEntry(i, Math.max(open, close) + 0.5f, Math.min(open, close) - 0.5f, open, close,
                    100 + i * 10, new Date(126, 0, 5, 9, i)));
        }
        return entries;
    }

    @Before
    public void setUp() {
        global = (Global) RuntimeEnvironment.getApplication();
        // Cleared so the count assertion only sees indicators created by the current test.
        Global.indicatorArray.clear();
        ArrayList<CandleEntry> entries = candles(40);
        closes = new float[entries.size()];
        for (int i = 0; i < closes.length; i++) closes[i] = entries.get(i).getClose();
        ArrayList<ICandleDataSet> sets = new ArrayList<>();
        sets.add(new CandleDataSet(entries, "EURUSD", new CandleQuote()));
        data = new CandleData(sets);
    }

    private Indicator compute(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(global);
        // Fails with the key as its message when readIndicators returns null for that key.
        Indicator indicator = global.readIndicators(prefs, "chk_ind_" + key + "_1");
        assertNotNull(key, indicator);
        // resetData is what fills mArrayValue; a test that changes mParameters or mPriceType
        // afterwards must call it again.
        indicator.resetData(data);
        return indicator;
    }

    private static float last(float[] values) {
        // Throws on an empty array, so each line compared must hold at least one value.
        return values[values.length - 1];
    }

    private float[] ema(float[] in, int n, boolean seedWithMean) {
        float[] out = new float[in.length];
        // Smoothing factor 2 / (n + 1), for example 2/15 ≈ 0.133 for n = 14.
        float k = 2f / (n + 1);
        double sum = 0;
        for (int i = 0; i < in.length; i++) {
            // With seedWithMean the first n outputs are running means; for {1, 2, 3, 4} and n = 2
            // this gives 1, 1.5, then 3·2/3 + 1.5·1/3 = 2.5. Without it the output starts from the
            // first input.
            if (seedWithMean && i < n) {
                sum += in[i];
                out[i] = (float) (sum / (i + 1));
            } else if (i == 0) out[i] = in[0];
            else out[i] = in[i] * k + out[i - 1] * (1 - k);
        }
        return out;
    }

    @Test
    public void everyIndicatorComputesValuesFromTheCandles() {
        for (String key : KEYS) {
            Indicator indicator = compute(key);
            assertTrue(key + " has values", indicator.mArrayValue.size() > 0);
            boolean nonZero = false;
            for (float[] line : indicator.mArrayValue)
                for (float v : line) nonZero |= v != 0f && !Float.isNaN(v);
            assertTrue(key + " has a non-zero value", nonZero);
        }
        assertEquals(KEYS.length, Global.indicatorArray.size());
    }

    @Test
    public void movingAveragesMatchTheirDefinitions() {
        Indicator sma = compute("MA_");
        double sum = 0;
        for (int i = closes.length - 14; i < closes.length; i++) sum += closes[i];
        // With default parameters MA_ is expected to be a 14-bar simple mean of the last 14
        // closes.
        assertEquals(sum / 14, last(sma.mArrayValue.get(0)), 1e-3);

        Indicator ema = compute("MA_");
        // Setting mParameters[3] to 1 is expected to switch MA_ to an exponential average seeded
        // with running means, as the reference call with seedWithMean true states.
        ema.mParameters[3] = 1;
        ema.resetData(data);
        assertEquals(last(ema(closes, 14, true)), last(ema.mArrayValue.get(0)), 1e-3);
    }

    @Test
    public void rsiIsWildersRelativeStrength() {
        Indicator rsi = compute("RSI");
        int n = 14;
        double up = 0, down = 0;
        // Seed averages of gains and losses over the first 14 changes, closes 1 to 14; falls add
        // their magnitude to down.
        for (int i = 1; i <= n; i++) {
            double d = closes[i] - closes[i - 1];
            if (d > 0) up += d; else down -= d;
        }
        up /= n;
        down /= n;
        for (int i = n + 1; i < closes.length; i++) {
            double d = closes[i] - closes[i - 1];
            // Wilder smoothing: each new average keeps (n - 1)/n of the old one and adds 1/n of
            // the current gain or loss.
            up = (up * (n - 1) + Math.max(d, 0)) / n;
            down = (down * (n - 1) + Math.max(-d, 0)) / n;
        }
        // The zig-zag series has falls, so down is non-zero and the ratio is finite.
        assertEquals(100 - 100 / (1 + up / down), last(rsi.mArrayValue.get(0)), 1e-2);
    }

    @Test
    public void bollingerBandsAreTwoDeviationsAroundTheMean() {
        Indicator bb = compute("BB");
        double mean = 0, var = 0;
        for (int i = closes.length - 20; i < closes.length; i++) mean += closes[i];
        mean /= 20;
        for (int i = closes.length - 20; i < closes.length; i++) var += (closes[i] - mean) * (closes[i] - mean);
        double band = 2 * Math.sqrt(var / 20);
        assertEquals(mean, last(bb.mArrayValue.get(0)), 1e-3);
        assertEquals(mean + band, last(bb.mArrayValue.get(1)), 1e-3);
        assertEquals(mean - band, last(bb.mArrayValue.get(2)), 1e-3);
    }

    @Test
    public void macdIsTheDifferenceOfTwoEmasWithItsSignal() {
        Indicator macd = compute("MACD");
        // Both EMAs start from the first close rather than a mean.
        float[] fast = ema(closes, 12, false), slow = ema(closes, 26, false);
        float[] dif = new float[closes.length];
        // Index 0 stays zero, as the signal recursion below also starts from zero.
        for (int i = 1; i < closes.length; i++) dif[i] = fast[i] - slow[i];
        float[] signal = new float[closes.length];
        float k = 2f / 10;
        for (int i = 1; i < closes.length; i++) signal[i] = k * (dif[i] - signal[i - 1]) + signal[i - 1];
        assertEquals(last(dif), last(macd.mArrayValue.get(0)), 1e-3);
        assertEquals(last(signal), last(macd.mArrayValue.get(1)), 1e-3);
        assertEquals(last(dif) - last(signal), last(macd.mArrayValue.get(2)), 1e-3);
    }

    @Test
    public void updateDataFollowsANewLastClose() {
        Indicator sma = compute("MA_");
        CandleEntry lastCandle = data.getDataSetByIndex(0).getEntryForIndex(closes.length - 1);
        // Raising the last close by 14 raises the 14-bar sum by 14, so the expected mean is
        // exactly one above the old one.
        lastCandle.setClose(lastCandle.getClose() + 14f);
        sma.updateData();
        // Starting at 14 adds that raise, because closes still holds the old last close.
        double sum = 14;
        for (int i = closes.length - 14; i < closes.length; i++) sum += closes[i];
        // The live value is read from the indicator's first mark value, not from mArrayValue.
        assertEquals(sum / 14, sma.mMarkValue.get(0).mMarkValue, 1e-3);
    }

    private static CandleData dataOf(int count) {
        ArrayList<ICandleDataSet> sets = new ArrayList<>();
        sets.add(new CandleDataSet(candles(count), "EURUSD", new CandleQuote()));
        return new CandleData(sets);
    }

    @Test
    public void aLiveUpdateOfAnUnchangedLastBarKeepsTheComputedValues() {
        // 25 bars is fewer than the 26 used for the slow average in the MACD reference, so
        // short-history paths are covered too.
        for (int count : new int[] {40, 25}) {
            data = dataOf(count);
            for (String key : KEYS) {
                for (int priceType : new int[] {3, 4}) {
                    Indicator indicator = compute(key);
                    indicator.mPriceType = priceType;
                    // Computed again because compute already ran resetData with the default price
                    // type.
                    indicator.resetData(data);
                    ArrayList<Float> computed = new ArrayList<>();
                    for (float[] line : indicator.mArrayValue) computed.add(last(line));
                    // Nothing changed between the two calls, so any drift beyond 1e-3 in a line's
                    // last value fails with key, line, bar count and price type.
                    indicator.updateData();
                    for (int i = 0; i < computed.size(); i++)
                        assertEquals(key + " line " + i + " of " + count + " bars, price type " + priceType,
                                computed.get(i), last(indicator.mArrayValue.get(i)), 1e-3);
                }
            }
        }
    }

    @Test
    public void aSeriesTooShortForThePeriodKeepsNoOldValuesAndLiveBarsPass() {
        ArrayList<CandleEntry> entries = candles(30);
        for (String key : new String[] {"CMO", "CCI", "MFL", "TEMA", "RSI", "MACD"}) {
            Indicator indicator = compute(key);
            ArrayList<ICandleDataSet> sets = new ArrayList<>();
            // The copy keeps addEntry from writing into entries, which every later key slices
            // again.
            sets.add(new CandleDataSet(new ArrayList<>(entries.subList(0, 5)), "EURUSD", new CandleQuote()));
            indicator.resetData(new CandleData(sets));
            for (CandleEntry entry : entries.subList(5, 30)) sets.get(0).addEntry(entry);
            indicator.updateData();
            // After 25 bars are appended to the 5 it was reset on, no line may be longer than the
            // 30 bars the data set now has.
            for (float[] line : indicator.mArrayValue) assertTrue(key + " keeps no old values", line.length <= 30);
        }
        for (String key : new String[] {"PVT", "OBV", "ParaSAR", "VOL"}) {
            Indicator indicator = compute(key);
            // These single-bar and, for VOL, empty series pass only if resetData and updateData
            // throw nothing.
            indicator.resetData(dataOf(1));
            indicator.updateData();
        }
        Indicator volume = compute("VOL");
        volume.resetData(dataOf(0));
        volume.updateData();
    }

    @Test
    public void savedIndicatorsKeepTheirKindPlaceAndAverage() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(global);
        Indicator mfl = compute("MFL");
        assertEquals("MFL", global.createIndicator(mfl).mAbrev);

        Indicator bb = compute("BB");
        bb.saveSettings(prefs);
        assertTrue("BB stays on the price chart", bb.mAddon);

        Indicator ma = compute("MA_");
        ma.mParameters[3] = 1;
        // The layout is updated while mParameters[3] is 1; the title checked below still reads EMA
        // after the parameter is set back to 0 and saved.
        ma.updateLayout(prefs);
        ma.mParameters[3] = 0;
        ma.saveSettings(prefs);
        assertEquals("EMA ( 14 )  ", ma.getTitle());
    }

    @Test
    public void averagingHelpersStartFromThePricesAndWeighTheNewestMost() {
        Indicator helper = new Indicator();
        helper.dataSet = data.getDataSetByIndex(0);
        float[] prices = {1, 2, 3, 4};
        // The helper's value at index 1 is taken as the price 2, so with k = 2/3 index 2 is 3·2/3
        // + 2·1/3 ≈ 2.667.
        assertEquals(3 * 2 / 3f + 2 / 3f, helper.ema(prices, 2)[2], 1e-5);
        // The passed array is all zeros while the expected mean uses closes, so smma is expected
        // to read prices from the dataSet set above.
        assertEquals((closes[1] + closes[2]) / 2, helper.smma(new float[closes.length], 2)[2], 1e-4);

        helper.mParameters[3] = 3;
        float[] lwma = new float[closes.length];
        helper.calculateRealMA(3, new float[3], lwma);
        int n = closes.length;
        // Linear weights 1, 2 and 3 over the last three closes, divided by their sum 6.
        assertEquals((closes[n - 3] + 2 * closes[n - 2] + 3 * closes[n - 1]) / 6, last(lwma), 1e-4);
    }

    @Test
    public void parabolicSarAcceleratesOnlyOnANewExtreme() {
        Indicator sar = compute("ParaSAR");
        // Reads the private per-bar state array by reflection.
        Object[] bars = ReflectionHelpers.getField(sar, "sar");
        int continuing = 0;
        for (int k = 3; k < bars.length; k++) {
            Object bar = bars[k], prev = bars[k - 1];
            if (!(boolean) ReflectionHelpers.getField(bar, "bPrevDirect")) continue; // a reversal starts again
            // A new extreme is a higher highest high on a bar with bPosition true, otherwise a
            // lower lowest low than the previous bar's.
            boolean newExtreme = (boolean) ReflectionHelpers.getField(bar, "bPosition")
                    ? (float) ReflectionHelpers.getField(bar, "fHighestHigh") > (float) ReflectionHelpers.getField(prev, "fHighestHigh")
                    : (float) ReflectionHelpers.getField(bar, "fLowestLow") < (float) ReflectionHelpers.getField(prev, "fLowestLow");
            float af = ReflectionHelpers.getField(prev, "fAF");
            // The acceleration factor grows by mParameters[1], capped at mParameters[2], only on a
            // new extreme; otherwise it is unchanged.
            assertEquals("bar " + k, newExtreme ? Math.min(af + sar.mParameters[1], sar.mParameters[2]) : af,
                    (float) ReflectionHelpers.getField(bar, "fAF"), 1e-6);
            continuing++;
        }
        // Requires more than five checked continuing bars, so the loop cannot pass by skipping
        // nearly every bar.
        assertTrue(continuing > 5);
    }

    @Test
    public void resetRatioGivesTheMainPaneTwiceTheShare() {
        ArrayList<Indicator> panes = new ArrayList<>();
        panes.add(global.createIndicator("MAIN"));
        panes.add(global.createIndicator("RSI"));
        panes.add(global.createIndicator("CCI"));
        // With weights 2, 1 and 1 over a total of 4, the main pane gets 0.5 and each indicator
        // pane 0.25.
        global.resetRatio(panes);
        assertEquals(0.5f, panes.get(0).mRatio, 1e-6);
        assertEquals(0.25f, panes.get(1).mRatio, 1e-6);
        assertEquals(0.25f, panes.get(2).mRatio, 1e-6);
    }
}
