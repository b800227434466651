/*
 * Writes an order as one comma-separated line between the characters with codes 1 and 3 and sends
 * it on the order connection; with no order connection, the order is not sent.
 */
package com.lorlelor.midadex;

import com.lorlelor.midadex.custom.Order;
import com.lorlelor.midadex.notimportant.Global;

import java.util.Locale;

/**
 * Sends orders on the order connection, one command line each:
 * 033,command,account,symbol,side,type,qty,price,stopLoss,takeProfit,closeOrderID,tif,clOrderID
 */
public class OrderInterface {

    public void SendSingleOrder(char command, Order order) {
        if (Global.clientOrder == null)
            return;
        // Locale.US keeps a decimal point in the prices in any device locale; %f writes six
        // decimals, e.g. price 1.1 as 1.100000.
        Global.clientOrder.sendData(String.format(Locale.US, "%c033,%c,%d,%s,%d,%c,%d,%f,%f,%f,%d,%d,%d,%c", 1,
                command, order.accountID, order.symbol, (int) order.side, order.type, order.qty, order.price,
                order.stopLoss, order.takeProfit, order.closeOrderID, (int) order.tif, order.clOrderID, 3));
    }
}
