/*
 * Plain mutable record of one position: quantities, averaged prices, fees, profit, dates and
 * classification codes, plus its trades keyed by Integer.
 */
package com.lorlelor.midadex.custom;

import java.util.HashMap;
import java.util.Map;

public class Position {
    public int accountID;
    public int positionID;
	/**
	 * Strings start empty rather than null, so they can be compared before assignment without a
	 * null check.
	 */
	public String symbol = new String();
	public char side;
	public int openDate;
    public int openTime;
	public int closeDate;
    public int closeTime;
	public int openQty;
	public int closedQty;
	public float avgCostPrice;
	public float avgClosedPrice;
	public float avgClosedCostPrice;
	public float bestBidAsk;
	public float fee;
	public float swap;
	public float profit;
    public int status;
	public int tradeType;
	public int securityType;
    public float convertRate;
    public int currency;
	public String route = new String();

    /**
     * Starts empty; nothing here keeps openQty or closedQty in line with its entries.
     */
    public Map<Integer, Trade> trades = new HashMap<>();
	
    public int lockOpenQty;
}
