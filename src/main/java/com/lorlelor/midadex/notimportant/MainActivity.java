/*
 * Shows a board of the symbols the quote client reports and opens the login or portfolio screen
 * from its menu. onCreate makes the shared quote client once and gives it this handler; onResume
 * sets the client's callback, which runs on the connection's thread and only posts to the handler.
 * The handler adds a row when a symbol is first quoted, marks bid and ask moves on later quotes,
 * redraws the rows for other message codes, and reconnects when the connection is lost. The static
 * global and the server settings here are read by the other screens.
 */
package com.lorlelor.midadex.notimportant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.github.mikephil.charting.data.CandleQuote;
import com.github.welvonor.androidasyncsocketexamples.tcp.Client;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.DataCallback;
import com.lorlelor.midadex.LoginActivity;
import com.lorlelor.midadex.R;
import com.lorlelor.midadex.TabWindowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The quote board: one row per symbol the quote feed serves, with bid, ask and a mini chart of
 * the last hours, updated as quotes arrive.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set in onCreate; other screens reach Global through it, so they need this screen to have
     * been created first.
     */
    public static Global global;

    private MyAdapter adapter;
    private ListView listView;
    /**
     * One row per symbol, however many quotes that symbol gets.
     */
    private final Map<String, ContentItem> items = new HashMap<>();

    /** The trading server's host: the preference server_host, else this machine. */
    public static String serverHost(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("server_host", context.getString(R.string.server_host));
    }

    /** A port of the trading server: the preference of that name, else its default resource. */
    public static int serverPort(Context context, String key, int defaultId) {
        // A value stored under the key as another type makes getInt throw.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(key, context.getResources().getInteger(defaultId));
    }

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    onQuote((CandleQuote) msg.obj);
                    break;
                case 12: // connection lost
                    // Each loss notice starts a new thread to reconnect, away from the handler's
                    // thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Global.client.reconnect();
                        }
                    }).start();
                    break;
                default: // a mini chart's history arrived
                    listView.invalidateViews();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        global = (Global) getApplication();
        setContentView(R.layout.activity_main);
        listView = (ListView) findViewById(R.id.listView1);
        adapter = new MyAdapter(this, new ArrayList<ContentItem>());
        adapter.activity = this;
        listView.setAdapter(adapter);
        if (Global.client == null)
            Global.client = new Client(serverHost(this), serverPort(this, "quote_port", R.integer.quote_port));
        Global.client.mHandler = mHandler;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume because the chart screen replaces the quote client's callback with
        // its own; this puts the board's callback back.
        Global.client.setDataCallback(new DataCallback() {
            @Override
            public void onDataAvailable(DataEmitter emitter, ByteBufferList bb) {
                Client client = Global.client;
                if (client.command >= 2 && client.command <= 4)
                    mHandler.obtainMessage(2, client.candleQuote).sendToTarget();
                else if (client.command == 6017)
                    mHandler.sendEmptyMessage(6017);
            }
        });
        // Once logged in, the order connection's messages go to the message callback made with
        // this context.
        if (Global.clientOrder != null)
            Global.clientOrder.setDataCallback(LoginActivity.orderCallback(this));
    }

    /** Adds the row of a new symbol and asks for its mini chart; otherwise fades the changed prices. */
    private void onQuote(CandleQuote quote) {
        // A symbol's first quote adds its row and requests its mini chart with 24 and 60; price
        // marks start with the next quote.
        ContentItem item = items.get(quote.mSymbol);
        if (item == null) {
            item = new ContentItem(quote.mSymbol, "", "");
            item.quote = quote;
            items.put(quote.mSymbol, item);
            adapter.add(item);
            Global.client.getServerData(quote.mSymbol, 24, 60);
            return;
        }
        // 1 marks a rise, 2 a fall and 0 no change against the previous price, e.g. bid 1.1012
        // after 1.1010 gives 1.
        item.updateBid = (char) (quote.mBid > quote.mLastBid ? 1 : quote.mBid < quote.mLastBid ? 2 : 0);
        item.updateAsk = (char) (quote.mAsk > quote.mLastAsk ? 1 : quote.mAsk < quote.mLastAsk ? 2 : 0);
        // Only a row on screen is redrawn: item 12 with item 10 at the top is child 2. An
        // off-screen item gives null and waits for the list to bind it again.
        View row = listView.getChildAt(adapter.getPosition(item) - listView.getFirstVisiblePosition());
        if (row != null)
            adapter.update(row, item);
    }

    public void showDialog(FragmentActivity activity, CharSequence name, CandleQuote quote, char side) {
        // Clears the previous order dialog state before showing a new one.
        global.setOrderDialog(null, null);
        global.showOrderDialog(activity, name, quote, side, 1000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_board, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_portfolio) {
            // Before login, the portfolio item leads to the login screen.
            startActivity(new Intent(this, Global.login ? TabWindowActivity.class : LoginActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
