/*
 * Supplies the portfolio's pages to a pager and keeps each page instance as the pager creates or
 * reattaches it, so callers can push updates through getTabFragment.
 */
package com.lorlelor.midadex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * The portfolio's pages: account, position, order.
 */
public class NewPagerAdapter extends FragmentPagerAdapter {
    private final TabFragment[] tabs;

    public NewPagerAdapter(FragmentManager fm, int numOfTabs) {
        super(fm);
        tabs = new TabFragment[numOfTabs];
    }

    @Override
    public Fragment getItem(int position) {
        // Page 1 is the positions page; every other page is a TabFragment told its index by
        // argument.
        if (position == 1)
            return new TabFragmentPosition();
        TabFragment tab = new TabFragment();
        Bundle args = new Bundle();
        args.putInt(TabFragment.ARG_TAB, position);
        tab.setArguments(args);
        return tab;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Stored here rather than in getItem, because this also returns the fragments the manager
        // restores, which getItem never made.
        tabs[position] = (TabFragment) super.instantiateItem(container, position);
        return tabs[position];
    }

    @Override
    public int getCount() {
        return tabs.length;
    }

    /**
     * Null until that page has been instantiated.
     */
    public TabFragment getTabFragment(int position) {
        return tabs[position];
    }
}
