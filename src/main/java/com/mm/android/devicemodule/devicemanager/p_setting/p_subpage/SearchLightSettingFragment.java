/*
 * Shows and edits two settings of a light-equipped device: its light mode and, in motion
 * activation mode, the light duration. After the view is created the device is looked up by id,
 * its AlarmPIRV4 ability is read, and the mode is fetched through the device setting service. Each
 * reply arrives in a MessageCallback, is dropped if the fragment is detached, and otherwise fills
 * a TreeMap of index to raw value plus the current index. The duration row, the PIR link and a
 * one-time duration fetch appear only for motion activation with that ability. Tapping a row
 * either retries a failed load or opens a wheel picker whose confirm saves the chosen index, and
 * onDestroy releases all four callbacks.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.p_subpage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.p_defencesettings.PIRAreaActivity;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.dialog.SingleWheelPickerDialog;
import com.mm.android.mobilecommon.entity.ResponseMapInfo;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.NetworkUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.services.AppServices;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class SearchLightSettingFragment extends BaseFragment
        implements View.OnClickListener, CommonTitle.TitleClickListener {

    private ProgressBar modeProgress;
    private ProgressBar timeProgress;
    private TextView modeValue;
    private TextView modeDesc;
    private TextView timeValue;
    private TextView pirText;
    private LinearLayout modeLayout;
    private LinearLayout timeLayout;
    private SingleWheelPickerDialog rollDialog;
    /**
     * Index of the current mode as reported by the device; -1 means it is not loaded, and the load
     * handler also treats a -1 reply as a failure.
     */
    private int modeIndex = -1;
    /**
     * Index of the current duration; it stays -1 until a duration load succeeds, and
     * updateTimeVisibility uses -1 to decide whether to fetch.
     */
    private int timeIndex = -1;
    private MessageCallback modeCallback;
    private MessageCallback saveModeCallback;
    private MessageCallback timeCallback;
    private MessageCallback saveTimeCallback;
    /**
     * Index-to-raw-value maps from the last successful load; raw mode strings such as "manual" are
     * translated to labels only when shown.
     */
    private TreeMap<Integer, String> modeMap;
    private TreeMap<Integer, String> timeMap;
    private String deviceId;
    /**
     * Read once in initDevice; without the AlarmPIRV4 ability the duration row and PIR link stay
     * hidden even in motion activation mode.
     */
    private boolean pirV4Supported;
    private DHDevice device;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("DHDEVICE_INFO")) {
            device = (DHDevice) arguments.getSerializable("DHDEVICE_INFO");
        }
        // Without a device argument there is no id to query, so the hosting activity is closed.
        if (device == null && getActivity() != null) {
            getActivity().finish();
        }
        if (device != null) {
            deviceId = device.getDeviceId();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_light_setting, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (modeCallback != null) {
            modeCallback.cancel();
            modeCallback.removeCallbacksAndMessages(null);
            modeCallback = null;
        }
        if (saveModeCallback != null) {
            saveModeCallback.cancel();
            saveModeCallback.removeCallbacksAndMessages(null);
            saveModeCallback = null;
        }
        if (timeCallback != null) {
            timeCallback.cancel();
            timeCallback.removeCallbacksAndMessages(null);
            timeCallback = null;
        }
        if (saveTimeCallback != null) {
            saveTimeCallback.cancel();
            saveTimeCallback.removeCallbacksAndMessages(null);
            saveTimeCallback = null;
        }
    }

    /**
     * Stores the device under DHDEVICE_INFO, the key onCreate reads back.
     */
    public static SearchLightSettingFragment newInstance(DHDevice device) {
        SearchLightSettingFragment instance = new SearchLightSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("DHDEVICE_INFO", device);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initDevice();
    }

    private void initDevice() {
        // The device is fetched again from DeviceModel by id, replacing the one from the
        // arguments; if this lookup returns null, no click listeners are attached and nothing is
        // loaded, so the page stays inert.
        device = new DeviceModel().getDevice(deviceId);
        if (device != null) {
            pirV4Supported = device.hasAbility("AlarmPIRV4");
            modeLayout.setOnClickListener(this);
            timeLayout.setOnClickListener(this);
            pirText.setOnClickListener(this);
            modeMap = new TreeMap<>();
            timeMap = new TreeMap<>();
            loadModeSetting();
        }
    }

    private void initViews(View view) {
        CommonTitle ctTitle = (CommonTitle) view.findViewById(R.id.light_setting_title);
        modeLayout = (LinearLayout) view.findViewById(R.id.light_mode_setting_ll);
        modeProgress = (ProgressBar) view.findViewById(R.id.light_mode_pb);
        modeValue = (TextView) view.findViewById(R.id.light_mode_value);
        modeDesc = (TextView) view.findViewById(R.id.device_manager_floodlight_camera_mode_desc);
        pirText = (TextView) view.findViewById(R.id.device_manager_pir_tv);
        timeLayout = (LinearLayout) view.findViewById(R.id.light_time_setting_ll);
        timeProgress = (ProgressBar) view.findViewById(R.id.light_time_setting_pb);
        timeValue = (TextView) view.findViewById(R.id.light_time_value);
        ctTitle.initView(R.drawable.common_title_back, 0, R.string.device_manager_search_light_setting);
        ctTitle.setOnTitleClickListener(this);
    }

    /**
     * Maps the device's raw mode string to a localized name and a description tip; for example,
     * "dusk to dawn" gives the dusk-to-dawn name and its tip.
     */
    private void updateModeText(String value) {
        // Modes other than the three known ones are shown empty
        String text = "";
        String desc = "";
        if ("manual".equals(value)) {
            text = getResources().getString(R.string.device_manager_manual);
            desc = getResources().getString(R.string.device_manager_manual_mode_tip);
        } else if ("dusk to dawn".equals(value)) {
            text = getResources().getString(R.string.device_manager_dusk_to_dawn);
            desc = getResources().getString(R.string.device_manager_dusk_to_dawn_mode_tip);
        } else if ("motion activation".equals(value)) {
            text = getResources().getString(R.string.device_manager_motion_activation);
            desc = getResources().getString(R.string.device_manager_motion_activation_mode_tip);
        }
        modeValue.setText(text);

        modeValue.setTextColor(getResources().getColor(R.color.c51));
        modeDesc.setText(desc);
    }

    /**
     * Shows or hides the PIR link and the duration row together. When they are shown, a cached
     * duration index is displayed directly; while timeIndex is still -1 the duration is fetched,
     * so it is requested only once motion activation with PIR support is seen.
     */
    private void updateTimeVisibility(boolean isMotionMode) {
        pirText.setVisibility(isMotionMode ? View.VISIBLE : View.GONE);
        timeLayout.setVisibility(isMotionMode ? View.VISIBLE : View.GONE);
        if (isMotionMode) {
            if (timeIndex != -1) {
                String timeValueStr = "";
                if (timeMap.get(timeIndex) != null) {
                    timeValueStr = timeMap.get(timeIndex) + getResources().getString(R.string.common_minute);
                }
                timeValue.setText(timeValueStr);
                timeValue.setTextColor(getResources().getColor(R.color.c51));
            } else {
                loadTimeSetting();
            }
        }
    }

    /**
     * Copies the map values in ascending key order, which is the order the picker shows them; the
     * list is empty when the fragment has no activity.
     */
    private ArrayList<String> buildValueLabels(TreeMap<Integer, String> map) {
        ArrayList<String> result = new ArrayList<>();
        if (null != getActivity()) {
            for (Map.Entry<Integer, String> entry : map.entrySet()) {
                result.add(entry.getValue());
            }
        }
        return result;
    }

    /**
     * Writes the load-failed text into the row; onClick compares the row text with this same
     * string to decide that a tap should reload instead of opening the picker.
     */
    private void showLoadFailed(TextView value) {
        value.setText(getResources().getString(R.string.device_manager_load_failed));
        value.setTextColor(getResources().getColor(R.color.c30));
    }

    /**
     * Shows the spinner, clears the old value and issues a new mode request; any earlier callback
     * is cancelled and replaced first, so the field only ever holds the latest request's callback.
     */
    private void loadModeSetting() {
        modeProgress.setVisibility(View.VISIBLE);
        modeValue.setText("");
        if (modeCallback != null) {
            modeCallback.cancel();
            modeCallback = null;
        }
        modeCallback = new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {
                modeProgress.setVisibility(View.GONE);
                handleModeResult(msg);
            }
        };
        AppServices.getDeviceSettingService().getLightMode(deviceId, modeCallback);
    }

    private void handleModeResult(Message msg) {
        // The reply can arrive after the fragment is detached, when resources and views are no
        // longer usable, so it is ignored.
        if (!isAdded() || getActivity() == null) {
            return;
        }

        // A what of 1 is treated as success. Any other value, a -1 index, a null or empty map, or
        // an index with no map entry shows load failed. Example: index 2 with map {0:manual,
        // 1:dusk to dawn, 2:motion activation} shows motion activation and, with PIR V4 support,
        // the duration row.
        if (1 == msg.what) {
            ResponseMapInfo info = (ResponseMapInfo) msg.obj;
            modeIndex = info.getIndex();
            modeMap = info.getResponseMap();

            if (modeIndex == -1) {
                showLoadFailed(modeValue);
            } else if (modeMap != null && modeMap.size() != 0) {
                if (modeMap.get(modeIndex) != null) {
                    String mode = "";
                    if (modeMap.get(modeIndex) != null) {
                        mode = modeMap.get(modeIndex);
                    }
                    updateModeText(mode);
                    updateTimeVisibility(pirV4Supported && "motion activation".equals(mode));
                } else {
                    showLoadFailed(modeValue);
                }
            } else {
                showLoadFailed(modeValue);
            }
        } else {
            showLoadFailed(modeValue);
        }
    }

    /**
     * Same pattern as loadModeSetting, for the duration; it is reached only from
     * updateTimeVisibility and from a retry tap on a failed duration row.
     */
    private void loadTimeSetting() {
        timeProgress.setVisibility(View.VISIBLE);
        timeValue.setText("");
        if (timeCallback != null) {
            timeCallback.cancel();
            timeCallback = null;
        }
        timeCallback = new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {
                timeProgress.setVisibility(View.GONE);
                handleTimeResult(msg);
            }
        };
        AppServices.getDeviceSettingService().getLightDuration(deviceId, timeCallback);
    }

    private void handleTimeResult(Message msg) {
        if (!isAdded() || getActivity() == null) {
            return;
        }

        if (1 == msg.what) {
            ResponseMapInfo info = (ResponseMapInfo) msg.obj;
            timeIndex = info.getIndex();
            timeMap = info.getResponseMap();

            if (timeIndex == -1) {
                showLoadFailed(timeValue);
            } else if (timeMap != null && timeMap.size() != 0) {
                if (timeMap.get(timeIndex) != null) {
                    String timeValueStr = "";
                    if (timeMap.get(timeIndex) != null) {
                        // The label is the map value with the minute unit appended; for example,
                        // "30" becomes "30" followed by the common_minute string.
                        timeValueStr = timeMap.get(timeIndex) + getResources().getString(R.string.common_minute);
                    }
                    timeValue.setText(timeValueStr);
                    timeValue.setTextColor(getResources().getColor(R.color.c51));
                } else {
                    showLoadFailed(timeValue);
                }
            } else {
                showLoadFailed(timeValue);
            }
        } else {
            showLoadFailed(timeValue);
        }
    }

    @Override
    public void onClick(View view) {
        // Every tap first needs an attached activity, an available network and no rapid repeat
        // tap; with no network a timeout toast is shown instead.
        if (null == getActivity()) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            showToastRes(R.string.mobile_common_bec_common_timeout);
            return;
        }
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        int viewId = view.getId();
        if (viewId == R.id.light_mode_setting_ll) {
            // Taps are ignored while the row is loading. The row text then picks the action: load
            // failed means retry, and anything else opens the picker at the current index.
            if (modeProgress.getVisibility() == View.VISIBLE) {
                return;
            }
            if (getResources().getString(R.string.device_manager_load_failed).equals(modeValue.getText().toString())) {
                loadModeSetting();
            } else {
                showRollDialog(modeIndex, true);
            }
        } else if (viewId == R.id.device_manager_pir_tv) {
            // Opens the PIR area screen for this device, passing the id under device_id.
            Bundle bundle = new Bundle();
            bundle.putString("device_id", deviceId);
            Intent intent = new Intent(getActivity(), PIRAreaActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (viewId == R.id.light_time_setting_ll) {
            if (timeProgress.getVisibility() == View.VISIBLE) {
                return;
            }
            if (getResources().getString(R.string.device_manager_load_failed).equals(timeValue.getText().toString())) {
                loadTimeSetting();
            } else {
                showRollDialog(timeIndex, false);
            }
        }
    }

    /**
     * Builds one picker for both settings: mode uses translated labels and no unit, and duration
     * uses raw values with the minute unit. index is the initially selected position, so picker
     * positions are expected to match map keys, which holds when the keys run 0, 1, 2 in order.
     */
    private void showRollDialog(int index, boolean isMode) {
        rollDialog = SingleWheelPickerDialog.newInstance(
                isMode ? getResources().getString(R.string.mobile_common_select_mode) : getResources().getString(R.string.device_manager_select_light_duration),
                isMode ? "" : getResources().getString(R.string.common_minute),
                isMode ? buildModeLabels(modeMap) : buildValueLabels(timeMap),
                index
        );
        rollDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == getActivity()) {
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    showToastRes(R.string.mobile_common_bec_common_timeout);
                    return;
                }
                if (ClickUtils.isFastDoubleClick()) {
                    return;
                }
                // The picker position is sent to the device as the setting index. The field is
                // updated only after the save completes successfully.
                int selectedIndex = rollDialog.getSelectedIndex();
                if (isMode) {
                    saveMode(selectedIndex);
                } else {
                    saveTime(selectedIndex);
                }
            }
        });
        rollDialog.show(getFragmentManager(), "CommonRollSelectDialog");
    }

    /**
     * Same order as buildValueLabels, but raw mode strings are translated; an unknown mode yields
     * an empty label, so positions still line up with map entries.
     */
    private ArrayList<String> buildModeLabels(TreeMap<Integer, String> modeMap) {
        ArrayList<String> result = new ArrayList<>();
        if (null != getActivity()) {
            for (Map.Entry<Integer, String> entry : modeMap.entrySet()) {
                String label = "";
                if ("manual".equals(entry.getValue())) {
                    label = getActivity().getResources().getString(R.string.device_manager_manual);
                } else if ("dusk to dawn".equals(entry.getValue())) {
                    label = getActivity().getResources().getString(R.string.device_manager_dusk_to_dawn);
                } else if ("motion activation".equals(entry.getValue())) {
                    label = getActivity().getResources().getString(R.string.device_manager_motion_activation);
                }
                result.add(label);
            }
        }
        return result;
    }

    /**
     * Sends the picked position as the new mode index behind a progress dialog. On success the
     * picker closes, and the mode text and time row visibility are refreshed, which may start a
     * duration fetch. On failure only a toast appears and the picker stays open for another try.
     */
    private void saveMode(int selectedIndex) {
        showProgress(R.layout.mobile_common_progressdialog_layout);
        if (saveModeCallback != null) {
            saveModeCallback.cancel();
            saveModeCallback = null;
        }
        saveModeCallback = new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                dismissProgress();
                if (1 == msg.what) {
                    showToastText(getResources().getString(R.string.device_manager_save_success));
                    if (rollDialog != null) {
                        rollDialog.dismiss();
                    }
                    modeIndex = selectedIndex;
                    String modeText = "";
                    if (modeMap.get(selectedIndex) != null) {
                        modeText = modeMap.get(selectedIndex);
                    }
                    updateModeText(modeText);
                    boolean pirVisible = pirV4Supported && "motion activation".equals(modeText);
                    updateTimeVisibility(pirVisible);
                } else {
                    showToastText(getResources().getString(R.string.device_manager_save_failed));
                }
            }
        };
        AppServices.getDeviceSettingService().setLightMode(deviceId, selectedIndex, saveModeCallback);
    }

    /**
     * Duration counterpart of saveMode: on success it closes the picker and shows the saved value
     * with the minute unit, and on failure the picker stays open.
     */
    private void saveTime(int selectedIndex) {
        showProgress(R.layout.mobile_common_progressdialog_layout);
        if (saveTimeCallback != null) {
            saveTimeCallback.cancel();
            saveTimeCallback = null;
        }
        saveTimeCallback = new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                dismissProgress();
                if (1 == msg.what) {
                    showToastText(getResources().getString(R.string.device_manager_save_success));
                    if (rollDialog != null) {
                        rollDialog.dismiss();
                    }
                    timeIndex = selectedIndex;
                    String timeValueStr = "";
                    if (timeMap.get(selectedIndex) != null) {
                        timeValueStr = timeMap.get(selectedIndex) + getResources().getString(R.string.common_minute);
                    }
                    timeValue.setText(timeValueStr);
                    timeValue.setTextColor(getResources().getColor(R.color.c51));
                } else {
                    showToastText(getResources().getString(R.string.device_manager_save_failed));
                }
            }
        };
        AppServices.getDeviceSettingService().setLightDuration(deviceId, selectedIndex, saveTimeCallback);
    }

    @Override
    public void onTitleClick(int action) {
        // Only the left (back) button is handled; it closes the hosting activity.
        switch (action) {
            case CommonTitle.ID_LEFT:
                if (null != getActivity())
                    getActivity().finish();
                break;
            default:
                break;
        }
    }
}
