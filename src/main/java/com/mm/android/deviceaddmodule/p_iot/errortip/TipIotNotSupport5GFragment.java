/*
 * Displays a static tip page whose whole content comes from its layout resource; it takes no
 * arguments and binds no views or data.
 */
package com.mm.android.deviceaddmodule.p_iot.errortip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.deviceaddmodule.R;
import com.mm.android.deviceaddmodule.base.BaseDevAddFragment;

public class TipIotNotSupport5GFragment extends BaseDevAddFragment {

    public static TipIotNotSupport5GFragment newInstance() {
        return new TipIotNotSupport5GFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_iot_tip_not_support_5g, container, false);
    }

    /**
     * Left empty because nothing in the layout is looked up or changed at runtime.
     */
    @Override
    protected void initViews(View view) {

    }

    @Override
    protected void initData() {

    }
}
