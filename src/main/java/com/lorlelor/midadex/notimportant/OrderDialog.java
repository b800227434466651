package com.lorlelor.midadex.notimportant;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;

import com.github.mikephil.charting.data.CandleQuote;
import com.lorlelor.midadex.custom.PriceTextView;
import com.lorlelor.midadex.R;
import com.lorlelor.midadex.custom.Position;
import com.lorlelor.midadex.custom.Trade;

public class OrderDialog extends DialogFragment {
    private         ViewPager             viewPager;
    public static boolean                 orderOnce = false;
    private         OrderPagerAdapter    adapter;
    /*******************************************************
     * dialog data
     ********************************************************/
    private String mSymbol;
    private char   mSide;
    private int    mQty;
    private CandleQuote mQuote;
    Fragment_Tab_OrderMarket  mOrderMarket;
    Fragment_Tab_OrderLimit   mOrderLimit;
    private FragmentTabHost mTabHost;
    public static Position mPosition;
    public static Trade   mTrade;
    public static boolean modify = false;
    protected PriceTextView tvNewSymbol1;
    protected PriceTextView tvNewSymbol2;

    private Handler handler;

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            refreshQuote();
            handler.postDelayed(this, 100);
        }
    };

    public OrderDialog() {
        super();
        orderOnce = true;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        return super.onGetLayoutInflater(savedInstanceState);
    }

    public void setAction(String symbol, char side, CandleQuote quote, int qty) {
        mSymbol = symbol;
        mSide = side;
        mQuote = quote;
        mQty = qty;
        modify = mQty == 0;
    }

    @Override
    public void onResume() {
        super.onResume();

        Window window = getDialog().getWindow();

        if (window == null)
            return;
        WindowManager.LayoutParams params = window.getAttributes();

        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        params.height = (int) (248 * displayMetrics.density);
        window.setAttributes(params);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.order_dialog, container);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        mTabHost = (FragmentTabHost) v.findViewById(R.id.tabs);
        mTabHost.setup(getActivity(), getChildFragmentManager());

        // add tabs
        if (!modify) {
            mTabHost.addTab(
                    mTabHost.newTabSpec("tab1").setIndicator("Market"),
                    Fragment.class, null);
            mTabHost.addTab(
                    mTabHost.newTabSpec("tab2").setIndicator("Entry"),
                    Fragment.class, null);
        } else
            mTabHost.addTab(
                    mTabHost.newTabSpec("tab1").setIndicator("Modify Order"),
                    Fragment.class, null);

        adapter = new OrderPagerAdapter(getChildFragmentManager(), this.getArguments());

        viewPager = (ViewPager) v.findViewById(R.id.pager);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mTabHost.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }
        });

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String tabId) {

                int index = mTabHost.getCurrentTab();
                viewPager.setCurrentItem(index);
            }
        });

        handler = new Handler();
        handler.postDelayed(runnable, 50);
        return v;
    }

    public class OrderPagerAdapter extends FragmentPagerAdapter {

        Bundle bundle;
        String[] titles;

        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public OrderPagerAdapter(FragmentManager fm, Bundle args) {
            super(fm);
            this.bundle = args;
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            if (position == 0) {
                mOrderMarket = new Fragment_Tab_OrderMarket();
                mOrderMarket.mOrderEntry.setAction(mSymbol, mSide, mQuote, mQty);
                mOrderMarket.mOrderEntry.setActivity(getActivity());
		    
               	mOrderMarket.mOrderEntry.mPosition = mPosition;
				mOrderMarket.mOrderEntry.mTrade    = mTrade;
		    
                return mOrderMarket;
            } else if (position == 1) {
                mOrderLimit = new Fragment_Tab_OrderLimit();
                mOrderLimit.mOrderEntry.setAction(mSymbol, mSide, mQuote, mQty);
                mOrderLimit.mOrderEntry.setActivity(getActivity());
		    
               	mOrderLimit.mOrderEntry.mPosition = mPosition;
				mOrderLimit.mOrderEntry.mTrade    = mTrade;
		    
                return mOrderLimit;
            } else if (position == 2) {
                return new Fragment_Tab_OrderStop();
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        public void setTitles(String[] titles) {
            this.titles = titles;
        }
    }

    // newInstance constructor for creating fragment with arguments
    static OrderDialog newInstance(int num) {
        orderOnce = true;
        OrderDialog orderDialog = new OrderDialog();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        orderDialog.setArguments(args);

        return orderDialog;
    }

    private void refreshQuote() {
        String quote;
        if (mQuote.mBid > 300)
             quote = String.format("%.1f / %.1f", mSide == 1 ? mQuote.mAsk : mQuote.mBid, mQuote.mAsk -
                     mQuote.mBid);
        else if (mQuote.mBid > 10)
             quote = String.format("%.3f / %.1f", mSide == 1 ? mQuote.mAsk : mQuote.mBid, (mQuote.mAsk -
                mQuote.mBid) * 100);
        else
             quote = String.format("%.4f / %.1f", mSide == 1 ? mQuote.mAsk : mQuote.mBid, (mQuote.mAsk -
                     mQuote.mBid) * 10000);

        if (tvNewSymbol1 != null) {
            tvNewSymbol1.setNextLine(quote);
            tvNewSymbol1.invalidate();
        }
        if (tvNewSymbol2 != null) {
            tvNewSymbol2.setNextLine(quote);
            tvNewSymbol2.invalidate();
        }
        // The first ticks may come before the pager has made its pages.
        if (mOrderMarket == null || mOrderMarket.mOrderEntry.mQty == 0)
            return;
        if (mTrade != null) {
            float fClosePL = 0;
            if (mTrade.side == 1)
                fClosePL = mTrade.cumQty * (mQuote.mBid - mTrade.avgPrice) * mTrade.convertRate;
            else if (mTrade.side == 5) {
                fClosePL = mTrade.cumQty * (mTrade.avgPrice - mQuote.mAsk) * mTrade.convertRate;
                if (mPosition != null)
                    mPosition.bestBidAsk = mQuote.mAsk;
            }

            if (mOrderMarket.mOrderEntry != null) {
                mOrderMarket.mOrderEntry.mTPPicker.setMin(-999999999);
                mOrderLimit.mOrderEntry.mTPPicker.setMin(-999999999);
                if (mOrderLimit != null)
                    mOrderLimit.setPLValue(fClosePL);
                if (mOrderMarket != null)
                    mOrderMarket.setPLValue(fClosePL);
            }
        } else if (mPosition != null) {
            if (mPosition.side == 1) {
                mPosition.profit = mPosition.openQty * (mQuote.mBid - mPosition.avgCostPrice) * mPosition.convertRate;
                mPosition.bestBidAsk = mQuote.mBid;
            } else if (mPosition.side == 5) {
                mPosition.profit = mPosition.openQty * (mPosition.avgCostPrice - mQuote.mAsk) * mPosition.convertRate;
                mPosition.bestBidAsk = mQuote.mAsk;
            }

            if (mOrderMarket.mOrderEntry != null) {
                mOrderMarket.mOrderEntry.mTPPicker.setMin(-999999999);
                mOrderLimit.mOrderEntry.mTPPicker.setMin(-999999999);
                if (mOrderLimit != null)
                    mOrderLimit.setPLValue(mPosition.profit);
                if (mOrderMarket != null)
                    mOrderMarket.setPLValue(mPosition.profit);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        orderOnce = false;
        if (handler != null)
            handler.removeCallbacks(runnable);
    }
}
