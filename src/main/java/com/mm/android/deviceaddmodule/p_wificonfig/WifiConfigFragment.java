/*
 * Waits for the device to come online after WLAN setup, with WifiConfigPresenter doing the work
 * and this page acting on its outcome. initData creates the presenter, turns WLAN mode on, arms a
 * timer of totalTime seconds and starts the status poll. Each page change the presenter asks for
 * removes the timer first, so the timer fires only if none came in time. Leaving the page cancels
 * the timer and clears DeviceAddManager's shared polling flag.
 */
package com.mm.android.deviceaddmodule.p_wificonfig;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.deviceaddmodule.R;
import com.mm.android.deviceaddmodule.base.BaseDevAddFragment;
import com.mm.android.deviceaddmodule.contract.wificonfig.WifiConfigView;
import com.mm.android.deviceaddmodule.helper.DeviceAddHelper;
import com.mm.android.deviceaddmodule.helper.DeviceAddNavigator;
import com.mm.android.deviceaddmodule.manager.DeviceAddManager;
import com.mm.android.deviceaddmodule.presenter.WifiConfigPresenter;

/**
 * The view of WifiConfigPresenter: waits (its total time at most) for the device to reach the
 * cloud, then binds it and goes on to the bind-success page.
 */
public class WifiConfigFragment extends BaseDevAddFragment implements WifiConfigView {
    /** The troubleshooting page of a device that did not come online. */
    static final int NOT_ONLINE = 3001;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WifiConfigPresenter presenter;
    private TextView timeView;
    private int totalTime;

    /**
     * On timeout, WLAN mode is turned off and the not-online troubleshooting page (3001) opens.
     */
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            presenter.disableWifiMode();
            goConfigFailedPage();
        }
    };

    public static WifiConfigFragment newInstance() {
        return new WifiConfigFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wifi_config, container, false);
    }

    @Override
    protected void initViews(View view) {
        timeView = view.findViewById(R.id.time_tv);
        DeviceAddHelper.setTitleMode(DeviceAddHelper.TitleMode.BLANK);
    }

    @Override
    protected void initData() {
        presenter = new WifiConfigPresenter(this);
        presenter.enableWifiMode();
        // The delay uses totalTime as it stands here, so setTotalTime must already have run (and
        // it needs timeView, so only after initViews). Otherwise totalTime is 0 and the timer
        // fires at once.
        handler.postDelayed(timeout, totalTime * 1000L);
        DeviceAddHelper.bindStartTime = System.currentTimeMillis();
        presenter.queryDeviceStatus();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(timeout);
        // Clears the flag shared by all status polls, so the poll started here stops after its
        // current request.
        DeviceAddManager.getInstance().setStatusPolling(false);
    }

    @Override
    public void setTotalTime(int seconds) {
        totalTime = seconds;
        timeView.setText(seconds + "s");
    }

    @Override
    public void setStepTime(int seconds) {
    }

    @Override
    public boolean isViewActive() {
        return isAdded() && isViewAlive();
    }

    @Override
    public Context getViewContext() {
        return getActivity();
    }

    @Override
    public void showToastInfo(int resId) {
        showToastRes(resId);
    }

    @Override
    public void showToastInfo(String text) {
        showToastText(text);
    }

    @Override
    public void completeAction() {
        handler.removeCallbacks(timeout);
        DeviceAddNavigator.goToFinish(this);
    }

    @Override
    public void goOtherUserBindPage() {
        handler.removeCallbacks(timeout);
        DeviceAddNavigator.goTipPage(this, 0);
    }

    @Override
    public void goBindSuccessPage() {
        handler.removeCallbacks(timeout);
        DeviceAddNavigator.goBindSuccessPage(this);
    }

    @Override
    public void goErrorTipPage(int errorCode) {
        handler.removeCallbacks(timeout);
        DeviceAddNavigator.gotoErrorPage(this, errorCode);
    }

    /**
     * 3018 and 3036 select the error pages for a missing registration code and a missing device
     * password.
     */
    @Override
    public void goRegCodePage() {
        goErrorTipPage(3018);
    }

    @Override
    public void goDevicePwdPage() {
        goErrorTipPage(3036);
    }

    @Override
    public void goConfigFailedPage() {
        goErrorTipPage(NOT_ONLINE);
    }

    @Override
    public void goBindDevicePage() {
        // The timer keeps running here, so the bind itself must also finish within totalTime.
        presenter.bindDevice();
    }
}
