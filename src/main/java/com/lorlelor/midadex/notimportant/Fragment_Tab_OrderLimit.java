/*
 * Builds the limit-order tab of an OrderDialog: it inflates the layout, binds OrderEntry to its
 * views, and labels the two buttons by the sign of mQty. A negative quantity means an existing
 * trade or position is being closed (Double / reverse); otherwise a new order opens (Buy or Sell /
 * Cancel). The parent fragment must be an OrderDialog, since it is cast without a check and
 * receives this tab's symbol view. The action button closes the dialog only when
 * OrderEntry.action() succeeds.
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

public class Fragment_Tab_OrderLimit extends Fragment{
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
                R.layout.fragment_tab_orderlimit, container, false);
        spinner = (ProgressBar)rootView.findViewById(R.id.progressBar);
        spinner.setVisibility(View.INVISIBLE);

        // The cast fails unless this fragment is hosted inside an OrderDialog.
        mDialog = (OrderDialog) getParentFragment();

		mOrderEntry.initOrderEntry(rootView);
		mOrderEntry.mOrderType = 1;	// entry orders are limit orders

		tvNewAction = (PriceTextView) rootView.findViewById(R.id.tvNewAction);
		tvNewCancel  = (PriceTextView) rootView.findViewById(R.id.tvNewCancel);
		tvNewSymbol  = (PriceTextView) rootView.findViewById(R.id.tvNewSymbol);

		tvNewAction.setAlignment((byte) Layout.Alignment.ALIGN_NORMAL.ordinal());
		tvNewCancel.setAlignment((byte)  Layout.Alignment.ALIGN_NORMAL.ordinal());
		tvNewSymbol.setAlignment((byte)  Layout.Alignment.ALIGN_NORMAL.ordinal());
		tvNewSymbol.setTextSize(18);
		tvNewAction.setAdjustHeight((short) -6);
		tvNewCancel.setAdjustHeight((short) -6);


		mDialog.tvNewSymbol2 = tvNewSymbol;
        // Side 1 is labelled Buy; any other value is labelled Sell.
        String strBuySell = mOrderEntry.mSide == 1 ? getResources().getString(R.string.BUY) : getResources().getString(R.string.SELL);


        mOrderEntry.setOrderStyle(false);
        if(mOrderEntry.mQty<0)
        {
            //close order
            tvNewAction.setNewText(getResources().getString(R.string.Double));
            tvNewCancel.setNewText(getResources().getString(R.string.reverse));
        }
        else {
            //open order
            tvNewAction.setNewText(strBuySell);
            tvNewCancel.setNewText(getResources().getString(R.string.Cancel));
        }
        final String symbol=mOrderEntry.mSymbol;
        tvNewSymbol.setText(symbol);
        tvNewSymbol.setNextLine(symbol);
        tvNewSymbol.setAdjustHeight((short) -1);
        tvNewSymbol.setSuffixFontSize(11);

        mDialog.tvNewSymbol2 = tvNewSymbol;

        mOrderEntry.setCallBack();

        tvNewAction.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
                // On failure the dialog stays open so the entry can be corrected.
                if(mOrderEntry.action())
                {
                    OrderDialog dlg = (OrderDialog)getParentFragment();
                    dlg.dismiss();
                }
            }});
		tvNewCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(mOrderEntry.mQty<0) {
					//reverse
                    char side= (mOrderEntry.mTrade != null ?  mOrderEntry.mTrade.side == 5 : mOrderEntry.mPosition == null || mOrderEntry.mPosition.side == 5) ? (char)1 : (char)2;
					mOrderEntry.mQtyPicker.setValue(-2 * mOrderEntry.mQty);
					mOrderEntry.mSide = side;
					mOrderEntry.action();
                }
                // The dialog closes whether or not the reversal succeeded; for a new order this
                // button just cancels.
                OrderDialog dlg = (OrderDialog)getParentFragment();
				dlg.dismiss();
            }});


        return rootView;
    }

	public void setPLValue(float pl)
	{
		// Only a strictly positive value is green; zero shows red.
		if(pl > 0) mOrderEntry.mTPPicker.setTextColor( Color.GREEN);
				else mOrderEntry.mTPPicker.setTextColor( Color.RED);

		mOrderEntry.mTPPicker.setValue(pl);
	}
}
