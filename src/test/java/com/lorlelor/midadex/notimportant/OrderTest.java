package com.lorlelor.midadex.notimportant;

import static com.lorlelor.midadex.AppTestSupport.logIn;
import static com.lorlelor.midadex.AppTestSupport.openBoard;
import static com.lorlelor.midadex.AppTestSupport.startServer;
import static com.lorlelor.midadex.AppTestSupport.stopServer;
import static com.lorlelor.midadex.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.github.mikephil.charting.data.CandleQuote;
import com.github.welvonor.androidasyncsocketexamples.tcp.Server;
import com.lorlelor.midadex.LoginActivity;
import com.lorlelor.midadex.R;
import com.lorlelor.midadex.custom.Order;
import com.lorlelor.midadex.custom.Position;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Login from the order ticket, market and entry orders. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    private Server server;
    private MainActivity board;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        board = openBoard();
    }

    @After
    public void tearDown() throws Exception {
        stopServer(server);
    }

    private OrderDialog openTicket(String symbol, char side) throws Exception {
        CandleQuote quote = Global.client.quoteMap.get(symbol);
        board.showDialog(board, symbol, quote, side);
        waitFor("the ticket", () -> board.getSupportFragmentManager().findFragmentByTag("Order Ticket") != null);
        OrderDialog dialog = (OrderDialog) board.getSupportFragmentManager().findFragmentByTag("Order Ticket");
        waitFor("its tabs", () -> dialog.mOrderMarket != null && dialog.mOrderMarket.getView() != null
                && dialog.mOrderLimit != null && dialog.mOrderLimit.getView() != null);
        return dialog;
    }

    private LoginActivity loginScreen() throws Exception {
        OrderDialog dialog = openTicket("EURUSD", '\u0001');
        dialog.mOrderMarket.getView().findViewById(R.id.tvNewAction).performClick();
        Intent intent = shadowOf(board).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        dialog.dismiss();
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void submit(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.user_name)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
    }

    @Test
    public void loginFromTheTicketFillsTheTradeManager() throws Exception {
        LoginActivity login = loginScreen();
        submit(login, "demo", "demo123");
        waitFor("the login", () -> Global.login && login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("demo", Global.tradeManager.user.userName);
        assertEquals(1001, Global.tradeManager.activeAccount.accountID);
        assertEquals(100000f, Global.tradeManager.activeAccount.cash, 0.01f);
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldIsRefused() throws Exception {
        LoginActivity login = loginScreen();
        submit(login, "demo", "");
        assertEquals(login.getString(R.string.empty_login), ShadowToast.getTextOfLatestToast());
        assertNull(Global.clientOrder);

        submit(login, "demo", "wrong");
        waitFor("the refusal", () -> login.getString(R.string.login_refused).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Global.login);
        assertFalse(login.isFinishing());
    }

    @Test
    public void aMarketBuyFillsAtTheAsk() throws Exception {
        logIn();
        OrderDialog dialog = openTicket("EURUSD", '\u0001');
        dialog.mOrderMarket.getView().findViewById(R.id.tvNewAction).performClick();
        waitFor("the fill", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Order filled!"));
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Buy EURUSD 1000 @ \\d\\.\\d{4} Order filled! "));
        Position position = Global.tradeManager.activeAccount.positionMap.get("EURUSD");
        assertNotNull(position);
        assertEquals(1000, position.openQty);
        assertEquals(1, position.side);
        assertEquals(1, position.trades.size());
    }

    @Test
    public void aZeroQuantityIsNotSent() throws Exception {
        logIn();
        OrderDialog dialog = openTicket("GBPUSD", '\u0002');
        dialog.mOrderMarket.mOrderEntry.mIncPicker.getChildAt(2).performClick(); // the market tab has no price picker
        dialog.mOrderMarket.mOrderEntry.mQtyPicker.setValue(0);
        dialog.mOrderMarket.getView().findViewById(R.id.tvNewAction).performClick();
        assertEquals("Order Qty is zero!", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        assertTrue(Global.tradeManager.orderMap.isEmpty());
    }

    @Test
    public void anEntryOrderWaitsForItsPrice() throws Exception {
        logIn();
        OrderDialog dialog = openTicket("EURUSD", '\u0001');
        dialog.mOrderLimit.mOrderEntry.mPricePicker.setValue(0);
        dialog.mOrderLimit.getView().findViewById(R.id.tvNewAction).performClick();
        assertEquals("Invalid order price!", ShadowToast.getTextOfLatestToast());

        float price = Global.client.quoteMap.get("EURUSD").mBid;
        dialog.mOrderLimit.mOrderEntry.mPricePicker.setValue(price);
        dialog.mOrderLimit.getView().findViewById(R.id.tvNewAction).performClick();
        waitFor("the fill", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Order filled!"));
        Order entry = Global.tradeManager.activeAccount.orders.get(0);
        assertTrue("the order waited for its price",
                ShadowToast.showedToast(String.format("Buy EURUSD 1000 @ %.4f confirmed!", entry.price)));
        Position position = Global.tradeManager.activeAccount.positionMap.get("EURUSD");
        assertEquals(1000, position.openQty);
        assertTrue(position.avgCostPrice <= price + 1e-4f);
    }
}
