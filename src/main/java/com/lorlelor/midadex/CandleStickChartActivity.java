/*
 * Shows one symbol's candle chart and keeps its setup and drawings in the database. onCreate finds
 * or creates the chart's row (openChart), builds its panes from stored indicators
 * (loadIndicators), then asks the quote feed for history. The feed's callback runs off the UI
 * thread and only posts to mHandler, which builds the chart data in showHistory or moves the chart
 * with a live quote. Drawings are written before each rebuild and on pause, and read back after
 * the data is rebuilt, so a pane's shapes outlast a change of settings. The chart, its data and
 * the indicator list are also published through Global for other screens.
 */
package com.lorlelor.midadex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.CandleQuote;
import com.github.mikephil.charting.data.filter.Indicator;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;
import com.github.mikephil.charting.utils.ChartArchive;
import com.github.welvonor.androidasyncsocketexamples.tcp.Client;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.DataCallback;
import com.lorlelor.midadex.notimportant.Global;
import com.lorlelor.midadex.notimportant.MainActivity;
import com.midadex.www.drawchart.PaintView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The chart of Global.symbol: its history from the quote feed, candles moved by live quotes, the
 * chart's indicators in their panes and its drawings, kept in the database per chart.
 */
public class CandleStickChartActivity extends AppCompatActivity {
    /**
     * Message codes for mHandler: the feed callback posts a reversed history list under the first
     * and a quote under the second.
     */
    private static final int MSG_HISTORY = 17;
    private static final int MSG_QUOTE = 2;

    private CandleStickChart mChart;
    private Global global;
    private String mSymbol;
    private ArrayList<CandleEntry> mHistory;

    /**
     * Runs on the UI thread, so chart state is changed only there. A quote that arrives before
     * showHistory has set mData is dropped.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_HISTORY) {
                @SuppressWarnings("unchecked")
                ArrayList<CandleEntry> history = (ArrayList<CandleEntry>) msg.obj;
                // Kept so that onResume can rebuild the chart from it after a settings change
                // without asking the feed again.
                mHistory = history;
                showHistory();
            } else if (msg.what == MSG_QUOTE && mChart.mData != null) {
                mChart.onNewQuote((CandleQuote) msg.obj);
                mChart.invalidate();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from MainActivity's static field, which its onCreate sets, so this screen relies on
        // the board having been created first.
        global = MainActivity.global;
        setContentView(R.layout.activity_candle_stick_chart);
        mChart = (CandleStickChart) findViewById(R.id.CanvasId);
        global.mChart = mChart;
        global.dbOper.openDatabase(this);
        mSymbol = Global.symbol;
        mChart.mSymbol = mSymbol;
        setTitle(mSymbol);
        // The order matters: openChart sets mIndex, which loadIndicators filters rows by, and
        // mInterval, which requestHistory sends. A new chart's MAIN row must be stored before
        // loadIndicators reads the rows.
        openChart();
        loadIndicators();
        requestHistory();
    }

    /** This symbol's chart from the database, or a new one with the main indicator. */
    private void openChart() {
        ArrayList<ChartArchive> charts = new ArrayList<>();
        global.dbOper.loadChart(charts);
        // Tracks the highest stored id so that a new chart gets one more, e.g. ids 1, 2 and 5 give
        // 6; with no stored charts the first id is 1.
        int last = 0;
        for (ChartArchive chart : charts) {
            last = Math.max(last, chart.mChartId);
            // rows that an earlier insertChart wrote hold the symbol quoted
            if (chart.mSymbol.replace("'", "").equals(mSymbol)) {
                // The first matching row wins, and its interval replaces the chart's own.
                mChart.mIndex = chart.mChartId;
                mChart.mInterval = chart.mInterval;
                return;
            }
        }
        mChart.mIndex = last + 1;
        // A new chart gets a MAIN indicator row tied to its id, so loadIndicators always finds a
        // main indicator for it.
        Indicator main = global.createIndicator("MAIN");
        main.mKey = "MAIN";
        main.mChartID = mChart.mIndex;
        global.dbOper.insertIndicator(main);
        global.dbOper.insertChart(mChart);
    }

    /** The chart's indicators from the database: add-ons join the main one, the rest get panes. */
    private void loadIndicators() {
        ArrayList<Indicator> stored = new ArrayList<>();
        global.dbOper.loadIndicator(stored);
        Indicator main = null;
        ArrayList<Indicator> panes = new ArrayList<>();
        ArrayList<Indicator> addons = new ArrayList<>();
        // Rows of other charts are skipped. The first type-0 row becomes the main indicator; any
        // other row goes to the add-ons if it is marked as one, else to the panes.
        for (Indicator row : stored) {
            if (row.mChartID != mChart.mIndex)
                continue;
            Indicator indicator = global.createIndicator(row);
            if (indicator.mType == 0 && main == null)
                main = indicator;
            else if (indicator.mAddon)
                addons.add(indicator);
            else
                panes.add(indicator);
        }
        // Precondition: this chart has a type-0 row, or main is still null here.
        main.mArrayAddonIndicator = addons;
        // The main indicator is always the first pane, ahead of the others in stored order.
        panes.add(0, main);
        // Cleared and refilled in place, because mChart.arrayIndicator is set to this same list
        // object.
        Global.indicatorArray.clear();
        Global.indicatorArray.addAll(panes);
        global.resetRatio(Global.indicatorArray);
        global.indicator = null;
        mChart.mMainIndicator = main;
        mChart.arrayIndicator = Global.indicatorArray;
        // Cleared so that onResume rebuilds the panes only after something sets it again.
        Global.indicatorChange = false;
    }

    private void requestHistory() {
        // Replaces the shared quote client's callback, the board's included; MainActivity.onResume
        // puts its own back.
        final Client client = Global.client;
        client.setDataCallback(new DataCallback() {
            @Override
            public void onDataAvailable(DataEmitter emitter, ByteBufferList bb) {
                // tokens and command describe the message just parsed; tokens[1] holds the symbol,
                // and replies for other symbols are ignored.
                String[] tokens = client.tokens;
                if (tokens.length < 2 || !mSymbol.equals(tokens[1]))
                    return;
                if (client.command >= 2 && client.command <= 4)
                    mHandler.obtainMessage(MSG_QUOTE, client.candleQuote).sendToTarget();
                else if (client.command % 100 == 17 && tokens.length > 3 && tokens[3].equals("0")) {
                    // the feed sends the newest candle first; the chart counts x from the oldest
                    ArrayList<CandleEntry> history = new ArrayList<>(client.listDataEntry);
                    // Reversed on a copy, so the client's own list keeps its order.
                    Collections.reverse(history);
                    mHandler.obtainMessage(MSG_HISTORY, history).sendToTarget();
                }
            }
        });
        // Asks for the symbol's history with 24 and the chart's interval; the reply comes back
        // through the callback above.
        client.getServerData(mSymbol, 24, mChart.mInterval);
    }

    /** Builds the chart's data from the history as the main indicator's chart type says. */
    private void showHistory() {
        // onResume calls this even before the first history has arrived, so an empty or missing
        // history draws nothing.
        if (mHistory == null || mHistory.isEmpty())
            return;
        // Drawings are saved before the data is replaced and loaded again after it, so they
        // survive the rebuild.
        saveDrawings();
        ArrayList<CandleEntry> entries = new ArrayList<>();
        for (CandleEntry e : mHistory) {
            // Each entry is copied, so renumbering x leaves mHistory unchanged for later rebuilds;
            // x runs 0, 1, 2 and so on, oldest first.
            CandleEntry entry = new CandleEntry(e);
            entry.setX(entries.size());
            entries.add(entry);
        }
        // The main indicator's first line type chooses the candle rule: three-line break or renko
        // replace the time candles, and any other value keeps them.
        int chartType = mChart.mMainIndicator.mLineType[0];
        if (chartType == Indicator.S_TYPE_3LINE)
            entries = mChart.Create3LineBreak(mChart, entries);
        else if (chartType == Indicator.S_TYPE_RENKO)
            entries = mChart.CreateRenko(mChart, entries);
        // The same quote object goes to the chart and to its data set.
        CandleQuote quote = global.getQuote(mSymbol);
        mChart.mQuote = quote;
        ArrayList<ICandleDataSet> sets = new ArrayList<>();
        sets.add(new CandleDataSet(entries, mSymbol, quote));
        mChart.mData = new CandleData(sets);
        Global.mData = mChart.mData;
        mChart.onNewChart();
        loadDrawings();
    }

    private void loadDrawings() {
        for (Indicator indicator : mChart.getArrayIndicator()) {
            ArrayList<PaintView.DrawingObject> objects = global.dbOper.loadDrawingObject(indicator);
            // A pane with no path manager, or with nothing stored, keeps the shapes it has.
            if (objects != null && indicator.multiLinePathManager != null) {
                indicator.multiLinePathManager.drawingObjects.clear();
                indicator.multiLinePathManager.drawingObjects.addAll(objects);
            }
        }
        mChart.invalidate();
    }

    /** Keeps each pane's drawings; the ticket's price lines are not kept. */
    private void saveDrawings() {
        for (Indicator indicator : mChart.getArrayIndicator()) {
            if (indicator.multiLinePathManager == null)
                continue;
            ArrayList<PaintView.DrawingObject> objects = new ArrayList<>();
            for (PaintView.DrawingObject object : indicator.multiLinePathManager.drawingObjects)
                if (object.mType != PaintView.DrawingObject.DRAWING_TYPE_PRICE)
                    objects.add(object);
            global.dbOper.saveDrawingObject(indicator, objects);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        global.mChart = mChart;
        // When the flag is set, drawings are saved under the old panes before the panes are
        // rebuilt from the database and the chart row is rewritten.
        if (Global.indicatorChange) {
            saveDrawings();
            loadIndicators();
            global.dbOper.updateChart(mChart);
        }
        showHistory(); // settings, periods or the chart type may have changed meanwhile
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves on every pause, so shapes drawn since the last rebuild are kept.
        saveDrawings();
    }

    /** Drawing mode for the next shape of this style. */
    private void draw(int style) {
        if (mChart.mMenuType != 0)
            mChart.togglePainting(true);
        mChart.togglePainting(false);
        mChart.setPaintStyle(style);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chart, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_chart_settings) {
            // On return, onResume rebuilds the chart from the kept history.
            startActivity(new Intent(this, ChartSettingsActivity.class));
            return true;
        } else if (id == R.id.action_drawing) {
            draw(PaintView.DrawingObject.DRAWING_TYPE_LINE);
            return true;
        } else if (id == R.id.action_draw_rectangle) {
            draw(PaintView.DrawingObject.DRAWING_TYPE_RECTANGLE);
            return true;
        } else if (id == R.id.action_draw_circle) {
            draw(PaintView.DrawingObject.DRAWING_TYPE_CIRCLE);
            return true;
        } else if (id == R.id.action_draw_fibonacci) {
            draw(PaintView.DrawingObject.DRAWING_TYPE_FIBONACCI_RETRACEMENTS);
            return true;
        } else if (id == R.id.action_delete_drawing) {
            mChart.deleteDrawingObjects();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
