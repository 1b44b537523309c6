/*
 * Runs the step where the phone joins the device hotspot. createPresenter reads the failure flag
 * from the arguments and asks the presenter to show failure details, try an automatic connection,
 * or show manual instructions. The go-to-connect button works in two stages. The first tap opens
 * the system Wi-Fi picker and sets waitingForWifiPick. A connectivity broadcast received after
 * that sets wifiPicked and relabels the button Next, so the following tap moves on to the security
 * check. Each Wi-Fi broadcast, and onResume when the setting asks for it, makes the presenter
 * check the connection again.
 */
package com.mm.android.devicelogmodule.p_softap;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.devicelogmodule.R;
import com.mm.android.devicelogmodule.contract.connect.SoftApConnectView;
import com.mm.android.devicelogmodule.base.BaseDeviceLogFragment;
import com.mm.android.devicelogmodule.helper.DeviceLogActions;
import com.mm.android.devicelogmodule.presenter.SoftApConnectPresenter;
import com.mm.android.mobilecommon.utils.SettingsUtils;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;

public class SoftApConnectWifiFragment extends BaseDeviceLogFragment<SoftApConnectPresenter> implements View.OnClickListener, SoftApConnectView{
    private LinearLayout connectFailedLayout;
    private TextView gotoConnectTv;
    private TextView scCodeTv;
    private TextView connectStatusTv;
    private TextView autoConnectTip;
    private TextView connectHotspotTip;
    /**
     * Set on the first tap of the connect button. It tells the receiver that the next Wi-Fi change
     * follows a trip to the system picker.
     */
    private boolean waitingForWifiPick;
    /**
     * Once true, the connect button stops opening the picker and moves on to the security check.
     */
    private boolean wifiPicked;

    public static SoftApConnectWifiFragment newInstance(boolean isConnectFailed) {
        SoftApConnectWifiFragment fragment = new SoftApConnectWifiFragment();
        Bundle bundle = new Bundle();
        // createPresenter reads this key back. Both places must use the same string, or the
        // failure page falls through to the normal path.
        bundle.putBoolean("IS_SOFT_AP_CONNECTED_FAILED", isConnectFailed);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_soft_ap_connect_wifi, container, false);
    }

    @Override
    protected CommonTitle createTitle(View v) {
        final CommonTitle title = (CommonTitle) v.findViewById(R.id.title);
        title.initView(R.drawable.mobile_common_title_back, 0, R.string.me_tools_connect_hotspot);
        return title;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        setCheckNetwork(false);
        connectStatusTv = (TextView) v.findViewById(R.id.tv_connect_status);
        scCodeTv = (TextView) v.findViewById(R.id.device_sc_code);
        autoConnectTip = (TextView) v.findViewById(R.id.tv_auto_connect_tip);
        connectHotspotTip = (TextView) v.findViewById(R.id.connect_hotspot_tip);
        connectFailedLayout = (LinearLayout) v.findViewById(R.id.connect_failed_layout);
        gotoConnectTv = (TextView) v.findViewById(R.id.tv_goto_connect);
        v.findViewById(R.id.btn_copy).setOnClickListener(this);
        gotoConnectTv.setOnClickListener(this);
        v.findViewById(R.id.btn_about_ap_password).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter checks again on resume only when the setting requires it. Otherwise, Wi-Fi
        // broadcasts trigger the check.
        if (SettingsUtils.isRefreshOnResumeNeeded()) {
            presenter.checkConnection();
        }
    }

    @Override
    public void createPresenter() {
        presenter = new SoftApConnectPresenter(this);
        // Missing arguments count as false, so an instance without a bundle takes the normal
        // connect path.
        boolean isConnectFailed = getArguments() != null && getArguments().getBoolean("IS_SOFT_AP_CONNECTED_FAILED");
        if (isConnectFailed) {
            presenter.loadConnectFailedInfo();
        } else {
            // Without auto-connect support, manual connection instructions are shown right away.
            if (SettingsUtils.isAutoConnectSupported(getActivity())) {
                presenter.autoConnectHotspot();
            } else {
                presenter.showManualConnect(true);
            }
        }
    }

    @Override
    public void showConnectFailed(String connectFailedStatus, String scCode) {
        gotoConnectTv.setVisibility(View.VISIBLE);
        connectHotspotTip.setVisibility(View.VISIBLE);
        connectStatusTv.setText(R.string.me_tools_auto_device_hotspot_failed);
        // The SC code row is shown only for a non-empty code. An empty or null code leaves that
        // row as it was.
        if (!TextUtils.isEmpty(scCode)) {
            connectFailedLayout.setVisibility(View.VISIBLE);
            scCodeTv.setText(scCode);
        }
    }

    @Override
    public void openHotspotSettings() {
        // Despite its name, this opens the security check page. onClick calls it once the Wi-Fi
        // pick has been seen.
        DeviceLogActions.gotoSecurityCheck(this);
    }

    @Override
    protected IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        return filter;
    }

    @Override
    protected void onActionReceived(Context context, Intent intent) {
        if (!isViewActive()) {
            return;
        }
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) ||
                WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction()) ||
                WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            LogUtils.log("bz", "onReceive");
            LogUtils.log("bz", "netWorkState : " + DeviceLogActions.getNetworkState(getHostContext()));
            // The connection is checked again on every matching broadcast, whether or not the user
            // went through the picker.
            presenter.checkConnection();
            // The broadcast itself counts as the pick. This method does not check which network
            // was joined before it switches the UI to the "confirm and press Next" state.
            if (waitingForWifiPick) {
                wifiPicked = true;
                gotoConnectTv.setVisibility(View.VISIBLE);
                connectHotspotTip.setVisibility(View.GONE);
                gotoConnectTv.setText(R.string.common_next);
                connectStatusTv.setText(R.string.me_tools_sure_hotspot_is_connected);
                autoConnectTip.setText(R.string.me_tools_click_next_after_connected);
                connectFailedLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_goto_connect) {
            if (!wifiPicked) {
                waitingForWifiPick = true;
                Intent intent = new Intent();
                // With NO_HISTORY, the picker is not kept on the back stack after the user leaves
                // it. NEW_TASK lets it start in its own task.
                int flag = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK;
                intent.setFlags(flag);
                intent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
                startActivity(intent);
            } else {
                openHotspotSettings();
            }
        } else if (id == R.id.btn_about_ap_password) {
            DeviceLogActions.showApPasswordHelp(this);
        } else if (id == R.id.btn_copy) {
            if (getActivity() == null) {
                return;
            }
            // A blank code, after trimming, is not copied and no toast is shown.
            if (TextUtils.isEmpty(scCodeTv.getText().toString().trim())) {
                return;
            }
            ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // The clipboard service can be null. In that case nothing is copied and no success
            // toast appears.
            if (clipboardManager != null) {
                clipboardManager.setPrimaryClip(ClipData.newPlainText(null, scCodeTv.getText().toString().trim()));
                showToastInfo(R.string.common_copy_success);
            }
        }
    }
}
