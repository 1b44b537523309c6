/*
 * Shows the guide page before the hotspot connection step. Tapping Next turns Wi-Fi on if the
 * current network is not Wi-Fi, then opens the connect page with false. On Android 8.0 and later,
 * this happens only after fine location permission is granted and location services are on. If the
 * permission path is refused, a dialog offers the app's system settings page. If location is off,
 * a dialog offers the location settings.
 */
package com.mm.android.devicelogmodule.p_softap;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dahua.mobile.utility.network.DHNetworkUtil;
import com.dahua.mobile.utility.network.DHWifiUtil;
import com.mm.android.devicelogmodule.R;
import com.mm.android.devicelogmodule.base.BaseDeviceLogFragment;
import com.mm.android.devicelogmodule.helper.DeviceLogActions;
import com.mm.android.mobilecommon.base.PermissionCallback;
import com.mm.android.mobilecommon.common.PermissionHelper;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.location.LocationHelper;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;

/**
 * 配置设备热点引导页面
 */
public class SoftApGuildFragment extends BaseDeviceLogFragment implements View.OnClickListener {

    /**
     * Created in initData and used only to turn Wi-Fi on when Next is tapped.
     */
    private DHWifiUtil dhWifiUtil;

    public static SoftApGuildFragment newInstance() {
        return new SoftApGuildFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_soft_ap_guild, container, false);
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
        v.findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        dhWifiUtil = new DHWifiUtil(getActivity());
    }

    @Override
    public void onClick(View v) {
        // Debounces the Next button, so a double tap cannot start two permission requests or
        // navigations.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }

        if (v.getId() == R.id.btn_next) {
            if (getActivity() == null) {
                return;
            }
            // The call to turn Wi-Fi on is made without waiting for Wi-Fi to come up, and the flow
            // continues right away.
            if (!DHNetworkUtil.NetworkType.NETWORK_WIFI.equals(DHNetworkUtil.getNetworkType(getActivity()))) {
                dhWifiUtil.openWifi();
            }
            // Only API 26 and above go through the location checks. Earlier releases go straight
            // to the connect page.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                checkLocationPermission();
            } else {
                DeviceLogActions.gotoSoftApConnect(this, false);
            }
        }
    }

    private void checkLocationPermission() {
        if (getActivity() == null) {
            return;
        }

        PermissionHelper requester = new PermissionHelper(this);
        // If the permission was already granted, the request is skipped and the flow goes straight
        // to the location service check.
        if (requester.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            ensureLocationEnabled();
        } else {
            requester.requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, new PermissionCallback() {
                @Override
                public void onGranted() {
                    ensureLocationEnabled();
                }

                @Override
                public boolean shouldSkip() {
                    // Through this callback, the settings dialog is shown in place of moving on.
                    // The flow does not reach the connect page.
                    showPermissionDeniedDialog();
                    return true;
                }
            });
        }
    }

    private void showPermissionDeniedDialog() {
        if (getActivity() == null) {
            return;
        }

        LCAlertDialog.Builder builder = new LCAlertDialog.Builder(getActivity())
                .setTitle(R.string.mobile_common_permission_apply)
                .setMessage(R.string.permisssion_request_location_ssid_message)
                .setLeftButton(R.string.common_cancel, null)
                .setRightButton(R.string.go_to_setting, new LCAlertDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(LCAlertDialog dialog, int which, boolean isChecked) {
                        final Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A package URI of this app's own package opens its details page in system
                        // settings, where the permission can be granted by hand.
                        intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                        // Started from the activity rather than the fragment, so any result is
                        // delivered to the activity.
                        getActivity().startActivityForResult(intent, 291);
                        dialog.dismiss();
                    }
                });

        // Shown with the child fragment manager, so the dialog is tied to this fragment.
        builder.build().show(getChildFragmentManager(), null);
    }

    private void ensureLocationEnabled() {
        if (getActivity() == null) {
            return;
        }
        // Both paths that end in a granted permission arrive here. Navigation happens only when
        // location services are already on.
        if (LocationHelper.isLocationEnabled(getActivity())) {
            DeviceLogActions.gotoSoftApConnect(this, false);
        } else {
            showLocationServiceDialog();
        }
    }

    private void showLocationServiceDialog() {
        // No null check here: the only caller, ensureLocationEnabled, has already checked that the
        // activity is not null.
        LCAlertDialog.Builder builder = new LCAlertDialog.Builder(getActivity())
                .setTitle(R.string.add_device_goto_open_location_service)
                .setLeftButton(R.string.common_cancel, null)
                .setRightButton(R.string.common_confirm, new LCAlertDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(LCAlertDialog dialog, int which, boolean isChecked) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Opens the system location settings. Nothing here continues the flow
                        // afterwards, so the user taps Next again after coming back.
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });

        builder.build().show(getFragmentManager(), null);
    }
}
