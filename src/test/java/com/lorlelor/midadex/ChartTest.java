package com.lorlelor.midadex;

import static com.lorlelor.midadex.AppTestSupport.logIn;
import static com.lorlelor.midadex.AppTestSupport.openBoard;
import static com.lorlelor.midadex.AppTestSupport.startServer;
import static com.lorlelor.midadex.AppTestSupport.stopServer;
import static com.lorlelor.midadex.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PointF;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.CandleQuote;
import com.github.mikephil.charting.data.filter.Indicator;
import com.github.mikephil.charting.utils.ChartArchive;
import com.github.welvonor.androidasyncsocketexamples.tcp.Server;
import com.lorlelor.midadex.custom.Order;
import com.lorlelor.midadex.notimportant.Fragment_Tab_OrderMarket;
import com.lorlelor.midadex.notimportant.Global;
import com.lorlelor.midadex.notimportant.MainActivity;
import com.lorlelor.midadex.notimportant.OrderDialog;
import com.midadex.www.drawchart.PaintView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Locale;

/** The chart with its history and live candles, drawings, and the ticket's price lines. */
@RunWith(RobolectricTestRunner.class)
public class ChartTest {
    private Server server;
    private MainActivity board;
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        server = startServer();
        board = openBoard();
    }

    @After
    public void tearDown() throws Exception {
        Locale.setDefault(locale);
        stopServer(server);
    }

    private static CandleStickChart chartWithHistory(ActivityController<CandleStickChartActivity> controller) throws Exception {
        CandleStickChart chart = (CandleStickChart) controller.get().findViewById(R.id.CanvasId);
        waitFor("the history", () -> chart.mData != null && chart.mData.getEntryCount() > 0);
        return chart;
    }

    private static ActivityController<CandleStickChartActivity> openChart(String symbol) {
        Global.symbol = symbol;
        return Robolectric.buildActivity(CandleStickChartActivity.class).setup();
    }

    private static boolean touch(View view, int action, float x, float y) {
        return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void aPositionsMiniChartOpensTheChartWithLiveCandles() throws Exception {
        logIn();
        Order order = new Order();
        order.accountID = Global.tradeManager.activeAccount.accountID;
        order.symbol = "XAUUSD";
        order.side = '\u0001';
        order.type = '1';
        order.qty = 1000;
        new OrderInterface().SendSingleOrder('0', order);
        waitFor("the position", () -> Global.tradeManager.activeAccount.positionMap.get("XAUUSD") != null);
        TabWindowActivity portfolio = Robolectric.buildActivity(TabWindowActivity.class).setup().get();
        ((TabLayout) portfolio.findViewById(R.id.tab_layout)).getTabAt(1).select();
        waitFor("the position row", () -> positionRows(portfolio) != null && positionRows(portfolio).getChildCount() == 1);
        View miniChart = positionRows(portfolio).getChildAt(0).findViewById(R.id.tvNewChart);
        portfolio.onTouch(miniChart, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CandleStickChartActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("XAUUSD", Global.symbol);

        ActivityController<CandleStickChartActivity> controller = Robolectric.buildActivity(CandleStickChartActivity.class, intent).setup();
        CandleStickChart chart = chartWithHistory(controller);
        ArrayList<CandleEntry> history = org.robolectric.util.ReflectionHelpers.getField(controller.get(), "mHistory");
        assertEquals(history.size(), chart.mData.getEntryCount());
        for (int i = 1; i < history.size(); i++) assertTrue(history.get(i - 1).getDate().before(history.get(i).getDate()));
        CandleQuote quote = chart.mQuote;
        assertTrue(quote == Global.client.quoteMap.get("XAUUSD"));
        waitFor("a live quote on the last candle", () -> {
            CandleEntry last = chart.mData.getDataSetByIndex(0).getEntryForIndex(chart.mData.getEntryCount() - 1);
            return last.getClose() == quote.mBid;
        });
        assertTrue(chart.getArrayIndicator().get(0).mContentRect.height() > 0);
    }

    private static ListView positionRows(TabWindowActivity portfolio) {
        for (Fragment f : portfolio.getSupportFragmentManager().getFragments())
            if (f instanceof TabFragmentPosition && f.getView() != null)
                return (ListView) f.getView().findViewById(R.id.listView1);
        return null;
    }

    @Test
    public void aDrawnLineIsKeptInChartValuesAndComesBack() throws Exception {
        Locale.setDefault(Locale.GERMANY); // a decimal comma
        ActivityController<CandleStickChartActivity> controller = openChart("EURUSD");
        CandleStickChart chart = chartWithHistory(controller);
        shadowOf(controller.get()).clickMenuItem(R.id.action_drawing);
        assertEquals(PaintView.ACTION_MODE_PAINTING, chart.getActionMode());
        Indicator main = chart.getMainIndicator();
        float x0 = main.mContentRect.left + 20, y0 = main.mContentRect.top + 30;
        float x1 = main.mContentRect.right - 30, y1 = main.mContentRect.bottom - 20;
        assertTrue("the chart takes the stroke", touch(chart, MotionEvent.ACTION_DOWN, x0, y0));
        touch(chart, MotionEvent.ACTION_MOVE, x1, y1);
        touch(chart, MotionEvent.ACTION_UP, x1, y1);

        PaintView.DrawingObject line = main.multiLinePathManager.drawingObjects.get(0);
        assertEquals(PaintView.DrawingObject.DRAWING_TYPE_LINE, line.mType);
        PointF start = line.mPointsValue.get(0), end = line.mPointsValue.get(1);
        assertTrue(start.x >= chart.getLowestVisibleX() && end.x <= chart.getHighestVisibleX() && start.x < end.x);
        assertTrue(start.y <= main.mStartMaxAxis && end.y >= main.mStartMinAxis && start.y > end.y);
        assertEquals(y0, chart.getPixelY(start.y, main), 0.5f);

        shadowOf(controller.get()).clickMenuItem(R.id.action_draw_rectangle);
        float left = main.mContentRect.left, bottom = main.mContentRect.bottom;
        touch(chart, MotionEvent.ACTION_DOWN, left + 10, bottom - 60);
        touch(chart, MotionEvent.ACTION_MOVE, left + 60, bottom - 10);
        touch(chart, MotionEvent.ACTION_UP, left + 60, bottom - 10);
        PaintView.DrawingObject rectangle = main.multiLinePathManager.drawingObjects.get(1);
        assertEquals(PaintView.DrawingObject.DRAWING_TYPE_RECTANGLE, rectangle.mType);
        assertEquals(PaintView.ACTION_MODE_SELECTION, chart.getActionMode());

        float midX = (x0 + x1) / 2, midY = (y0 + y1) / 2, startValue = start.y;
        touch(chart, MotionEvent.ACTION_DOWN, midX, midY);
        assertTrue(line.mActive);
        touch(chart, MotionEvent.ACTION_MOVE, midX, midY + 30);
        touch(chart, MotionEvent.ACTION_UP, midX, midY + 30);
        assertTrue(line.mPointsValue.get(0).y < startValue);
        shadowOf(controller.get()).clickMenuItem(R.id.action_delete_drawing);
        assertEquals(1, main.multiLinePathManager.drawingObjects.size());

        PointF corner = new PointF(rectangle.mPointsValue.get(0).x, rectangle.mPointsValue.get(0).y);
        controller.pause().stop().destroy();
        CandleStickChart reopened = chartWithHistory(openChart("EURUSD"));
        ArrayList<PaintView.DrawingObject> kept = reopened.getMainIndicator().multiLinePathManager.drawingObjects;
        assertEquals(1, kept.size());
        assertEquals(PaintView.DrawingObject.DRAWING_TYPE_RECTANGLE, kept.get(0).mType);
        assertEquals(corner.x, kept.get(0).mPointsValue.get(0).x, 1e-3f);
        assertEquals(corner.y, kept.get(0).mPointsValue.get(0).y, 1e-5f);
        ArrayList<ChartArchive> charts = new ArrayList<>();
        MainActivity.global.dbOper.loadChart(charts);
        assertEquals("EURUSD", charts.get(0).mSymbol);
    }

    @Test
    public void theTicketsTakeProfitIsAPriceLineOnTheChart() throws Exception {
        CandleStickChart chart = chartWithHistory(openChart("BTCUSD"));
        CandleQuote quote = Global.client.quoteMap.get("BTCUSD");
        board.showDialog(board, "BTCUSD", quote, '\u0001');
        waitFor("the ticket", () -> market() != null && market().getView() != null);
        Fragment_Tab_OrderMarket market = market();
        View plus = market.mOrderEntry.mTPPicker.getChildAt(2);
        market.mOrderEntry.mTPPicker.setValue(quote.mAsk * 1.05f);
        plus.performClick();
        PaintView.DrawingObject priceLine = chart.getMainIndicator().multiLinePathManager.drawingObjects.get(0);
        assertEquals(PaintView.DrawingObject.DRAWING_TYPE_PRICE, priceLine.mType);
        assertEquals(market.mOrderEntry.mTPPicker.getValue(), priceLine.mPointsValue.get(0).y, 1e-3f);
        assertTrue(priceLine.mPointsValue.get(0).y <= chart.getMainIndicator().mStartMaxAxis);

        plus.performClick();
        assertEquals(market.mOrderEntry.mTPPicker.getValue(), priceLine.mPointsValue.get(0).y, 1e-3f);
        assertEquals(1, chart.getMainIndicator().multiLinePathManager.drawingObjects.size());

        float y = priceLine.mPoints.get(0).y, value = market.mOrderEntry.mTPPicker.getValue();
        touch(chart, MotionEvent.ACTION_DOWN, 100, y);
        touch(chart, MotionEvent.ACTION_MOVE, 100, y + 40);
        touch(chart, MotionEvent.ACTION_UP, 100, y + 40);
        assertEquals(priceLine.mPointsValue.get(0).y, market.mOrderEntry.mTPPicker.getValue(), 1e-3f);
        assertTrue(market.mOrderEntry.mTPPicker.getValue() < value);
    }

    private Fragment_Tab_OrderMarket market() {
        Fragment dialog = board.getSupportFragmentManager().findFragmentByTag("Order Ticket");
        if (dialog == null) return null;
        for (Fragment f : dialog.getChildFragmentManager().getFragments())
            if (f instanceof Fragment_Tab_OrderMarket) return (Fragment_Tab_OrderMarket) f;
        return null;
    }
}
