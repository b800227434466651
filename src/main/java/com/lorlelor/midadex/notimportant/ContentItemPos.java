/*
 * Holds one row for trades, positions or orders: display strings, validity and change flags,
 * colour and index, plus optional Trade, Position, Order, quote and customData references. The
 * constructor stores desc in both desc and priceBid, and bid in priceAsk.
 */
package com.lorlelor.midadex.notimportant;

import android.graphics.Color;

import com.github.mikephil.charting.data.CandleQuote;
import com.lorlelor.midadex.custom.Order;
import com.lorlelor.midadex.custom.Position;
import com.lorlelor.midadex.custom.Trade;

public class ContentItemPos {
	public ContentItemPos(String name, String desc,String bid) {
		super();
		this.name = name;
		this.desc = desc;
		this.priceAsk = bid;
		this.priceBid = desc;
	}
	public String name;
	public String desc;
	public String priceAsk;
	public String priceBid	;
	public boolean isValid = true;
	public boolean isPositionChanged = false;
	public int	textColor = Color.BLACK;
	public int	index=0;
	public Trade  trade;
	public Position position;
	public Order order;
	public String price;
	public Object customData;
	public CandleQuote quote;
}
