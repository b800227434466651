/*
 * Plain mutable record of one order: identifiers, execution and routing codes, instrument details,
 * quantities, prices, linked order numbers and timing, all as public fields with no behavior.
 */
package com.lorlelor.midadex.custom;

public class Order {
    public int accountID;
    public int orderID;
	public String MMID;
	
    public char execType;
    public char status;
    public short execInst;
	public char destination;
	
    public char type;
    public char openOrClose;
    public char side;
    public char tif;
	public char tradeType;
	
	public char securityType;
	public int maturityDate;
	public float strikePrice;
	public char putOrCall;
	
	public char handInst;
	public char IDSource;
	
	/**
	 * These Strings and MMID are not initialized and start as null, unlike the strings in Position
	 * and Account, so check them before calling methods on them.
	 */
	public String execID;
    public String route;
	public String symbol;
	
    /**
     * Held as a char, while Account and Position hold currency as an int.
     */
    public char currency;
	public float commission;
	public float fee;
	public float convertRate;
	
    public int recvTime;
    public int recvDate;
    public int expireDate;
    public int expireTime;
	
	public int qty;
	public int displayQty;
	public int closedQty;
    public int filledSize;
	
	public float pegDiff;
	/**
	 * Prices are floats, which keep about seven significant digits, so a price such as 12345.678
	 * is stored only approximately.
	 */
	public float price;
	public float avgPrice;
	public float lastPrice;
	public float stopLoss;
	public float takeProfit;
	public float stopPrice;
    public char reason;
	
    public int clOrderID;
    public int orderIDSL;
    public int orderIDTP;
    public int closeOrderID;
	public char sendStatus;
	
	public int GTD_Expire_Date; //For GTD Orders
}
