/*
 * Shows a fixed tip screen inflated from fragment_tip_wifi_name. newInstance takes no arguments,
 * and initViews and initData are empty, so the screen binds no views, loads no data and handles no
 * clicks itself.
 */
package com.mm.android.deviceaddmodule.p_errortip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.deviceaddmodule.R;
import com.mm.android.deviceaddmodule.base.BaseDevAddFragment;

public class TipWifiNameFragment extends BaseDevAddFragment {

    public static TipWifiNameFragment newInstance() {
        return new TipWifiNameFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tip_wifi_name, container, false);
    }

    @Override
    protected void initViews(View view) {
    }

    @Override
    protected void initData() {
    }
}
