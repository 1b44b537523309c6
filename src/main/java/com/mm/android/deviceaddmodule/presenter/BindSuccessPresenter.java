/*
 * When constructed, sets up the bind-success page from the flow's DeviceAddInfo: default name,
 * device picture, rename suggestions, and which settings rows show by app type and device
 * abilities. next sends the entered name through DeviceAddManager. On success, complete marks the
 * presenter done and moves on. The time zone and summer-time dates shown come from the phone's
 * default time zone.
 */
package com.mm.android.deviceaddmodule.presenter;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.mm.android.deviceaddmodule.R;
import com.mm.android.deviceaddmodule.contract.BindSuccessContract;
import com.mm.android.deviceaddmodule.helper.DeviceAddHelper;
import com.mm.android.deviceaddmodule.manager.DeviceAddManager;
import com.mm.android.deviceaddmodule.model.DeviceAddInfoManager;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceAddInfo;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceIntroductionInfo;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.utils.DateUtils;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.Arrays;

/**
 * The page after binding: the device's name (sent to the cloud on Next), its picture, and in local
 * mode the time zone and summer time that the device is given.
 */
public class BindSuccessPresenter implements BindSuccessContract.Presenter {
    private final BindSuccessContract.View view;
    private final DeviceAddInfo info = DeviceAddInfoManager.getInstance().getDeviceAddInfo();
    private boolean completed;

    public BindSuccessPresenter(BindSuccessContract.View view) {
        this.view = view;
        view.setDeviceName(info.getDeviceDefaultName());
        DeviceIntroductionInfo intro = info.getDevIntroductionInfo();
        if (intro != null) {
            // The finish image is preferred; when it is empty, the soft-AP result image is used
            // instead.
            String image = intro.getImageInfos().get("WifiModeFinishDeviceImage");
            view.showDevImage(TextUtils.isEmpty(image) ? intro.getImageInfos().get("SoftAPModeResultPromptImage") : image);
        }
        view.showRenameOptions(Arrays.asList(UnifiedApi.getAppProvider().getAppContext().getResources()
                .getStringArray(R.array.add_device_rename_options)));
        // App type 1 means local mode. The time zone and summer-time rows show only then, and only
        // if the device supports time setting.
        boolean localMode = UnifiedApi.getAppProvider().getAppType() == 1;
        view.setBottomContainerVisible(localMode && DeviceAddHelper.isSupportTimeSetting(info));
        view.setMoreSettingsVisible(false);
        view.setMotionDetectTipVisible(info.hasAbility("MotionDetect"));
        view.setModifyPwdVisible(info.hasAbility("Auth"));
        view.setArmSettingVisibility(info.hasAbility("AlarmMD") ? View.VISIBLE : View.GONE);
        view.setChannelIndex(0);
        selectTimeZone();
    }

    @Override
    public boolean isCompleted() {
        return completed;
    }

    @Override
    public void complete(boolean fromPreview) {
        // Set before navigating, so isCompleted reports true from this point on.
        completed = true;
        view.goToNextStep(fromPreview);
    }

    /** The name goes to the cloud (channel 0 of a one-channel device), then the add is complete. */
    @Override
    public void next(int channelIndex) {
        String name = view.getDeviceName();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // A one-channel device is always named on channel "0", whatever index the page passes.
        String channelNo = info.getChannelNum() == 1 ? "0" : String.valueOf(channelIndex);
        DeviceAddManager.getInstance().modifyDeviceName(info.getDeviceSn(), channelNo, name, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                if (msg.what == 1) {
                    complete(false);
                } else {
                    // arg1 holds the error code set by DeviceAddManager's submit: the cloud's
                    // code, or -1 for local failures.
                    Toast.makeText(UnifiedApi.getAppProvider().getAppContext(),
                            ErrorCodeUtils.getErrorMessage(msg.arg1), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** The device takes the phone's time zone. */
    @Override
    public void selectTimeZone() {
        // The offset is divided by 60 into minutes, then split into hours and minutes, with the
        // sign written separately. Example: 330 gives "UTC+05:30", and -210 gives "UTC-03:30".
        int minutes = DateUtils.getTimeZoneOffset() / 60;
        view.setTimezoneUtc(String.format("UTC%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60));
    }

    @Override
    public void selectSummerTime(int channelIndex) {
        autoSetSummerTime();
    }

    /** Summer time as the phone's time zone has it: from its next start to its next end. */
    @Override
    public void autoSetSummerTime() {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        if (!zone.useDaylightTime()) {
            view.setDateTimeFrom("");
            view.setDateTimeTo("");
            return;
        }
        long day = 24L * 3600 * 1000;
        long now = System.currentTimeMillis();
        long start = -1;
        long end = -1;
        // Steps one day at a time from now, up to 366 days, comparing each day with the day
        // before. The first switch into summer time is the start, the first switch out is the end,
        // and the loop stops once both are found. Dates are exact only to the day. Example: in
        // summer the end is found first, and the start falls in the next year. A switch not met in
        // the window leaves its date empty.
        for (long t = now; t < now + 366 * day && (start < 0 || end < 0); t += day) {
            boolean dst = zone.inDaylightTime(new java.util.Date(t));
            boolean before = zone.inDaylightTime(new java.util.Date(t - day));
            if (dst && !before && start < 0) {
                start = t;
            } else if (!dst && before && end < 0) {
                end = t;
            }
        }
        view.setDateTimeFrom(start < 0 ? "" : DateUtils.format(start, "MM-dd"));
        view.setDateTimeTo(end < 0 ? "" : DateUtils.format(end, "MM-dd"));
    }

    @Override
    public void openArmSetting() {
        view.setMotionDetectTipVisible(true);
    }

    /**
     * Hides the more-settings entry and shows the time settings in its place.
     */
    @Override
    public void showMoreSettings() {
        view.setMoreSettingsVisible(false);
        view.setBottomContainerVisible(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
