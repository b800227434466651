package com.lorlelor.midadex;

import static com.lorlelor.midadex.AppTestSupport.logIn;
import static com.lorlelor.midadex.AppTestSupport.openBoard;
import static com.lorlelor.midadex.AppTestSupport.startServer;
import static com.lorlelor.midadex.AppTestSupport.stopServer;
import static com.lorlelor.midadex.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.github.welvonor.androidasyncsocketexamples.tcp.Server;
import com.lorlelor.midadex.custom.Account;
import com.lorlelor.midadex.custom.Order;
import com.lorlelor.midadex.custom.Position;
import com.lorlelor.midadex.custom.PriceTextView;
import com.lorlelor.midadex.custom.Trade;
import com.lorlelor.midadex.notimportant.ContentItem;
import com.lorlelor.midadex.notimportant.ContentItemPos;
import com.lorlelor.midadex.notimportant.Fragment_Tab_OrderMarket;
import com.lorlelor.midadex.notimportant.Global;
import com.lorlelor.midadex.notimportant.MainActivity;
import com.lorlelor.midadex.notimportant.MyAdapter2;
import com.lorlelor.midadex.notimportant.OrderDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The portfolio with its account, positions, trades and orders, and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class PortfolioTest {
    private Server server;
    private MainActivity board;
    private TabWindowActivity portfolio;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        board = openBoard();
        logIn();
        buy("EURUSD", 1000);
        buy("EURUSD", 1000);
        waitFor("a position of two trades", () -> position() != null && position().trades.size() == 2);
    }

    private void openPortfolio() {
        shadowOf(board).clickMenuItem(R.id.action_portfolio);
        Intent intent = shadowOf(board).getNextStartedActivity();
        assertEquals(TabWindowActivity.class.getName(), intent.getComponent().getClassName());
        portfolio = Robolectric.buildActivity(TabWindowActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        stopServer(server);
    }

    private static void buy(String symbol, int qty) {
        Order order = new Order();
        order.accountID = Global.tradeManager.activeAccount.accountID;
        order.symbol = symbol;
        order.side = '\u0001';
        order.type = '1';
        order.qty = qty;
        new OrderInterface().SendSingleOrder('0', order);
    }

    private static Position position() {
        return position("EURUSD");
    }

    private static Position position(String symbol) {
        return Global.tradeManager.activeAccount.positionMap.get(symbol);
    }

    private ListView tabList(Class<?> type) throws Exception {
        waitFor("the tab", () -> fragment(type) != null && fragment(type).getView() != null);
        return (ListView) fragment(type).getView().findViewById(R.id.listView1);
    }

    private Fragment fragment(Class<?> type) {
        for (Fragment f : portfolio.getSupportFragmentManager().getFragments())
            if (f.getClass() == type && (type != TabFragment.class || f.getArguments().getInt(TabFragment.ARG_TAB) == tab))
                return f;
        return null;
    }

    private int tab;

    private ListView select(int index) throws Exception {
        tab = index;
        // the first level1 quote sets the account tab as the active one; select after it
        waitFor("an active tab", () -> ReflectionHelpers.getField(portfolio, "activeTab") != null);
        ((TabLayout) portfolio.findViewById(R.id.tab_layout)).getTabAt(index).select();
        return tabList(index == 1 ? TabFragmentPosition.class : TabFragment.class);
    }

    private OrderDialog touch(View button) throws Exception {
        portfolio.onTouch(button, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        waitFor("the ticket", () -> portfolio.getSupportFragmentManager().findFragmentByTag("Order Ticket") != null);
        OrderDialog dialog = (OrderDialog) portfolio.getSupportFragmentManager().findFragmentByTag("Order Ticket");
        return dialog;
    }

    private static Fragment_Tab_OrderMarket market(OrderDialog dialog) throws Exception {
        waitFor("the market tab", () -> marketOf(dialog) != null && marketOf(dialog).getView() != null);
        return marketOf(dialog);
    }

    private static Fragment_Tab_OrderMarket marketOf(OrderDialog dialog) {
        for (Fragment f : dialog.getChildFragmentManager().getFragments())
            if (f instanceof Fragment_Tab_OrderMarket) return (Fragment_Tab_OrderMarket) f;
        return null;
    }

    private static View marketTab(OrderDialog dialog) throws Exception {
        return market(dialog).getView();
    }

    @Test
    public void showsAccountPositionWithLiveProfitTradesAndOrders() throws Exception {
        // GBPUSD comes after EURUSD in the symbols file, so its quotes follow EURUSD's
        buy("GBPUSD", 3000);
        waitFor("the second position", () -> position("GBPUSD") != null);
        openPortfolio();
        ListView account = select(0);
        waitFor("the account rows", () -> account.getAdapter().getCount() == 5);
        assertEquals("demo", ((ContentItem) account.getAdapter().getItem(0)).priceAsk);

        ListView positions = select(1);
        waitFor("the position rows", () -> positions.getAdapter().getCount() == 2 && positions.getChildCount() == 2);
        View row = null;
        for (int i = 0; i < 2; i++) {
            ContentItemPos item = (ContentItemPos) positions.getAdapter().getItem(i);
            assertEquals(item.name.equals("EURUSD") ? "2000" : "3000", item.priceBid);
            // drawn anew with its position's profit on thirty of its own quotes, not only when they came last
            View shown = positions.getChildAt(i).findViewById(R.id.tvNewAsk);
            Set<Object> drawn = new HashSet<>();
            waitFor(item.name + "'s drawn profit to follow its quotes", () -> {
                Object text = ReflectionHelpers.getField(shown, "mText");
                if (text.equals(String.format("%.2f", position(item.name).profit))) drawn.add(text);
                return drawn.size() >= 30;
            });
            if (item.name.equals("EURUSD")) row = positions.getChildAt(i);
        }

        positions.performItemClick(row, positions.indexOfChild(row), 0);
        ListView trades = (ListView) row.findViewById(R.id.inner_listView);
        assertEquals(View.VISIBLE, trades.getVisibility());
        assertEquals(2, trades.getAdapter().getCount());

        // the row, recycled for the other position, shows that position's chart and figures
        int other = 1 - positions.indexOfChild(row);
        ContentItemPos gbpusd = (ContentItemPos) positions.getAdapter().getItem(other);
        View recycled = positions.getAdapter().getView(other, row, positions);
        assertSame(gbpusd.quote, ReflectionHelpers.getField(recycled.findViewById(R.id.tvNewChart), "mQuote"));
        assertEquals(String.format("%.4f", gbpusd.position.avgCostPrice),
                ReflectionHelpers.getField(recycled.findViewById(R.id.tvNewBid), "mNextLine"));

        ListView orders = select(2);
        waitFor("the order rows", () -> orders.getAdapter().getCount() == 3);
        assertTrue(((ContentItem) orders.getAdapter().getItem(0)).name.startsWith("Buy EURUSD 1000"));
    }

    @Test
    public void doubleReverseAndCloseAPosition() throws Exception {
        openPortfolio();
        ListView positions = select(1);
        waitFor("the position row", () -> positions.getChildCount() == 1);
        MyAdapter2.ViewHolder holder = (MyAdapter2.ViewHolder) positions.getChildAt(0).getTag();

        OrderDialog ticket = touch(holder.tvDoubleReverse);
        marketTab(ticket).findViewById(R.id.tvNewAction).performClick();
        waitFor("the doubled position", () -> position().openQty == 4000);

        Position old = position();
        ticket = touch(holder.tvDoubleReverse);
        marketTab(ticket).findViewById(R.id.tvNewCancel).performClick();
        waitFor("the reversed position", () -> position() != null && position().side == 5 && position().openQty == 4000);
        ContentItemPos row = ((TabFragmentPosition) fragment(TabFragmentPosition.class)).objects.get(0);
        waitFor("the row to show the short and its profit", () -> row.position == position() && row.quote != null
                && row.priceAsk.equals(String.format("%.2f", 4000 * (position().avgCostPrice - row.quote.mAsk) * position().convertRate)));
        waitFor("the row's side", () -> "Sell ".equals(ReflectionHelpers.getField(positions.getChildAt(0).findViewById(R.id.tvName), "mSuffix")));
        assertEquals("4000", row.priceBid);
        assertEquals(1, position().trades.size());
        assertEquals(2, position().trades.values().iterator().next().side);
        assertTrue(old.trades.isEmpty());

        ticket = touch(holder.tvClose);
        assertEquals(1, market(ticket).mOrderEntry.mSide);
        assertEquals(4000, market(ticket).mOrderEntry.mQty);
        marketTab(ticket).findViewById(R.id.tvNewAction).performClick();
        waitFor("the closed position's row to go", () -> positions.getAdapter().getCount() == 0);
        ListView account = select(0);
        waitFor("no open position counted", () -> account.getAdapter().getCount() == 5
                && ((ContentItem) account.getAdapter().getItem(4)).priceAsk.equals("0"));
    }

    @Test
    public void aTradesStopLossAndTakeProfitAreModified() throws Exception {
        openPortfolio();
        ListView positions = select(1);
        waitFor("the position row", () -> positions.getChildCount() == 1);
        positions.performItemClick(positions.getChildAt(0), 0, 0);
        ListView trades = (ListView) positions.getChildAt(0).findViewById(R.id.inner_listView);
        waitFor("the trade rows", () -> trades.getChildCount() == 2);
        Trade trade = (Trade) ((PriceTextView) trades.getChildAt(0).findViewById(R.id.tvSLTP)).customData;

        OrderDialog ticket = touch(trades.getChildAt(0).findViewById(R.id.tvSLTP));
        Fragment_Tab_OrderMarket market = market(ticket);
        assertTrue(OrderDialog.modify);
        assertEquals(0, market.mOrderEntry.mQty);
        assertEquals(trade.stopLoss, market.mOrderEntry.mSLPicker.getValue(), 1e-6f);
        assertEquals(trade.takeProfit, market.mOrderEntry.mTPPicker.getValue(), 1e-6f);

        float takeProfit = trade.avgPrice + 0.0123f;
        market.mOrderEntry.mTPPicker.setValue(takeProfit);
        market.getView().findViewById(R.id.tvNewAction).performClick();
        waitFor("the modified trade", () -> Math.abs(position().trades.get(trade.tradeID).takeProfit - takeProfit) < 1e-4f);
        waitFor("one row a trade", () -> trades.getAdapter().getCount() == 2 && trades.getChildCount() == 2);
        assertEquals(position().trades.keySet(), new HashSet<>(Arrays.asList(
                ((ContentItemPos) trades.getAdapter().getItem(0)).trade.tradeID, ((ContentItemPos) trades.getAdapter().getItem(1)).trade.tradeID)));
        assertEquals(String.format("TP:%.4f", takeProfit), ReflectionHelpers.getField(trades.getChildAt(0).findViewById(R.id.tvSLTP), "mNextLine"));

        Account before = Global.tradeManager.activeAccount;
        Global.login = false; // logged in anew, as after a lost order connection
        Global.tradeManager.loginOK = false;
        logIn();
        assertNotSame(before, Global.tradeManager.activeAccount);
        waitFor("the server's take profit after the new login", () -> position() != null && position().trades.get(trade.tradeID) != null
                && Math.abs(position().trades.get(trade.tradeID).takeProfit - takeProfit) < 1e-4f);
    }
}
