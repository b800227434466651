/*
 * Builds the market-order tab of an OrderDialog, much like the limit tab. It also fills the TP and
 * SL pickers from the quote held by OrderEntry, which must be set before the view is created. A
 * zero quantity switches the tab to modify mode. A negative quantity marks a close with Double and
 * reverse buttons, where the TP picker's minimum is lowered so it can hold negative values. The
 * parent OrderDialog receives the symbol view and is dismissed when an action succeeds or the
 * cancel button is pressed.
 */
package com.lorlelor.midadex.notimportant;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.lorlelor.midadex.R;
import com.lorlelor.midadex.custom.PriceTextView;

public class Fragment_Tab_OrderMarket extends Fragment{
	private ProgressBar spinner;
    private PriceTextView tvNewAction;
	private PriceTextView tvNewCancel;

	public PriceTextView tvNewSymbol;

	private boolean mSide;

    private OrderDialog  mDialog;

    public OrderEntry mOrderEntry = new OrderEntry();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    	super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.fragment_tab_ordermarket, container, false);
        spinner = (ProgressBar)rootView.findViewById(R.id.progressBar);
        spinner.setVisibility(View.INVISIBLE);

        mDialog = (OrderDialog) getParentFragment();

		mOrderEntry.initOrderEntry(rootView);

        tvNewAction = (PriceTextView) rootView.findViewById(R.id.tvNewAction);
		tvNewCancel  = (PriceTextView) rootView.findViewById(R.id.tvNewCancel);
		tvNewSymbol  = (PriceTextView) rootView.findViewById(R.id.tvNewSymbol);

		tvNewAction.setAlignment((byte) Layout.Alignment.ALIGN_NORMAL.ordinal());
		tvNewCancel.setAlignment((byte)  Layout.Alignment.ALIGN_NORMAL.ordinal());
		tvNewSymbol.setAlignment((byte)  Layout.Alignment.ALIGN_NORMAL.ordinal());
		tvNewSymbol.setTextSize(18);
		tvNewAction.setAdjustHeight((short) -6);
		tvNewCancel.setAdjustHeight((short) -6);

        String strBuySell;
		// A buy starts both pickers at the ask price; any other side starts them at the bid.
		if(mOrderEntry.mSide == 1)
        {
            strBuySell = getResources().getString(R.string.BUY);
			mOrderEntry.mTPPicker.setValue(mOrderEntry.mQuote.mAsk);
			mOrderEntry.mSLPicker.setValue(mOrderEntry.mQuote.mAsk);
        }
        else
        {
            strBuySell = getResources().getString(R.string.SELL);
			mOrderEntry.mTPPicker.setValue(mOrderEntry.mQuote.mBid);
			mOrderEntry.mSLPicker.setValue(mOrderEntry.mQuote.mBid);
        }
        mDialog.tvNewSymbol1 = tvNewSymbol;

		// Recomputes the same label chosen in the branch above.
		strBuySell = mOrderEntry.mSide == 1 ? getResources().getString(R.string.BUY) : getResources().getString(R.string.SELL);

		// Zero quantity means an existing order is edited rather than opened or closed.
		if( mOrderEntry.mQty == 0)
		{
			setModifyOrder();
		}
		else {
			mOrderEntry.setOrderStyle(false);
			if(mOrderEntry.mQty<0)
			{
				//reverse order
				tvNewAction.setNewText(getResources().getString(R.string.Double));
				tvNewCancel.setNewText(getResources().getString(R.string.reverse));
				// setPLValue writes profit or loss into this picker, so its minimum must allow
				// negative values.
				mOrderEntry.mTPPicker.setMin(-999999999);

			}
			else {
				//open new order
				tvNewAction.setNewText(strBuySell);
				tvNewCancel.setNewText(getResources().getString(R.string.Cancel));
			}
	   }
        final String symbol=mOrderEntry.mSymbol;
        tvNewSymbol.setText(symbol);
        tvNewSymbol.setNextLine(symbol);
        tvNewSymbol.setAdjustHeight((short) -1);
        tvNewSymbol.setSuffixFontSize(12);

        mDialog.tvNewSymbol1 = tvNewSymbol;

		mOrderEntry.setCallBack();

        tvNewAction.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
                if(mOrderEntry.action())
				{
					OrderDialog dlg = (OrderDialog)getParentFragment();
					dlg.dismiss();
				}
            }});
		tvNewCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(mOrderEntry.mQty < 0) {
					//reverse
					char side = (mOrderEntry.mTrade != null ? mOrderEntry.mTrade.side != 5 : mOrderEntry.mPosition != null && mOrderEntry.mPosition.side != 5) ? (char)2 : (char)1;
					mOrderEntry.mQtyPicker.setValue(-2 * mOrderEntry.mQty);
					mOrderEntry.mSide = side;
					mOrderEntry.action();
				}
                // Dismissed for both the reversal and a plain cancel, regardless of action()'s
                // result.
                OrderDialog dlg = (OrderDialog)getParentFragment();
				dlg.dismiss();
            }});

		return rootView;
    }

	public void setPLValue(float pl)
	{
		// Zero or negative profit shows red; only a gain shows green.
		if(pl > 0) mOrderEntry.mTPPicker.setTextColor( Color.GREEN);
		else mOrderEntry.mTPPicker.setTextColor( Color.RED);

		mOrderEntry.mTPPicker.setValue(pl);
	}

	/**
	 * Uses the button views, so it must run after onCreateView has looked them up.
	 */
	public void setModifyOrder()
	{
		mOrderEntry.setOrderStyle(true);
		tvNewAction.setNewText(getResources().getString(R.string.modify));
		tvNewCancel.setNewText(getResources().getString(R.string.Cancel));
	}

}
