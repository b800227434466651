/*
 * Checks the chart's candle rules on a chart made in a Robolectric activity, with no server.
 * closes builds a chain of candles in which each open is the previous close, and
 * showFiveMinuteCandles installs them as the chart's data so that onNewQuote can be fed by hand.
 * The tests trace three-line break and renko building, a quote inside and past the last candle,
 * and live quotes on line and brick charts.
 */
package com.lorlelor.midadex;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.CandleQuote;
import com.github.mikephil.charting.data.filter.Indicator;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;

/** The chart's candle rules: three-line break, renko, and live quotes on time candles. */
@RunWith(RobolectricTestRunner.class)
public class ChartRulesTest {
    private CandleStickChart chart;

    @Before
    public void setUp() {
        // Each test gets a new chart whose only pane is its main indicator.
        chart = new CandleStickChart(Robolectric.buildActivity(Activity.class).setup().get());
        chart.mMainIndicator = new Indicator("Main Chart");
        chart.arrayIndicator.add(chart.mMainIndicator);
    }

    private static ArrayList<CandleEntry> closes(float... closes) {
        ArrayList<CandleEntry> entries = new ArrayList<>();
        // The first open is half a point under the first close, e.g. closes 10 and 11 give candles
        // 9.5 to 10 and 10 to 11. Each candle's high and low lie 0.2 outside open and close, with
        // volume 10 and times 9:30, 9:35 and so on.
        float open = closes[0] - 0.5f;
        for (int i = 0; i < closes.length; i++) {
            entries.add(new CandleEntry(i, Math.max(open, closes[i]) + 0.2f, Math.min(open, closes[i]) - 0.2f, open, closes[i],
                    10, new Date(126, 0, 5, 9, 30 + 5 * i)));
            open = closes[i];
        }
        return entries;
    }

    /** The chart shows these closes as five-minute candles of the quote's symbol. */
    private ICandleDataSet showFiveMinuteCandles(CandleQuote quote, float... closes) {
        ArrayList<ICandleDataSet> sets = new ArrayList<>();
        sets.add(new CandleDataSet(closes(closes), "EURUSD", quote));
        chart.mData = new CandleData(sets);
        // The interval matches the five-minute spacing of the candles.
        chart.mInterval = 5;
        chart.onNewChart();
        return chart.mData.getDataSetByIndex(0);
    }

    private static void assertLine(CandleEntry line, float open, float close) {
        assertEquals(open, line.getOpen(), 1e-4f);
        assertEquals(close, line.getClose(), 1e-4f);
    }

    @Test
    public void threeLineBreakReversesOnlyBeyondTheLastThreeLines() {
        // 10, 11 and 12 give three rising lines. 11.5 stays inside the last three lines' range,
        // 9.5 to 12, so it makes no line and only adds its volume, 10 + 10 = 20. 9 falls below
        // 9.5, so a falling line starts at the last line's open, 11, with x 3.
        ArrayList<CandleEntry> lines = chart.Create3LineBreak(chart, closes(10, 11, 12, 11.5f, 9));
        assertEquals(4, lines.size());
        assertLine(lines.get(0), 9.5f, 10);
        assertLine(lines.get(1), 10, 11);
        assertLine(lines.get(2), 11, 12);
        assertLine(lines.get(3), 11, 9);
        assertEquals(20f, lines.get(2).getVolume(), 0); // the 11.5 close only adds its volume
        assertEquals(3f, lines.get(3).getX(), 0);
    }

    @Test
    public void renkoLaysWholeBricksOfTheSizeForThePrice() {
        chart.mMainIndicator.mParameters[1] = 100; // a price between 10 and 300 gives bricks of 1.0
        // From 100 comes a flat start brick; 102.5 lays bricks 100 to 101 and 101 to 102, with
        // half a brick left over. 99.5 is 2.5 under 102, enough for one falling brick, 101 to 100,
        // but not for a second one down to 99.
        ArrayList<CandleEntry> bricks = chart.CreateRenko(chart, closes(100, 102.5f, 99.5f));
        assertEquals(4, bricks.size());
        assertLine(bricks.get(0), 100, 100);
        assertLine(bricks.get(1), 100, 101);
        assertLine(bricks.get(2), 101, 102);
        assertLine(bricks.get(3), 101, 100);
    }

    @Test
    public void aQuoteMovesTheLastCandleOrOpensTheNext() {
        CandleQuote quote = new CandleQuote("EURUSD", 0, 0, 0);
        ICandleDataSet set = showFiveMinuteCandles(quote, 1.10f, 1.11f, 1.12f);

        // The bid becomes the last candle's close and high, and the volume goes from 10 to 11.
        quote.mBid = 1.4f;
        quote.mTime = 94212; // 9:42:12, inside the last candle's 9:40 to 9:45
        chart.onNewQuote(quote);
        assertEquals(3, set.getEntryCount());
        assertLine(set.getEntryForIndex(2), 1.11f, 1.4f);
        assertEquals(1.4f, set.getEntryForIndex(2).getHigh(), 1e-6f);
        assertEquals(11f, set.getEntryForIndex(2).getVolume(), 0);

        quote.mBid = 1.39f;
        // 9:47 is past 9:45, so a new candle opens at the previous close, 1.4, with x 3, start
        // minute 45 and volume 1.
        quote.mTime = 94701;
        quote.mDate = new Date(126, 0, 5, 9, 47);
        float axisMinimum = chart.getXAxis().getAxisMinimum();
        chart.onNewQuote(quote);
        assertEquals("the view moves on by one candle", axisMinimum + 1, chart.getXAxis().getAxisMinimum(), 0);
        assertEquals(4, set.getEntryCount());
        CandleEntry next = set.getEntryForIndex(3);
        assertLine(next, 1.4f, 1.39f);
        assertEquals(3f, next.getX(), 0);
        assertEquals(45, next.getDate().getMinutes());
        assertEquals(1f, next.getVolume(), 0);
    }

    @Test
    public void liveQuotesWidenTheLastLineOrBrickAndNewBricksRedrawTheChart() {
        CandleQuote quote = new CandleQuote("EURUSD", 0, 0, 0);
        // The last candle runs from 101 to 102, with low 100.8 and high 102.2.
        ICandleDataSet set = showFiveMinuteCandles(quote, 100, 101, 102);
        CandleEntry last = set.getEntryForIndex(2);
        quote.mTime = 94212;

        chart.mMainIndicator.mLineType[0] = Indicator.S_TYPE_3LINE;
        // 101.5 lies between the last line's low and high, so neither changes.
        quote.mBid = 101.5f;
        chart.onNewQuote(quote);
        assertEquals(102.2f, last.getHigh(), 1e-4f);
        assertEquals(100.8f, last.getLow(), 1e-4f);

        chart.mMainIndicator.mLineType[0] = Indicator.S_TYPE_RENKO;
        chart.mMainIndicator.mParameters[1] = 100; // bricks of 1.0
        // 101.4 also lies inside the last brick's range, so it changes nothing.
        quote.mBid = 101.4f;
        chart.onNewQuote(quote);
        assertEquals(102.2f, last.getHigh(), 1e-4f);
        assertEquals(100.8f, last.getLow(), 1e-4f);

        // 104.5 is 2.5 bricks above the close 102: whole bricks up to 104 and a last entry from
        // 104 to 104.5 raise the count from 3 to 6, and the x axis ends 6 past the count.
        quote.mBid = 104.5f;
        chart.onNewQuote(quote);
        assertEquals(6, set.getEntryCount());
        assertLine(set.getEntryForIndex(5), 104, 104.5f);
        assertEquals(set.getEntryCount() + 6, chart.getXAxis().getAxisMaximum(), 0);
    }
}
