/*
 * Shows the device home page to a signed-out user: it inflates a layout with a login button, and a
 * click calls the login module's goToLogin with an empty bundle and then records the click for
 * tracking.
 */
package com.mm.android.devicehomemodule.p_home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.devicehomemodule.R;
import com.mm.android.mobilecommon.base.mvp.BaseMvpFragment;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

public class DeviceHomeNoLoginFragment extends BaseMvpFragment implements View.OnClickListener{

    protected TextView loginButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_home_no_login_fragment, container, false);
        return view;
    }

    @Override
    protected void initViews(View view) {
        loginButton = view.findViewById(R.id.login_btn);
        loginButton.setOnClickListener(this);

    }

    /**
     * Nothing is loaded here; this page only offers the login button.
     */
    @Override
    protected void initData() {

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The same handler serves every view it is set on, and here only the login button uses it.
        UnifiedApi.getLoginModule().goToLogin(getActivity(), new Bundle());
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
