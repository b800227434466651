package com.lorlelor.midadex.notimportant;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.github.mikephil.charting.data.CandleQuote;
import com.lorlelor.midadex.R;
import com.lorlelor.midadex.TabWindowActivity;
import com.lorlelor.midadex.TextViewCustom;
import com.lorlelor.midadex.custom.Position;
import com.lorlelor.midadex.custom.PriceTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyAdapterTrade extends ArrayAdapter<ContentItemPos> {
    public CandleQuote            mQuote;
    public Position               mPosition;
    public TabWindowActivity mActivity;
    public ArrayList<ContentItemPos> objectTrades;
    private Typeface                       mTypeFaceLight;
    private         Typeface        mTypeFaceRegular;

    public class ViewHolder {
        PriceTextView tvName;
        PriceTextView tvSLTP;
        PriceTextView tvNewAsk;
        PriceTextView tvNewBid;

        float profit;
        public TextViewCustom tvDoubleReverse;
        public TextViewCustom tvClose;
    }

    public MyAdapterTrade(Context context, List<ContentItemPos> objectItems) {
        super(context, 0, objectItems);
        mTypeFaceLight = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        mTypeFaceRegular = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    }

    private void updateProfit(ViewHolder holder, ContentItemPos pos) {
        if (mQuote == null)
            return;

        if (pos.trade.side == 1) {
            holder.profit     = (mQuote.mBid - pos.trade.avgPrice) * pos.trade.cumQty * mPosition.convertRate;
            holder.tvNewAsk.setNextLine(String.format("%.4f", mQuote.mBid));
        } else {
            holder.profit     = (pos.trade.avgPrice - mQuote.mAsk) * pos.trade.cumQty * mPosition.convertRate;
            holder.tvNewAsk.setNextLine(String.format("%.4f", mQuote.mAsk));
        }

        pos.priceAsk = String.format("%.2f", holder.profit);
        holder.tvNewAsk.setText(pos.priceAsk);
        holder.tvNewAsk.setTextColor(holder.profit > 0 ? 0xFF11DD11 : 0xFFFF0000);
        holder.tvNewAsk.invalidate();
    }

    public void updateView(ListView lv, ContentItemPos trade) {
        for (int i = lv.getFirstVisiblePosition(); i <= lv.getLastVisiblePosition(); i++) {
            ContentItemPos pos  = getItem(i);
            View           view = lv.getChildAt(pos.index - lv.getFirstVisiblePosition());
            if (view == null) {
                break;
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            updateProfit(holder, pos);
        }
    }

    public void update(View view, ContentItemPos item) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.tvNewAsk.setTextColor(item.textColor);
        holder.tvNewAsk.setText(item.priceAsk);
        holder.tvNewAsk.setNextLine(item.price);
        holder.tvNewBid.setText(item.priceBid);
        holder.tvNewAsk.invalidate();
        holder.tvNewBid.invalidate();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        ContentItemPos item = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag
        Date       date;
        View       view;

        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // inflate the layout

        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.list_item_trade, null);
            view.setBackgroundColor(0xFFD8D8D8);

            viewHolder.tvName = (PriceTextView)view.findViewById(R.id.tvName);
            viewHolder.tvName.setBackgroundColor(0xFFD8D8D8);
            viewHolder.tvName.setTextColor(0xFF000000);

            viewHolder.tvSLTP = (PriceTextView)view.findViewById(R.id.tvSLTP);
            viewHolder.tvSLTP.setBackgroundColor(0xFFD8D8D8);
            viewHolder.tvSLTP.setTextColor(0xFF000000);

            viewHolder.tvNewAsk = (PriceTextView)view.findViewById(R.id.tvNewAsk);
            viewHolder.tvNewBid = (PriceTextView)view.findViewById(R.id.tvNewBid);
            viewHolder.tvNewAsk.setBackgroundColor(0xFFD8D8D8);
            viewHolder.tvNewAsk.setTextColor(item.textColor);
            viewHolder.tvNewBid.setBackgroundColor(0xFFD8D8D8);
            viewHolder.tvNewBid.setAlignment(2);
            viewHolder.tvNewAsk.setAlignment(2);
            viewHolder.tvName.setAlignment(1);
            viewHolder.tvName.setSuffixFontSize(10);

            viewHolder.tvName.setRoundRadius(0);
            viewHolder.tvNewBid.setRightMargin(((int) displayMetrics.density) * 2);
            viewHolder.tvNewAsk.setRightMargin(((int) displayMetrics.density) * 2);

            viewHolder.tvNewAsk.setRoundRadius(0);
            viewHolder.tvNewBid.setRoundRadius(0);

            viewHolder.tvSLTP.setRoundRadius(0);

            viewHolder.tvDoubleReverse = (TextViewCustom) view.findViewById(R.id.process_position);
            viewHolder.tvDoubleReverse.setmMarginRight(0);

            viewHolder.tvDoubleReverse.customData = viewHolder;
            viewHolder.tvDoubleReverse.setCustomImage (R.drawable.double_position1);

            viewHolder.tvClose = (TextViewCustom) view.findViewById(R.id.close_position);
            viewHolder.tvClose.setmMarginRight(0);

            viewHolder.tvClose.customData = viewHolder;

            viewHolder.tvClose.setOnTouchListener(mActivity);
            viewHolder.tvClose.setOrderClose(true);

            viewHolder.tvDoubleReverse.setOnTouchListener(mActivity);
            viewHolder.tvDoubleReverse.setOrderClose(true);
            viewHolder.tvDoubleReverse.setDouble(true);

            viewHolder.tvSLTP.setOnTouchListener(mActivity);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        date = new Date();
        if (item.trade != null) {
            viewHolder.tvSLTP.customData = item.trade;

            // trade date is encoded as yyyyMMdd, trade time as HHmmss
            date.setYear  ((item.trade.date) / 10000 - 1900);
            date.setDate  (1); // so that no day of the old month rolls the month over
            date.setMonth ((item.trade.date % 10000) / 100 - 1);
            date.setDate  (item.trade.date % 100);

            date.setHours(item.trade.time / 10000);
            date.setMinutes((item.trade.time % 10000) / 100);
            date.setSeconds(item.trade.time % 100);

            String format  = item.trade.avgPrice > 10 ? String.format("%%.%df", 2) : String.format("%%.%df", 4);
            String format1 = String.format("%d", item.trade.cumQty);

            viewHolder.tvNewBid.setText       (format1);

            String s      = String.format(format, item.trade.avgPrice);
            viewHolder.tvNewBid.setNextLine(s);

            updateProfit(viewHolder, item);

            format       = item.trade.avgPrice > 10 ? String.format("SL:%%.%df", 2) : String.format("SL:%%.%df", 4);
            viewHolder.tvSLTP.setTwoLine();
            s            = String.format(format, item.trade.stopLoss);
            viewHolder.tvSLTP.setText(s);
            format       = item.trade.avgPrice > 10 ? String.format("TP:%%.%df", 2) : String.format("TP:%%.%df", 4);
            s            = String.format(format, item.trade.takeProfit);
            viewHolder.tvSLTP.setNextLine(s);
        }

        String dateString = new SimpleDateFormat("MM.dd HH:mm:ss").format(date);
        viewHolder.tvName.setNextLine(dateString);

        viewHolder.tvNewAsk.setTypeface(mTypeFaceRegular);
        viewHolder.tvNewBid.setTypeface(mTypeFaceRegular);
        viewHolder.tvSLTP.setTypeface(mTypeFaceRegular);
        viewHolder.tvName.setTypeface(mTypeFaceLight);

        viewHolder.tvName.setText(item.name);

        return view;
    }
}
