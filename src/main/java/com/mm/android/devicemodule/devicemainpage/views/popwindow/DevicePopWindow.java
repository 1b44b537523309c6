/*
 * Shows a small popup that describes one status of a device, channel or access point: power,
 * Wi-Fi, lock, cellular signal, or a fixed network-access note. When show is called, it binds the
 * views and then, depending on the window type, either queries the device state provider
 * asynchronously or builds a static tip at once. Each query callback writes the fresh values back
 * onto the device, channel or access point model, turns them into one or two StatusTip entries,
 * and passes them to showStates, which fills at most two row layouts. A progress bar replaces the
 * first row while a query is pending. show must run before any builder, because activity and the
 * layouts are assigned only there.
 */
package com.mm.android.devicemodule.devicemainpage.views.popwindow;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.base.popwindow.BasePopWindow;
import com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.device.DHAp;
import com.mm.android.mobilecommon.entity.device.DHApState;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.device.DHNetworkSignal;
import com.mm.android.mobilecommon.entity.things.DeviceEletricInfo;
import com.mm.android.mobilecommon.entity.things.WifiStateInfo;
import com.mm.android.services.AppServices;

import java.util.ArrayList;
import java.util.List;

public class DevicePopWindow extends BasePopWindow {
    /**
     * Device whose state is queried. Every constructor sets it, taking it from the access point or
     * channel when one of those is given.
     */
    DHDevice device;

    /**
     * Set only by the channel constructor. When it is null, the electric, Wi-Fi and signal queries
     * send channel id "0".
     */
    DHChannel channel;

    /**
     * Set only by the access point constructor. When it is non-null, the electric and Wi-Fi
     * queries use the access point variants, keyed by its id.
     */
    DHAp ap;

    /**
     * Read in show to pick which query runs, or to fall back to the static network-access tip for
     * other types.
     */
    PopWindowFactory.PopWindowType type;

    /**
     * Assigned in show. Every string lookup in the tip builders goes through it, so a builder
     * called before show dereferences null.
     */
    Activity activity;

    /**
     * First status row. showLoading hides it and hideLoading restores it.
     */
    LinearLayout contentLayout;

    /**
     * Second status row, filled only when a tip list holds two entries.
     */
    LinearLayout contentLayout2;

    ProgressBar progressBar;

    /**
     * Access point variant: the device comes from the access point, and channel stays null.
     */
    protected DevicePopWindow(View contentView, int width, int height, PopWindowFactory.PopWindowType type, DHAp ap) {
        super(contentView, width, height);
        this.type = type;
        this.device = ap.getDhDevice();
        this.ap = ap;
    }

    /**
     * Channel variant: the device comes from the channel, and ap stays null.
     */
    protected DevicePopWindow(View contentView, int width, int height, PopWindowFactory.PopWindowType type, DHChannel channel) {
        super(contentView, width, height);
        this.type = type;
        this.device = channel.getDhDevice();
        this.channel = channel;
    }

    /**
     * Plain device variant: both ap and channel stay null, so queries use channel id "0".
     */
    protected DevicePopWindow(View contentView, int width, int height, PopWindowFactory.PopWindowType type, DHDevice device) {
        super(contentView, width, height);
        this.type = type;
        this.device = device;
    }


    /**
     * One row of the popup. An empty subText hides the secondary line, and iconRes is a drawable
     * resource id.
     */
    class StatusTip {
        String text;
        String subText;
        int iconRes;

        public StatusTip(String text, String subText, int iconRes) {
            this.text = text;
            this.subText = subText;
            this.iconRes = iconRes;
        }
    }

    /**
     * Maps LAN, SIMCARD and NO_SIMCARD to their own text and icon. Any other type keeps the
     * abnormal text and the no-query icon. The switch reads the type field, so the result follows
     * the window's own type.
     */
    private StatusTip buildNetAccessTip(PopWindowFactory.PopWindowType popType) {
        String text = activity.getString(R.string.device_common_abnormal_tip);
        int iconRes = R.drawable.home_frame_noquery;

        switch (type) {
            case LAN:
                iconRes = R.drawable.home_frame_wirenetwork;
                text = activity.getString(R.string.device_netaccess_lan_tip);
                break;
            case SIMCARD:
                iconRes = R.drawable.home_frame_datenetwork;
                text = activity.getString(R.string.device_netaccess_simcard_tip);
                break;
            case NO_SIMCARD:
                iconRes = R.drawable.home_frame_nosim;
                text = activity.getString(R.string.device_netaccess_no_simcard_tip);
                break;
            default:
                break;
        }

        return new StatusTip(text, "", iconRes);
    }

    /**
     * Used for types that need no query, so the row is filled at once without the progress bar
     * being shown.
     */
    private void showDefaultTip() {
        StatusTip tip = buildNetAccessTip(type);
        List<StatusTip> tips = new ArrayList<StatusTip>();
        tips.add(tip);
        showStates(tips);
    }

    private void showSignal(DHNetworkSignal signal) {
        StatusTip updateTip = buildSignalTip(signal);
        List<StatusTip> tips = new ArrayList<StatusTip>();
        tips.add(updateTip);
        showStates(tips);
    }

    private void showElectric(DeviceEletricInfo eletricInfo) {
        // mode 0 lists each battery, any other mode shows only the lowest level
        if (0 == AppServices.getAppProvider().getElectricDisplayMode())
        {
            showStates(buildElectricTips(eletricInfo));
        }
        else
        {
            // This mode yields exactly one tip, so only the first row is touched.
            showStates(buildMinElectricTips(eletricInfo));
        }
    }

    private void showWifi(WifiStateInfo wifiInfo) {
        StatusTip updateTip = buildWifiTip(wifiInfo);
        List<StatusTip> tips = new ArrayList<StatusTip>();
        tips.add(updateTip);
        showStates(tips);
    }

    private void showLock(String lockState) {
        StatusTip updateTip = buildLockTip(lockState);
        List<StatusTip> tips = new ArrayList<StatusTip>();
        tips.add(updateTip);
        showStates(tips);
    }

    private void showStates(List<StatusTip> tips) {
        // Capped at two because only two row layouts exist. For example, three tips fill rows one
        // and two and the third is dropped. With a single tip, the second row is not touched and
        // keeps its current visibility.
        int size = Math.min(tips.size(), 2);

        for (int i = 0; i < size; ++i) {
            LinearLayout managerLayout;
            TextView text;
            TextView subText;
            ImageView icon;

            // Index 0 uses the first row's view ids; index 1 uses the second row's ids, which end
            // in 2.
            if (0 == i) {
                managerLayout = contentLayout;
                icon = (ImageView) managerLayout
                        .findViewById(R.id.state_img);
                text = (TextView) managerLayout.findViewById(R.id.state_info);
                subText = (TextView) managerLayout.findViewById(R.id.state_info_sub);

            } else {
                managerLayout = contentLayout2;
                icon = (ImageView) managerLayout
                        .findViewById(R.id.state_img2);
                text = (TextView) managerLayout.findViewById(R.id.state_info2);
                subText = (TextView) managerLayout.findViewById(R.id.state_info_sub2);
            }

            StatusTip tip = tips.get(i);
            managerLayout.setVisibility(View.VISIBLE);
            text.setText(tip.text);
            icon.setImageResource(tip.iconRes);
            // A null or empty subText collapses the secondary line, so single-line tips take less
            // height.
            if (!TextUtils.isEmpty(tip.subText)) {
                subText.setVisibility(View.VISIBLE);
                subText.setText(tip.subText);
            } else {
                subText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null signal, which signalListener passes on failure, gives the abnormal tip. Otherwise the
     * type and intensity are read back from device.getNetworkSignal(). signalListener sets that to
     * this same signal just before, so both describe the same data.
     */
    private StatusTip buildSignalTip(DHNetworkSignal signal) {
        StatusTip updateTip = null;
        String defaultText = activity.getString(R.string.device_common_abnormal_tip);
        int defaultIcon = R.drawable.home_frame_noquery;

        if(null == signal){
            updateTip = new StatusTip(defaultText, "", defaultIcon);
        } else {
            String signalType = device.getNetworkSignal().getType();

            // An empty type, or the no-SIM type string compared ignoring case, shows the no-SIM
            // tip instead of a strength.
            if(TextUtils.isEmpty(signalType) || DHDevice.SignalType.NOSIM.getSignalTypeStr().equalsIgnoreCase(signalType)){
                String text = activity.getString(R.string.device_netaccess_no_simcard_tip);
                int iconRes = R.drawable.home_frame_nosim;
                updateTip = new StatusTip(text, "", iconRes);
            } else {
                String strIntensity = device.getNetworkSignal().getIntensity();

                // An empty intensity counts as 0. A non-numeric string makes Integer.parseInt
                // throw NumberFormatException.
                int intensity = TextUtils.isEmpty(strIntensity) ? 0 : Integer.parseInt(strIntensity);
                StringBuilder stringBuilder = new StringBuilder();
                String signalText = activity.getString(R.string.device_signal_common_tip);
                String text = "";
                int iconRes = 0;
                stringBuilder.append(signalText);
                // Levels 4 and 5 read strong, 2 and 3 normal, and 0, 1 or anything else read weak.
                // For example, "7" or "-1" ends up weak, so every parsed value gets a strength
                // word appended to the common signal text.
                switch (intensity) {
                    case 5:
                    case 4:
                        iconRes = R.drawable.home_frame_signal_more;
                        text = stringBuilder.append(activity.getString(R.string.device_wifi_strong))
                                .toString();
                        break;
                    case 2:
                    case 3:
                        iconRes = R.drawable.home_frame_signal_normal;
                        text = stringBuilder.append(activity.getString(R.string.device_wifi_normal))
                                .toString();
                        break;
                    case 1:
                    case 0:
                    default:
                        iconRes = R.drawable.home_frame_signal_less;
                        text = stringBuilder.append(activity.getString(R.string.device_wifi_weak))
                                .toString();
                }
                updateTip = new StatusTip(text, "", iconRes);
            }
        }
        return updateTip;
    }

    /**
     * Starts from the abnormal text and the no-query icon, which are the result when wifiInfo is
     * null.
     */
    private StatusTip buildWifiTip(WifiStateInfo wifiInfo) {
        String defaultText = activity.getString(R.string.device_common_abnormal_tip);
        int defaultIcon = R.drawable.home_frame_noquery;

        String text = defaultText;
        int iconRes = defaultIcon;

        if(null == wifiInfo){
            text = activity.getString(R.string.device_common_abnormal_tip);
            iconRes = R.drawable.home_frame_noquery;
        }else{
            boolean isLinkEnable = wifiInfo.isLinkEnable();
            // Only an enabled link is rated by intensity. A disabled link shows the no-network
            // icon and the not-connected text.
            if (isLinkEnable) {
                int wifiIntensity = wifiInfo.getIntensity();
                StringBuilder stringBuilder = new StringBuilder();
                String wifiText = activity.getString(R.string.device_wifi_common_tip);
                stringBuilder.append(wifiText);
                // Unlike the signal tip, values outside 0–5 do not count as weak: for example, 7
                // shows the abnormal text and the no-query icon.
                switch (wifiIntensity) {
                    case 5:
                    case 4:
                        iconRes = R.drawable.home_frame_wifi_more;
                        text = stringBuilder.append(activity.getString(R.string.device_wifi_strong)).toString();
                        break;
                    case 2:
                    case 3:
                        iconRes = R.drawable.home_frame_wifi_normal;
                        text = stringBuilder.append(activity.getString(R.string.device_wifi_normal)).toString();
                        break;
                    case 1:
                    case 0:
                        iconRes = R.drawable.home_frame_wifi_less;
                        text = stringBuilder.append(activity.getString(R.string.device_wifi_weak)).toString();
                        break;
                    default:
                        text = activity.getString(R.string.device_common_abnormal_tip);
                        iconRes = R.drawable.home_frame_noquery;
                        break;
                }
            } else {
                iconRes = R.drawable.home_frame_wifi_nonetwork;
                text = activity.getString(R.string.mobile_common_not_connect);
            }
        }
        return new StatusTip(text, "", iconRes);
    }

    /**
     * Compares lockState case-sensitively with the names of four DHDevice.LockState constants.
     * Null, empty, or any unmatched string keeps the abnormal text and the no-query icon.
     */
    private StatusTip buildLockTip(String lockState) {
        String defaultText = activity.getString(R.string.device_common_abnormal_tip);
        int defaultIcon = R.drawable.home_frame_noquery;

        String text = defaultText;
        int iconRes = defaultIcon;

        if (TextUtils.isEmpty(lockState)) {
            text = activity.getString(R.string.device_common_abnormal_tip);
            iconRes = R.drawable.home_frame_noquery;
        } else if (DHDevice.LockState.beClosed.name().equals(lockState)) {
            text = activity.getString(R.string.device_lock_be_closed);
            iconRes = R.drawable.home_frame_door_locked;
        } else if (DHDevice.LockState.notClosed.name().equals(lockState)) {
            text = activity.getString(R.string.device_lock_not_closed);
            iconRes = R.drawable.home_frame_door_unlocked;
        } else if (DHDevice.LockState.falseLock.name().equals(lockState)) {
            text = activity.getString(R.string.device_lock_false_lock);
            iconRes = R.drawable.home_frame_door_lock;
        } else if (DHDevice.LockState.antiLock.name().equals(lockState)) {
            text = activity.getString(R.string.device_lock_anti_lock);
            iconRes = R.drawable.home_frame_door_antilock;
        }

        return new StatusTip(text, "", iconRes);
    }


    /**
     * Builds tips in a fixed order: the LitElec level, then the AlkElec level, then the general
     * electric level, but the last only while fewer than two tips exist, matching the two rows of
     * showStates. Each level string goes through Integer.parseInt, so a non-numeric value throws
     * NumberFormatException.
     */
    private List<StatusTip> buildElectricTips(DeviceEletricInfo eletricInfo) {

        List<StatusTip> tips = new ArrayList<StatusTip>();

        if (null == eletricInfo) {
            String text = activity.getString(R.string.device_common_abnormal_tip);
            int iconRes = R.drawable.home_frame_noquery;
            StatusTip tip = new StatusTip(text, "", iconRes);
            tips.add(tip);
        } else {
            String batteryTye = eletricInfo.getType();
            // A missing type is treated as battery, so the levels are shown as plain percentages.
            if (TextUtils.isEmpty(batteryTye)) {
                batteryTye = "battery";
            }

            String text = activity.getString(R.string.device_common_abnormal_tip);
            String subText = "";
            // The warning icon survives whenever a battery level matches none of the ranges below.
            // For example, 120 or -5 keeps it, with the percentage still in the sub line.
            int iconRes = R.drawable.home_frame_electric_warning;

            if (eletricInfo.hasLitElec()) {
                int powerValue = Integer.parseInt(eletricInfo.getLitElec());
                if ("battery".equals(batteryTye)) {
                    text = activity.getString(R.string.device_liteelec_power_using);
                    // The sub line is the formatted status string for powerValue with a percent
                    // sign appended.
                    subText = String.format(activity.getResources().getString(R.string.device_power_status_tip), powerValue) + "%";

                    // Ranges: 80–100 gives the more icon, 20–79 normal, and 0–19 less. For
                    // example, 85 gives more, 50 normal and 10 less. The separate low-range test
                    // cannot overlap the first two.
                    if (80 <= powerValue && powerValue <= 100) {
                        iconRes = R.drawable.home_frame_electric_more;
                    } else if (20 <= powerValue && powerValue < 80) {
                        iconRes = R.drawable.home_frame_electric_normal;
                    }

                    if (0 <= powerValue && powerValue < 20) {
                        iconRes = R.drawable.home_frame_electric_less;
                    }

                } else if ("adapter".equals(batteryTye)) {
                    // Adapter power shows no percentage, even though the level was already parsed
                    // above.
                    text = activity.getString(R.string.device_power_adapter);
                    subText = "";
                    iconRes = R.drawable.home_frame_electric_adapter;

                } else if ("batteryAdapter".equals(batteryTye)) {
                    // Only a level exactly equal to DeviceMainPageHelper.BATTERY_HUNDRED_PERCENT
                    // reads as fully charged. Every other level shows the charging text and icon.
                    if (powerValue == DeviceMainPageHelper.BATTERY_HUNDRED_PERCENT) {
                        text = activity.getString(R.string.device_liteelec_power_charging_full);
                        subText = "";
                        iconRes = R.drawable.home_frame_electric_success;
                    } else {
                        text = activity.getString(R.string.device_liteelec_power_charging);
                        subText = "";
                        iconRes = R.drawable.home_frame_electric_charge;
                    }
                } else {
                    // An unrecognised type string gives the abnormal text with the electric
                    // warning icon.
                    text = activity.getString(R.string.device_common_abnormal_tip);
                    subText = "";
                    iconRes = R.drawable.home_frame_electric_warning;
                }
                StatusTip tip = new StatusTip(text, subText, iconRes);
                tips.add(tip);

            }

            // The AlkElec level is always treated as a battery percentage, whatever the type, and
            // adds its own tip using the same ranges.
            if (eletricInfo.hasAlkElec()) {
                int powerValue = Integer.parseInt(eletricInfo.getAlkElec());

                text = activity.getString(R.string.device_alkelec_power_using);
                subText = String.format(activity.getResources().getString(R.string.device_power_status_tip), powerValue) + "%";

                if (80 <= powerValue && powerValue <= 100) {
                    iconRes = R.drawable.home_frame_electric_more;
                } else if (20 <= powerValue && powerValue < 80) {
                    iconRes = R.drawable.home_frame_electric_normal;
                }

                if (0 <= powerValue && powerValue < 20) {
                    iconRes = R.drawable.home_frame_electric_less;
                }
                StatusTip tip = new StatusTip(text, subText, iconRes);
                tips.add(tip);

            }

            // Skipped once two tips exist. For example, LitElec plus Electric yields two tips,
            // while LitElec, AlkElec and Electric together yield only the first two.
            if (eletricInfo.hasElectric() && tips.size() < 2) {
                int powerValue = Integer.parseInt(eletricInfo.getElectric());

                if ("battery".equals(batteryTye)) {
                    text = activity.getString(R.string.device_power_using);
                    subText = String.format(activity.getResources().getString(R.string.device_power_status_tip), powerValue) + "%";

                    if (80 <= powerValue && powerValue <= 100) {
                        iconRes = R.drawable.home_frame_electric_more;
                    } else if (20 <= powerValue && powerValue < 80) {
                        iconRes = R.drawable.home_frame_electric_normal;
                    }

                    if (0 <= powerValue && powerValue < 20) {
                        iconRes = R.drawable.home_frame_electric_less;
                    }
                } else if ("adapter".equals(batteryTye)) {
                    text = activity.getString(R.string.device_power_adapter);
                    subText = "";
                    iconRes = R.drawable.home_frame_electric_adapter;
                } else if ("batteryAdapter".equals(batteryTye)) {
                    if (powerValue == DeviceMainPageHelper.BATTERY_HUNDRED_PERCENT) {
                        // The general level uses its own charge-complete and charging strings,
                        // distinct from those in the LitElec branch.
                        text = activity.getString(R.string.device_power_charge_completed);
                        subText = "";
                        iconRes = R.drawable.home_frame_electric_success;
                    } else {
                        text = activity.getString(R.string.device_power_charging);
                        subText = "";
                        iconRes = R.drawable.home_frame_electric_charge;
                    }
                }else {
                    text = activity.getString(R.string.device_common_abnormal_tip);
                    subText = "";
                    iconRes = R.drawable.home_frame_electric_warning;
                }

                StatusTip tip = new StatusTip(text, subText, iconRes);
                tips.add(tip);

            }

            // When none of the three levels is present, the locals still hold their defaults, so a
            // single tip with the abnormal text and the warning icon is shown.
            if (tips.size() == 0) {
                StatusTip tip = new StatusTip(text, subText, iconRes);
                tips.add(tip);
            }
        }

        return tips;
    }

    /**
     * Shows the progress bar first; electricListener hides it again on either outcome. An access
     * point takes precedence over a channel, and with neither, channel id "0" is sent.
     */
    private void requestElectric() {
        showLoading();
        if(null != ap){
            AppServices.getDeviceStateProvider().queryApElectric(device.getDeviceId(), ap.getApId(), electricListener);
        }else{
            AppServices.getDeviceStateProvider().queryElectric(device.getDeviceId(),
                    null == channel ? "0" : channel.getChannelId(), electricListener);
        }
    }

    /**
     * Produces one tip from getMinElectric, using the same type mapping, ranges and strings as the
     * general level in buildElectricTips. For example, type battery with a minimum of 15 gives the
     * less icon and a sub line ending in %.
     */
    private List<StatusTip> buildMinElectricTips(DeviceEletricInfo eletricInfo)
    {
        List<StatusTip> tips = new ArrayList<StatusTip>();

        if (null == eletricInfo) {
            String text = activity.getString(R.string.device_common_abnormal_tip);
            int iconRes = R.drawable.home_frame_noquery;
            StatusTip tip = new StatusTip(text, "", iconRes);
            tips.add(tip);
        } else {
            String batteryTye = eletricInfo.getType();
            if (TextUtils.isEmpty(batteryTye)) {
                batteryTye = "battery";
            }

            String text = activity.getString(R.string.device_common_abnormal_tip);
            String subText = "";
            int iconRes = R.drawable.home_frame_electric_warning;

            // Read as an int directly, so this builder does no string parsing.
            int powerValue =  eletricInfo.getMinElectric();

            if ("battery".equals(batteryTye)) {
                text = activity.getString(R.string.device_power_using);
                subText = String.format(activity.getResources().getString(R.string.device_power_status_tip), powerValue) + "%";

                if (80 <= powerValue && powerValue <= 100) {
                    iconRes = R.drawable.home_frame_electric_more;
                } else if (20 <= powerValue && powerValue < 80) {
                    iconRes = R.drawable.home_frame_electric_normal;
                }

                if (0 <= powerValue && powerValue < 20) {
                    iconRes = R.drawable.home_frame_electric_less;
                }
            } else if ("adapter".equals(batteryTye)) {
                text = activity.getString(R.string.device_power_adapter);
                subText = "";
                iconRes = R.drawable.home_frame_electric_adapter;
            } else if ("batteryAdapter".equals(batteryTye)) {
                if (powerValue == DeviceMainPageHelper.BATTERY_HUNDRED_PERCENT) {
                    text = activity.getString(R.string.device_power_charge_completed);
                    subText = "";
                    iconRes = R.drawable.home_frame_electric_success;
                } else {
                    text = activity.getString(R.string.device_power_charging);
                    subText = "";
                    iconRes = R.drawable.home_frame_electric_charge;
                }
            }else {
                text = activity.getString(R.string.device_common_abnormal_tip);
                subText = "";
                iconRes = R.drawable.home_frame_electric_warning;
            }

            StatusTip tip = new StatusTip(text, subText, iconRes);
            tips.add(tip);
            if (tips.size() == 0) {
                tip = new StatusTip(text, subText, iconRes);
                tips.add(tip);
            }
        }
        return tips;
    }


    /**
     * msg.what of 1 means success, and msg.obj then holds a DeviceEletricInfo. Any other value
     * shows the abnormal tip. On success the levels are copied onto the device, the channel and
     * the access point state, so those models carry the latest readings, and then the tips are
     * shown.
     */
    private MessageCallback electricListener = new MessageCallback() {

        @Override
        public void handleBusiness(Message msg) {

            if (1 == msg.what) {
                DeviceEletricInfo eletricInfo = (DeviceEletricInfo) msg.obj;
                if (null != device) {
                    device.setElectricType(eletricInfo.getType());
                    device.setElectric(eletricInfo.getElectric());
                    device.setAlkElec(eletricInfo.getAlkElec());
                    device.setLitElec(eletricInfo.getLitElec());
                }
                if (null != channel) {
                    channel.setElectricType(eletricInfo.getType());
                    channel.setElectric(eletricInfo.getElectric());
                    channel.setAlkElec(eletricInfo.getAlkElec());
                    channel.setLitElec(eletricInfo.getLitElec());
                }
                // An access point keeps only the general level, and only when it already has a
                // state object.
                if ((null != ap) && (null != ap.getApState())) {
                    DHApState state = ap.getApState();
                    state.setElectric(eletricInfo.getElectric());
                    ap.setApState(state);
                }
                showElectric(eletricInfo);
            } else {
                showElectric(null);
            }
            // Runs on both outcomes, so the progress bar goes away and the first row reappears.
            hideLoading();
        }
    };

    /**
     * Uses the same success convention as electricListener: a what of 1 with a WifiStateInfo in
     * obj, otherwise a null that becomes the abnormal tip.
     */
    private MessageCallback wifiListener = new MessageCallback() {

        @Override
        public void handleBusiness(Message msg) {
            if (1 == msg.what) {
                WifiStateInfo wifiStateInfo = (WifiStateInfo) msg.obj;

                if (null != device) {
                    // The boolean link flag is stored on the models as the string "exist" or
                    // "noExist".
                    device.setWifiLinkEnable(wifiStateInfo.isLinkEnable() ? "exist" : "noExist");
                    device.setWifiSsId(wifiStateInfo.getSSID());
                    device.setWifiIntensity(String.valueOf(wifiStateInfo.getIntensity()));
                }
                if (null != channel) {
                    channel.setWifiLinkEnable(wifiStateInfo.isLinkEnable() ? "exist" : "noExist");
                    channel.setWifiSsId(wifiStateInfo.getSSID());
                    channel.setWifiIntensity(String.valueOf(wifiStateInfo.getIntensity()));
                }
                if ((null != ap) && (null != ap.getApState())) {
                    DHApState state = ap.getApState();
                    // The access point state keeps only the intensity, stored as a string.
                    state.setSigIntensity(String.valueOf(wifiStateInfo.getIntensity()));
                    ap.setApState(state);
                }

                showWifi(wifiStateInfo);
            } else {
                showWifi(null);
            }

            hideLoading();
        }
    };

    /**
     * On success, the lock string is stored on the device before the tip is built. On failure,
     * null is passed, which buildLockTip turns into the abnormal tip.
     */
    private MessageCallback lockListener = new MessageCallback() {

        @Override
        public void handleBusiness(Message msg) {
            if (1 == msg.what) {
                String lockState = (String) msg.obj;
                device.setLockState(lockState);
                showLock(lockState);
            } else {
                showLock(null);
            }
            hideLoading();
        }
    };

    /**
     * Stores the signal on the device before calling showSignal. buildSignalTip depends on this
     * order because it reads type and intensity back from device.getNetworkSignal().
     */
    private MessageCallback signalListener = new MessageCallback() {

        @Override
        public void handleBusiness(Message msg) {

            if (1 == msg.what) {

                DHNetworkSignal signal = (DHNetworkSignal) msg.obj;
                device.setNetworkSignal(signal);
                showSignal(signal);
            } else {
                showSignal(null);
            }
            hideLoading();
        }
    };

    /**
     * Same routing as requestElectric: the access point id first, then the channel id, then "0".
     */
    private void requestWifi() {
        showLoading();
        if(null != ap){
            AppServices.getDeviceStateProvider().queryApWifiState(device.getDeviceId(), ap.getApId(), wifiListener);
        }else{
            AppServices.getDeviceStateProvider().queryWifiState(device.getDeviceId(),
                    null == channel ? "0" : channel.getChannelId(), wifiListener);
        }
    }

    /**
     * Lock state is queried per device only, with no channel or access point id.
     */
    private void requestLock() {
        showLoading();
        AppServices.getDeviceStateProvider().queryLockState(device.getDeviceId(), lockListener);
    }

    /**
     * signal
     */
    private void requestSignal() {
        // Signal queries ignore any access point and send the channel id, or "0" without a
        // channel.
        showLoading();
        AppServices.getDeviceStateProvider().queryNetworkSignal(device.getDeviceId(),
                null == channel ? "0" : channel.getChannelId(), signalListener);
    }

    /**
     * Hides only the first row while a query runs; the second row keeps its current visibility.
     */
    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
    }

    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Binds activity, the rows and the progress bar before any request starts, because showLoading
     * and every tip builder use them. The close icon goes through this class's dismiss, so closing
     * also cancels queries.
     */
    @Override
    public void show(Activity attachedActivity) {
        activity = attachedActivity;
        View contentView = getContentView();
        ImageView closeImg = (ImageView) contentView.findViewById(R.id.close_img);
        contentLayout = (LinearLayout) contentView.findViewById(R.id.status_content_container);
        contentLayout2 = (LinearLayout) contentView.findViewById(R.id.status_content_container2);
        progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);

        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // POWER, WIFI, LOCK and SIGNAL start an asynchronous query. Every other type fills the
        // first row at once through showDefaultTip.
        if (type == PopWindowFactory.PopWindowType.POWER) { // POWER
            requestElectric();
        } else if (type == PopWindowFactory.PopWindowType.WIFI) { // WIFI
            requestWifi();
        } else if (type == PopWindowFactory.PopWindowType.LOCK) {
            requestLock();
        } else if (type == PopWindowFactory.PopWindowType.SIGNAL) {
            requestSignal();
        } else {
            showDefaultTip();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // After the window closes, asks the device state provider to cancel its requests.
        AppServices.getDeviceStateProvider().cancelRequests();

    }
}
