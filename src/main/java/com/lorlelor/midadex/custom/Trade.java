/*
 * Holds one trade or order record as public fields that callers read and write directly, with no
 * behaviour of its own. Numbers default to zero and char codes to the zero character; execID,
 * route and symbol start as empty strings, while clientID starts null.
 */
package com.lorlelor.midadex.custom;

public class Trade {
    public int positionID;
    public int tradeID;
    public int orderID;
    public int closeOrderID;
    public int clOrderID;
    public String clientID;
    public String execID = new String();
    public String route = new String();
    public char openOrClose;
    public int shareQty;
    public char execTransType;
    public char execType;
    public char ordStatus;
    public char ordRejReason;
    public char side;
    public int leavesQty;
    public int cumQty;
    public float avgPrice;
    public float price;
    public float commission;
    public String symbol = new String();
    public char securityType;
    public char putOrCall;
    public int accountID;
    public float stopLoss;
    public float takeProfit;
    public int date;
    public int time;
    public char currency;
    public char status;
    public char tradeType;
    public char tif;
    public char orderType;
    public int orderQty;
    public float convertRate;
    public float lastPrice;
    public int lastShares;
    public char execInst;
    public float strikePrice;
    public int pCustom1;
    public float secFee;
}
