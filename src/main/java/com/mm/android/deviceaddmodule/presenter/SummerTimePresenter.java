/*
 * Drives a device-add result screen. On construction it reads the shared DeviceAddInfo, fills the
 * view with the device name and image, and uses the app type to decide whether the time, Wi-Fi and
 * brand options show. Daylight-saving rules are kept in two forms: a rule string given to the
 * editor and to DateUtils, and a display text. Editor results arrive through onActivityResult and
 * are converted by the legacy or week-based parsers. Saving checks the network, sends summer-time
 * settings and an optional time sync, then renames the device, and the rename callback calls
 * resetDevice, which refreshes the device and notifies the view.
 */
package com.mm.android.deviceaddmodule.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.dahua.mobile.utility.network.DHNetworkUtil;
import com.mm.android.deviceaddmodule.R;
import com.mm.android.deviceaddmodule.contract.summertime.SummerTimeContract;
import com.mm.android.deviceaddmodule.contract.summertime.SummerTimeView;
import com.mm.android.deviceaddmodule.helper.DeviceAddHelper;
import com.mm.android.deviceaddmodule.manager.DeviceAddManager;
import com.mm.android.deviceaddmodule.model.DeviceAddInfoManager;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.deviceadd.DevIntroductionInfo;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceAddInfo;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.utils.DateUtils;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.services.AppServices;

import java.lang.ref.WeakReference;
import java.util.TimeZone;

public class SummerTimePresenter implements SummerTimeContract {
    /**
     * Held weakly so the presenter does not keep the view alive; the asynchronous callbacks check
     * it for null and for an inactive view before using it.
     */
    WeakReference<SummerTimeView> viewRef;

    DeviceAddInfo deviceInfo;
    String deviceDefaultName;
    String dstStartText;
    String dstEndText;
    /**
     * Rule strings in the format given by timeRuleType: type 1 is parsed by parseLegacyRules and
     * type 2 by parseTimeRules. The matching dstStartText and dstEndText are what the view shows
     * and what ntpFlag 1 sends.
     */
    String dstStartRule;
    String dstEndRule;
    int timeRuleType;
    /**
     * True when the app type is 1; it gates the time and Wi-Fi options and both branches of
     * saveSummerTimeSettings.
     */
    boolean isLocalMode;
    /**
     * Position plus one is the month number used by both parsers, so Jan is 1 and Dec is 12.
     */
    private String monthNames[] = {"Jan", "Feb", "Mar",
            "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    /**
     * Position plus one is the weekday number, so Sun is 1 and Sat is 7.
     */
    private static final String weekDayNames[] = {"Sun", "Mon", "Tue", "Wed",
            "Thu", "Fri", "Sat"};
    /**
     * Position plus one is the ordinal, so "last" becomes 5 and adds 28 days before the 31-day
     * cap.
     */
    private static final String weekOrdinals[] = {"1st", "2nd", "3rd", "4th",
            "last"};


    /**
     * initView runs here, so the view must already accept setter calls and the shared
     * DeviceAddInfo must be set before the presenter is created.
     */
    public SummerTimePresenter(SummerTimeView view) {
        viewRef = new WeakReference<>(view);
        initView();
    }

    // Builds an offset text such as "GMT+08:00" from a raw offset in milliseconds
    private String formatGmtOffset(boolean includeGmt, boolean includeMinuteSeparator, int gmtOffsetMs) {
        // Integer division truncates toward zero. For example, 28800000 ms gives 480 minutes and
        // "GMT+08:00", while -12600000 ms gives -210 minutes, the sign '-', then 03 and 30, so
        // "GMT-03:30".
        int gmtOffsetMin = gmtOffsetMs / 60000;
        int sign;
        if (gmtOffsetMin < 0) {
            sign = (int)'-';
            gmtOffsetMin = -gmtOffsetMin;
        } else {
            sign = (int)'+';
        }

        StringBuilder builder = new StringBuilder(9);
        if (includeGmt) {
            builder.append("GMT");
        }
        builder.append((char) sign);
        appendPadded(builder, 2, gmtOffsetMin / 60);
        if(includeMinuteSeparator) {
            builder.append(':');
        }

        appendPadded(builder, 2, gmtOffsetMin % 60);
        return builder.toString();
    }

    /**
     * Left-pads with zeros to the given length, so 5 with length 2 becomes "05"; values already
     * that long are appended unchanged.
     */
    private void appendPadded(StringBuilder builder, int length, int value) {
        String frame = Integer.toString(value);
        for(int i = 0; i < length - frame.length(); ++i) {
            builder.append("0");
        }

        builder.append(frame);
    }

    private void initView() {
        deviceInfo = DeviceAddInfoManager.getInstance().getDeviceAddInfo();
        deviceDefaultName = deviceInfo.getDeviceDefaultName();
        viewRef.get().setDeviceName(deviceDefaultName);
        loadDeviceImage();
        // App type 1 is local mode; only outside it can the brand "general" switch the view into
        // general-brand mode.
        isLocalMode = AppServices.getAppProvider().getAppType() == 1;
        if (!isLocalMode && deviceInfo != null) {
            if ("general".equalsIgnoreCase(deviceInfo.getBrand())) {
                viewRef.get().setGeneralBrandMode(true);
            }
        }

        // Time settings show only in local mode for devices DeviceAddHelper accepts. Wi-Fi
        // settings show only in local mode for devices that are not P2P and whose code model is
        // not DS11.
        viewRef.get().setTimeSettingVisible(isLocalMode && DeviceAddHelper.isSupportTimeSetting(deviceInfo));
        viewRef.get().setWifiSettingVisible(isLocalMode && !deviceInfo.isP2PDev() && !"DS11".equalsIgnoreCase(deviceInfo.getDeviceCodeModel()));

        // Reads the visibility back from the view, so defaults and the time zone are loaded only
        // when the view reports the time section as visible.
        if (isLocalMode && viewRef.get().isTimeSettingVisible()) {
            applyDefaultDstRules();
            loadTimeZoneInfo();
        }
    }

    private void loadDeviceImage() {
        DevIntroductionInfo introductionInfo = deviceInfo.getDevIntroductionInfo();
        if (introductionInfo != null) {
            // Prefers the Wi-Fi-mode finish image and falls back to the soft-AP result image when
            // that entry is null or empty; without introduction info the image is not set.
            String wifiDeviceImg = (String) introductionInfo.getInfoMap().get("WifiModeFinishDeviceImage");
            String deviceImg = TextUtils.isEmpty(wifiDeviceImg) ? (String) introductionInfo.getInfoMap().get("SoftAPModeResultPromptImage") : wifiDeviceImg;
            viewRef.get().setDeviceImage(deviceImg);
        }
    }

    private void loadTimeZoneInfo() {
        // getRawOffset excludes daylight saving, so the provider looks up the zone name from the
        // standard offset, for example "GMT+08:00".
        viewRef.get().setTimeZone(AppServices.getDeviceAddProvider().getTimeZoneName(getTimeZoneOffsetString()));
    }

    private String getTimeZoneOffsetString() {
        return formatGmtOffset(true, true, TimeZone.getDefault().getRawOffset());
    }

    private void saveDeviceName() {
        final String sn = DeviceAddInfoManager.getInstance().getDeviceAddInfo().getDeviceSn();
        String channelNo = "";
        // Channel "0" is sent only outside local mode for single-channel devices; otherwise the
        // channel stays empty.
        if (AppServices.getAppProvider().getAppType() != 1) {
            if (DeviceAddInfoManager.getInstance().getDeviceAddInfo().getChannelNum() == 1) {
                channelNo = "0";
            }
        }
        final String devName = viewRef.get().getInputDeviceName();
        // An empty name stops here with a hint and no progress dialog, so nothing is renamed or
        // refreshed.
        if (TextUtils.isEmpty(devName)) {
            viewRef.get().showToastInfo(R.string.add_device_dev_name_hint);
            return;
        }
        viewRef.get().showProgressDialog();

        MessageCallback callback = new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {
                if (viewRef.get() == null || !viewRef.get().isViewActive()) {
                    return;
                }
                viewRef.get().cancelProgressDialog();
                // On success the stored name is updated only if msg.obj is true, but the device is
                // refreshed either way; on failure msg.arg1 holds the error code shown in the
                // toast.
                if (msg.what == 1) {
                    if ((Boolean) msg.obj) {
                        AppServices.getDeviceProvider().updateDeviceName(sn, devName);
                    }
                    resetDevice(false);
                } else {
                    viewRef.get().showToastInfo(ErrorCodeUtils.getErrorMessage(msg.arg1));
                }
            }
        };
        DeviceAddManager.getInstance().modifyDeviceName(sn, channelNo, devName, callback);
    }

    // Turns week based rules (month, ordinal, weekday, time) into day-of-month texts
    private void parseTimeRules() {
        parseStartRule();
        parseEndRule();
    }

    private void parseEndRule() {
        // Expects four space-separated fields (month, ordinal, weekday, time) such as "Nov 1st Sun
        // 02:00"; fewer fields throw ArrayIndexOutOfBoundsException, and a name missing from its
        // table leaves that number at 0.
        String parts[] = dstEndRule.split(" ");
        String monthStr = parts[0];
        String weekPosStr = parts[1];
        String weekStr = parts[2];
        String time = parts[3];
        int month = 0;
        for (int i = 0; i < monthNames.length; i ++) {
            if (monthNames[i].equalsIgnoreCase(monthStr)) {
                month = i + 1;
            }
        }

        int weekPos = 0;
        for(int i = 0; i < weekOrdinals.length; i ++) {
            if (weekOrdinals[i].equalsIgnoreCase(weekPosStr)) {
                weekPos = i + 1;
            }
        }

        int week = 0;
        for(int i = 0; i < weekDayNames.length; i ++) {
            if (weekDayNames[i].equalsIgnoreCase(weekStr)) {
                week = i + 1;
            }
        }

        int firstDay = DateUtils.getFirstWeekDayOfMonth(month);
        // Shifts the DateUtils value down by one and wraps 1 round to 7, so inputs 1 to 7 become
        // 7, 1, 2, 3, 4, 5, 6.
        firstDay --;
        if (firstDay == 0) {
            firstDay = 7;
        }

        // Worked example: week 1, weekPos 2, firstDay 3 gives (1 + 6 - 3) % 7 + 1 + 7 = 12.
        int day = (week + 6 - firstDay) % 7 + 1 + (weekPos - 1) * 7;
        // Only values above 31 are pulled back a week. For example, "last" (5) with a base of 4
        // gives 4 + 28 = 32, which becomes 25.
        if (day > 31) {
            day -= 7;
        }

        // Month Nov, day 1 and time 02:00 give "Nov 1,02:00".
        dstEndText = monthStr + " " + day + "," + time;

    }

    /**
     * Same steps as parseEndRule, applied to the start rule. With the default "Mar 2nd Sun 02:00",
     * weekday 1 and ordinal 2 give (7 - firstDay) % 7 + 8, which for firstDay 1 to 7 lands on 8 to
     * 14.
     */
    private void parseStartRule() {
        String parts[] = dstStartRule.split(" ");
        String monthStr = parts[0];
        String weekPosStr = parts[1];
        String weekStr = parts[2];
        String time = parts[3];
        int month = 0;
        for (int i = 0; i < monthNames.length; i ++) {
            if (monthNames[i].equalsIgnoreCase(monthStr)) {
                month = i + 1;
            }
        }

        int weekPos = 0;
        for(int i = 0; i < weekOrdinals.length; i ++) {
            if (weekOrdinals[i].equalsIgnoreCase(weekPosStr)) {
                weekPos = i + 1;
            }
        }

        int week = 0;
        for(int i = 0; i < weekDayNames.length; i ++) {
            if (weekDayNames[i].equalsIgnoreCase(weekStr)) {
                week = i + 1;
            }
        }

        int firstDay = DateUtils.getFirstWeekDayOfMonth(month);
        firstDay --;
        if (firstDay == 0) {
            firstDay = 7;
        }

        int day = (week + 6 - firstDay) % 7 + 1 + (weekPos - 1) * 7;
        if (day > 31) {
            day -= 7;
        }

        dstStartText = monthStr + " " + day + "," + time;
    }

    private void parseLegacyRules() {
        // The first field is split on "-" into month number and day, and the second field is the
        // time, so "03-08 02:00" gives "Mar 8,02:00".
        String startRuleParts[] = dstStartRule.split(" ");
        String start[] = startRuleParts[0].split("-");
        // replace removes every '0', which turns a day like "08" into "8"; days such as "10" or
        // "20" do not start with zero and are kept as they are.
        if (start[1].startsWith("0")) {
            start[1] = start[1].replace("0", "");
        }

        // A month outside 1 to 12 throws ArrayIndexOutOfBoundsException, and a non-numeric month
        // throws NumberFormatException.
        dstStartText = monthNames[Integer.valueOf(start[0]) - 1] + " " + start[1] + "," + startRuleParts[1];

        String endRuleParts[] = dstEndRule.split(" ");
        String end[] = endRuleParts[0].split("-");
        if (end[1].startsWith("0")) {
            end[1] = end[1].replace("0", "");
        }
        dstEndText = monthNames[Integer.valueOf(end[0]) - 1] + " " + end[1] + "," + endRuleParts[1];
    }

    @Override
    public void applyDefaultDstRules() {
        // Texts and rules are set as matching pairs. The rules use the week-based form
        // parseTimeRules reads, and the texts stay on the view until the editor returns new rules.
        dstStartText = "Mar 2, 02:00";
        dstEndText = "Nov 1, 02:00";
        dstStartRule = "Mar 2nd Sun 02:00";
        dstEndRule = "Nov 1st Sun 02:00";
        viewRef.get().setSummerStartTime(dstStartText);
        viewRef.get().setSummerEndTime(dstEndText);
    }

    @Override
    public void saveSummerTimeSettings(final int ntpFlag) {
        // Checked first, so without a network neither summer time, time sync nor the device name
        // is saved.
        if (!DHNetworkUtil.isNetworkAvailable(viewRef.get().getViewContext())) {
            viewRef.get().showToastInfo(R.string.add_device_common_network_exception);
            return;
        }

        if (isLocalMode &&
                viewRef.get().isTimeSettingVisible()) {
            final String deviceSn = DeviceAddInfoManager.getInstance().getDeviceAddInfo().getDeviceSn();
            // While summer time is on, ntpFlag 1 sends the display texts with ":00" appended,
            // ntpFlag 2 sends DateUtils upload strings built from the rules, and any other flag
            // sends nothing. When it is off, empty start and end values are sent.
            if (viewRef.get().isSummerTimeEnabled()) {
                if (ntpFlag == 1) {
                    long startTime = DateUtils.parseTime(dstStartRule);
                    long endTime = DateUtils.parseTime(dstEndRule);
                    // Start and end within one hour (3,600,000 ms) of each other are rejected, and
                    // the early return also skips the device-name save.
                    if (Math.abs(endTime - startTime) <= 60 * 60 * 1000) {
                        viewRef.get().showToastInfo(R.string.add_device_summertime_rule_tip);
                        return;
                    }
                    AppServices.getDeviceAddProvider().setSummerTime(deviceSn, ntpFlag, viewRef.get().isSummerTimeEnabled(), dstStartText + ":00", dstEndText + ":00");
                } else if (ntpFlag == 2) {
                    String uploadStartTime = DateUtils.formatUploadTime(dstStartRule);
                    String uploadEndTime = DateUtils.formatUploadTime(dstEndRule);
                    LogUtils.debug("", "uploadStartTime--"+uploadStartTime +"---uploadEndTime---"+uploadEndTime);
                    AppServices.getDeviceAddProvider().setSummerTime(deviceSn, ntpFlag, viewRef.get().isSummerTimeEnabled(), uploadStartTime, uploadEndTime);
                }
            } else {
                AppServices.getDeviceAddProvider().setSummerTime(deviceSn, ntpFlag, viewRef.get().isSummerTimeEnabled(), "", "");
            }
        }

        // Time sync is requested only outside local mode; its callback ignores the result, so
        // saving goes on without waiting.
        if (!isLocalMode && viewRef.get().isTimeSyncChecked()) {
            final String deviceSn = DeviceAddInfoManager.getInstance().getDeviceAddInfo().getDeviceSn();
            MessageCallback callback = new MessageCallback() {
                @Override
                public void handleBusiness(Message msg) {

                }
            };
            DeviceAddManager.getInstance().syncDeviceTime(deviceSn, callback);
        }
        // Reached on every path that passed the checks above; the rename callback then calls
        // resetDevice(false).
        saveDeviceName();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored. Request 150 carries a chosen time zone, and
        // request 151 carries new summer-time rules with their type under "setTimeByType", which
        // defaults to 1.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 150:
                    String timeZone = AppServices.getDeviceAddProvider().getSelectedTimeZone(data);
                    viewRef.get().setTimeZone(timeZone);
                    break;

                case 151:
                    dstStartRule = data.getStringExtra("beginSumTime");
                    dstEndRule = data.getStringExtra("endSumTime");

                    timeRuleType = data.getIntExtra("setTimeByType", 1);
                    if (timeRuleType == 1) {
                        parseLegacyRules();
                    } else if (timeRuleType == 2) {
                        parseTimeRules();
                    }

                    // A type other than 1 or 2 leaves the previous texts in place, but they and
                    // the new type are still pushed to the view.
                    viewRef.get().setSummerStartTime(dstStartText);
                    viewRef.get().setSummerEndTime(dstEndText);
                    viewRef.get().setSummerTimeType(timeRuleType);
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void resetDevice(final boolean refresh) {
        // The dialog is closed in the callback. A failed refresh shows the error toast but still
        // calls onDeviceRefreshed, so the view is notified in both cases.
        viewRef.get().showProgressDialog();

        String sn = DeviceAddInfoManager.getInstance().getDeviceAddInfo().getDeviceSn();
        MessageCallback callback = new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {
                if (viewRef.get() == null || !viewRef.get().isViewActive()) {
                    return;
                }
                viewRef.get().cancelProgressDialog();
                if (1 != msg.what) {
                    viewRef.get().showToastInfo(ErrorCodeUtils.getErrorMessage(msg.arg1));
                }
                viewRef.get().onDeviceRefreshed(refresh);
            }
        };
        AppServices.getDeviceProvider().refreshDevice(sn, callback);
    }

    @Override
    public void openWifiSetting() {
        AppServices.getDeviceAddProvider().goSettingPage((Activity) viewRef.get().getViewContext());
    }

    @Override
    public void openSummerTimeEditor() {
        // Passes the current rule strings to the editor: the defaults, or those from the last
        // editor result.
        AppServices.getDeviceAddProvider().goSummerTimeEditor((Activity) viewRef.get().getViewContext(),
                dstStartRule, dstEndRule,
                deviceInfo.getDeviceSn());
    }
}
