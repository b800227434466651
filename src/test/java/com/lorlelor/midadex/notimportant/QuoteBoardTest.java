/*
 * Robolectric tests of MainActivity's quote list, run against a test server that is started before
 * each test and stopped after it. setUp waits until the list has five adapter items and five child
 * rows. The helpers item and row find a symbol's ContentItem and its row view, and shown reads a
 * price view's stored value. The tests cover five areas: rows follow the feed's bids, asks and
 * candles; prices draw with filled paint; the client reconnects after losing its socket or its
 * server; two taps open an order ticket; and the adapter updates and recycles rows. Many checks
 * read private fields by name, so renaming those fields breaks these tests at run time rather than
 * at build time.
 */
package com.lorlelor.midadex.notimportant;

import static com.lorlelor.midadex.AppTestSupport.startServer;
import static com.lorlelor.midadex.AppTestSupport.stopServer;
import static com.lorlelor.midadex.AppTestSupport.testServer;
import static com.lorlelor.midadex.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.CandleQuote;
import com.github.welvonor.androidasyncsocketexamples.tcp.Server;
import com.koushikdutta.async.AsyncSocket;
import com.lorlelor.midadex.R;
import com.lorlelor.midadex.custom.PriceChartView;
import com.lorlelor.midadex.custom.PriceTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The quote board fed by the quote feed, and its ask/bid buttons. */
@RunWith(RobolectricTestRunner.class)
public class QuoteBoardTest {
    /**
     * Replaced in aLostConnectionIsReconnected when a new server takes over a stopped one's port,
     * so tearDown stops whichever server is current.
     */
    private Server server;
    private MainActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.listView1);
        // Waiting for the child count as well as the item count means every symbol's row exists as
        // a laid-out view before row() is called.
        waitFor("a row per symbol", () -> list.getAdapter().getCount() == 5 && list.getChildCount() == 5);
    }

    @After
    public void tearDown() throws Exception {
        stopServer(server);
    }

    private ContentItem item(String symbol) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ContentItem item = (ContentItem) list.getAdapter().getItem(i);
            if (item.name.equals(symbol)) return item;
        }
        // No matching name fails the test with the symbol as the message.
        throw new AssertionError(symbol);
    }

    private View row(String symbol) {
        // getChildAt counts from the first visible row, so this index matches only while all five
        // rows show from position zero, which setUp waits for.
        return list.getChildAt(((MyAdapter) list.getAdapter()).getPosition(item(symbol)));
    }

    private static float shown(View price) {
        // Reads the stored float rather than drawn text, so comparing it with the quote's float is
        // exact.
        return ReflectionHelpers.getField(price, "mValue");
    }

    @Test
    public void rowsShowTheFeedsQuotesAndFollowThem() throws Exception {
        Set<String> names = new HashSet<>();
        for (int i = 0; i < 5; i++) names.add(((ContentItem) list.getAdapter().getItem(i)).name);
        // Compared as sets, so the rows' order does not matter.
        assertEquals(new HashSet<>(java.util.Arrays.asList("EURUSD", "GBPUSD", "USDJPY", "BTCUSD", "XAUUSD")), names);

        CandleQuote quote = item("EURUSD").quote;
        final float first = quote.mBid;
        // Both must hold in the same check: the bid has moved, and the row already shows that new
        // bid.
        waitFor("the bid to move", () -> quote.mBid != first && shown(row("EURUSD").findViewById(R.id.tvNewBid)) == quote.mBid);
        assertTrue(quote.mAsk > quote.mBid);
        waitFor("the ask shown", () -> shown(row("EURUSD").findViewById(R.id.tvNewAsk)) == quote.mAsk);
        waitFor("the mini chart's candles", () -> quote.mCandleQueue.size() >= 24);
        // The first queued candle is older than the last, so the queue runs oldest first.
        assertTrue(quote.mCandleQueue.peekFirst().getDate().before(quote.mCandleQueue.peekLast().getDate()));
        assertTrue(quote.mPriceHigh >= quote.mPriceLow);

        // a trade in the next hour, below the last candle, opens a candle with its high over its low
        CandleEntry last = quote.mCandleQueue.peekLast();
        // Sits 0.01 under the lower of the last candle's open and close; for example, open 1.1000
        // and close 1.1010 give 1.0900.
        float price = Math.min(last.getOpen(), last.getClose()) - 0.01f;
        String trade = String.format(java.util.Locale.US, "3,EURUSD,0,%.5f,0,0,%.5f,0,%d,20261217%n",
                price, price + 0.0002f, (last.getDate().getHours() + 1) % 24 * 10000);
        // parseMessage is called directly on this thread, so the check below runs on the result
        // without waiting on the socket.
        ReflectionHelpers.callInstanceMethod(Global.client, "parseMessage", ReflectionHelpers.ClassParameter.from(String.class, trade));
        CandleEntry next = quote.mCandleQueue.peekLast();
        assertTrue(next != last && next.getHigh() >= next.getLow());
    }

    @Test
    public void pricesDrawFilledInTheirOwnDigitsAndColours() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888));
        PriceTextView price = new PriceTextView(activity);
        price.layout(0, 0, 200, 80);
        price.setBackgroundColor(Color.DKGRAY);
        price.setColor(Color.GREEN);
        price.setValue(1234.56f);
        price.setNextLine("1234.50");
        price.draw(canvas);
        price.draw(canvas);
        assertEquals("4.5", ReflectionHelpers.getField(price, "mBold"));
        assertEquals(Paint.Style.FILL, ((Paint) ReflectionHelpers.getField(price, "mPaint")).getStyle());
        assertEquals(Color.GREEN, ((Paint) ReflectionHelpers.getField(price, "mBoldPaint")).getColor());

        PriceChartView label = new PriceChartView(activity);
        label.layout(0, 0, 200, 80);
        label.setBackgroundColor(Color.DKGRAY);
        label.setText("EURUSD");
        label.draw(canvas);
        assertEquals(Paint.Style.FILL, ((Paint) ReflectionHelpers.getField(label, "mPaint")).getStyle());
    }

    @Test
    public void aLostConnectionIsReconnected() throws Exception {
        AsyncSocket socket = ReflectionHelpers.getField(Global.client, "socket");
        socket.close();
        // The field is null between the loss and the reconnect, so the check needs a non-null
        // socket that differs from the closed one.
        waitFor("a new connection", () -> ReflectionHelpers.getField(Global.client, "socket") != socket
                && ReflectionHelpers.getField(Global.client, "socket") != null);
        CandleQuote quote = item("GBPUSD").quote;
        final float bid = quote.mBid;
        waitFor("quotes after reconnecting", () -> quote.mBid != bid);

        // The port is kept so the replacement server listens where the client last connected.
        int port = server.getQuotePort();
        server.stop();
        waitFor("the loss", () -> ReflectionHelpers.getField(Global.client, "socket") == null);
        Thread.sleep(500);
        server = testServer();
        server.start("localhost", port, 0);
        final float bidBefore = quote.mBid;
        waitFor("quotes from the server that is back", () -> quote.mBid != bidBefore);
    }

    @Test
    public void firstTapMakesButtonsSecondOpensTheTicket() throws Exception {
        PriceTextView ask = (PriceTextView) row("USDJPY").findViewById(R.id.tvNewAsk);
        ask.performClick();
        // The first tap marks the ask as 1 and the bid as 2 and shows the spread, but opens no
        // ticket.
        assertEquals(1, ask.isButton());
        assertEquals(View.VISIBLE, row("USDJPY").findViewById(R.id.tvNewSpread).getVisibility());
        assertEquals(2, ((PriceTextView) row("USDJPY").findViewById(R.id.tvNewBid)).isButton());

        ask.performClick();
        waitFor("the order ticket", () -> activity.getSupportFragmentManager().findFragmentByTag("Order Ticket") != null);
        OrderDialog dialog = (OrderDialog) activity.getSupportFragmentManager().findFragmentByTag("Order Ticket");
        waitFor("the market tab", () -> dialog.mOrderMarket != null);
        assertEquals("USDJPY", dialog.mOrderMarket.mOrderEntry.mSymbol);
        assertEquals(1, dialog.mOrderMarket.mOrderEntry.mSide);
        dialog.dismiss();
        // Runs the main looper's queued work, so dismissal has finished before the handler is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        Handler refresh = ReflectionHelpers.getField(dialog, "handler");
        assertFalse("the closed ticket stops refreshing", refresh.hasCallbacks(ReflectionHelpers.getField(dialog, "runnable")));
    }

    @Test
    public void eachSideFadesItsOwnWayAndARecycledRowTakesItsNewSymbol() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        // AsyncTask.execute(Runnable) uses the shared serial executor, so this runnable runs only
        // if no earlier task is holding that executor.
        AsyncTask.execute(ran::countDown);
        assertTrue("the fade leaves other background work free", ran.await(5, TimeUnit.SECONDS));

        MyAdapter adapter = (MyAdapter) list.getAdapter();
        ContentItem usdjpy = item("USDJPY");
        View row = row("USDJPY");
        usdjpy.updateBid = 0;
        // A bid of 0 and an ask of 1, so only the ask side is expected to start a fade.
        usdjpy.updateAsk = 1;
        adapter.update(row, usdjpy);
        assertTrue("a rising ask fades from green", (int) ReflectionHelpers.getField(row.getTag(), "askTick") > 0);

        // Passing the USDJPY row as convertView makes the adapter reuse it, and its tag must then
        // hold the EURUSD item.
        adapter.getView(adapter.getPosition(item("EURUSD")), row, list);
        assertSame(item("EURUSD"), ReflectionHelpers.getField(row.getTag(), "item"));
    }
}
