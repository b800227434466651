/*
 * Holds one quote for a symbol: current and last bid and ask, high and low prices, a time, a date
 * and a queue of candle entries. The three constructors fill different subsets of fields, and the
 * two getters derive a price range and a last price from them.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayDeque;
import java.util.Date;

/**
 * Every constructor increments the static mQuoteCount, the number of quotes created across all
 * instances.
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
	public  static int mQuoteCount=0;
	public Date mDate;
	
	public CandleQuote()
	{
		mBid = 0;
		mAsk = 0;
		mLastBid = 0;
		mLastAsk = 0;
		mTime = 0;
		mQuoteCount++;
	}
	
	/**
	 * Copies only bid, ask, time, symbol and date. The Date object is shared rather than copied,
	 * and the candle queue starts out empty.
	 */
	public CandleQuote(CandleQuote quote)
	{
		mQuoteCount++;
		this.mBid = quote.mBid;
		this.mAsk = quote.mAsk;
		this.mTime = quote.mTime;
		this.mSymbol = quote.mSymbol;
		this.mDate= quote.mDate;

	}

	public CandleQuote(String symbol, float bid, float ask, int t) {
		mQuoteCount++;
		this.mBid = bid;
		this.mAsk = ask;
		this.mTime = t;
		this.mSymbol = symbol;
	}
	
	/**
	 * For example, a high of 10.5 and a low of 9.0 give 1.5.
	 */
	public float getChartRange()
	{
		return this.mPriceHigh-this.mPriceLow;
	}
	
	/**
	 * The last price reported is the current bid.
	 */
	public float getLast()
	{
		return this.mBid;
	}
}
