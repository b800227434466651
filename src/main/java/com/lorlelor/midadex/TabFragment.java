/*
 * Fills a list with rows built from the trade manager's active account: its orders on tab 2, and
 * its cash, margin, leverage and open-position count otherwise. UpdateItem clears and rebuilds
 * every row on each call; onCreateView calls it once and updateList on each update. Nothing is
 * listed until an account is active.
 */
package com.lorlelor.midadex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.github.mikephil.charting.data.CandleQuote;
import com.lorlelor.midadex.custom.Account;
import com.lorlelor.midadex.custom.Order;
import com.lorlelor.midadex.custom.Position;
import com.lorlelor.midadex.notimportant.ContentItem;
import com.lorlelor.midadex.notimportant.Global;
import com.lorlelor.midadex.notimportant.MyAdapter1;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;

/**
 * A tab of the portfolio. As it is, it lists the active account's figures (tab 0) or its orders
 * (tab 2), one row each, and lists them anew on every update; TabFragmentPosition shows the
 * positions.
 */
public class TabFragment extends Fragment {
    public static final String ARG_TAB = "tab";

    private MyAdapter1 rows;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_fragment_2, container, false);
        // The adapter is created before the first UpdateItem, which returns early while rows is
        // still null, that is, before the view exists.
        rows = new MyAdapter1(getActivity(), new ArrayList<ContentItem>());
        ((ListView) view.findViewById(R.id.listView1)).setAdapter(rows);
        UpdateItem();
        return view;
    }

    private static ContentItem row(String name, String value) {
        return new ContentItem(name, "", value);
    }

    /**
     * getCustomData and getHotItem return their argument as it is, and setUpdateItem returns true.
     */
    public Object getCustomData(View view, Object object) {
        return object;
    }

    public void updateList(Object object) {
        UpdateItem();
    }

    public Object getHotItem(Object object) {
        return object;
    }

    public void UpdateItem() {
        Account account = Global.tradeManager.activeAccount;
        if (rows == null || account == null)
            return;
        rows.clear();
        // Without an arguments bundle the account rows are shown.
        if (getArguments() != null && getArguments().getInt(ARG_TAB) == 2) {
            // The set drops repeats by equals and keeps first-seen order. Side 1 reads Buy and any
            // other side Sell; status F reads waiting and any other status done.
            for (Order order : new LinkedHashSet<>(account.orders)) // an order's update is added again
                rows.add(row(String.format(Locale.US, "%s %s %d", order.side == 1 ? "Buy" : "Sell", order.symbol, order.qty),
                        String.format(Locale.US, "%.4f %s", order.price, order.status == 'F' ? "waiting" : "done")));
        } else {
            rows.add(row(getString(R.string.account), account.accountName));
            rows.add(row("Cash", String.format(Locale.US, "%.2f", account.cash)));
            rows.add(row("Margin", String.format(Locale.US, "%.2f", account.margin)));
            rows.add(row("Leverage", String.format(Locale.US, "%.0f", account.leverage)));
            // Only positions with status 0 count as open.
            int open = 0;
            for (Position position : account.positionMap.values())
                if (position.status == 0) open++;
            rows.add(row(getString(R.string.position), String.valueOf(open)));
        }
    }

    public boolean setUpdateItem(CandleQuote quote) {
        return true;
    }
}
