/*
 * Shows and edits a channel's hovering alarm settings: an on/off switch, a stay time and a
 * detection distance. initViews leaves the controls disabled and hidden, and initData posts a load
 * 100 ms later. The load callback stores the returned HoverAlarmInfo in alarmInfo, and enableViews
 * then wires the listeners and reveals the rows. Each edit sends one request, through the model or
 * the ability service. alarmInfo and the matching row change only when that request's callback
 * reports success (msg.what == 1). alarmInfo is the shared copy of device state that every refresh
 * method reads, and unInit cancels the pending load and all callbacks.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.p_subpage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.Group;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.base.BaseManagerFragment;
import com.mm.android.devicemodule.devicemanager.model.ContactModel;
import com.mm.android.devicemodule.devicemanager.model.DeviceAlarmModel;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.dialog.SingleWheelPickerDialog;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.things.HoverAlarmInfo;
import com.mm.android.mobilecommon.widget.CommonItem;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.ArrayList;
import java.util.Arrays;

public class HoveringAlarmFragment extends BaseManagerFragment implements ValidTimeSelectDialog.OnStayTimeSelectedListener, CommonTitle.TitleClickListener {

    private CommonItem hoveringAlarmItem;
    private CommonItem stayTimeItem;
    private CommonItem distanceItem;

    private Group stayTimeGroup;

    private DHChannel channel;
    private SingleWheelPickerDialog stayTimeDialog;
    private SingleWheelPickerDialog distanceDialog;

    /**
     * Stay-time choices in seconds, used when supportsStayTime() is true; positions must match
     * R.array.stay_time, because the picker only returns a row index. A value of 0 is shown with
     * its own string instead of a seconds value.
     */
    private int[] stayTimeValues = {0, 5, 15, 30, 60};
    /**
     * Choices used when supportsStayTime() is false; positions match R.array.stay_time_v2. There
     * is no 0 entry here, so a stored stay time of 0 maps to row 0, which is 5.
     */
    private int[] stayTimeValuesV2 = {5, 15, 30, 60};

    protected DeviceAlarmModel model;
    /**
     * Device state from the last successful load, updated after each successful save. It is null
     * until loadCallback succeeds, and the listeners that read it are only attached in
     * enableViews.
     */
    private HoverAlarmInfo alarmInfo;
    private Handler loadHandler;
    /**
     * Kept in fields so unInit can cancel whichever request is still in flight; each one is
     * replaced when a new request of its kind starts.
     */
    MessageCallback switchCallback;
    MessageCallback stayTimeCallback;
    MessageCallback distanceCallback;

    /**
     * The channel travels in the arguments under DHCHANNEL_INFO, so onCreate can read it back
     * after the fragment is recreated.
     */
    public static HoveringAlarmFragment newInstance(DHChannel channel) {
        HoveringAlarmFragment fragment = new HoveringAlarmFragment();
        Bundle args = new Bundle();
        args.putSerializable("DHCHANNEL_INFO", channel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The screen cannot work without a channel, so missing arguments or a missing channel
        // close the host activity.
        if (args == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }
        channel = (DHChannel) args.getSerializable("DHCHANNEL_INFO");
        if (channel == null && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    protected View createAnchorView(View view) {
        CommonTitle commonTitle = (CommonTitle) view.findViewById(R.id.hovering_alarm_title);
        // Back icon and hovering alarm title; left clicks are handled in onTitleClick.
        commonTitle.initView(R.drawable.mobile_common_title_back, 0, R.string.device_manager_hovering_alarm);
        commonTitle.setOnTitleClickListener(this);
        return commonTitle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hovering_alarm, container, false);
    }

    @Override
    protected void initViews(View view) {
        hoveringAlarmItem = (CommonItem) view.findViewById(R.id.hovering_alarm);
        // Until the load finishes, the switch is off and disabled, and both the stay time group
        // and the distance row are hidden, so nothing can be edited before alarmInfo exists.
        hoveringAlarmItem.setSwitchSelected(false);
        hoveringAlarmItem.setTitle(R.string.device_manager_hovering_alarm);
        hoveringAlarmItem.setItemEnable(false);
        stayTimeItem = (CommonItem) view.findViewById(R.id.stay_time);
        stayTimeItem.setTitle(R.string.device_manager_stay_time);
        stayTimeGroup = (Group) view.findViewById(R.id.stay_time_group);
        stayTimeGroup.setVisibility(View.GONE);
        distanceItem = (CommonItem) view.findViewById(R.id.detection_distance);
        distanceItem.setTitle(R.string.device_manager_detection_distance);
        distanceItem.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        model = new ContactModel();
        loadHandler = new Handler();
        // The load waits 100 ms on loadHandler. unInit removes this runnable if the fragment goes
        // away first, so the request is not sent after the model is released.
        loadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                showProgressDialog();
                // supportsDistance() tells the model whether the distance setting is part of this
                // query.
                model.getHoverAlarmInfo(channel.getDeviceId(), supportsDistance(), loadCallback);
            }
        }, 100);
    }

    /**
     * On success (what == 1), msg.obj carries the HoverAlarmInfo; any other code shows an error
     * message built from msg.arg1.
     */
    private MessageCallback loadCallback = new MessageCallback() {
        @Override
        public void handleBusiness(Message msg) {

            // A response can arrive after the fragment is detached; it is then ignored instead of
            // updating views.
            if (!isAdded() || getActivity() == null)
                return;
            dismissProgressDialog();
            switch (msg.what) {
                case 1:
                    alarmInfo = (HoverAlarmInfo) msg.obj;
                    enableViews();
                    break;
                default:
                    showToast(ErrorCodeUtils.getErrorMessage(msg.arg1, getActivity()));
                    break;
            }
        }
    };


    /**
     * Applies the loaded alarmInfo to the rows and attaches their click handlers. Stay time and
     * distance are visible only while the alarm is enabled, and distance also needs
     * supportsDistance(). A stay time of 0 uses a dedicated string; any other value is the number
     * followed by the seconds unit, e.g. 30 becomes "30" plus that unit string.
     */
    private void enableViews() {
        final boolean enable = alarmInfo.isEnable();
        hoveringAlarmItem.setOnSwitchClickListener(new CommonItem.OnSwitchClickListener() {
            @Override
            public void onCommonSwitchClick(View v) {
                showExitConfirmDialog();
            }
        });
        hoveringAlarmItem.setIteEnableWithoutClickEnable(true);
        hoveringAlarmItem.setSwitchSelected(enable);
        stayTimeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                showStayTimePicker();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        stayTimeGroup.setVisibility(enable ? View.VISIBLE : View.GONE);
        if (alarmInfo.getStayLong() == 0) {
            stayTimeItem.setName(R.string.device_manager_hovering_staytime_zore);
        } else {
            stayTimeItem.setName(alarmInfo.getStayLong() + getResources().getString(R.string.device_manager_second_unit));
        }
        stayTimeItem.setSubVisible(true);
        distanceItem.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                showDistancePicker();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        distanceItem.setVisibility(enable && supportsDistance() ? View.VISIBLE : View.GONE);
        distanceItem.setName(alarmInfo.getDistance() == DHDevice.Distance.remote ? getResources().getString(R.string.device_manager_hovering_distance_remote) : getResources().getString(R.string.device_manager_hovering_distance_near));
        distanceItem.setSubVisible(true);
        // The rows' final enabled state follows whether the channel has the seniorConfigure
        // function, overriding the true set on the switch above.
        boolean seniorConfigure = DeviceStateChecker.channelHasFunction(channel, DHDevice.Function.seniorConfigure.name());
        hoveringAlarmItem.setIteEnableWithoutClickEnable(seniorConfigure);
        stayTimeItem.setIteEnableWithoutClickEnable(seniorConfigure);
        distanceItem.setIteEnableWithoutClickEnable(seniorConfigure);
    }

    /**
     * No dialog is shown here; the toggle is sent straight away. The target state is the opposite
     * of the switch's current selection, written under the hoveringAlarm switch name. The switch
     * and its dependent rows change only on success, through refreshSwitchState. On failure a
     * save-failed toast appears and alarmInfo keeps its old value.
     */
    public void showExitConfirmDialog() {
        showProgressDialog();
        final boolean enable = !hoveringAlarmItem.isSwitchSelected();
        switchCallback = new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {
                if (!isAdded() || getActivity() == null)
                    return;
                dismissProgressDialog();
                switch (msg.what) {
                    case 1:
                        alarmInfo.setEnable(enable);
                        refreshSwitchState();
                        break;
                    default:
                        showToast(R.string.device_manager_save_failed);
                        break;
                }
            }
        };
        UnifiedApi.getDeviceAbilityService().setAbilityStatus(channel.getDeviceId(), channel.getChannelId(),
                DHDevice.AbilitysSwitch.hoveringAlarm.name(), enable, switchCallback);
    }

    /**
     * Finds the picker row for a stay time in seconds, in the array that supportsStayTime()
     * selects. For example, 30 gives row 3 with the first array and row 2 with the V2 array. A
     * value that is not in the array gives row 0.
     */
    private int indexOfStayTime(int stayTime) {
        int[] stayTimeValues;
        if (supportsStayTime()) {
            stayTimeValues = this.stayTimeValues;
        } else {
            stayTimeValues = this.stayTimeValuesV2;
        }
        for (int i = 0; i < stayTimeValues.length; i++) {
            if (stayTimeValues[i] == stayTime) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Reverse of indexOfStayTime, using the same array choice so that row and value stay aligned;
     * for example, row 1 is 5 with the first array and 15 with V2.
     */
    private int stayTimeAt(int index) {
        int[] stayTimeValues;
        if (supportsStayTime()) {
            stayTimeValues = this.stayTimeValues;
        } else {
            stayTimeValues = this.stayTimeValuesV2;
        }
        if (stayTimeValues.length < index) {
            return 0;
        }
        return stayTimeValues[index];
    }

    private void showStayTimePicker() {
        int arrayId;
        // The string array must have the same length and order as the int array that
        // indexOfStayTime and stayTimeAt use.
        if (supportsStayTime()) {
            arrayId = R.array.stay_time;
        } else {
            arrayId = R.array.stay_time_v2;
        }
        ArrayList<String> optionList = new ArrayList<>(Arrays.asList(getResources().getStringArray(arrayId)));
        // The dialog is kept in stayTimeDialog so that the success branch of onStayTimeSelected
        // can dismiss it.
        stayTimeDialog = SingleWheelPickerDialog.newInstance(getResources().getString(R.string.device_manager_stay_time), "", optionList, indexOfStayTime(alarmInfo.getStayLong()));
        stayTimeDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                int item = stayTimeDialog.getSelectedIndex();
                onStayTimeSelected(stayTimeAt(item));
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        stayTimeDialog.show(getActivity().getSupportFragmentManager(), "StayLongSelectDialogNew");
    }

    private void showDistancePicker() {
        // Row 0 is remote and row 1 is near. The initial selection and the confirm mapping below
        // both depend on this order.
        ArrayList<String> optionList = new ArrayList<>();
        optionList.add(getResources().getString(R.string.device_manager_hovering_distance_remote));
        optionList.add(getResources().getString(R.string.device_manager_hovering_distance_near));
        distanceDialog = SingleWheelPickerDialog.newInstance(getResources().getString(R.string.device_manager_detection_distance), "", optionList, alarmInfo.getDistance() == DHDevice.Distance.remote ? 0 : 1);
        distanceDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                int item = distanceDialog.getSelectedIndex();
                setDetectionDistance(item == 0 ? DHDevice.Distance.remote : DHDevice.Distance.near);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        distanceDialog.show(getActivity().getSupportFragmentManager(), "DetectionDistanceDialog");
    }

    @Override
    public void onTitleClick(int position) {
        if (position == CommonTitle.ID_LEFT) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    /**
     * Uses the same 0 and seconds formatting as enableViews; it is called after a stay time is
     * saved successfully.
     */
    private void refreshStayTimeText() {
        String stayTime = alarmInfo.getStayLong() == 0 ? getResources().getString(R.string.device_manager_hovering_staytime_zore) :
                alarmInfo.getStayLong() + getResources().getString(R.string.device_manager_second_unit);
        stayTimeItem.setName(stayTime);
    }

    private void refreshDistanceText() {
        distanceItem.setName(alarmInfo.getDistance() == DHDevice.Distance.remote ? R.string.device_manager_hovering_distance_remote : R.string.device_manager_hovering_distance_near);
    }

    /**
     * Reapplies the switch and visibility rules from enableViews after a successful toggle.
     */
    private void refreshSwitchState() {
        boolean enable = alarmInfo.isEnable();
        hoveringAlarmItem.setSwitchSelected(enable);
        stayTimeGroup.setVisibility(enable ? View.VISIBLE : View.GONE);
        distanceItem.setVisibility(enable && supportsDistance() ? View.VISIBLE : View.GONE);
    }

    /**
     * Saves the stay time in seconds through the model. alarmInfo and the row text are updated,
     * and the picker is dismissed, only when the result is what == 1; any other result shows a
     * save-failed toast.
     */
    @Override
    public void onStayTimeSelected(final int stayTime) {
        showProgressDialog();
        stayTimeCallback = new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {
                if (!isAdded() || getActivity() == null)
                    return;
                dismissProgressDialog();
                switch (msg.what) {
                    case 1:
                        alarmInfo.setStayLong(stayTime);
                        if (stayTimeDialog != null) {
                            stayTimeDialog.dismiss();
                        }
                        refreshStayTimeText();
                        break;
                    default:
                        showToast(R.string.device_manager_save_failed);
                        break;
                }
            }
        };
        model.setHoverAlarmStayLong(channel.getDeviceId(), stayTime, stayTimeCallback);
    }

    /**
     * Saves the distance through the model. On success the picker is dismissed, alarmInfo is
     * updated and the row text refreshed; on failure a save-failed toast is shown.
     */
    public void setDetectionDistance(final DHDevice.Distance distance) {
        showProgressDialog();
        distanceCallback = new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {
                if (!isAdded() || getActivity() == null)
                    return;
                dismissProgressDialog();
                switch (msg.what) {
                    case 1:
                        if (distanceDialog != null) {
                            distanceDialog.dismiss();
                        }
                        alarmInfo.setDistance(distance);
                        refreshDistanceText();
                        break;
                    default:
                        showToast(R.string.device_manager_save_failed);
                        break;
                }
            }
        };
        model.setHoverAlarmDistance(channel.getDeviceId(), distance, distanceCallback);
    }

    /**
     * Both capability checks test the same HAV2 ability on the channel, so distance support always
     * comes with the five-value stay time list that includes 0.
     */
    public boolean supportsDistance() {
        return channel.hasAbilityInDevice("HAV2");
    }

    public boolean supportsStayTime() {
        return channel.hasAbilityInDevice("HAV2");
    }

    /**
     * Removes the pending delayed load before releasing the model, then cancels and clears each
     * callback so late responses are not handled.
     */
    @Override
    public void unInit() {
        super.unInit();
        if (loadHandler != null) {
            loadHandler.removeCallbacksAndMessages(null);
        }
        if (model != null) {
            model.release();
            model = null;
        }
        if (loadCallback != null) {
            loadCallback.cancel();
            loadCallback = null;
        }
        if (switchCallback != null) {
            switchCallback.cancel();
            switchCallback = null;
        }
        if (stayTimeCallback != null) {
            stayTimeCallback.cancel();
            stayTimeCallback = null;
        }
        if (distanceCallback != null) {
            distanceCallback.cancel();
            distanceCallback = null;
        }
    }
}
