/*
 * Guides the user into a local-network device search through one screen with two states. In the
 * default state the button starts the search. In the Wi-Fi prompt state the button opens the
 * system Wi-Fi settings. The flag wifiSettingsState records which state is shown; only
 * showDefaultState and showWifiSettingsState change it, and they also swap the image, tip texts
 * and button label. A tap without Wi-Fi moves to the prompt state. While the prompt is shown, a
 * network-change event on the main thread reporting Wi-Fi goes on to the search, and Back returns
 * to the default state instead of leaving.
 */
package com.mm.android.devicelogmodule.p_devicelog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.devicelogmodule.R;
import com.mm.android.devicelogmodule.base.BaseDeviceLogFragment;
import com.mm.android.devicelogmodule.helper.DeviceLogActions;
import com.mm.android.mobilecommon.eventbus.event.NetworkChangeEvent;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.NetworkUtils;
import com.mm.android.mobilecommon.utils.SettingsUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LANGuildFragment extends BaseDeviceLogFragment implements View.OnClickListener {
    private ImageView imageView;
    private TextView tipsView;
    private TextView tips1View;
    private Button actionButton;
    /**
     * True while the Wi-Fi prompt state is shown; it starts false, which matches the default
     * layout.
     */
    private boolean wifiSettingsState;

    public static LANGuildFragment newInstance() {
        return new LANGuildFragment();
    }

    @Override
    public View onCreateView(LayoutInflater mInflate, ViewGroup container, Bundle savedInstanceState) {
        return mInflate.inflate(R.layout.fragment_lan_guild, container, false);
    }

    @Override
    protected CommonTitle createTitle(View view) {
        CommonTitle title = view.findViewById(R.id.title);
        title.initView(R.drawable.mobile_common_title_back, 0, R.string.me_tools_device_login);
        return title;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        actionButton = view.findViewById(R.id.btn);
        actionButton.setOnClickListener(this);
        imageView = view.findViewById(R.id.image);
        tipsView = view.findViewById(R.id.tips);
        tips1View = view.findViewById(R.id.tips_1);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Taps within 500 ms of the previous one are dropped. Every early return still reports the
        // click to the tracking helper, as each exit path of this method does.
        if (ClickUtils.isFastDoubleClick(500L)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (getActivity() == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (v.getId() == R.id.btn) {
            if (wifiSettingsState) {  // 跳转到设置
                SettingsUtils.openWifiSettings(getActivity());
            } else {
                // In the default state Wi-Fi is checked at tap time, so a user already on Wi-Fi
                // goes straight to the search and never sees the prompt.
                if (NetworkUtils.isWifiConnected(getActivity())) {
                    // 跳转到查找设备
                    DeviceLogActions.goToSearchDevice(this);
                } else {
                    // 提示需要wifi连接
                    showWifiSettingsState();
                }
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetWorkChangeEvent(NetworkChangeEvent connectionEvent) {
        // Events are ignored in the default state, so a network change only causes navigation
        // after the user has been shown the Wi-Fi prompt.
        if (!wifiSettingsState) return;
        if (connectionEvent.isConnected && TextUtils.equals(connectionEvent.networkType, "WIFI")) {
            DeviceLogActions.goToSearchDevice(this);
            // Resetting after navigating means that coming back to this screen shows the search
            // button rather than the old prompt.
            showDefaultState();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed while the prompt is shown and returns to the default state; the next
        // Back goes to the base class handling.
        if (wifiSettingsState) {
            showDefaultState();
            return true;
        }
        return super.onBackPressed();
    }

    private void showDefaultState() {
        imageView.setImageResource(R.drawable.me_tool_pic_devicelogin);
        tipsView.setText(R.string.me_tools_connect_same_network_tip);
        tips1View.setVisibility(View.GONE);
        actionButton.setText(R.string.me_tools_start_searching);
        wifiSettingsState = false;
    }

    private void showWifiSettingsState() {
        imageView.setImageResource(R.drawable.me_tool_pic_connectnetwork_f);
        tipsView.setText(R.string.me_tools_connect_network_tip);
        tips1View.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.add_device_go_to_wifi_settings);
        wifiSettingsState = true;
    }

    @Override
    protected void initData() {
    }
}
