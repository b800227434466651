/*
 * Turns tokenized messages from an order feed into account, order, trade and position objects held
 * in this object's maps. handleMesssage clears the last-touched order, trade and position, then
 * parseSTFeedOrderMessage reads the message type from tokens[0] and sends type 33 to
 * handleOrderMsg and type 26 to handleInitMsg. A login stream starts with init subtype '0', which
 * empties the account, order, trade and position maps, and ends with '#', which sets loginOK.
 * Orders, trades and positions are dropped when their account ID is not yet in accountMap, so
 * accounts ('A') must arrive first. Live updates change the same objects in place and set message
 * and popMessage when there is text to show.
 */
package com.lorlelor.midadex.custom;

import com.github.mikephil.charting.data.CandleQuote;
import com.lorlelor.midadex.notimportant.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TradeManager {

    public static final String[] g_sTIF = {"DAY", "GTC", "OPEN", "IOC", "FOK", "GTD", "GTT"};
    public static final String[] g_sPriceType = {"MKT", "LMT", "STPMKT", "STPLMT", "MOC", "MOO", "LOC", "PEG"};
    /**
     * Holds the same number of entries (eight) as g_sPriceType, so an index into one picks the
     * matching entry in the other.
     */
    public static final char[] g_cPriceType = {'1', '2', '3', '4',
    '5', 'O', 'B', 'P'};

    public static final String[] g_sTradeType = {"AON", "fDNI", "DNR"};


    public User user = new User();
    /**
     * Entries 17 and 23 carry the same meaning as the popup text handleOrderMsg shows for numeric
     * subtypes 17 and 23.
     */
    final static String[] sOrderResult = {"Send order success!", "Account not found!", "system no enough space!",
            "Out of buying power!", "Out of buying power!", "Order not found !", "No position!",
            "Undefined Destination!", "Order receive confirmed", "Unknown service command!", "Sending cancel done!",
            "Order already being filled", "Order cancelled", "Order cancelling", "Order cancel failed!",
            "Order replacing", "Order replace failed",  "Order quantity is not enough",  "Send trade success!",
            "Account is expired!",  "Account is locked!",  "Account Destination",  "Wrong Account Type", "Destination not connected",
            "Order cancel rejected"};

    /**
     * Copied from each 'A' account as it loads, so after login it holds the value of the last
     * account received.
     */
    private int maxClOrderID;
    /**
     * Set to the first account loaded after an init '0' reset; later accounts do not replace it.
     */
    public Account activeAccount;      //ptr of current account
    public Map<Integer, Account> accountMap = new HashMap<Integer, Account>();
    public Map<Integer, Trade> tradeMap = new HashMap<Integer, Trade>();
    public Map<Integer, Order> orderMap = new HashMap<Integer, Order>();
    /**
     * Positions are added here only when parsed with status 0, and are removed only by the init
     * '0' reset.
     */
    public Map<Integer, Position> positionMap = new HashMap<Integer, Position>();
    public Map<String, CandleQuote> quoteMap;
    public boolean loginOK = false;
    /**
     * Reset at the start of every parse and set when a message produced text for the user, which
     * is then in message.
     */
    public boolean popMessage = false;

    public String message;
    /**
     * mOrder, mTrade and mPosition point at whatever the current message updated; handleMesssage
     * nulls them first, and they stay null when a message changed none of them.
     */
    public Order mOrder;
    public Trade mTrade;
    public Position mPosition;


    /**
     * Taken from tokens 2 and 3 of init subtypes '0' and '5'.
     */
    private int marketDate;
    private int marketTime;


    /**
     * The tokens come from the static Global.clientOrder, not from the global argument.
     */
    public void handleMesssage(Global global){
        mPosition = null;
        mTrade = null;
        mOrder = null;
        parseSTFeedOrderMessage(Global.clientOrder.tokens);

    }

    /**
     * Returns the numeric message type from tokens[0]; only types 33 and 26 lead to any further
     * handling.
     */
    int parseSTFeedOrderMessage(String[] tokens) {

        popMessage = false;
        message = "";
        int msgType = Integer.parseInt(tokens[0]);
        char subMsgType;
        switch (msgType) {
            case 33: {

                // A subtype token starting above '9' is a letter such as 'P' or 'T' and is used as
                // is; otherwise the whole token is parsed as a number and cast, so "17" becomes
                // char 17 and "0" becomes char 0, matching the numeric cases in handleOrderMsg.
                if (tokens[1].charAt(0) > '9')
                    subMsgType = tokens[1].charAt(0);
                else
                    subMsgType = (char) Integer.parseInt(tokens[1]);

                handleOrderMsg(subMsgType, tokens);
                break;
            }
            case 26: {
                subMsgType = tokens[1].charAt(0);

                // Subtype '5' has no case in handleInitMsg, so for it only the market date and
                // time are stored.
                if (subMsgType == '0' || subMsgType == '5') {
                    marketDate = Integer.parseInt(tokens[2]);
                    marketTime = Integer.parseInt(tokens[3]);
                    handleInitMsg(subMsgType, tokens);
                }

                // '0' and '5' are below 'A', so this second dispatch never repeats the one above.
                if (subMsgType >= 'A' || subMsgType == '#')
                    handleInitMsg(subMsgType, tokens);
                break;
            }
            case 27:
                subMsgType = tokens[1].charAt(0);
                break;

            default:
                subMsgType = tokens[1].charAt(0);
                break;
        }
        return msgType;
    }

    /**
     * Applies one message of the login stream; always returns 0.
     */
    int handleInitMsg(char subMsgType, String[] tokens) {
        Account account;
        switch (subMsgType) {
            case '0':

                Integer.parseInt(tokens[5]);
                user.userName = tokens[6];
                // Everything from an earlier login is dropped, because the accounts, positions,
                // orders and trades that follow are sent again in full.
                user.accounts.clear();
                activeAccount = null; // the accounts that follow replace the old ones
                positionMap.clear();
                accountMap.clear();
                tradeMap.clear();
                orderMap.clear();
                break;
            case 'P':

                parserPostion(tokens);
                break;

            // An existing trade with the same ID is updated in place, so positions that already
            // hold it see the new values.
            case 'T':
                int tradeID = Integer.parseInt(tokens[3]);
                Trade trade = tradeMap.get(tradeID);
                if(trade == null)
                   trade = new Trade();

                trade.accountID = Integer.parseInt(tokens[2]);
                account = accountMap.get(trade.accountID);
                // The trade is not stored when its account is unknown.
                if (account == null)
                    break;
                trade.tradeID = Integer.parseInt(tokens[3]);
                trade.orderID = Integer.parseInt(tokens[4]);
                trade.positionID = Integer.parseInt(tokens[5]);
                // execTransType takes the first digit minus '0', while the other code fields here
                // parse the whole token as a decimal number before the cast.
                trade.execTransType = (char) (tokens[6].charAt(0) - '0');
                trade.execType = (char) (Integer.parseInt(tokens[7]));
                trade.ordStatus = (char) Integer.parseInt(tokens[8]);

                trade.symbol = tokens[9];
                trade.side = (char) Integer.parseInt(tokens[10]);
                trade.securityType = (char) Integer.parseInt(tokens[11]);
                trade.tradeType = (char) Integer.parseInt(tokens[12]);
                trade.price = Float.parseFloat(tokens[13]);
                trade.orderQty = Integer.parseInt(tokens[14]);
                trade.currency = (char) Integer.parseInt(tokens[15]);
                trade.lastShares = Integer.parseInt(tokens[16]);
                trade.lastPrice = Float.parseFloat(tokens[17]);
                trade.leavesQty = Integer.parseInt(tokens[18]);
                trade.cumQty = Integer.parseInt(tokens[19]);
                trade.avgPrice = Float.parseFloat(tokens[20]);
                trade.tif = (char) Integer.parseInt(tokens[21]);
                trade.openOrClose = (char) Integer.parseInt(tokens[22]);
                trade.putOrCall = (char) Integer.parseInt(tokens[23]);

                trade.orderType = (char) Integer.parseInt(tokens[24]);
                trade.date = Integer.parseInt(tokens[25]);
                trade.time = Integer.parseInt(tokens[26]);
                trade.route = tokens[27];
                trade.commission = Float.parseFloat(tokens[28]);
                trade.execInst = (char) Integer.parseInt(tokens[29]);
                trade.ordRejReason = (char) Integer.parseInt(tokens[30]);

                trade.secFee = Float.parseFloat(tokens[31]);
                trade.clOrderID = Integer.parseInt(tokens[32]);
                trade.convertRate = Float.parseFloat(tokens[33]);

                trade.stopLoss = Float.parseFloat(tokens[34]);
                trade.takeProfit = Float.parseFloat(tokens[35]);

                // default stop loss / take profit at 2% from the average price, where the server
                // holds none
                if(trade.stopLoss == 0 && trade.takeProfit == 0) {
                    // The comparison is with char value 1, which the numeric parse of tokens[10]
                    // yields from "1". Example: side 1 and avgPrice 100 give stopLoss 98 and
                    // takeProfit 102; any other side gives stopLoss 102 and takeProfit 98.
                    if(trade.side ==  1){
                        trade.stopLoss = trade.avgPrice * 0.98f;
                        trade.takeProfit = trade.avgPrice * 1.02f;
                    }else{
                        trade.stopLoss = trade.avgPrice * 1.02f;
                        trade.takeProfit = trade.avgPrice * 0.98f;
                    }
                }

                // A trade is linked only to a position already in positionMap, so open positions
                // must arrive before their trades.
                Position position  = positionMap.get(trade.positionID);
                if(position !=  null)
                    position.trades.put(trade.tradeID, trade);

                tradeMap.put(trade.tradeID, trade);
                break;

            // Same reuse as trades: a known order ID updates the existing object.
            case 'O':
                int orderID = Integer.parseInt(tokens[3]);
                Order order = orderMap.get(orderID);
                if(order ==  null)
                   order = new Order();

                order.accountID = Integer.parseInt(tokens[2]);
                account = accountMap.get(order.accountID);

                if (account == null)
                    break;

                order.orderID = Integer.parseInt(tokens[3]);
                order.clOrderID = Integer.parseInt(tokens[4]);
                // These fields keep only the first character minus '0', so a code above 9 is not
                // read correctly.
                order.handInst = (char) (tokens[5].charAt(0) - '0');
                order.destination = (char) (tokens[6].charAt(0) - '0');
                order.symbol = tokens[7];
                order.side = (char) (tokens[8].charAt(0) - '0');
                order.securityType = (char) (tokens[9].charAt(0) - '0');
                order.price = Float.parseFloat(tokens[10]);
                order.stopPrice = Float.parseFloat(tokens[11]);
                order.currency = (char) (tokens[12].charAt(0) - '0');

                order.qty = Integer.parseInt(tokens[13]);
                order.displayQty = Integer.parseInt(tokens[14]);
                order.GTD_Expire_Date = Integer.parseInt(tokens[15]);
                order.filledSize = Integer.parseInt(tokens[16]);
                // execType, status and type are kept as the raw characters sent, not converted to
                // numbers.
                order.execType = tokens[17].charAt(0);
                order.status = tokens[18].charAt(0);
                order.route = tokens[19];
                order.MMID = tokens[20];
                order.recvDate = Integer.parseInt(tokens[21]);
                order.recvTime = Integer.parseInt(tokens[22]);
                order.type = tokens[23].charAt(0);
                order.tif = (char) (tokens[24].charAt(0) - '0');
                order.openOrClose = (char) (tokens[25].charAt(0) - '0');
                order.fee = Float.parseFloat(tokens[26]);

                order.pegDiff = Float.parseFloat(tokens[27]);
                order.avgPrice = Float.parseFloat(tokens[28]);
                order.commission = Float.parseFloat(tokens[29]);
                order.convertRate = Float.parseFloat(tokens[30]);
                // This overwrites the openOrClose read from tokens[25]; the value from tokens[31]
                // is the one kept.
                order.openOrClose = (char) Integer.parseInt(tokens[31]);
                order.closeOrderID = Integer.parseInt(tokens[32]);

                // The order is also filed under its symbol in account.orderMap, whose list is
                // created on the first order for that symbol.
                account.orders.add(order);
                ArrayList<Order> orders = account.orderMap.get(order.symbol);
                if(orders == null){
                    orders = new ArrayList<Order>();
                    account.orderMap.put(order.symbol, orders);
                }

                orders.add(order);
                orderMap.put(order.orderID, order);

                break;

            case 'A':
                // A new Account object is built every time, so a repeated account ID replaces the
                // accountMap entry while user.accounts gains another element.
                account = new Account();
                account.accountID = Integer.parseInt(tokens[2]);

                account.accountName = tokens[3];
                account.type =  Integer.parseInt(tokens[5]);
                account.margin = Float.parseFloat(tokens[6]);
                account.cash = Float.parseFloat(tokens[7]);
                account.currency = Integer.parseInt(tokens[8]);

                account.nMaxClOrderID = Integer.parseInt(tokens[9]);
                maxClOrderID = account.nMaxClOrderID;

                account.destination = Integer.parseInt(tokens[10]);
                account.lockMargin = Float.parseFloat(tokens[11]);
                account.lockCash = Float.parseFloat(tokens[12]);
                account.tradeCount = Integer.parseInt(tokens[13]);
                account.leverage = Float.parseFloat(tokens[14]);
                user.accounts.add(account);
                accountMap.put(account.accountID, account);

                // Applied after the account is stored, which works because the maps hold the same
                // object.
                if (account.leverage <= 0)
                    account.leverage = 1.0f;
                if (activeAccount == null) {
                    activeAccount = account;
                }
                break;

            case '#':

                // '#' ends the login stream; from here loginOK stays true until the object is
                // discarded.
                System.out.println("LOGININIT_END");
                loginOK = true;
                break;
        }
        return 0;
    }

    /**
     * Builds or updates a position from tokens: [2] is the account ID, [3] the position ID, [4]
     * the symbol, and [5] to [20] the remaining fields.
     */
    void parserPostion(String[] tokens) {
        String arr[] = tokens;
        Position position = positionMap.get(Integer.parseInt(arr[3]));
        if(position == null)
            position = new Position();
        int nAccountID = Integer.parseInt(arr[2]);
        Account account = accountMap.get(nAccountID);
        // With an unknown account nothing is stored and mPosition is left unset.
        if (account == null)
            return;

        position.accountID = nAccountID;
        position.positionID = Integer.parseInt(arr[3]);
        position.symbol = arr[4];
        position.side = (char) (arr[5].charAt(0) - '0');
        position.securityType = Integer.parseInt(arr[6]);
        position.tradeType = Integer.parseInt(arr[7]);
        position.avgCostPrice = Float.parseFloat(arr[8]);
        position.openQty = Integer.parseInt(arr[9]);

        position.avgClosedPrice = Float.parseFloat(arr[10]);
        position.closedQty = Integer.parseInt(arr[11]);
        position.openDate = Integer.parseInt(arr[12]);
        position.openTime = Integer.parseInt(arr[13]);
        position.closeDate = Integer.parseInt(arr[14]);
        position.closeTime = Integer.parseInt(arr[15]);
        position.route = arr[16];
        position.currency = Integer.parseInt(arr[17]);
        position.status = Integer.parseInt(arr[18]);
        position.avgClosedCostPrice = Float.parseFloat(arr[19]);
        position.convertRate = Float.parseFloat(arr[20]);

        mPosition = position;

        // swap is read only when the message has more than 21 tokens; shorter messages leave its
        // earlier value.
        if (arr.length > 21)
            position.swap    = Float.parseFloat(arr[21]);

        // Every position goes into account.positions by ID, while only open ones (status 0) go
        // into the symbol lookup and positionMap, where the latest open position for a symbol
        // wins.
        account.positions.put(position.positionID, position);
        if(position.status == 0){
            account.positionMap.put(position.symbol, position);
            positionMap.put(position.positionID, position);
        }
    }

    /**
     * Detaches a trade from the position its current positionID names; it must run before
     * positionID is changed, or the old position keeps the trade.
     */
    void removeTradefromPosition(Trade trade){
        Position position  = positionMap.get(trade.positionID);
        if(position !=  null)
            position.trades.remove(trade.tradeID);
    }

    /**
     * Applies a live update: subtype 'P' is a position, numeric 0 an order, 'T' a fill, and 17 and
     * 23 only raise a popup. Always returns 0.
     */
    int handleOrderMsg(char subMsgType, String[] tokens) {
        Order order;
        switch (subMsgType) {
            case 'P': {
                parserPostion(tokens);
            }
            break;
            case 0: {
                int nOrderID = Integer.parseInt(tokens[3]);
                order = orderMap.get(nOrderID);
                if(order == null)
                   order = new Order();

                order.orderID = nOrderID;
                Account account = accountMap.get(Integer.parseInt(tokens[2]));
                if (account != null) {

                    // The order is put in the map before its fields are filled; this works because
                    // the map holds the same object that is filled next.
                    orderMap.put(order.orderID, order);
                    order.status = tokens[18].charAt(0);
                    order.accountID = account.accountID;
                    order.clOrderID = Integer.parseInt(tokens[4]);

                    order.handInst = (char) (tokens[5].charAt(0) - '0');
                    order.destination = (char) (tokens[6].charAt(0) - '0');
                    order.symbol = tokens[7];

                    order.side = (char) (tokens[8].charAt(0) - '0');
                    order.securityType = (char) (tokens[9].charAt(0) - '0');
                    // When status is 'E', the price and quantity in the message are ignored and
                    // the order keeps its previous values.
                    if(order.status != 'E') {
                        order.price = Float.parseFloat(tokens[10]);
                        order.qty = Integer.parseInt(tokens[13]);
                    }
                    order.stopPrice = Float.parseFloat(tokens[11]);
                    order.currency = (char) (tokens[12].charAt(0) - '0');


                    order.displayQty = Integer.parseInt(tokens[14]);
                    order.GTD_Expire_Date = Integer.parseInt(tokens[15]);
                    order.filledSize = Integer.parseInt(tokens[16]);
                    order.execType = tokens[17].charAt(0);

                    order.route = tokens[19];
                    order.MMID = tokens[20];
                    order.recvDate = Integer.parseInt(tokens[21]);
                    order.recvTime = Integer.parseInt(tokens[22]);
                    order.type = tokens[23].charAt(0);
                    order.tif = (char) (tokens[24].charAt(0) - '0');
                    order.openOrClose = (char) (tokens[25].charAt(0) - '0');
                    order.fee = Float.parseFloat(tokens[26]);
                    // The token slot read as fee also supplies the order's stop loss, just as the
                    // commission slot supplies takeProfit below; both are later copied onto fills.
                    order.stopLoss = order.fee;

                    order.pegDiff = Float.parseFloat(tokens[27]);
                    order.avgPrice = Float.parseFloat(tokens[28]);
                    order.commission = Float.parseFloat(tokens[29]);
                    order.takeProfit = order.commission;
                    order.convertRate = Float.parseFloat(tokens[30]);
                    order.openOrClose = (char) Integer.parseInt(tokens[31]);
                    order.closeOrderID = Integer.parseInt(tokens[32]);

                    order.execInst = Short.parseShort(tokens[33]);

                    mOrder = order;

                    account.orders.add(order);
                    // Example: side "1", symbol XYZ, qty 100 and price 12.5 give "Buy XYZ 100 @
                    // 12.5000 confirmed!"; any side other than 1 prints "Sell".
                    if (order.status == 'F') {

                        message = String.format("%s %s %d @ %.4f confirmed!", order.side == 1 ? "Buy" : "Sell" ,
                                order.symbol, order.qty, order.price);
                        popMessage = true;
                    }
                }
            }
            break;
            // Subtypes 17 and 23 change no maps; they only set the popup text.
            case 17: {
                message = String.format("Quantity not enough! ");
                popMessage = true;
            }
            break;
            case 23: {
                message = String.format("Destination not connected! ");
                popMessage = true;
            }
            break;

            case 'T': {
                int tradeID = Integer.parseInt(tokens[3]);
                Trade trade = tradeMap.get(tradeID);
                if(trade == null)
                   trade = new Trade();

                int nAccountID = Integer.parseInt(tokens[2]);
                trade.accountID = nAccountID;
                Account account = accountMap.get(nAccountID);
                if (account == null)
                    break;

                int ntradeID = trade.tradeID = Integer.parseInt(tokens[3]);

                // For a trade already known, a message whose execTransType token starts with '0'
                // is ignored entirely: nothing changes, mTrade stays null and no popup is set.
                if (tradeMap.get(ntradeID)!=null) {
                    if(tokens[6].charAt(0) ==  '0')
                       return 0;
                    trade.execID = tokens[3];
                }

                trade.orderID = Integer.parseInt(tokens[4]);

                // When the fill moves to another position, the trade is first removed from the old
                // one, so it is not listed under two positions.
                if(trade.positionID != Integer.parseInt(tokens[5]))
                    removeTradefromPosition(trade);

                trade.positionID = Integer.parseInt(tokens[5]);
                // Unlike the init 'T' path, execTransType and execType are kept as the raw
                // characters, and tokens[23] goes to pCustom1.
                trade.execTransType = tokens[6].charAt(0);
                trade.execType = tokens[7].charAt(0);
                trade.ordStatus = (char) (tokens[8].charAt(0) - '0');

                trade.symbol = tokens[9];
                trade.side = (char) (tokens[10].charAt(0) - '0');
                trade.securityType = (char) (tokens[11].charAt(0) - '0');
                trade.tradeType = (char) (tokens[12].charAt(0) - '0');
                trade.price = Float.parseFloat(tokens[13]);
                trade.orderQty = Integer.parseInt(tokens[14]);

                trade.currency = (char) (tokens[15].charAt(0) - '0');
                trade.lastShares = Integer.parseInt(tokens[16]);
                trade.lastPrice = Float.parseFloat(tokens[17]);

                trade.leavesQty = Integer.parseInt(tokens[18]);
                trade.cumQty = Integer.parseInt(tokens[19]);
                trade.avgPrice = Float.parseFloat(tokens[20]);
                trade.tif = (char) (tokens[21].charAt(0) - '0');
                trade.openOrClose = (char) (tokens[22].charAt(0) - '0');
                trade.pCustom1 = Integer.parseInt(tokens[23]);
                trade.orderType = (char) (tokens[24].charAt(0) - '0');
                trade.date = Integer.parseInt(tokens[25]);
                trade.time = Integer.parseInt(tokens[26]);
                trade.route = tokens[27];

                trade.commission = Float.parseFloat(tokens[28]);
                trade.execInst = (char) (tokens[29].charAt(0) - '0');
                trade.ordRejReason = (char) (Integer.parseInt(tokens[30]));
                trade.secFee = Float.parseFloat(tokens[31]);
                trade.clOrderID = Integer.parseInt(tokens[32]);

                trade.convertRate = Float.parseFloat(tokens[33]);
                trade.closeOrderID = Integer.parseInt(tokens[34]);

                mTrade = trade;
                order = orderMap.get(trade.orderID);
                // an order placed before this login is not in the map
                if(order != null) {
                    // The order takes this fill's lastPrice as its avgPrice and accumulates filled
                    // shares. Example: qty 100, filledSize 60 and a fill of 40 reach 100, so
                    // status becomes '2'.
                    order.avgPrice = trade.lastPrice;
                    order.status = trade.ordStatus;
                    order.filledSize += trade.lastShares;
                    if(order.filledSize ==  order.qty)
                        order.status = '2';

                    // A positive stop loss or take profit on the order replaces the trade's own
                    // values.
                    if(order.takeProfit > 0.0f )
                        trade.takeProfit = order.takeProfit;
                    if(order.stopLoss >  0.0f)
                        trade.stopLoss = order.stopLoss;
                }

                Position position  = positionMap.get(trade.positionID);
                if(position !=  null) {
                    position.trades.put(trade.tradeID, trade);
                }
                tradeMap.put(trade.tradeID, trade);
                // Reports the cumulative quantity and average price, e.g. "Sell XYZ 200 @ 10.2500
                // Order filled! ".
                message = String.format("%s %s %d @ %.4f Order filled! ", trade.side == 1 ? "Buy" : "Sell" ,
                        trade.symbol, trade.cumQty, trade.avgPrice);
                popMessage = true;
            }
            break;
        }

        return 0;
    }






}
