/*
 * Runs the defence (detection) settings screen as the passive view of a presenter. It inflates the
 * layout, makes itself the listener for every switch and row, creates a DefenceSettingPresenter in
 * createPresenter, and gives it the host activity's intent in initData. User taps become presenter
 * calls: a switch asks for the inverse of its current state, and a row asks the presenter to open
 * a sub-screen. The presenter pushes state back through the setters, which also cascade
 * visibility, so motion detect gates human detect and smart track, and smart track gates auto
 * zoom. Results from the sensitivity and time-interval screens return through onActivityResult.
 */
package com.mm.android.devicemodule.devicemanager.p_defencesettings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.presenter.DefenceSettingPresenter;
import com.mm.android.devicemodule.devicemanager.base.BaseManagerFragment;
import com.mm.android.devicemodule.devicemanager.contract.DefenceSettingContract;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.mobilecommon.widget.CommonItem;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * Generic over the presenter type so subclasses can narrow it, but every presenter call here casts
 * to DefenceSettingContract.Presenter, so only that contract's methods are relied on.
 */
public class DefenceSettingFragment<T extends DefenceSettingContract.Presenter> extends BaseManagerFragment<T> implements View.OnClickListener, DefenceSettingContract.View, CommonItem.OnSwitchClickListener, CommonTitle.TitleClickListener {

    protected CommonTitle title;

    /**
     * Wrapper layouts are shown or hidden as a whole, while the CommonItem inside each one holds
     * the on/off and loading state.
     */
    protected LinearLayout motionDetectLayout;
    protected LinearLayout alarmPirLayout;
    protected LinearLayout humanDetectLayout;
    protected LinearLayout smartTrackLayout;

    /**
     * The switch items report through onCommonSwitchClick, and the row items (period, sensitivity,
     * areas, time interval) report through onClick.
     */
    protected CommonItem motionDetectSwitch;
    protected CommonItem alarmPirSwitch;
    protected CommonItem humanDetectSwitch;
    protected CommonItem periodSettingItem;
    protected CommonItem sensitivityItem;
    protected CommonItem areaSettingItem;
    protected CommonItem pirAreaSettingItem;
    protected CommonItem smartTrackSwitch;
    protected CommonItem autoZoomSwitch;
    protected CommonItem timeIntervalItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_defence_setting, container, false);
    }

    /**
     * The right icon slot is 0, so onTitleClick only acts on the left (back) button, which
     * finishes the host activity.
     */
    @Override
    protected View createAnchorView(View rootView) {
        title = (CommonTitle) rootView.findViewById(R.id.title);
        title.initView(R.drawable.common_image_nav_back, 0, R.string.device_manager_defence_setting);
        title.setOnTitleClickListener(this);
        return title;
    }

    /**
     * Every switch and the sensitivity and time-interval rows start with their loading indicator
     * showing. They stay in that state until the presenter clears it through the set...Loading or
     * setSwitchLoading methods. The period and area rows have no loading state.
     */
    @Override
    protected void initViews(View rootView) {
        motionDetectLayout = (LinearLayout) rootView.findViewById(R.id.defence_motion_detect_layout);
        motionDetectSwitch = (CommonItem) rootView.findViewById(R.id.defence_motion_detect_switch);
        motionDetectSwitch.setTitle(R.string.device_manager_motion_detect);
        motionDetectSwitch.setSubVisible(false);
        motionDetectSwitch.setLoadingVisible(true);
        motionDetectSwitch.setOnSwitchClickListener(this);

        alarmPirLayout = rootView.findViewById(R.id.defence_alarm_pir_layout);
        alarmPirSwitch = rootView.findViewById(R.id.defence_alarm_pir_switch);
        alarmPirSwitch.setTitle(R.string.device_manager_alarm_pir);
        alarmPirSwitch.setSubVisible(false);
        alarmPirSwitch.setLoadingVisible(true);
        alarmPirSwitch.setOnSwitchClickListener(this);

        humanDetectLayout = rootView.findViewById(R.id.defence_human_detect_layout);
        humanDetectSwitch = rootView.findViewById(R.id.defence_human_detect_switch);
        humanDetectSwitch.setTitle(R.string.device_manager_human_detect);
        humanDetectSwitch.setSubVisible(false);
        humanDetectSwitch.setLoadingVisible(true);
        humanDetectSwitch.setOnSwitchClickListener(this);

        smartTrackLayout = rootView.findViewById(R.id.defence_smart_track_layout);
        smartTrackSwitch = rootView.findViewById(R.id.defence_smart_track_switch);
        smartTrackSwitch.setTitle(R.string.device_manager_smart_track);
        smartTrackSwitch.setSubVisible(false);
        smartTrackSwitch.setLoadingVisible(true);
        smartTrackSwitch.setOnSwitchClickListener(this);

        autoZoomSwitch = rootView.findViewById(R.id.defence_auto_zoom_switch);
        autoZoomSwitch.setTitle(R.string.device_manager_auto_zoom);
        autoZoomSwitch.setSubVisible(false);
        autoZoomSwitch.setLoadingVisible(true);
        autoZoomSwitch.setOnSwitchClickListener(this);

        periodSettingItem = (CommonItem) rootView.findViewById(R.id.defence_period_setting_item);
        periodSettingItem.setTitle(R.string.device_manager_defence_time_set);
        periodSettingItem.setOnClickListener(this);

        sensitivityItem = (CommonItem) rootView.findViewById(R.id.defence_detection_sensitivity_item);
        sensitivityItem.setTitle(R.string.device_manager_sensitive_detect);
        sensitivityItem.setLoadingVisible(true);
        sensitivityItem.setOnClickListener(this);

        areaSettingItem = (CommonItem) rootView.findViewById(R.id.defence_detection_area_setting_item);
        areaSettingItem.setTitle(R.string.device_manager_motion_zone_set);
        areaSettingItem.setOnClickListener(this);

        pirAreaSettingItem = (CommonItem) rootView.findViewById(R.id.defence_pir_area_setting_item);
        pirAreaSettingItem.setTitle(R.string.device_manager_pir_zone_set);
        pirAreaSettingItem.setOnClickListener(this);

        timeIntervalItem = (CommonItem) rootView.findViewById(R.id.detection_time_interval_item);
        timeIntervalItem.setTitle(R.string.device_manager_title_time_interval);
        timeIntervalItem.setLoadingVisible(true);
        timeIntervalItem.setOnClickListener(this);
    }


    @Override
    public void createPresenter() {
        presenter = (T) new DefenceSettingPresenter(this);
    }


    /**
     * Requires the fragment to be attached, because the intent is read from getActivity(). The
     * presenter reads whatever device and channel data it needs from that intent.
     */
    @Override
    protected void initData() {
        ((DefenceSettingContract.Presenter) presenter).dispatchIntentData(getActivity().getIntent());
    }

    @Override
    public void onTitleClick(int index) {
        if (index == CommonTitle.ID_LEFT) {
            getActivity().finish();
        }
    }

    /**
     * Each switch sends the negation of its current selection and does not flip itself here. Its
     * shown state changes only when the presenter calls the matching set...Selected method. Motion
     * detect also logs a statistics event and goes through handleMotionDetectToggle, so turning it
     * off can first ask for confirmation.
     */
    @Override
    public void onCommonSwitchClick(View v) {
        int i = v.getId();
        if (i == R.id.defence_motion_detect_switch) {
            UnifiedApi.getStatistics().onEvent("E10_device_DeviceDetail_remindSwitch", "E10_device_DeviceDetail_remindSwitch");
            handleMotionDetectToggle();
        } else if (i == R.id.defence_alarm_pir_switch) {
            ((DefenceSettingContract.Presenter) presenter).setAlarmPirEnable(!alarmPirSwitch.isSwitchSelected());
        } else if (i == R.id.defence_human_detect_switch) {
            ((DefenceSettingContract.Presenter) presenter).setHumanDetectEnable(!humanDetectSwitch.isSwitchSelected());
        } else if (i == R.id.defence_smart_track_switch) {
            ((DefenceSettingContract.Presenter) presenter).setSmartTrackEnable(!smartTrackSwitch.isSwitchSelected());
        } else if (i == R.id.defence_auto_zoom_switch) {
            ((DefenceSettingContract.Presenter) presenter).setAutoZoomEnable(!autoZoomSwitch.isSwitchSelected());
        }
    }

    /**
     * The click tracking call runs after the dispatch for any clicked view, including ids that
     * match no row.
     */
    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.defence_period_setting_item) {
            ((DefenceSettingContract.Presenter) presenter).gotoPeriodSetting();
        } else if (i == R.id.defence_detection_sensitivity_item) {
            ((DefenceSettingContract.Presenter) presenter).gotoSensitivitySetting();
        } else if (i == R.id.defence_detection_area_setting_item) {
            ((DefenceSettingContract.Presenter) presenter).gotoAreaSetting();
        } else if (i == R.id.defence_pir_area_setting_item) {
            ((DefenceSettingContract.Presenter) presenter).gotoPirAreaSetting();
        } else if (i == R.id.detection_time_interval_item) {
            ((DefenceSettingContract.Presenter) presenter).gotoTimeIntervalSetting();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }


    /**
     * Turning on takes effect at once. Turning off goes through showMotionDetectCloseDialog, which
     * may ask the user to confirm first.
     */
    private void handleMotionDetectToggle() {
        if (motionDetectSwitch.isSwitchSelected()) {
            showMotionDetectCloseDialog();
        } else {
            ((DefenceSettingContract.Presenter) presenter).setMotionDetectEnable(true);
        }
    }


    /**
     * The sensitivity and time-interval titles stay enabled even when their items are disabled.
     * The two area rows only change clickability, and they get the disabled style when enable is
     * false. Passing true does not undo that style here.
     */
    @Override
    public void setViewEnable(boolean enable) {
        motionDetectSwitch.setSwitchEnable(enable);
        alarmPirSwitch.setSwitchEnable(enable);
        humanDetectSwitch.setSwitchEnable(enable);
        sensitivityItem.setItemEnable(enable);
        sensitivityItem.setTitleEnable(true);
        areaSettingItem.setItemClickable(enable);
        pirAreaSettingItem.setItemClickable(enable);

        smartTrackSwitch.setSwitchEnable(enable);
        autoZoomSwitch.setSwitchEnable(enable);

        timeIntervalItem.setItemEnable(enable);
        timeIntervalItem.setTitleEnable(true);

        if (!enable) {
            areaSettingItem.showDisabledStyle();
            pirAreaSettingItem.showDisabledStyle();

        }
    }

    /**
     * The switch state must be set before the visibility calls, because setSmartTrackVisible reads
     * it through isMotionDetectOpen. For example, isOn=false hides human detect, smart track and
     * auto zoom together.
     */
    @Override
    public void setMotionDetectSelected(boolean isOn) {
        motionDetectSwitch.setSwitchSelected(isOn);
        setHumanDetectVisible(isOn);
        setSmartTrackVisible(isOn);
    }

    @Override
    public void setMotionDetectVisible(boolean isShow) {
        motionDetectLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isMotionDetectVisible() {
        return motionDetectLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * A hidden motion-detect row counts as closed even if its switch is still selected.
     */
    @Override
    public boolean isMotionDetectOpen() {
        return isMotionDetectVisible() && motionDetectSwitch.isSwitchSelected();
    }

    @Override
    public void setAlarmPirVisible(boolean isShow) {
        alarmPirLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * The presenter's support check overrides the requested visibility, so an unsupported channel
     * always keeps this row hidden.
     */
    @Override
    public void setHumanDetectVisible(boolean isShow) {
        if (((DefenceSettingContract.Presenter) presenter).isHumanDetectSupported()) {
            humanDetectLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);

        } else {
            humanDetectLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setPeriodSettingVisible(boolean isShow) {
        periodSettingItem.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSensitivityVisible(boolean isShow) {
        sensitivityItem.setVisibility(isShow ? View.VISIBLE : View.GONE);

    }


    @Override
    public void setTimeIntervalVisible(boolean isShow) {
        timeIntervalItem.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setAreaSettingVisible(boolean isShow) {
        areaSettingItem.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPirAreaSettingVisible(boolean isShow) {
        pirAreaSettingItem.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setHumanDetectSelected(boolean isOn) {
        humanDetectSwitch.setSwitchSelected(isOn);
    }

    @Override
    public void setAlarmPirSelected(boolean isOn) {
        alarmPirSwitch.setSwitchSelected(isOn);
    }

    /**
     * Shows the raw level number, for example 3 becomes "3".
     */
    @Override
    public void setSensitivityLevel(int level) {
        sensitivityItem.setName(String.valueOf(level));
    }

    /**
     * Appends a seconds suffix, for example 30 becomes "30s".
     */
    @Override
    public void setTimeInterval(int value) {
        timeIntervalItem.setName(value + "s");
    }

    /**
     * The PIR switch shares motion detect's loading state, so both spinners show and hide
     * together.
     */
    @Override
    public void setMotionDetectLoading(boolean isLoading) {
        motionDetectSwitch.setLoadingVisible(isLoading);
        alarmPirSwitch.setLoadingVisible(isLoading);
    }

    /**
     * Smart track shares the human-detect loading state.
     */
    @Override
    public void setHumanDetectLoading(boolean isLoading) {
        humanDetectSwitch.setLoadingVisible(isLoading);
        smartTrackSwitch.setLoadingVisible(isLoading);
    }

    @Override
    public void setAutoZoomLoading(boolean isLoading) {
        autoZoomSwitch.setLoadingVisible(isLoading);
    }

    @Override
    public void setMotionDetectNoArrowName(int resId) {
        motionDetectSwitch.setNoArrowName(resId);
        alarmPirSwitch.setNoArrowName(resId);
    }

    @Override
    public void setHumanDetectNoArrowName(int resId) {
        humanDetectSwitch.setNoArrowName(resId);
        smartTrackSwitch.setNoArrowName(resId);
    }

    /**
     * Maps an ability name to the switch whose spinner should change. Motion/mobile detect, smart
     * track and auto zoom are matched ignoring case, while header/human detect and alarmPIR need
     * an exact match. Unknown names are ignored. The PIR check looks up the device from the cache
     * using the presenter channel's device id.
     */
    @Override
    public void setSwitchLoading(String abilityType, boolean isLoading) {
        if (DHDevice.AbilitysSwitch.motionDetect.name().equalsIgnoreCase(abilityType) || DHDevice.AbilitysSwitch.mobileDetect.name().equalsIgnoreCase(abilityType)) {
            // On PIR devices the motion detect ability is shown on the PIR switch
            if (DeviceStateChecker.isAlarmPirDevice(UnifiedApi.getDeviceCacheManager().getDevice(((DefenceSettingContract.Presenter) presenter).getChannel().getDeviceId()))) {
                alarmPirSwitch.setLoadingVisible(isLoading);
            } else {
                motionDetectSwitch.setLoadingVisible(isLoading);
            }
        } else if (DHDevice.AbilitysSwitch.headerDetect.name().equals(abilityType) || DHDevice.AbilitysSwitch.humanDetect.name().equals(abilityType)) {
            humanDetectSwitch.setLoadingVisible(isLoading);
        } else if (DHDevice.AbilitysSwitch.alarmPIR.name().equals(abilityType)) {
            alarmPirSwitch.setLoadingVisible(isLoading);
        } else if (DHDevice.AbilitysSwitch.smartTrack.name().equalsIgnoreCase(abilityType)) {
            smartTrackSwitch.setLoadingVisible(isLoading);
        } else if (DHDevice.AbilitysSwitch.autoZoomFocus.name().equalsIgnoreCase(abilityType)) {
            autoZoomSwitch.setLoadingVisible(isLoading);
        }
    }


    @Override
    public void setMotionDetectTitle(int resId) {
        motionDetectSwitch.setTitle(resId);
    }

    @Override
    public void setSensitivityNoArrowName(int resId) {
        sensitivityItem.setNoArrowName(resId);
    }

    @Override
    public void setTimeIntervalNoArrowName(int resId) {
        timeIntervalItem.setNoArrowName(resId);
    }

    @Override
    public void setAutoZoomNoArrowName(int resId) {
        autoZoomSwitch.setNoArrowName(resId);
    }

    /**
     * An information-only dialog with a single acknowledge button and no action. It uses the tip
     * string as the title and the generic remind string as the message.
     */
    @Override
    public void showDefaultPeriodTip() {
        LCAlertDialog defaultDialog = new LCAlertDialog.Builder(getContext())
                .setTitle(R.string.device_manager_default_defence_period_tip)
                .setMessage(R.string.device_manager_common_remind)
                .setRightButton(R.string.common_i_know, null)
                .build();
        defaultDialog.show(getFragmentManager(), defaultDialog.getClass().getName());
    }

    /**
     * Picks one of two warnings. The AI warning applies when the channel's device has the
     * TimingGraphics ability and its human strategy status is "using"; otherwise the
     * no-alarm-video warning applies. Each warning has a per-user "don't remind" flag. For userId
     * 42 in the AI case, the key is "MOTION_DETECT_CLOSE_NO_AI_MESSAGE_42". If that flag is set,
     * stringResId stays -1 and motion detect is turned off with no dialog.
     */
    private void showMotionDetectCloseDialog() {
        final PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(getActivity());
        final long userId = UnifiedApi.getAccountProvider().getUserId();
        int stringResId = -1;
        String preferenceId = "";
        boolean isAiTimingGraphicsValid = ((DefenceSettingContract.Presenter) presenter).getChannel().hasAbilityInDevice("TimingGraphics")
                && DHChannel.HumanStrategyStatus.using.name().equalsIgnoreCase(((DefenceSettingContract.Presenter) presenter).getChannel().getHumanStrategyStatus());
        // The tip is skipped once the user chose not to be reminded again
        if (isAiTimingGraphicsValid) {
            if (!preferenceHelper.getBoolean("MOTION_DETECT_CLOSE_NO_AI_MESSAGE_" + userId, false)) {
                stringResId = R.string.device_manager_ai_service_invalid_tip;
                preferenceId = "MOTION_DETECT_CLOSE_NO_AI_MESSAGE";
            }
        } else {
            if (!preferenceHelper.getBoolean("MOTION_DETECT_CLOSE_NO_MESSAGE_" + userId, false)) {
                stringResId = R.string.device_manager_no_alarm_video_message_tip;
                preferenceId = "MOTION_DETECT_CLOSE_NO_MESSAGE";
            }
        }
        if (stringResId != -1) {
            // preferenceId is reassigned above, so a separate final copy is needed for the
            // anonymous listener to capture it.
            final String aFinal = preferenceId;
            LCAlertDialog dialog = new LCAlertDialog.Builder(getActivity())
                    .setShowCheckBox(true).setCheckBoxText(R.string.mobile_common_not_remind_tip)
                    .setMessage(stringResId)
                    .setLeftButton(R.string.common_cancel, null)
                    .setRightButton(R.string.common_confirm, new LCAlertDialog.ButtonClickListener() {
                        @Override
                        public void onButtonClick(LCAlertDialog dialog, int index, boolean alwaysNotTips) {
                            ((DefenceSettingContract.Presenter) presenter).setMotionDetectEnable(false);
                            // The "don't remind" flag is saved only on confirm. Cancelling leaves
                            // motion detect on and stores nothing, even if the box was checked.
                            if (alwaysNotTips) {
                                preferenceHelper.putBoolean(aFinal + "_" + userId, true);
                            }
                        }
                    }).build();
            dialog.show(getFragmentManager(), dialog.getClass().getName());
        } else {
            ((DefenceSettingContract.Presenter) presenter).setMotionDetectEnable(false);
        }
    }

    /**
     * The parameter is the requested visibility, not the switch state. When motion detect is not
     * open, both smart track and auto zoom are forced hidden whatever is requested. When smart
     * track is hidden, auto zoom is hidden too.
     */
    @Override
    public void setSmartTrackVisible(boolean isOn) {
        if (isMotionDetectOpen()) {
            smartTrackLayout.setVisibility(isOn ? View.VISIBLE : View.GONE);
            if (!isOn) {
                setAutoZoomVisible(false);
            }
        } else {
            smartTrackLayout.setVisibility(View.GONE);
            autoZoomSwitch.setVisibility(View.GONE);
        }
    }

    /**
     * Auto zoom can only appear while the smart-track switch is selected, so call
     * setSmartTrackSelected before this method.
     */
    @Override
    public void setAutoZoomVisible(boolean isShow) {
        if (smartTrackSwitch.isSwitchSelected()) {
            autoZoomSwitch.setVisibility(isShow ? View.VISIBLE : View.GONE);
        } else {
            autoZoomSwitch.setVisibility(View.GONE);
        }
    }

    /**
     * Turning smart track off also deselects auto zoom, but turning it on leaves auto zoom as it
     * was. Visibility is not changed here.
     */
    @Override
    public void setSmartTrackSelected(boolean isOn) {
        smartTrackSwitch.setSwitchSelected(isOn);
        if (!isOn) {
            setAutoZoomSelected(false);
        }
    }

    @Override
    public void setAutoZoomSelected(boolean isOn) {
        autoZoomSwitch.setSwitchSelected(isOn);
    }

    /**
     * Request code 202 carries a sensitivity level and 221 a time interval. The 221 extra matches
     * what DetectionTimeIntervalActivity.finishWithInterval returns. A missing extra reads as -1
     * and is ignored. Otherwise the presenter is updated and the label is set directly; for
     * example, a returned 45 becomes setTimeInterval(45) and the label "45s".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 202 && resultCode == Activity.RESULT_OK && data != null) {
            final int sensitiveLevel = data.getIntExtra("DETECTION_SENSITIVITY_LEVEL", -1);
            if (sensitiveLevel >= 0) {
                ((DefenceSettingContract.Presenter) presenter).setSensitivityLevel(sensitiveLevel);
                sensitivityItem.setName(String.valueOf(sensitiveLevel));
            }

        } else if (requestCode == 221 && resultCode == Activity.RESULT_OK && data != null) {
            int timeInterval = data.getIntExtra("DETECTION_TIME_INTERVAL", -1);
            if (timeInterval >= 0) {
                ((DefenceSettingContract.Presenter) presenter).setTimeInterval(timeInterval);
                timeIntervalItem.setName(timeInterval + "s");
            }
        }
    }

}
