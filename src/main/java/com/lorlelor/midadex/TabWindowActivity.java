/*
 * Shows the user's portfolio in three tabs (account, position, order) on a ViewPager and feeds
 * live order and quote data into the fragment of the selected tab. On resume it sets data
 * callbacks on the shared order and quote clients held in MainActivity.global. Those callbacks do
 * not touch views; they post Message codes to mHandler, which updates the active tab. Candle
 * quotes are passed on only for symbols in the active account's position map. Touches on row text,
 * price charts and price text open an order dialog or a candle chart screen.
 */
package com.lorlelor.midadex;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.github.mikephil.charting.data.CandleQuote;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.DataCallback;
import com.lorlelor.midadex.custom.Position;
import com.lorlelor.midadex.custom.PriceChartView;
import com.lorlelor.midadex.custom.PriceTextView;
import com.lorlelor.midadex.custom.Trade;
import com.lorlelor.midadex.notimportant.Global;
import com.lorlelor.midadex.notimportant.MainActivity;

import java.util.Map;

public class TabWindowActivity extends AppCompatActivity implements View.OnTouchListener {
    private NewPagerAdapter adapter;
    /**
     * Fragment of the selected tab; null until a tab is selected or onNewLevel1 fills it, so most
     * users check it first.
     */
    private TabFragment activeTab;
    private ListView lv =null;
    private Position mPosition;
    /**
     * Stays null when there was no active account in onCreate, and then the quote callback drops
     * every candle quote.
     */
    private Map<String,Position> positionMap;
    private int activeTabNo =0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.TabTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_window);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#222222")));
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_launcher);
        // Taken once here, so an account activated later is not seen by this screen.
        if(MainActivity.global.tradeManager.activeAccount != null)
            positionMap = MainActivity.global.tradeManager.activeAccount.positionMap;
        setTitle(MainActivity.global.tradeManager.user.userName+" Portfolio");
        // Set up the tabs and the ViewPager with its adapter.
        TabLayout tabLayout= (TabLayout) findViewById(R.id.tab_layout);

        // The order of these three tabs fixes positions 0, 1 and 2 that are passed to
        // adapter.getTabFragment.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.account)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.position)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.order)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);

        adapter = new NewPagerAdapter (getSupportFragmentManager(), tabLayout.getTabCount());

        viewPager.setAdapter(adapter);
        // Together with the tab listener below this keeps the two in step: a swipe moves the tab
        // indicator, and a tab tap moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                activeTabNo = tab.getPosition();
                viewPager.setCurrentItem(activeTabNo);
                // The tab selection is the one place that switches activeTab, so mHandler always
                // updates the tab last chosen.
                activeTab  = adapter.getTabFragment(activeTabNo);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        setTheme(R.style.TabTheme1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the order client's callback, and does nothing when there is no order client. Each
     * data chunk is first handled by tradeManager, then its results are posted. A position takes
     * precedence over a trade; both go as code 33 carrying the object. A non-empty message goes as
     * code 39 and shows as a toast.
     */
    private void setOrderDataCallBack()
    {
        if(MainActivity.global.clientOrder == null) return;
        MainActivity.global.clientOrder.setDataCallback(new DataCallback() {
            @Override
            public void onDataAvailable(DataEmitter emitter, ByteBufferList bb) {
                // Must run first, because mPosition, mTrade and message are read from tradeManager
                // right after it.
                MainActivity.global.tradeManager.handleMesssage(MainActivity.global);
                if( MainActivity.global.tradeManager.mPosition != null)
                {
                    Message msg= mHandler.obtainMessage();
                    msg.what = 33;
                    msg.obj = MainActivity.global.tradeManager.mPosition; // its row is looked up on the UI thread
                    if( msg.obj != null)
                        mHandler.sendMessage(msg);
                }
                else
                if(MainActivity.global.tradeManager.mTrade != null)
                {
                    Message msg= mHandler.obtainMessage();
                    msg.what = 33;
                    msg.obj = MainActivity.global.tradeManager.mTrade;
                    if( msg.obj != null)
                        mHandler.sendMessage(msg);
                }
                if(!MainActivity.global.tradeManager.message.isEmpty())
                {
                    Message msg= mHandler.obtainMessage();
                    msg.what = 39;
                    msg.obj = MainActivity.global.tradeManager.message;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }
    /**
     * Built while the activity is constructed, so it handles messages on the main thread. Code 33
     * lets the active tab find the row for the object with getHotItem and refresh it. Code 39
     * shows the text as a toast. Any other code, including the 0 from the quote callback, makes
     * the active tab redraw its pending update item.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch( msg.what)
            {
                case 33:
                    if( activeTab != null)
                        activeTab.updateList(activeTab.getHotItem(msg.obj));
                    break;
                case 39:
                    Toast.makeText(getApplicationContext(), (String)msg.obj,Toast.LENGTH_SHORT).show();
                    break;
                default:
                    if( activeTab != null)
                        activeTab.UpdateItem();
                    break;
            }
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
        // Set again on each resume so the order callback posts to this activity's handler.
        setOrderDataCallBack();

        // Only the quote board creates the quote client; until it has, there are no quotes to
        // follow here.
        if(MainActivity.global.client == null)
            return;
        // client.command tells which of the client's quote fields was just filled.
        MainActivity.global.client.setDataCallback(new DataCallback() {
            @Override
            public void onDataAvailable(DataEmitter emitter, ByteBufferList bb){
                int opcode = MainActivity.global.client.command;
                switch (opcode) {
                    // These opcodes carry a candle quote in client.candleQuote. It is dropped, and
                    // nothing is posted, unless its symbol is in positionMap and the active tab
                    // accepts it.
                    case 3:
                    case 4:
                    case 17:
                    case 517:
                    case 1017:
                    case 1517:
                    case 3017:
                    case 6017:
                        if ( positionMap == null || positionMap.get(MainActivity.global.client.candleQuote.mSymbol) == null)
                            return;
                        if (onNewQuote() == false) return;
                        break;
                    // Level 1 data is always passed on, and like any other opcode it ends in the
                    // code 0 post below.
                    case 2: //Level1
                        onNewLevel1();
                }
                // Code 0 reaches the default branch of mHandler.
                mHandler.sendEmptyMessage(0);
            }
        });
    }
    /**
     * Blocks the calling thread, polling every 100 ms until adapter.getTabFragment(0) returns a
     * fragment, so it must not run on the main thread. Interruptions of the sleep are ignored and
     * the loop goes on.
     */
    public void onNewLevel1()
    {
        while(activeTab == null)
        {
            try{Thread.sleep(100);
            }catch(Exception e)
            {e.getLocalizedMessage();}
            activeTab = adapter.getTabFragment(0);
        }
        CandleQuote quoteL = MainActivity.global.client.candleQuoteL;
        activeTab.setUpdateItem(quoteL);
    }
    /**
     * Returns false when no tab is active, so the quote callback posts nothing.
     */
    public boolean onNewQuote()
    {
        CandleQuote quote = MainActivity.global.client.candleQuote;
        if( activeTab == null) return false;
        return activeTab.setUpdateItem(quote);
    }

    /**
     * Handles three kinds of views and returns false only when no tab is active or no quote is
     * found for the symbol.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        if(view instanceof TextViewCustom)
        {
            TextViewCustom tvc = (TextViewCustom)view;
            if (activeTab == null) return false;
            // These defaults stay in effect when the row object is neither a Position nor a Trade.
            int openQty =1000;
            CandleQuote quote;
            char side = 1;
            String symbol =" ";
            Position pos=null;
            Trade trade = null;
            Object obj = activeTab.getCustomData(view, tvc.customData);
            if (obj instanceof Position)
            {
                pos = (Position)obj;
                openQty = pos.openQty;
                side = pos.side;
                symbol = pos.symbol;
            }
            else
                if( obj instanceof Trade)
                {
                    trade = (Trade) obj;
                    openQty = trade.cumQty;
                    side = trade.side;
                    symbol = trade.symbol;
                }
            quote = MainActivity.global.getQuote(symbol);
            if( quote == null) return false;
            // With a double position the dialog keeps the row's side. Otherwise a close order
            // flips the side between 1 and 2, e.g. a side 1 position of 500 opens a side 2 dialog
            // for 500. A row that is not a close order keeps its side and passes the quantity
            // negated, e.g. -500.
            if(tvc.isCloseOrder()) {
                if( tvc.isDouble()) {
                    MainActivity.global.showOrderDialog(this, symbol, quote, side, openQty);

                }
                else {
                    // closing uses the opposite side
                    if( side ==1)
                        MainActivity.global.showOrderDialog(this,symbol, quote, (char) 2, openQty );
                    else
                        MainActivity.global.showOrderDialog(this, symbol, quote, (char) 1,openQty);
                }
            }
            else
                MainActivity.global.showOrderDialog(this, symbol,quote, side, -openQty);

            // For a trade row the position is looked up by positionID, so the dialog receives both
            // the position and the trade.
            if( pos == null)
                pos = Global.getPosition(trade.positionID);
            MainActivity.global.setOrderDialog(pos,trade);

        }
        else
        if( view instanceof PriceChartView)
        {
            PriceChartView priceChart = (PriceChartView) view;
            if( priceChart == null) return false;
            // Stores the symbol and clears mData in global state before starting the chart screen.
            // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing chart screen.
            MainActivity.global.symbol = priceChart.getQuote().mSymbol;
            MainActivity.global.mData = null;
            startActivity(new Intent(getApplicationContext(), CandleStickChartActivity.class).setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }else
        if(view instanceof PriceTextView)
        {
            // customData on these views is cast to a Trade; the dialog opens with quantity 0.
            Trade trade = (Trade)((PriceTextView) view).customData;
            CandleQuote quote = MainActivity.global.getQuote(trade.symbol);
            MainActivity.global.showOrderDialog(this, trade.symbol,quote, trade.side, 0);
            Position pos = Global.getPosition(trade.positionID);
            MainActivity.global.setOrderDialog(pos,trade);

        }

        // Consumes every touch that gets this far.
        return true;
    }

}
