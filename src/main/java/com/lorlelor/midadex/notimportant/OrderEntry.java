package com.lorlelor.midadex.notimportant;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.data.CandleQuote;
import com.midadex.www.drawchart.PaintView;
import com.travijuu.numberpicker.library.MyCallback;
import com.travijuu.numberpicker.library.NumberPicker;
import com.lorlelor.midadex.LoginActivity;
import com.lorlelor.midadex.OrderInterface;
import com.lorlelor.midadex.R;
import com.lorlelor.midadex.custom.Order;
import com.lorlelor.midadex.custom.Position;
import com.lorlelor.midadex.custom.Trade;
import com.lorlelor.midadex.custom.TradeManager;

public class OrderEntry {
    public String mSymbol;
    public char mSide;
    public Trade mTrade;
    public int mQty;
    public CandleQuote mQuote;

    public NumberPicker mPricePicker;
    public NumberPicker mQtyPicker;
    public NumberPicker mSLPicker;
    public NumberPicker mTPPicker;
    public NumberPicker mIncPicker;

    public TextView mTextTP;
    public TextView mTextSL;
    public TextView mTextQty;

    public char mOrderType = 0;
    public Position mPosition;
    private Activity mActivity;

    private PaintView.DrawingObject drawingTP;
    private PaintView.DrawingObject drawingSL;
    private PaintView.DrawingObject drawingPrice;

    public OrderEntry(Activity activity){
        mActivity= activity;
    }
    public OrderEntry() {
    }

    public void setActivity(Activity activity){
        mActivity = activity;
    }

    public void setAction(String symbol, char side, CandleQuote quote, int qty)
    {
        mSymbol = symbol;
        mSide = side;
        mQuote = quote;
        mQty = qty;
    }

    public boolean action() {
        if(!Global.login){
            Intent intent = new Intent(mActivity
                    , LoginActivity.class);
            mActivity.startActivityForResult(intent, 2);
            return false;
        }

        if (mSide == 1)
            buy();
        else
            sell();

        return true;
    }

    public void buy()
    {
        Order order = new Order();
        order.side = 1;
        if (!getOrderSettings(order))
            return;
        OrderInterface orderInterface = new OrderInterface();
        orderInterface.SendSingleOrder('0', order);
    }

    public void sell()
    {
        Order order = new Order();
        order.side = 2;
        if (!getOrderSettings(order))
            return;
        OrderInterface orderInterface = new OrderInterface();
        orderInterface.SendSingleOrder('0', order);
    }

    // Fills the order from the pickers; returns false when the order must not be sent.
    private boolean getOrderSettings(Order order)
    {
        if (Global.tradeManager.activeAccount == null)
            return false;

        order.symbol = mSymbol;

        if (mPricePicker != null) {
            order.price = mPricePicker.getValue();
        }

        order.qty = (int)mQtyPicker.getValue();
        order.tif = 0;
        order.accountID = Global.tradeManager.activeAccount.accountID;

        // a picker still in its unset (text) state sends no stop loss / take profit
        if (mSLPicker.getType() == InputType.TYPE_CLASS_TEXT)
            order.stopLoss = 0;
        else
            order.stopLoss = mSLPicker.getValue();

        if (mTPPicker.getType() == InputType.TYPE_CLASS_TEXT)
            order.takeProfit = 0;
        else
            order.takeProfit = mTPPicker.getValue();

        if (mTrade != null)
            order.closeOrderID = mTrade.orderID;

        order.type = TradeManager.g_cPriceType[mOrderType];
        if (order.type == 'O')//close at best current close price
        {
            order.type = '1';
            order.tif = 2;
        }
        order.execInst = 0;

        order.execInst = 0;
        order.securityType = mQuote.mSecurityType;
        order.destination = 2;

        if ((order.price <= 0) && (order.type != '3') && (order.type != '1'))
        {
            Toast.makeText(mActivity.getApplicationContext(), "Invalid order price!",
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        if (order.qty <= 0 && !(mQty == 0 && mTrade != null)) // a trade's modify ticket sends no quantity
        {
            Toast.makeText(mActivity.getApplicationContext(), "Order Qty is zero!", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public void setStep()
    {
        int step = (int) mIncPicker.getValue();
        mSLPicker.setStep(step);
        mTPPicker.setStep(step);
        if (mPricePicker != null)
            mPricePicker.setStep(step);
    }

    public void showSLTPPicker(int visible)
    {
        mIncPicker.setVisibility(visible);
        mSLPicker.setVisibility(visible);
        mTPPicker.setVisibility(visible);

        if (mQuote != null)
        {
            setStep();
            mTPPicker.setValue(mQuote.mBid);
            mSLPicker.setValue(mQuote.mBid);
        }
        mTextTP.setVisibility(visible);
        mTextSL.setVisibility(visible);
    }

    public void setVisibility(int visibility){
        mSLPicker.setVisibility(visibility);
        mTPPicker.setVisibility(visibility);
        if (mPricePicker != null)
            mPricePicker.setVisibility(visibility);
        mIncPicker.setVisibility(visibility);
        mQtyPicker.setVisibility(visibility);
        mTextSL.setVisibility(visibility);
        mTextTP.setVisibility(visibility);
    }

    public void resetOrderEntry() {
        if (MainActivity.global.mChart.mQuote == null)
            return;
        mSLPicker.setValue(MainActivity.global.mChart.mQuote.mBid);
        mTPPicker.setValue(MainActivity.global.mChart.mQuote.mAsk);

        mPricePicker.setValue(MainActivity.global.mChart.mQuote.mBid);
    }


    public void initOrderEntry(View view) {
        mOrderType = 0;

        mQtyPicker = (NumberPicker) view.findViewById(R.id.qty_picker);
        mQtyPicker.setValue(Math.abs(mQty));
        mQtyPicker.setUnit(1000);
        mQtyPicker.setMin(1000);
        mQtyPicker.setTextSize(16);

        mPricePicker = (NumberPicker) view.findViewById(R.id.price_picker);
        if (mPricePicker != null)
            mPricePicker.setTextSize(16);

        mIncPicker = (NumberPicker) view.findViewById(R.id.inc_picker);
        mIncPicker.setVisibility(View.INVISIBLE);

        mSLPicker = (NumberPicker) view.findViewById(R.id.sl_picker);
        mTPPicker = (NumberPicker) view.findViewById(R.id.tp_picker);


        mSLPicker.setValue(0);
        mSLPicker.setTextColor(Color.GRAY);

        mTPPicker.setValue(0);
        mTPPicker.setTextColor(Color.GRAY);

        mSLPicker.setText(mActivity.getResources().getString(R.string.sl));
        mTPPicker.setText(mActivity.getResources().getString(R.string.tp));

        mTPPicker.setType(InputType.TYPE_CLASS_TEXT);
        mSLPicker.setType(InputType.TYPE_CLASS_TEXT);
        mSLPicker.setTextSize(12);
        mTPPicker.setTextSize(12);

        mTextTP = (TextView) view.findViewById(R.id.tp_text);

        mTextSL = (TextView) view.findViewById(R.id.sl_text);

        mTextQty = (TextView) view.findViewById(R.id.qty_text);

        mTextTP.setVisibility(View.INVISIBLE);
        mTextSL.setVisibility(View.INVISIBLE);


        mTextSL.setTextColor(Color.GRAY);
        mTextTP.setTextColor(Color.GRAY);

        mTextTP.setTextSize(12);
        mTextSL.setTextSize(12);


        if (mSide == 1) {
            if (mPricePicker != null)
                mPricePicker.setValue(mQuote.mAsk);

            mTPPicker.setValue(mQuote.mAsk);
            mSLPicker.setValue(mQuote.mAsk);
        } else {
            if (mPricePicker != null)
                mPricePicker.setValue(mQuote.mBid);

            mTPPicker.setValue(mQuote.mBid);
            mSLPicker.setValue(mQuote.mBid);
        }
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mActivity);
        int step = sharedPref.getInt("order_price_step", 5);


        mTPPicker.setStep(step);
        mSLPicker.setStep(step);
        if (mPricePicker != null)
            mPricePicker.setStep(step);

        if (mQuote.mBid > 300.0f) {
            mTPPicker.setUnit(1.0f * step);
            mSLPicker.setUnit(1.0f * step);

            if (mPricePicker != null)
                mPricePicker.setUnit(1.0f * step);
        }
        else if (mQuote.mBid > 10.0f) {
            mTPPicker.setUnit(0.01f * step);
            mSLPicker.setUnit(0.01f * step);

            if (mPricePicker != null)
                mPricePicker.setUnit(0.01f * step);
        }
        else {
            mTPPicker.setUnit(0.0001f * step);
            mSLPicker.setUnit(0.0001f * step);

            if (mPricePicker != null)
                mPricePicker.setUnit(0.0001f * step);
        }
    }

    public void setCallBack()
    {
        mIncPicker.callback = new MyCallback() {
            @Override
            public void callbackCall(NumberPicker picker) {
                setStep();
            }
        };

        if (mPricePicker != null) {
            mPricePicker.callback = new MyCallback() {
                @Override
                public void callbackCall(NumberPicker picker) {
                    if (MainActivity.global.mChart == null)
                        return;

                    if (!MainActivity.global.mChart.isExist(drawingPrice))
                        drawingPrice = null;

                    if (drawingPrice == null) {
                        drawingPrice = MainActivity.global.mChart.addPriceLine(mPricePicker.getValue(), Color.BLUE);
                        drawingPrice.mCallback = new PaintView.DrawingObjCallback() {
                            @Override
                            public void callbackCall(int type, PaintView.DrawingObject obj) {
                                float value = obj.mPointsValue.get(0).y;
                                mPricePicker.setValue(value);
                            }
                        };
                    }
                    else
                        MainActivity.global.mChart.changePriceLine(drawingPrice, mPricePicker.getValue());

                    MainActivity.global.mChart.autoScale(mPricePicker.getValue());
                    MainActivity.global.mChart.invalidate();
                }
            };
        }
        mTPPicker.callback = new MyCallback() {
            @Override
            public void callbackCall(NumberPicker picker) {
                float value = picker.getValue();
                if ((mSide == 1 && value <= mQuote.mBid) ||
                        (mSide == 2 && value >= mQuote.mAsk)){
                    mTPPicker.setValue(mSide == 1? mQuote.mAsk:mQuote.mBid);
                    mTextTP.setVisibility(View.INVISIBLE);
                    mTPPicker.setType(InputType.TYPE_CLASS_TEXT);
                    mTPPicker.setTextSize(12);
                    mTPPicker.setText(mActivity.getResources().getString(R.string.tp));
                    mTPPicker.setTextColor(Color.GRAY);
                    mTPPicker.refresh();
                }
                else {
                    mTextTP.setVisibility(View.VISIBLE);
                    mTPPicker.setTextSize(16);
                    mTPPicker.setType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    mTPPicker.setTextColor(Color.BLACK);
                    mTPPicker.refresh();
                    if (MainActivity.global.mChart == null)
                        return;

                    if (!MainActivity.global.mChart.isExist(drawingTP))
                        drawingTP = null;

                    if (drawingTP == null) {
                        drawingTP = MainActivity.global.mChart.addPriceLine(mTPPicker.getValue(), MainActivity.global.mChart.getUpColor());
                        drawingTP.mCallback = new PaintView.DrawingObjCallback() {
                            @Override
                            public void callbackCall(int type, PaintView.DrawingObject obj) {
                                float value = obj.mPointsValue.get(0).y;
                                mTPPicker.setValue(value);
                            }
                        };
                    }
                    else
                        MainActivity.global.mChart.changePriceLine(drawingTP, mTPPicker.getValue());

                    MainActivity.global.mChart.autoScale(mTPPicker.getValue());
                    MainActivity.global.mChart.invalidate();
                }
            }
        };
        mSLPicker.callback = new MyCallback() {
            @Override
            public void callbackCall(NumberPicker picker) {
                float value = picker.getValue();
                if ((mSide == 1 && value >= mQuote.mAsk) ||
                        (mSide == 2 && value <= mQuote.mBid)){
                    mSLPicker.setValue(mSide == 1? mQuote.mAsk:mQuote.mBid);

                    mTextSL.setVisibility(View.INVISIBLE);
                    mSLPicker.setType(InputType.TYPE_CLASS_TEXT);
                    mSLPicker.setTextSize(12);
                    mSLPicker.setText(mActivity.getResources().getString(R.string.sl));
                    mSLPicker.setTextColor(Color.GRAY);
                    mSLPicker.refresh();
                }
                else {
                    mTextSL.setVisibility(View.VISIBLE);
                    mSLPicker.setTextSize(16);
                    mSLPicker.setType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    mSLPicker.setTextColor(Color.BLACK);
                    mSLPicker.refresh();
                    if (MainActivity.global.mChart == null)
                        return;

                    if (!MainActivity.global.mChart.isExist(drawingSL))
                        drawingSL = null;

                    if (drawingSL == null) {
                        drawingSL = MainActivity.global.mChart.addPriceLine(mSLPicker.getValue(), MainActivity.global.mChart.getDownColor());
                        drawingSL.mCallback = new PaintView.DrawingObjCallback() {
                            @Override
                            public void callbackCall(int type, PaintView.DrawingObject obj) {
                                float value = obj.mPointsValue.get(0).y;
                                mSLPicker.setValue(value);
                            }
                        };
                    }
                    else
                        MainActivity.global.mChart.changePriceLine(drawingSL, mSLPicker.getValue());

                    MainActivity.global.mChart.autoScale(mSLPicker.getValue());
                    MainActivity.global.mChart.invalidate();
                }
            }
        };
    }

    public void setOrderStyle(boolean closeAll)
    {
        if ((mTrade == null) && (mPosition == null))
            return;

        mSLPicker.setType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mTPPicker.setType(InputType.TYPE_NUMBER_FLAG_DECIMAL);

        if (closeAll) {
            if (mTrade != null) {
                mSLPicker.setValue(mTrade.stopLoss);
                mTPPicker.setValue(mTrade.takeProfit);
            }

            mQtyPicker.setVisibility(View.GONE);
            mTextQty.setVisibility(View.GONE);
        }
        else {
            mTextTP.setText(mActivity.getResources().getString(R.string.pl));
            mTextSL.setText(mActivity.getResources().getString(R.string.avg_cost));

            mSLPicker.setButtonVisibilty(View.INVISIBLE);
            mSLPicker.setDisplayFocusable(false);
            mTPPicker.setDisplayFocusable(false);
            mTPPicker.setButtonVisibilty(View.INVISIBLE);
            mSLPicker.setMin(-10000000);

            if (mTrade != null)
                mSLPicker.setValue(mTrade.avgPrice);
            else if (mPosition != null)
                mSLPicker.setValue(mPosition.avgCostPrice);
        }

        mTextTP.setVisibility(View.VISIBLE);
        mTextSL.setVisibility(View.VISIBLE);
    }
}
