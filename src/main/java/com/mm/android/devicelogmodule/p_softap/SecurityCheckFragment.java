/*
 * Runs the network safety check shown after the phone has joined a device hotspot. startTimeout
 * either builds launch parameters from the Wi-Fi gateway IP, when auto-connect is supported and
 * was used, or falls back to the base class timer, and then shows the detecting layout. Search
 * callbacks match each reported serial number against the expected device ID and pass the
 * resulting parameters on. A login callback then either opens the log operation page or shows the
 * failure layout with a retry button. A connectivity receiver returns to the hotspot connect page,
 * at most once, if the phone leaves the device hotspot.
 */
package com.mm.android.devicelogmodule.p_softap;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.mm.android.devicelogmodule.R;
import com.mm.android.devicelogmodule.contract.SoftApContract;
import com.mm.android.devicelogmodule.contract.LogOperationContract.LogOperationCallback;
import com.mm.android.devicelogmodule.contract.DeviceSearchContract.DeviceSearchCallback;
import com.mm.android.devicelogmodule.base.BaseDeviceOperationFragment;
import com.mm.android.devicelogmodule.helper.DeviceLogActions;
import com.mm.android.devicelogmodule.manager.DeviceLogManager;
import com.mm.android.devicelogmodule.entity.DeviceLogParams;
import com.dahua.mobile.utility.network.DHWifiUtil;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.SettingsUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;

import java.util.List;

public class SecurityCheckFragment extends BaseDeviceOperationFragment implements LogOperationCallback, DeviceSearchCallback, SoftApContract.ConnectCallback {
    private TextView countDownTv;
    private TextView countDownUnitTv;
    private TextView securityTipTv;
    private ImageView statusImage;
    private Button tryAgainButton;
    private ProgressBar loadingProgress;
    /**
     * Set when navigation back to the connect page has started or the fragment is destroyed, so
     * later Wi-Fi broadcasts cannot start that navigation again.
     */
    private boolean navigated = false;
    /**
     * Created in initData before the first startTimeout, because the auto-connect branch reads the
     * gateway IP from it.
     */
    private DHWifiUtil wifiUtil;

    public static SecurityCheckFragment newInstance() {
        return new SecurityCheckFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_log_security_check, container, false);
    }

    @Override
    protected CommonTitle createTitle(View v) {
        final CommonTitle title = (CommonTitle) v.findViewById(R.id.title);
        title.initView(R.drawable.mobile_common_title_back, 0, R.string.me_tools_connect_hotspot);
        return title;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        loadingProgress = (ProgressBar) v.findViewById(R.id.security_check_loading);
        tryAgainButton = (Button) v.findViewById(R.id.btn_try_again);
        countDownTv = (TextView) v.findViewById(R.id.count_down_tv);
        countDownUnitTv = (TextView) v.findViewById(R.id.count_down_unit_tv);
        securityTipTv = (TextView) v.findViewById(R.id.security_check_tip);
        statusImage = (ImageView) v.findViewById(R.id.image);
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeat taps, so a double tap cannot start two checks at once.
                if (ClickUtils.isFastDoubleClick()) {
                    return;
                }
                startTimeout();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        wifiUtil = new DHWifiUtil(getActivity());
        // The first check starts as soon as the data is set up, so the page opens in the detecting
        // state without a tap.
        startTimeout();
    }

    @Override
    protected void startTimeout() {
        // Both conditions must hold: the platform supports auto-connect, and the manager flag
        // records that this hotspot was joined automatically. onActionReceived clears that flag
        // when the hotspot is lost, so the next attempt goes through the timed search.
        if (SettingsUtils.isAutoConnectSupported(getActivity()) && DeviceLogManager.getInstance().autoConnected) {
            handleGatewayIp(wifiUtil.getGatewayIp());
        } else {
            super.startTimeout();
        }
        // Runs after either branch, so a retry from the failed layout always resets the spinner,
        // countdown and image.
        showDetecting();
    }

    private void showDetecting() {
        loadingProgress.setVisibility(View.VISIBLE);
        tryAgainButton.setVisibility(View.GONE);
        securityTipTv.setText(R.string.add_device_detecting_network_safety);
        countDownTv.setVisibility(View.VISIBLE);
        countDownUnitTv.setVisibility(View.VISIBLE);
        statusImage.setImageResource(R.drawable.me_tool_pic_ap_dunpai);
    }

    /**
     * Reverses showDetecting: it hides the spinner and countdown, shows the retry button and the
     * failure image, and closes any open device log dialog first.
     */
    private void showConfigFailed() {
        dismissDeviceLogDialog();
        loadingProgress.setVisibility(View.GONE);
        tryAgainButton.setVisibility(View.VISIBLE);
        countDownTv.setVisibility(View.GONE);
        countDownUnitTv.setVisibility(View.GONE);
        securityTipTv.setText(R.string.add_device_detect_safe_network_config_failed);
        statusImage.setImageResource(R.drawable.me_tool_pic_ap_dunpai_fause);
    }

    @Override
    public void onLoginResult(boolean loginSuccess) {
        if (loginSuccess) {
            DeviceLogActions.goToLogOperation(this);
        } else {
            showConfigFailed();
        }
    }

    @Override
    public void onDevicesFound(int countDown, List<DEVICE_NET_INFO_EX> devices) {
        // The countdown text is refreshed on every callback, even when no device in the batch
        // matches.
        countDownTv.setText(String.valueOf(countDown));
        for (DEVICE_NET_INFO_EX device : devices) {
            // The serial is converted to a String and trimmed, which strips trailing padding such
            // as spaces or NUL characters. The match also ignores case, so a padded serial
            // "ABC123" matches the device ID "abc123".
            if (DeviceLogManager.getInstance().getDeviceLogParams().getDeviceId().equalsIgnoreCase(new String(device.szSerialNo).trim())) {
                // The timer is stopped before the parameters are handled, so it cannot fire after
                // a match has been found.
                stopTimeout();
                DeviceLogParams params = DeviceLogManager.getInstance().selectDevice(device);
                if (SettingsUtils.isAutoConnectSupported(getActivity()) && DeviceLogManager.getInstance().autoConnected) {
                    // When the hotspot was joined automatically, the parameters returned by
                    // selectDevice are replaced by ones built from the current gateway IP.
                    params = DeviceLogManager.getInstance().createParamsByGateway(wifiUtil.getGatewayIp());
                }
                handleLaunchParams(params);
                // Only the first matching device in a batch is handled.
                break;
            }
        }
    }

    @Override
    public void onDeviceListReceived(List<DEVICE_NET_INFO_EX> devices) {
        // Any device list that reaches this callback, including an empty one, is shown as a failed
        // configuration.
        showConfigFailed();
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
        // Broadcasts that arrive while the view is not active are ignored, so no views are touched
        // and no navigation starts.
        if (!isViewActive()) {
            return;
        }
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) ||
                WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction()) ||
                WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {

            // All three registered actions lead to the same hotspot check, because one Wi-Fi
            // change can send several of them.
            if (!DeviceLogActions.isConnectedDeviceHotspot(getActivity())) {
                if (getActivity() != null && !navigated) {
                    // Set before the navigation, so the burst of broadcasts from a single Wi-Fi
                    // change reopens the connect page only once.
                    navigated = true;
                    DeviceLogManager.getInstance().autoConnected = false;
                    // pops back to the hotspot connect page, inclusive
                    getActivity().getSupportFragmentManager().popBackStack("soft_ap_connect", 1);
                    // Passes true, where SoftApGuildFragment passes false on its normal path to
                    // the same page.
                    DeviceLogActions.gotoSoftApConnect(this, true);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops broadcasts that arrive during teardown from navigating away from a destroyed
        // fragment.
        navigated = true;
    }

    @Override
    protected boolean interceptBackPress() {
        // Returning true takes back-button handling away from the default, so the user cannot back
        // out of a running check.
        return true;
    }
}
