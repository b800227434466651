/*
 * Shows a tab whose whole view is inflated from the fragment_tab_orderstop layout; the fragment
 * holds no state and no behaviour of its own.
 */
package com.lorlelor.midadex.notimportant;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlelor.midadex.R;

public class Fragment_Tab_OrderStop extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_orderstop, container, false);
    }
}
