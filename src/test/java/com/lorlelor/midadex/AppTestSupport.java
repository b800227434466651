package com.lorlelor.midadex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.github.welvonor.androidasyncsocketexamples.tcp.Client;
import com.github.welvonor.androidasyncsocketexamples.tcp.Server;
import com.lorlelor.midadex.notimportant.Global;
import com.lorlelor.midadex.notimportant.MainActivity;
import com.lorlelor.midadex.notimportant.OrderDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** Starts the trading-server stand-in on free loopback ports and points the app's settings at it. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    public static Server startServer() throws Exception {
        Global.client = null;
        Global.clientOrder = null;
        Global.login = false;
        Global.tradeManager.activeAccount = null;
        Global.tradeManager.loginOK = false;
        Global.tradeManager.positionMap.clear(); // a new server numbers its positions from 1 again
        OrderDialog.orderOnce = false; // a ticket left open by an earlier test
        Server server = testServer();
        server.start("localhost", 0, 0);
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("server_host", "localhost")
                .putInt("quote_port", server.getQuotePort())
                .putInt("order_port", server.getOrderPort())
                .commit();
        return server;
    }

    /** The stand-in with the tests' quick-ticking symbols, not yet started. */
    public static Server testServer() throws Exception {
        return new Server(Paths.get("src", "test", "resources", "symbols-fast.csv"), Paths.get("stubs", "users.csv"), 50, 7);
    }

    /** The quote board, once the feed has quoted every symbol. */
    public static MainActivity openBoard() throws Exception {
        MainActivity board = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("quotes", () -> Global.client.quoteMap.size() == 5);
        return board;
    }

    /** Stops the server after silencing the app's connections, so that no later test hears of it. */
    public static void stopServer(Server server) throws Exception {
        for (Client client : new Client[]{Global.client, Global.clientOrder}) {
            if (client == null) continue;
            client.mHandler = null;
            client.setDataCallback(null);
        }
        server.stop();
    }

    /** Logs in as the stand-in's user demo through the login screen. */
    public static void logIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user_name)).setText("demo");
        ((EditText) login.findViewById(R.id.password)).setText("demo123");
        login.findViewById(R.id.login).performClick();
        waitFor("the login", () -> Global.login && login.isFinishing());
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}
