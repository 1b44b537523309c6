/*
 * Sends the chosen WLAN's name and password to the device over its hotspot. The SSID comes from
 * the fragment arguments. On Next, a background thread logs in to the device at the hotspot
 * address, sets the WLAN, logs out and posts 1 or 0 to a MessageCallback. On success the SSID is
 * stored in the flow's DeviceAddInfo and the soft-AP result page opens; on failure a message is
 * shown.
 */
package com.mm.android.deviceaddmodule.p_softap;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.android.deviceaddmodule.DeviceNetInfoManager;
import com.mm.android.deviceaddmodule.R;
import com.mm.android.deviceaddmodule.base.BaseDevAddFragment;
import com.mm.android.deviceaddmodule.helper.DeviceAddNavigator;
import com.mm.android.deviceaddmodule.model.DeviceAddInfoManager;
import com.mm.android.mobilecommon.base.MessageCallback;

/**
 * The password of the WLAN chosen for the device (the page "wifi_pwd_fragment" that the
 * troubleshooting page returns to). Next gives the device the WLAN over its hotspot.
 */
public class WifiPwdFragment extends BaseDevAddFragment implements View.OnClickListener {
    private static final String KEY_SSID = "ssid";
    private EditText ssidInput;
    private EditText pwdInput;

    public static WifiPwdFragment newInstance(String ssid) {
        WifiPwdFragment fragment = new WifiPwdFragment();
        Bundle args = new Bundle();
        args.putString(KEY_SSID, ssid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wifi_pwd, container, false);
    }

    @Override
    protected void initViews(View view) {
        ssidInput = view.findViewById(R.id.ssid);
        pwdInput = view.findViewById(R.id.wifi_pwd);
        TextView next = view.findViewById(R.id.tv_next);
        next.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Without arguments the field starts empty.
        ssidInput.setText(getArguments() == null ? "" : getArguments().getString(KEY_SSID));
    }

    @Override
    public void onClick(View v) {
        // Only the SSID is trimmed; the password is sent exactly as typed, so leading or trailing
        // spaces stay part of it.
        final String ssid = ssidInput.getText().toString().trim();
        final String pwd = pwdInput.getText().toString();
        if (ssid.isEmpty()) {
            showMessageById(R.string.add_device_iot_wifi_ssid_empty);
            return;
        }
        final MessageCallback callback = new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                // The reply can arrive after the page is gone, and it is then dropped.
                if (!isViewAlive()) {
                    return;
                }
                if (msg.what == 1) {
                    DeviceAddInfoManager.getInstance().getDeviceAddInfo().setSsid(ssid);
                    DeviceAddNavigator.goSoftApResultPage(WifiPwdFragment.this);
                } else {
                    showMessageById(R.string.add_device_wifi_config_failed);
                }
            }
        };
        // Read on the UI thread, while the fragment still has its activity.
        final String ip = DeviceNetInfoManager.hotspotDeviceIp(getActivity());
        new Thread(new Runnable() {
            @Override
            public void run() {
                DeviceNetInfoManager device = DeviceNetInfoManager.getInstance();
                long login = device.login(ip, com.mm.android.deviceaddmodule.presenter.WifiListPresenter.loginPassword());
                // A login handle of 0 means login failed. setWlan is then skipped and the result
                // is 0. Logout runs only for a handle that was obtained.
                boolean joined = login != 0 && device.setWlan(login, ssid, pwd);
                if (login != 0) {
                    device.logout(login);
                }
                callback.obtainMessage(joined ? 1 : 0).sendToTarget();
            }
        }).start();
    }
}
