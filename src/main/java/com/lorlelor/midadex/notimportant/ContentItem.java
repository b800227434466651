/*
 * Holds one quote row for a list: name, description, bid and ask price strings, update flags for
 * each side, text colour and list index. The constructor stores desc in both desc and priceBid,
 * and bid in priceAsk.
 */
package com.lorlelor.midadex.notimportant;

import android.graphics.Color;

import com.github.mikephil.charting.data.CandleQuote;

public class ContentItem {
	public ContentItem(String name, String desc,String bid) {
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
	boolean isNew=true;
	/**
	 * 0 is the starting state of both flags.
	 */
	public char updateBid = 0;
	public char updateAsk = 0;
	public int	textColor = Color.BLACK;
	public int	index=0;
	CandleQuote quote;
}
