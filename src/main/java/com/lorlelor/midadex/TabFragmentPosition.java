package com.lorlelor.midadex;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.github.mikephil.charting.data.CandleQuote;
import com.lorlelor.midadex.custom.Account;
import com.lorlelor.midadex.custom.Position;
import com.lorlelor.midadex.custom.Trade;
import com.lorlelor.midadex.notimportant.ContentItemPos;
import com.lorlelor.midadex.notimportant.Global;
import com.lorlelor.midadex.notimportant.MyAdapter2;
import com.lorlelor.midadex.notimportant.MyAdapterTrade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TabFragmentPosition extends TabFragment implements AdapterView.OnItemClickListener {

	private MyAdapter2 adapter;
	private ContentItemPos mItem, mItemBalance, mItemEquity, mItemProfit;
	ArrayList<ContentItemPos> objects, objectTrades;
	private Account account;
	private Map<String, Position> positionMap;
	private Map<String, ContentItemPos> contentMap = new HashMap<String, ContentItemPos>();
	private Map<Integer, ContentItemPos> contentTradeMap = new HashMap<Integer, ContentItemPos>();
	private int mGetCount = 0;
	private ListView lv = null;
	View view;
	private boolean updateBalance = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 view = inflater.inflate(R.layout.tab_fragment_2, container, false);
		int color1 = getResources().getColor(R.color.colorLightGray1);
		view.setBackgroundColor(color1);
		if (Global.tradeManager.activeAccount != null) {
			account = Global.tradeManager.activeAccount;
			positionMap = Global.tradeManager.activeAccount.positionMap;
			loadPositions();
		}
		return view;
	}

	@Override
	public Object getCustomData(View view, Object object) {
		ContentItemPos ci;
		for (Iterator<ContentItemPos> i = objects.iterator(); i.hasNext();) {
			ci = i.next();
			this.view = lv.getChildAt(ci.index - lv.getFirstVisiblePosition());
			if (this.view == null)
				continue;
			MyAdapter2.ViewHolder vv = (MyAdapter2.ViewHolder) this.view.getTag();
			if ((vv.tvDoubleReverse != view) && (vv.tvClose != view)) {
				// not found, continue to find inside trade items

				MyAdapterTrade adapter = (MyAdapterTrade) vv.tvListTradeView.getAdapter();
				if (adapter == null)
					continue;
				for (Iterator<ContentItemPos> j = adapter.objectTrades.iterator(); j.hasNext();) {
					ci = j.next();
					this.view = vv.tvListTradeView.getChildAt(ci.index - vv.tvListTradeView.getFirstVisiblePosition());
					if (this.view == null)
						break;
					MyAdapterTrade.ViewHolder vvt = (MyAdapterTrade.ViewHolder) this.view.getTag();
					if ((vvt.tvDoubleReverse == view) || (vvt.tvClose == view))
						return ci.trade;
				}
				continue;
			}
			// found
			if (ci.customData == null)
				return ci.position;
			return ci.customData;
		}
		// all not found
		return null;
	}

	public void resetListener(ListView lv) {

		int count = lv.getCount();
		for (int k = 0; k < count; k++) {
			view = lv.getChildAt(k);
			if (view == null)
				continue;

			MyAdapterTrade.ViewHolder vv = (MyAdapterTrade.ViewHolder) view.getTag();
			vv.tvClose.setOnTouchListener((TabWindowActivity) getActivity());
			vv.tvDoubleReverse.setOnTouchListener((TabWindowActivity) getActivity());
		}
	}

	@Override
	public void updateList(Object object) {
		if (object == null)
			return;
		ContentItemPos x = (ContentItemPos) object;
		Trade trade = x.trade;
		if (trade != null) {
			ListView lv1 = (ListView) x.customData;
			if (lv1 == null || lv1.getVisibility() == View.INVISIBLE)
				return;
			int k = 0;
			MyAdapterTrade adapter = (MyAdapterTrade) lv1.getAdapter();
			Position position = x.position;
			if (adapter == null)
				return;
			if (x.isValid == false) {
				adapter.remove(x);
				lv1.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				lv1.invalidateViews();
				contentTradeMap.remove(x.trade.orderID);
				x.position.trades.remove(x.trade.tradeID);
			} else {
				adapter = (MyAdapterTrade) lv1.getAdapter();
				if (position.openQty == x.trade.cumQty)
					adapter.clear();
				adapter.remove(contentTradeMap.get(x.trade.orderID)); // an update of a listed trade takes its row's place
				adapter.insert(x, 0);
				lv1.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				lv1.invalidateViews();
				x.position.trades.put(x.trade.tradeID, x.trade);
				contentTradeMap.put(x.trade.orderID, x);
			}
			for (Iterator<ContentItemPos> i = adapter.objectTrades.iterator(); i.hasNext();) {
				ContentItemPos ci = i.next();
				ci.index = k++;
			}
			final ListView lv2 = lv1;
			lv1.post(new Runnable() {
				@Override
				public void run() {
					resetListener(lv2);
				}
			});
			resetTradeItemLayout(adapter.getCount(), lv1);
			return;
		}

		// check for position (1st level)
		view = lv.getChildAt(x.index - lv.getFirstVisiblePosition());
		if (x.isValid == false) {

			// a row scrolled out of the list has no view to reset
			if (view != null) {
				MyAdapter2.ViewHolder vh = (MyAdapter2.ViewHolder) view.getTag();

				MyAdapterTrade adapter = (MyAdapterTrade) vh.tvListTradeView.getAdapter();
				if (adapter != null)
					adapter.clear();
				vh.mShowTrade = false;
				vh.tvListTradeView.setVisibility(View.GONE);
			}

			int k = 0;

			this.adapter.remove(x);
			this.adapter.notifyDataSetChanged();
			lv.invalidateViews();
			contentMap.remove(x.name);
			for (Iterator<ContentItemPos> i = objects.iterator(); i.hasNext();) {
				ContentItemPos ci = i.next();
				ci.index = k++;
			}
			return;
		}
		if (view == null)
			return;
		x.textColor = x.position.profit < 0 ? Color.RED : Color.rgb(0x11, 0xDD, 0x11);
		x.priceAsk = String.format("%.2f", x.position.profit);
		x.priceBid = String.format("%d", x.position.openQty);
		x.price = String.format("%.4f", x.position.bestBidAsk);
		adapter.update(view, x);
	}

	@Override
	public Object getHotItem(Object object) {
		if (object instanceof Trade) {
			// this is a trade object, find where to get it from
			Trade t = (Trade) object;

			ContentItemPos x = contentTradeMap.get(t.closeOrderID);
			if (x != null && t.side != x.trade.side)
				x.isValid = false;
			else {

				String symbol = t.symbol;
				x = new ContentItemPos(symbol, "", "");
				x.trade = t;
				Position position = Global.getPosition(t.positionID);
				x.position = position;
				ContentItemPos ci;
				for (Iterator<ContentItemPos> i = objects.iterator(); i.hasNext();) {
					ci = i.next();
					view = lv.getChildAt(ci.index - lv.getFirstVisiblePosition());
					if (view == null)
						continue;
					if (ci.position == position) {
						MyAdapter2.ViewHolder vh = (MyAdapter2.ViewHolder) view.getTag();
						x.customData = vh.tvListTradeView;
						break;
					}
				}
			}
			return x;
		}

		Position position = (Position) object;
		if (position == null)
			return false;
		ContentItemPos x = contentMap.get(position.symbol);
		if (x == null)
			return null;
		// has existing position?
		if (position.side != x.position.side && //
				position.status == 0) {
			x.position = position;
			x.isPositionChanged = true;
		} else if (position.side != x.position.side && //
				position.status == 1) {
			return null;
		}
		if (position.status != 0)
			x.isValid = false;
		setUpdateItem(x.quote);
		return x;
	}

	@Override
	public void UpdateItem() {
		if (mItem == null)
			return;
		view = lv.getChildAt(mItem.index - lv.getFirstVisiblePosition());
		if (view == null)
			return;

		adapter.update(view, mItem);

	}

	@Override
	public boolean setUpdateItem(CandleQuote quote) {
		if (account == null)
			return false;
		recalculateAccount();
		Position position = positionMap.get(quote.mSymbol);
		if (position == null)
			return false;
		mItem = contentMap.get(quote.mSymbol);
		if (mItem == null || mItem.isValid == false)
			return false;
		// long side is valued at the bid, short side at the ask
		if (position.side == 1) {
			position.profit = position.openQty * (quote.mBid - position.avgCostPrice) * position.convertRate;
			position.bestBidAsk = quote.mBid;
		} else if (position.side == 5) {
			position.profit = position.openQty * (position.avgCostPrice - quote.mAsk) * position.convertRate;
			position.bestBidAsk = quote.mAsk;
		}

		mItem.textColor = position.profit < 0 ? Color.RED : Color.rgb(0x11, 0xDD, 0x11);
		mItem.priceAsk = String.format("%.2f", position.profit);
		mItem.priceBid = String.format("%d", position.openQty);
		mItem.price = String.format("%.4f", position.bestBidAsk);
		mItem.quote = quote;

		return true;
	}

	protected void recalculateAccount() {
		if (account == null)
			return;
		account.profit = 0;
		account.totalCost = 0;
		Map<String, CandleQuote> quoteMap = Global.tradeManager.quoteMap;
		for (Map.Entry<Integer, Position> entry : account.positions.entrySet()) {
			Position position = entry.getValue();
			if (position.status != 0)
				continue;
			CandleQuote quote = quoteMap.get(position.symbol);
			if (quote == null)
				continue;
			if (position.side == 1) {
				position.profit = position.openQty * (quote.mBid - position.avgCostPrice) * position.convertRate;
				account.profit += position.profit;
				position.bestBidAsk = quote.mBid;
			} else if (position.side == 5) {
				position.profit = position.openQty * (position.avgCostPrice - quote.mAsk) * position.convertRate;
				account.profit += position.profit;
				position.bestBidAsk = quote.mAsk;
			}
		}
	}

	protected void loadPositions() {
		if (account == null)
			return;
		objects = new ArrayList<>();
		recalculateAccount();
		ArrayList<Integer> list = new ArrayList<Integer>(account.positions.keySet());
		int k = 0;
		for (int j = list.size() - 1; j >= 0; j--) {
			Position pos = account.positions.get(list.get(j));
			if (pos.status != 0)
				continue;
			String currency = new String(pos.symbol);
			String profit = String.format("%.2f", pos.profit);
			String qty = String.format("%d", pos.openQty);
			mItem = new ContentItemPos(currency, qty, profit);
			mItem.textColor = pos.profit < 0 ? Color.RED : Color.rgb(0x11, 0xDD, 0x11);
			mItem.position = pos;
			mItem.price = String.format("%.4f", pos.bestBidAsk);
			mItem.index = k;
			mItem.customData = null;
			mItem.quote = Global.tradeManager.quoteMap.get(pos.symbol);
			objects.add(mItem);
			contentMap.put(mItem.name, mItem);
			k++;
		}
		adapter = new MyAdapter2(getActivity(), objects);
		adapter.mActivity = (TabWindowActivity) getActivity();
		lv = (ListView) view.findViewById(R.id.listView1);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		lv.invalidate();
	}

	// *********************
	// Event Handler
	// *********************

	// cc item click ==> loading trade
	@Override
	@RequiresApi(api = Build.VERSION_CODES.O)
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		final ContentItemPos item = adapter.getItem(position);
		Global.symbol = item.name;

		MyAdapter2.ViewHolder vh = (MyAdapter2.ViewHolder) view.getTag();
		int visible = vh.tvListTradeView.getVisibility();
		if (visible == View.VISIBLE) {
			vh.tvListTradeView.setVisibility(View.GONE);
			vh.mShowTrade = false;

		} else {
			loadTrades(view, vh, item);
		}
		vh.tvListTradeView.setFocusable(false);

	}

	void loadTrades(View view, MyAdapter2.ViewHolder vh, ContentItemPos mItem) {

		int size = mItem.position.trades.size();
		if (size <= 1)
			return;
		ArrayList<ContentItemPos> listItems = new ArrayList<>();
		int k = 0;
		ArrayList<Trade> al = new ArrayList<>();
		for (Map.Entry<Integer, Trade> entry : mItem.position.trades.entrySet()) {
			al.add(entry.getValue());
		}

		Collections.sort(al, new Comparator<Trade>() {
			@Override
			public int compare(Trade o1, Trade o2) {
				// descending order
				return Integer.valueOf(o2.tradeID).compareTo(o1.tradeID);
			}
		});

		for (Trade trade : al) {

			ContentItemPos item1 = new ContentItemPos(trade.symbol, "", "");
			item1.trade = trade;
			item1.index = k++;
			item1.customData = vh.tvListTradeView;
			item1.position = mItem.position;
			listItems.add(item1);
			contentTradeMap.put(item1.trade.orderID, item1);
		}

		MyAdapterTrade adapter = new MyAdapterTrade(getContext(), listItems);
		adapter.objectTrades = listItems;
		adapter.mQuote = mItem.quote;
		adapter.mPosition = mItem.position;
		vh.tvListTradeView.setAdapter(adapter);
		vh.mShowTrade = true;
		adapter.mActivity = (TabWindowActivity) getActivity();

		// make the trade list box height automatically
		resetTradeItemLayout(mItem.position.trades.size(), vh.tvListTradeView);

	}

	void resetTradeItemLayout(int size, ListView list) {

		float scale = getContext().getResources().getDisplayMetrics().density;
		float dpAsPixels = 52 * scale;

		ViewGroup.LayoutParams params = list.getLayoutParams();

		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300);
		} else
			params.height = (int) (dpAsPixels * size);

		list.setLayoutParams(params);
		list.setVisibility(View.VISIBLE);

	}

}
