/*
 * Plain data holder for one account: identifiers, dates, status and balance figures as public
 * fields, plus its positions and orders. All four collections start empty rather than null.
 */
package com.lorlelor.midadex.custom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Account {
    public int userID;
    public int accountID;
    public int clearingFirmID;
    public char status;
    public int expireDate;
    public int openDate;
	public int type;
	public int groupID;
    public int commissionID;
    public int destination;
    public int nMaxClOrderID;
    public int tradeCount;
    public int currency;
    public float leverage;
    public float cash;
    public float lockCash;
    public float credit;
    public float margin;
    public float lockMargin;
    public float totalCost;
    public float profit;
	
    public String accountName = new String();
	public Map<Integer, Position> positions = new HashMap<Integer, Position>();
    public ArrayList<Order> orders = new ArrayList<>();
	
    /**
     * String-keyed indexes kept apart from positions and orders above; adding to one does not
     * update the other.
     */
    public Map<String, Position> positionMap = new HashMap<>();
    public Map<String, ArrayList<Order>> orderMap = new HashMap<>();
}
