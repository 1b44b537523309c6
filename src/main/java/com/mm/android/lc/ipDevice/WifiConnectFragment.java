package com.mm.android.lc.ipDevice;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.common.LCConfiguration;
import com.mm.android.mobilecommon.utils.NetworkUtils;

/**
 * Asks for Wi-Fi and opens the system Wi-Fi settings. Once the phone is on Wi-Fi, a LAN search
 * that sent the user here is started again; any other caller just gets its screen back.
 */
public class WifiConnectFragment extends BaseFragment {

    public static WifiConnectFragment newInstance(Bundle args) {
        WifiConnectFragment fragment = new WifiConnectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wifi_connect, container, false);
        view.findViewById(R.id.btn).setOnClickListener(v -> startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null || !NetworkUtils.isWifiConnected(getActivity())) {
            return;
        }
        if (getArguments() != null && getArguments().containsKey(LCConfiguration.IS_RESET_DEVICE_PWD)) {
            Intent intent = new Intent(getActivity(), IPDeviceSearchActivity.class);
            intent.putExtra("IP_DEVICE_WIFI_CONNECTED", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        getActivity().finish();
    }
}
