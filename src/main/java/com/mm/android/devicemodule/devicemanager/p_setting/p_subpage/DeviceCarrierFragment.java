/*
 * Carrier screen for a device: shows its network signal strength and opens the carrier settings
 * and contact phone screens. newInstance packs the device and an optional signal text into the
 * arguments. initData shows that text directly, or, when it is empty, shows a spinner and queries
 * the signal through UnifiedApi's device state provider. Title and row listeners are registered
 * only when arguments exist.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.p_subpage;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.device.DHNetworkSignal;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.unifiedapimodule.UnifiedApi;

public class DeviceCarrierFragment extends com.mm.android.mobilecommon.base.mvp.BaseMvpFragment implements View.OnClickListener, CommonTitle.TitleClickListener {
    protected CommonTitle title;

    private DHDevice device;
    private ProgressBar signalLoadingView;
    private TextView signalStatusView;
    private TextView carrierSettingsView;
    private TextView contactPhonesView;

    public DeviceCarrierFragment() {
    }

    /**
     * An empty or null signalValue makes the screen query the signal itself.
     */
    public static DeviceCarrierFragment newInstance(DHDevice device, String signalValue) {
        DeviceCarrierFragment fragment = new DeviceCarrierFragment();
        Bundle args = new Bundle();
        args.putSerializable("DHDEVICE_INFO", device);
        args.putString("CARRIER_SIGNAL_VALUE", signalValue);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_carrier, container, false);
        return view;
    }

    @Override
    protected void initViews(View rootView) {
        title = (CommonTitle)rootView.findViewById(R.id.title);
        title.initView(R.drawable.mobile_common_nav_icon_back, 0, R.string.device_manager_carrier);

        signalLoadingView = (ProgressBar) rootView.findViewById(R.id.signal_loading_pb);
        signalStatusView = (TextView) rootView.findViewById(R.id.signal_strength_status);
        carrierSettingsView = (TextView) rootView.findViewById(R.id.carrier_settings);
        contactPhonesView = (TextView) rootView.findViewById(R.id.contact_phones);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            device = (DHDevice) bundle.getSerializable("DHDEVICE_INFO");
            String signalValue = getArguments().getString("CARRIER_SIGNAL_VALUE", "");
            // The spinner shows only while a query is pending; a passed-in value is displayed at
            // once.
            signalLoadingView.setVisibility(TextUtils.isEmpty(signalValue) ? View.VISIBLE : View.GONE);
            if (TextUtils.isEmpty(signalValue)) {
                loadSignalStrength();
            } else {
                signalStatusView.setText(signalValue);
            }
            title.setOnTitleClickListener(this);
            carrierSettingsView.setOnClickListener(this);
            contactPhonesView.setOnClickListener(this);
        }
    }

    private void loadSignalStrength() {
        MessageCallback baseCallback = new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {
                // Skips all updates if the reply arrives after the fragment has been detached from
                // its activity.
                if (isAdded()) {
                    if (getActivity() != null) {
                        signalLoadingView.setVisibility(View.GONE);

                        // Default text for a null signal and for unknown levels; on a failed reply
                        // (what not 1) only the spinner is hidden and the status text is left
                        // unchanged.
                        String finalTip = getString(R.string.device_manager_load_failed);
                        if (msg.what == 1) {
                            DHNetworkSignal signal = (DHNetworkSignal) msg.obj;
                            if (signal == null) {
                                signalStatusView.setText(finalTip);
                            } else {
                                // A signal of type NOSIM shows the no-SIM tip instead of a
                                // strength.
                                if (DHDevice.SignalType.NOSIM.name().equals(signal.getType())) {
                                    String tip = getString(R.string.device_netaccess_no_simcard_tip);
                                    signalStatusView.setText(tip);
                                } else {
                                    String intensity = signal.getIntensity();
                                    // An empty intensity counts as level 0, which shows no signal.
                                    int level = 0;
                                    if (!TextUtils.isEmpty(intensity)) {
                                        level = Integer.parseInt(intensity);
                                    }
                                    // Levels map to text: 0 none, 1 weak, 2–3 normal, 4–5 strong;
                                    // any other number keeps the load-failed text. Example: "3"
                                    // becomes normal and "7" becomes load failed.
                                    switch (level) {
                                        case 0:
                                            finalTip = getString(R.string.mobile_common_no_signal);
                                            break;
                                        case 1:
                                            finalTip = getString(R.string.device_wifi_weak);
                                            break;
                                        case 2:
                                        case 3:
                                            finalTip = getString(R.string.device_wifi_normal);
                                            break;
                                        case 4:
                                        case 5:
                                            finalTip = getString(R.string.device_wifi_strong);
                                            break;
                                        default:
                                            break;
                                    }

                                    signalStatusView.setText(finalTip);
                                }
                            }
                        }
                    }
                }
            }
        };
        UnifiedApi.getDeviceStateProvider().queryNetworkSignal(device.getDeviceId(), "", baseCallback);
    }

    @Override
    public void onTitleClick(int id) {
        switch (id) {
            // The back arrow defers to the activity's own back handling.
            case CommonTitle.ID_LEFT:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both rows open a new screen for the same device.
        if (id == R.id.carrier_settings) {
            DeviceCarrierSettingActivity.start(getActivity(), device);
        } else if (id == R.id.contact_phones) {
            ContactPhoneActivity.start(getActivity(), device);
        }
    }
}
