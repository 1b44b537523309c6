/*
 * dispatchIntentData is the entry point. It finds the channel in the cache, sets which rows are
 * visible from the device's abilities, and starts the reads: switch states through the ability
 * service, sensitivity through the device model, and the interval through the alarm model. Switch
 * reads and writes share callback(), which drops replies once the view is inactive and turns each
 * reply into a Reply with ok and a state. Writes change the view only after the device confirms
 * them. The goto methods open the schedule, sensitivity wheel, area and interval pages, using the
 * view's context as an Activity.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.contract.DefenceSettingContract;
import com.mm.android.devicemodule.devicemanager.helper.DeviceHelper;
import com.mm.android.devicemodule.devicemanager.model.ContactModel;
import com.mm.android.devicemodule.devicemanager.model.DeviceAlarmModel;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.devicemodule.devicemanager.p_defencesettings.DefencePeriodSettingActivity;
import com.mm.android.devicemodule.devicemanager.p_defencesettings.DetectionTimeIntervalActivity;
import com.mm.android.devicemodule.devicemanager.p_defencesettings.PIRAreaActivity;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.dialog.SingleWheelPickerDialog;
import com.mm.android.mobilecommon.entity.TimeSlice;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.services.AppServices;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.ArrayList;

/**
 * Reads a channel's detections (device_id, channel_id of the intent) from the device and writes
 * them back: the switches through the ability service, the sensitivity (1 to 5) and the alarm
 * interval as the device's values. The rows shown follow the device's abilities: AlarmMD or
 * MobileDetect (motion detection, its sensitivity and schedule; a PIR device, AlarmPIR, detects by PIR instead),
 * HeaderDetect (human detection), SmartTrack with AutoZoomFocus, PIRArea and DetectInterval.
 */
public class DefenceSettingPresenter<T extends DefenceSettingContract.View> extends BasePresenter<T> implements DefenceSettingContract.Presenter {
    /**
     * Used for sensitivity and for the alarm schedule.
     */
    private final IDeviceModel model = new DeviceModel();
    /**
     * Used only for the detection interval.
     */
    private final DeviceAlarmModel alarmModel = new ContactModel();
    private DHChannel channel;
    private String deviceId;
    private String channelId;
    /**
     * -1 until the interval is read or set; the interval page receives -1 if it opens before that.
     */
    private int timeInterval = -1;
    /**
     * Kept in a field so the confirm listener can read the index that was picked.
     */
    private SingleWheelPickerDialog sensitivityDialog;

    public DefenceSettingPresenter(T view) {
        super(view);
    }

    @Override
    public DHChannel getChannel() {
        return channel;
    }

    @Override
    public boolean isHumanDetectSupported() {
        return channel != null && channel.hasAbilityInDevice("HeaderDetect");
    }

    private boolean isPirDevice() {
        // Requires a non-null channel.
        return DeviceStateChecker.isAlarmPirDevice(channel.getDhDevice());
    }

    /** The ability switch that motion detection is on this device. */
    private String motionAbility() {
        // On a PIR device, loading and setting motion detection both act on the alarmPIR switch.
        return isPirDevice() ? DHDevice.AbilitysSwitch.alarmPIR.name() : DHDevice.AbilitysSwitch.motionDetect.name();
    }

    @Override
    public void dispatchIntentData(Intent intent) {
        deviceId = intent.getStringExtra("device_id");
        channelId = intent.getStringExtra("channel_id");
        // The code below uses channel without a null check, so the channel has to be in the cache.
        channel = AppServices.getDeviceCacheManager().getChannel(deviceId, channelId);
        T view = viewRef.get();
        // A PIR device with defence settings available hides the motion row and shows the PIR,
        // schedule and sensitivity rows. A PIR device without them shows PIR and schedule, and
        // skips the sensitivity row and its read.
        boolean motion = DeviceHelper.isDefenceSettingAvailable(channel);
        view.setMotionDetectVisible(motion && !isPirDevice());
        view.setAlarmPirVisible(isPirDevice());
        view.setPeriodSettingVisible(motion || isPirDevice());
        view.setSensitivityVisible(motion);
        // This edition edits the motion area only of older (non-PaaS) devices, on their own page.
        view.setAreaSettingVisible(false);
        view.setPirAreaSettingVisible(DeviceStateChecker.supportsPirArea(channel.getDhDevice()));
        view.setTimeIntervalVisible(channel.hasAbilityInDevice("DetectInterval"));
        // An offline channel disables the rows, but the reads below still start.
        view.setViewEnable(!DeviceStateChecker.isChannelOffline(channel));
        // The reads run side by side, and each reply updates only its own row.
        loadSwitches();
        if (motion) {
            loadSensitivity();
        }
        if (channel.hasAbilityInDevice("DetectInterval")) {
            loadTimeInterval();
        }
    }

    private void loadSwitches() {
        // A single read serves motion detection, shown on either the PIR row or the motion row.
        viewRef.get().setMotionDetectLoading(true);
        readSwitch(motionAbility(), new Reply() {
            @Override
            void on(T view, boolean ok, boolean enable) {
                view.setMotionDetectLoading(false);
                if (!ok) {
                    // A failed read is reported on the motion row even for a PIR device.
                    view.setMotionDetectNoArrowName(R.string.device_manager_load_failed);
                } else if (isPirDevice()) {
                    view.setAlarmPirSelected(enable);
                } else {
                    view.setMotionDetectSelected(enable);
                }
            }
        });
        if (isHumanDetectSupported()) {
            viewRef.get().setHumanDetectLoading(true);
            readSwitch(DHDevice.AbilitysSwitch.headerDetect.name(), new Reply() {
                @Override
                void on(T view, boolean ok, boolean enable) {
                    view.setHumanDetectLoading(false);
                    if (ok) {
                        view.setHumanDetectSelected(enable);
                    } else {
                        view.setHumanDetectNoArrowName(R.string.device_manager_load_failed);
                    }
                }
            });
        }
        // The smart-track row stays hidden when its read fails, and a failed read shows as off.
        if (channel.hasAbilityInDevice("SmartTrack")) {
            readSwitch(DHDevice.AbilitysSwitch.smartTrack.name(), new Reply() {
                @Override
                void on(T view, boolean ok, boolean enable) {
                    view.setSwitchLoading(DHDevice.AbilitysSwitch.smartTrack.name(), false);
                    view.setSmartTrackSelected(ok && enable);
                    view.setSmartTrackVisible(ok);
                    // Auto zoom is read only after smart tracking has been read successfully,
                    // whether that state is on or off.
                    if (ok && channel.hasAbilityInDevice("AutoZoomFocus")) {
                        loadAutoZoom();
                    }
                }
            });
        }
    }

    private void loadAutoZoom() {
        viewRef.get().setAutoZoomLoading(true);
        readSwitch(DHDevice.AbilitysSwitch.autoZoomFocus.name(), new Reply() {
            @Override
            void on(T view, boolean ok, boolean enable) {
                view.setAutoZoomLoading(false);
                if (ok) {
                    view.setAutoZoomSelected(enable);
                    view.setAutoZoomVisible(true);
                } else {
                    view.setAutoZoomNoArrowName(R.string.device_manager_load_failed);
                }
            }
        });
    }

    private void loadSensitivity() {
        final T view = viewRef.get();
        model.getDetectSensitivity(deviceId, channelId, new ViewReply(view) {
            @Override
            void onSuccess(Object result) {
                // A successful reply is taken as an Integer level.
                view.setSensitivityLevel((Integer) result);
            }

            @Override
            void onFailure(int code) {
                view.setSensitivityNoArrowName(R.string.device_manager_load_failed);
            }
        });
    }

    private void loadTimeInterval() {
        final T view = viewRef.get();
        alarmModel.getDetectionTimeInterval(deviceId, channelId, new ViewReply(view) {
            @Override
            void onSuccess(Object result) {
                // Kept so the interval page opens with the current value.
                timeInterval = (Integer) result;
                view.setTimeInterval(timeInterval);
            }

            @Override
            void onFailure(int code) {
                view.setTimeIntervalNoArrowName(R.string.device_manager_load_failed);
            }
        });
    }

    /** A switch's reply while the page is still shown: ok, and the state read or set. */
    private abstract class Reply {
        /**
         * ok false means the read or write failed, and enable then carries no state.
         */
        abstract void on(T view, boolean ok, boolean enable);
    }

    private void readSwitch(String ability, final Reply reply) {
        // Passing null for wanted marks this as a read.
        UnifiedApi.getDeviceAbilityService().getAbilityStatus(deviceId, channelId, ability, callback(reply, null));
    }

    private MessageCallback callback(final Reply reply, final Boolean wanted) {
        return new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                T view = viewRef.get();
                if (view == null || !view.isViewActive()) {
                    return;
                }
                // For a read, ok is just the success code, and the state is true only when obj is
                // Boolean.TRUE. For a write, ok also needs obj to be Boolean.TRUE, and the state
                // is the requested value. Writing true with what 1 and obj FALSE therefore gives
                // ok false.
                boolean ok = msg.what == 1 && (wanted == null || Boolean.TRUE.equals(msg.obj));
                reply.on(view, ok, wanted == null ? ok && Boolean.TRUE.equals(msg.obj) : wanted);
            }
        };
    }

    /** Sets a switch; on failure the page keeps the old state and says the change failed. */
    private void writeSwitch(final String ability, final boolean enable, final Reply done) {
        // The loading indicator is keyed by the ability name and is turned off whatever the
        // outcome.
        viewRef.get().setSwitchLoading(ability, true);
        UnifiedApi.getDeviceAbilityService().setAbilityStatus(deviceId, channelId, ability, enable, callback(new Reply() {
            @Override
            void on(T view, boolean ok, boolean state) {
                view.setSwitchLoading(ability, false);
                if (ok) {
                    // done receives the requested value, not a value read back from the device.
                    done.on(view, true, enable);
                } else {
                    view.showToastInfo(R.string.device_manager_operate_failed);
                }
            }
        }, enable));
    }

    @Override
    public void setMotionDetectEnable(final boolean enable) {
        writeSwitch(motionAbility(), enable, new Reply() {
            @Override
            void on(T view, boolean ok, boolean state) {
                view.setMotionDetectSelected(state);
                if (state) {
                    // The default-schedule tip appears only when detection is turned on.
                    view.showDefaultPeriodTip();
                }
            }
        });
    }

    @Override
    public void setAlarmPirEnable(boolean enable) {
        writeSwitch(DHDevice.AbilitysSwitch.alarmPIR.name(), enable, new Reply() {
            @Override
            void on(T view, boolean ok, boolean state) {
                view.setAlarmPirSelected(state);
            }
        });
    }

    @Override
    public void setHumanDetectEnable(boolean enable) {
        writeSwitch(DHDevice.AbilitysSwitch.headerDetect.name(), enable, new Reply() {
            @Override
            void on(T view, boolean ok, boolean state) {
                view.setHumanDetectSelected(state);
            }
        });
    }

    @Override
    public void setSmartTrackEnable(boolean enable) {
        writeSwitch(DHDevice.AbilitysSwitch.smartTrack.name(), enable, new Reply() {
            @Override
            void on(T view, boolean ok, boolean state) {
                view.setSmartTrackSelected(state);
                // Turning smart tracking off also hides the auto-zoom row.
                view.setAutoZoomVisible(state && channel.hasAbilityInDevice("AutoZoomFocus"));
            }
        });
    }

    @Override
    public void setAutoZoomEnable(boolean enable) {
        writeSwitch(DHDevice.AbilitysSwitch.autoZoomFocus.name(), enable, new Reply() {
            @Override
            void on(T view, boolean ok, boolean state) {
                view.setAutoZoomSelected(state);
            }
        });
    }

    @Override
    public void setSensitivityLevel(int level) {
        // The view already shows the new level (see the wheel's listener), so success needs no
        // update. A failure reads the level back from the device so the row shows the real value
        // again.
        model.setDetectSensitivity(deviceId, channelId, level, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                T view = viewRef.get();
                if (view != null && view.isViewActive() && msg.what != 1) {
                    view.showToastInfo(ErrorCodeUtils.getErrorTipRes(msg.arg1));
                    loadSensitivity();
                }
            }
        });
    }

    /** The interval page has written the interval already; the page keeps it for its next opening. */
    @Override
    public void setTimeInterval(int interval) {
        timeInterval = interval;
    }

    private Activity activity() {
        // The view's context must be an Activity, and for the sensitivity wheel a
        // FragmentActivity.
        return (Activity) viewRef.get().getContextInfo();
    }

    @Override
    public void gotoPeriodSetting() {
        viewRef.get().showProgressDialog();
        // The schedule is fetched first, and the schedule page opens only if the fetch succeeds,
        // with the slices passed as TIME_SLICES_LIST.
        model.getPeriods(deviceId, channelId, "alarmPlan", new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                T view = viewRef.get();
                if (view == null || !view.isViewActive()) {
                    return;
                }
                view.dismissProgressDialog();
                if (msg.what == 1) {
                    activity().startActivity(new Intent(activity(), DefencePeriodSettingActivity.class).putExtra("device_id", deviceId)
                            .putExtra("channel_id", channelId).putExtra("TIME_SLICES_LIST", (ArrayList<TimeSlice>) msg.obj));
                } else {
                    view.showToastInfo(ErrorCodeUtils.getErrorTipRes(msg.arg1));
                }
            }
        });
    }

    /** Levels 1 to 5 on a wheel; the one picked is written to the device. */
    @Override
    public void gotoSensitivitySetting() {
        ArrayList<String> levels = new ArrayList<>();
        for (int level = 1; level <= 5; level++) {
            levels.add(String.valueOf(level));
        }
        // Start index 2 preselects level 3.
        sensitivityDialog = SingleWheelPickerDialog.newInstance(activity().getString(R.string.device_manager_sensitive_detect), "", levels, 2);
        sensitivityDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wheel indexes 0 to 4 map to levels 1 to 5; index 2 gives level 3.
                int level = sensitivityDialog.getSelectedIndex() + 1;
                sensitivityDialog.dismiss();
                // The row shows the level before the device confirms it; a failed write reloads
                // it.
                viewRef.get().setSensitivityLevel(level);
                setSensitivityLevel(level);
            }
        });
        sensitivityDialog.show(((FragmentActivity) activity()).getSupportFragmentManager(), "SensitivitySelectDialog");
    }

    @Override
    public void gotoAreaSetting() {
        Bundle bundle = new Bundle();
        bundle.putString("device_id", deviceId);
        bundle.putString("channel_id", channelId);
        // The ids go in a Bundle to the non-PaaS service's defence page, with 215 as the request
        // code.
        AppServices.getNonPaasService().startDefenceSetting(activity(), 215, bundle);
    }

    @Override
    public void gotoPirAreaSetting() {
        activity().startActivity(new Intent(activity(), PIRAreaActivity.class).putExtra("device_id", deviceId));
    }

    @Override
    public void gotoTimeIntervalSetting() {
        // Opened for a result with request code 221, starting from the current interval, or from
        // -1 if it was never read.
        activity().startActivityForResult(new Intent(activity(), DetectionTimeIntervalActivity.class).putExtra("device_id", deviceId)
                .putExtra("channel_id", channelId).putExtra("DETECTION_TIME_INTERVAL", timeInterval), 221);
    }
}
