package com.github.mikephil.charting.data;

import java.util.ArrayDeque;
import java.util.Date;

/**
 * Every constructor increments the static mQuuoteID, so it counts the quotes created across all
 * instances and is not an id of this one.
 */
public class CandleQuote {

	public String mSymbol;
	public char mSecurityType = 3;
	public float mBid;
	public float mAsk;
	public float mPriceHigh;
	public float mPriceLow;
	public char mCurrency;
	public float mLastBid;
	public float mLastAsk;
	public long mTime;
	public ArrayDeque<CandleEntry> mCandleQueue = new ArrayDeque<CandleEntry> ();
	public  static int mQuuoteID=0;
	public Date mDate;
	
	public CandleQuote()
	{
		mBid = 0;
		mAsk = 0;
		mLastBid = 0;
		mLastAsk = 0;
		mTime = 0;
		mQuuoteID++;
	}
	
	/**
	 * Copies only bid, ask, time, symbol and date; high, low, currency, last prices and the candle
	 * queue keep their defaults.
	 */
	public CandleQuote(CandleQuote quote)
	{
		mQuuoteID++;
		this.mBid = quote.mBid;
		this.mAsk = quote.mAsk;
		this.mTime = quote.mTime;
		this.mSymbol = quote.mSymbol;
		this.mDate= quote.mDate;

	}

	public CandleQuote(String symbol, float bid, float ask, int t) {
		mQuuoteID++;
		this.mBid = bid;
		this.mAsk = ask;
		this.mTime = t;
		this.mSymbol = symbol;
	}
	
	public float getChartRange()
	{
		return this.mPriceHigh-this.mPriceLow;
	}
	
	public float getLast()
	{
		return this.mBid;
	}
}
