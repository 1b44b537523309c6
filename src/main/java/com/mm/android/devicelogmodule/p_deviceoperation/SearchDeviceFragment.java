/*
 * Runs a timed search for devices on the local network, in one of two modes set by the
 * BUNDLE_KEY_IS_TARGET_DEVICE argument. In list mode every found device is listed, and a tap
 * selects it and opens device verification once camera permission is granted. In target mode
 * results are matched by serial number against the device id in DeviceLogManager's params, and a
 * supported match is selected automatically. Each search begins with startTimeout; progress
 * arrives in onDevicesFound and the final list in onDeviceListReceived. Those two callbacks switch
 * between the searching, done and no-device layouts.
 */
package com.mm.android.devicelogmodule.p_deviceoperation;

import android.Manifest;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.mm.android.devicelogmodule.R;
import com.mm.android.devicelogmodule.base.BaseDeviceOperationFragment;
import com.mm.android.devicelogmodule.contract.SoftApContract;
import com.mm.android.devicelogmodule.contract.LogOperationContract.LogOperationCallback;
import com.mm.android.devicelogmodule.contract.DeviceSearchContract.DeviceSearchCallback;
import com.mm.android.devicelogmodule.entity.DeviceLogParams;
import com.mm.android.devicelogmodule.entity.DeviceLogResult;
import com.mm.android.devicelogmodule.helper.DeviceLogActions;
import com.mm.android.devicelogmodule.manager.DeviceLogManager;
import com.mm.android.mobilecommon.base.PermissionCallback;
import com.mm.android.mobilecommon.base.adapter.BaseListAdapter;
import com.mm.android.mobilecommon.common.PermissionHelper;
import com.mm.android.mobilecommon.common.ViewHolder;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.CryptoUtils;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class SearchDeviceFragment extends BaseDeviceOperationFragment implements AdapterView.OnItemClickListener, LogOperationCallback, DeviceSearchCallback, SoftApContract.ConnectCallback {

    private BaseListAdapter<DEVICE_NET_INFO_EX> deviceAdapter;
    private ListView deviceList;
    private TextView searchTimeText;
    private ImageView searchIcon;
    private Button retryButton;
    private Button hotspotButton;
    private TextView notFoundTip;
    private TextView notFoundButton;
    /**
     * Read from the arguments in both createTitle and initData, so it holds the argument value
     * whichever of them runs first.
     */
    public boolean isTargetDevice = false;
    private PermissionHelper permissionHelper;

    public static SearchDeviceFragment newInstance(boolean isTargetDevice) {
        SearchDeviceFragment fragment = new SearchDeviceFragment();
        Bundle bundle = new Bundle();
        // Read back with false as the default, so a fragment created without arguments behaves as
        // list mode.
        bundle.putBoolean("BUNDLE_KEY_IS_TARGET_DEVICE", isTargetDevice);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected CommonTitle createTitle(View view) {
        CommonTitle title = view.findViewById(R.id.title);
        int res = R.string.me_tools_device_list;
        if (getArguments() != null) {
            isTargetDevice = getArguments().getBoolean("BUNDLE_KEY_IS_TARGET_DEVICE", false);
        }
        if (isTargetDevice)
            res = R.string.me_tools_start_searching;
        title.initView(R.drawable.mobile_common_title_back, 0, res);
        return title;
    }


    @Override
    protected void initViews(View view) {
        super.initViews(view);
        deviceList = view.findViewById(R.id.list_view);
        // The adapter starts empty, and updateDeviceList refills it completely on each progress
        // call and on the final result.
        deviceAdapter = new DeviceNetInfoAdapter(R.layout.item_search_device_list, new ArrayList<DEVICE_NET_INFO_EX>(), getActivity());
        deviceList.setAdapter(deviceAdapter);
        deviceList.setOnItemClickListener(this);
        searchIcon = view.findViewById(R.id.iv_search_time_count);
        searchTimeText = view.findViewById(R.id.search_time_count);
        retryButton = view.findViewById(R.id.search_failed_btn1);
        hotspotButton = view.findViewById(R.id.search_failed_btn2);
        notFoundTip = view.findViewById(R.id.not_found_device_tip);
        notFoundButton = view.findViewById(R.id.not_found_device_btn);
        notFoundButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        searchTimeText.setText("30s");
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (ClickUtils.isFastDoubleClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // The label of this button depends on the mode and is set in showNoDevice. In
                // target mode it goes to hotspot connection; in list mode it restarts the search.
                if (isTargetDevice) {
                    DeviceLogActions.goToHotspotConnect(SearchDeviceFragment.this);
                } else {
                    startTimeout();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        hotspotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (ClickUtils.isFastDoubleClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // showNoDevice makes this button visible only in target mode, where it repeats the
                // search for the target device.
                startTimeout();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        notFoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (ClickUtils.isFastDoubleClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Camera permission is needed before device verification. The true flag marks
                // entry from the not-found link, while list taps pass false after selecting a
                // device.
                permissionHelper.requestPermissions(new String[]{Manifest.permission.CAMERA}, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        DeviceLogActions.goToDeviceVerify(SearchDeviceFragment.this, true);
                    }
                });
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        permissionHelper = new PermissionHelper(this);
        if (getArguments() != null) {
            isTargetDevice = getArguments().getBoolean("BUNDLE_KEY_IS_TARGET_DEVICE", false);
        }
        startTimeout();
    }

    @Override
    public View onCreateView(LayoutInflater mInflate, ViewGroup container, Bundle savedInstanceState) {
        return mInflate.inflate(R.layout.fragment_search_device, container, false);
    }

    @Override
    protected void startTimeout() {
        // The base class starts the search before the layout switches to its searching state.
        // Retry, hotspot and title refresh all restart through here.
        super.startTimeout();
        updateSearchingUi();
    }

    private void updateSearchingUi() {
        // Target mode hides the list during the search and shows the tip in its place; list mode
        // shows results as they arrive.
        if (isTargetDevice) {
            deviceList.setVisibility(View.GONE);
            notFoundTip.setVisibility(View.VISIBLE);
        } else {
            deviceList.setVisibility(View.VISIBLE);
            notFoundTip.setVisibility(View.GONE);
        }
        notFoundButton.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        hotspotButton.setVisibility(View.GONE);
        searchIcon.setImageResource(R.drawable.me_tool_pic_devicelist_search_gif);
        // Removes the refresh icon so the title cannot restart a search that is already running;
        // showSearchDone puts it back in list mode.
        titleBar.setIconRight(0);
    }

    private void updateDeviceList(List<DEVICE_NET_INFO_EX> list) {
        if (deviceAdapter == null) {
            return;
        }
        // Clears the adapter before adding, so each call replaces the whole list rather than
        // appending. A null adapter means the views are not built yet.
        deviceAdapter.clearData();
        deviceAdapter.addData(list);
        deviceAdapter.notifyDataSetChanged();
    }

    private void showSearchDone() {
        retryButton.setVisibility(View.GONE);
        hotspotButton.setVisibility(View.GONE);
        notFoundTip.setVisibility(View.GONE);
        deviceList.setVisibility(View.VISIBLE);
        searchTimeText.setText(getString(R.string.p2p_play_search_done));
        searchIcon.setImageResource(R.drawable.me_tool_pic_devicelist_complete);
        if (!isTargetDevice) {
            titleBar.setIconRight(R.drawable.common_navbar_refresh);
        }
    }

    private void showNoDevice() {
        if (isTargetDevice) {
            searchTimeText.setText(getString(R.string.p2p_play_search_no_device));
            retryButton.setText(R.string.start_connect_hotspot);
            retryButton.setVisibility(View.VISIBLE);
            hotspotButton.setVisibility(View.VISIBLE);
            notFoundButton.setVisibility(View.GONE);
        } else {
            searchTimeText.setText(getString(R.string.me_tools_device_unavailable));
            retryButton.setText(R.string.p2p_play_research_btn_text);
            retryButton.setVisibility(View.VISIBLE);
            hotspotButton.setVisibility(View.GONE);
            notFoundButton.setVisibility(View.VISIBLE);
        }
        notFoundTip.setVisibility(View.VISIBLE);
        deviceList.setVisibility(View.GONE);
        searchIcon.setImageResource(R.drawable.me_tool_pic_devicelist_nor);
        titleBar.setIconRight(0);
    }


    @Override
    public void onLoginResult(boolean success) {
        DeviceLogActions.handleLoginResult(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (ClickUtils.isFastDoubleClick()) {
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            return;
        }

        final DEVICE_NET_INFO_EX deviceInfo = deviceAdapter.getItem(position);
        if (deviceInfo == null) {
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            return;
        }
        LogUtils.debug("29217", "onItemClick(SearchDeviceFragment.java:214)------->>deviceId=" + new String(deviceInfo.szSerialNo) + "     dwUnLoginFuncMask=" + deviceInfo.dwUnLoginFuncMask);
        // DeviceLogActions tests the device's dwUnLoginFuncMask. A device without log support gets
        // a toast and is not selected.
        if (DeviceLogActions.isLogNotSupported(deviceInfo.dwUnLoginFuncMask)) {
            showToastInfo(R.string.me_tools_device_log_no_support_tip);
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            return;
        }
        permissionHelper.requestPermissions(new String[]{Manifest.permission.CAMERA}, new PermissionCallback() {
            @Override
            public void onGranted() {
                // The device is selected only after permission is granted, so a denied request
                // leaves the manager's selection untouched by this tap.
                DeviceLogManager.getInstance().selectDevice(deviceInfo);
                DeviceLogActions.goToDeviceVerify(SearchDeviceFragment.this, false);
            }
        });
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }

    @Override
    public void onDevicesFound(int searchCount, List<DEVICE_NET_INFO_EX> list) {
        // Each progress call shows the count as seconds, so 12 becomes "12s", and replaces the
        // list with the devices found so far.
        searchTimeText.setText(searchCount + "s");
        updateDeviceList(list);
        if (isTargetDevice) {
            // Every progress batch is checked in target mode, so a match can end the search before
            // the final result arrives.
            matchTargetDevice(list);
        } else {
            // In list mode the not-found link appears when the count is exactly 15, partway
            // through the search, without waiting for the final result.
            if (searchCount == 15) {
                notFoundButton.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onTitleClick(int id) {
        super.onTitleClick(id);
        if (id == CommonTitle.ID_RIGHT) {
            // Clears the old results before restarting; showSearchDone shows the right icon only
            // in list mode.
            updateDeviceList(new ArrayList<DEVICE_NET_INFO_EX>());
            startTimeout();
        }
    }

    @Override
    public void onDeviceListReceived(List<DEVICE_NET_INFO_EX> list) {
        // A null or empty result always leads to the no-device layout. In target mode the done
        // layout appears only when matchTargetDevice returns true; otherwise showNoDevice runs as
        // well.
        if (list != null && !list.isEmpty()) {
            if (!isTargetDevice || matchTargetDevice(list)) {
                updateDeviceList(list);
                showSearchDone();
                return;
            }
        }
        showNoDevice();
    }

    private boolean matchTargetDevice(List<DEVICE_NET_INFO_EX> devices) {
        DeviceLogParams params = DeviceLogManager.getInstance().getDeviceLogParams();
        for (DEVICE_NET_INFO_EX device : devices) {
            // The serial bytes become a trimmed string, and trim also removes trailing zero
            // padding. The comparison ignores case, so "ab12" matches a stored id "AB12", and a
            // blank serial never matches.
            String deviceId = new String(device.szSerialNo).trim();
            if (!TextUtils.isEmpty(deviceId) && deviceId.equalsIgnoreCase(params.getDeviceId())) {
                // The search stops at the first matching serial whether or not that device is
                // supported, and no later device in the list is examined.
                stopTimeout();
                if (DeviceLogActions.isLogNotSupported(device.dwUnLoginFuncMask)) {
                    DeviceLogActions.showResult(DeviceLogResult.NotSupport, getActivity());
                } else {
                    // A supported match is selected in the manager and the selection result is
                    // passed to handleLaunchParams; only this branch returns true.
                    handleLaunchParams(DeviceLogManager.getInstance().selectDevice(device));
                    return true;
                }
                break;
            }
        }
        return false;
    }


    /**
     * Binds one row per device: IP, serial and model come from byte-array fields and are trimmed,
     * and a blank serial or model shows "--".
     */
    private class DeviceNetInfoAdapter extends BaseListAdapter<DEVICE_NET_INFO_EX> {

        private DeviceNetInfoAdapter(int layoutResource, List<DEVICE_NET_INFO_EX> devices, Context context) {
            super(layoutResource, devices, context);
        }

        @Override
        public void bindView(ViewHolder holder, DEVICE_NET_INFO_EX item, int position, ViewGroup parent) {
            TextView ip = (TextView) holder.findView(R.id.value_ip);
            TextView sno = (TextView) holder.findView(R.id.value_sn);
            TextView model = (TextView) holder.findView(R.id.value_model);

            ip.setText(new String(item.szIP).trim());
            String deviceId = new String(item.szSerialNo).trim();
            // The "--" placeholder also goes through formatSerialNumber, so devices without a
            // serial are shown in the formatter's output.
            sno.setText(CryptoUtils.formatSerialNumber(TextUtils.isEmpty(deviceId) ? "--" : deviceId));
            String modelTxt = new String(item.szDetailType).trim();
            model.setText(TextUtils.isEmpty(modelTxt) ? "--" : modelTxt);
        }
    }

}
