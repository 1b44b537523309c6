/*
 * Routes the add flow from page to page. Nearly every method ends in show, and the tag given there
 * doubles as the back-stack name, which is how goToRetryPage can later pop back to the IoT Wi-Fi
 * page. Many choices read the shared DeviceAddInfo (status, type, model, SN) from
 * DeviceAddInfoManager to pick the page. BACK and ADD_FINISHED are not fragment changes but events
 * posted on the default EventBus for the host to handle. Several methods ignore some of their
 * arguments, and modes not offered here end on the error page with NOT_SUPPORTED.
 */
package com.mm.android.deviceaddmodule.helper;

import android.content.Intent;
import android.provider.Settings;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.mm.android.deviceaddmodule.R;
import com.mm.android.deviceaddmodule.entity.WlanInfo;
import com.mm.android.deviceaddmodule.event.DeviceAddEvent;
import com.mm.android.deviceaddmodule.input.ManualInputFragment;
import com.mm.android.deviceaddmodule.model.DeviceAddInfoManager;
import com.mm.android.deviceaddmodule.p_ap.ApBindSuccessFragment;
import com.mm.android.deviceaddmodule.p_ap.ApPairFragment;
import com.mm.android.deviceaddmodule.p_bindsuccess.BindSuccessFragment;
import com.mm.android.deviceaddmodule.p_bindsuccess.FreeCloudStorageFragment;
import com.mm.android.deviceaddmodule.p_errortip.TipTimeoutFragment;
import com.mm.android.deviceaddmodule.p_errortip.TipUserBindFragment;
import com.mm.android.deviceaddmodule.p_errortip.TipWifiNameFragment;
import com.mm.android.deviceaddmodule.p_inputsn.ScanFragment;
import com.mm.android.deviceaddmodule.p_iot.bindsuccess.IotBindSuccessFragment;
import com.mm.android.deviceaddmodule.p_iot.cloudconnect.IotCloudConnectFragment;
import com.mm.android.deviceaddmodule.p_iot.errortip.IotBindFailedFragment;
import com.mm.android.deviceaddmodule.p_iot.errortip.TipIotNotSupport5GFragment;
import com.mm.android.deviceaddmodule.p_iot.hotspot.IotHotspotConnectFragment;
import com.mm.android.deviceaddmodule.p_iot.hotspot.IotHotspotOpenFragment;
import com.mm.android.deviceaddmodule.p_iot.hotspot.IotHowToResetFragment;
import com.mm.android.deviceaddmodule.p_iot.typechoose.IotTypeChooseFragment;
import com.mm.android.deviceaddmodule.p_iot.wifichoose.IotWifiChooseFragment;
import com.mm.android.deviceaddmodule.p_showdevicemodel.TipShowModelFragment;
import com.mm.android.deviceaddmodule.p_softap.DevWifiListFragment;
import com.mm.android.deviceaddmodule.p_softap.TipSoftApStep1Fragment;
import com.mm.android.deviceaddmodule.p_softap.TipSoftApStep2Fragment;
import com.mm.android.deviceaddmodule.p_softap.TipSoftApStep3Fragment;
import com.mm.android.deviceaddmodule.p_softap.TipSoftApStep4Fragment;
import com.mm.android.deviceaddmodule.p_softap.WifiPwdFragment;
import com.mm.android.deviceaddmodule.p_softap.oversea.SoftApResultFragment;
import com.mm.android.deviceaddmodule.p_typechoose.AddTypeFragment;
import com.mm.android.deviceaddmodule.p_typechoose.TypeChooseNewFragment;
import com.mm.android.deviceaddmodule.p_wificonfig.WifiConfigFragment;
import com.mm.android.deviceaddmodule.security.PasswordInitFragment;
import com.mm.android.deviceaddmodule.security.SecurityCheckFragment;
import com.mm.android.mobilecommon.entity.AddApResult;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceAddInfo;
import com.mm.android.mobilecommon.entity.deviceadd.IotNetworkInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * Moves the add flow between its pages: each page is a fragment in the host's content view, put
 * on the back stack under its name so that later pages can return to it.
 */
public class DeviceAddNavigator {
    /** The page that tells of a step this app does not offer for the device. */
    public static final int NOT_SUPPORTED = 1004;

    /**
     * Does nothing when from is null, is detached, or its activity is finishing, so a caller may
     * navigate from a late callback without a crash. commitAllowingStateLoss lets the transaction
     * run even after the activity has saved its state, with the cost that the change can be lost
     * if the activity is later restored.
     */
    private static void show(Fragment from, Fragment to, String name) {
        FragmentActivity activity = from == null ? null : from.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, to, name)
                .addToBackStack(name)
                .commitAllowingStateLoss();
    }

    /**
     * Fetched afresh on every call rather than cached, so each decision sees what the manager
     * holds at that moment.
     */
    private static DeviceAddInfo info() {
        return DeviceAddInfoManager.getInstance().getDeviceAddInfo();
    }

    // ---- the code: scan or type it ----

    public static void goToScan(Fragment from, int requestCode) {
        // requestCode is not used; the scan page is shown like any other page.
        show(from, ScanFragment.newInstance(), "scan_fragment");
    }

    public static void navigateToScanPage(Fragment from) {
        goToScan(from, 0);
    }

    public static void goInputSnPage(Fragment from) {
        show(from, ManualInputFragment.newInstance(), "input_fragment");
    }

    public static void navigateToInputPage(Fragment from) {
        goInputSnPage(from);
    }

    /** The code was read (or typed) and the cloud knows the device: confirm its model. */
    public static void goDeviceInfoPage(Fragment from, boolean snValid, boolean online, String model, String sn, boolean addType) {
        // The argument order differs from this method's own: online comes before snValid in
        // newInstance.
        show(from, TipShowModelFragment.newInstance(online, snValid, model, sn, addType), "show_model_fragment");
    }

    public static void navigateNext(Fragment from) {
        // Chooses by the caller's class. The manual input page goes to the model page, with online
        // taken from the stored status. The LAN password and security-check pages go to Wi-Fi
        // config. Any other caller ends the flow.
        if (from instanceof ManualInputFragment) {
            DeviceAddInfo info = info();
            // addType is false here; goAddBoxPage is the caller that passes true.
            goDeviceInfoPage(from, true, DeviceAddInfo.Status.online.name().equals(info.getStatus()),
                    info.getDeviceModel(), info.getDeviceSn(), false);
        } else if (from instanceof PasswordInitFragment || from instanceof SecurityCheckFragment) {
            goWifiConfigPage(from);
        } else {
            goToFinish(from);
        }
    }

    public static void navigatePrevious(Fragment from) {
        navigateBack(from);
    }

    public static void navigateBack(Fragment from) {
        // Going back is not a back-stack pop here: the host receives BACK and decides what it
        // means.
        EventBus.getDefault().post(new DeviceAddEvent(DeviceAddEvent.BACK));
    }

    public static void goAddBoxPage(Fragment from) {
        // The same model page as after a scan, but with online false and addType true.
        goDeviceInfoPage(from, true, false, info().getDeviceModel(), info().getDeviceSn(), true);
    }

    public static void goDeviceTypePage(Fragment from) {
        // An IoT type in the shared info picks the IoT product list; every other type gets the
        // model catalogue without returning a result.
        if (DeviceAddInfo.DeviceType.iot.name().equals(info().getType())) {
            show(from, IotTypeChooseFragment.newInstance(), "iot_type_fragment");
        } else {
            goToChooseModel(from, false);
        }
    }

    /** The model catalogue; with resultOnBack the pick returns to the calling page. */
    public static void goToChooseModel(Fragment from, boolean resultOnBack) {
        show(from, TypeChooseNewFragment.newInstance(resultOnBack), "type_choose_fragment");
    }

    /** A model was picked: an online device is bound at once, else its model page shows. */
    public static void navigateToNext(Fragment from, boolean isOnline, String typeKeyword, String sn, boolean addType) {
        // typeKeyword and addType are ignored. For an offline device the model name comes from the
        // shared info, while sn comes from the argument.
        if (isOnline) {
            goWifiConfigPage(from);
        } else {
            goDeviceInfoPage(from, true, false, info().getModelName(), sn, false);
        }
    }

    /** An IoT line was picked: its products. */
    public static void navigateToDeviceConfig(Fragment from) {
        show(from, IotTypeChooseFragment.newInstance(), "iot_type_fragment");
    }

    public static void navigateToError(Fragment from) {
        // Code 0 goes to the generic error page.
        gotoErrorPage(from, 0);
    }

    public static void goTipPage(Fragment from, int requestCode) {
        // requestCode is ignored.
        show(from, TipUserBindFragment.newInstance(), "user_bind_fragment");
    }

    public static void goNotSupportPage(Fragment from) {
        gotoErrorPage(from, NOT_SUPPORTED);
    }

    // ---- the add mode of the model ----

    public static void goToSoftApMode(Fragment from) {
        show(from, TipSoftApStep1Fragment.newInstance(), "tip_power_fragment");
    }

    /** SoftAP step 1: a device that is already online is bound at once, else the tips go on. */
    public static void toDeviceBind(Fragment from) {
        if (DeviceAddInfo.Status.online.name().equals(info().getStatus())) {
            goWifiConfigPage(from);
        } else {
            toNextTip(from);
        }
    }

    public static void toNextTip(Fragment from) {
        // Advances by the caller's class: step 1 to 2, step 2 to 3, step 3 to 4. Step 4, or any
        // other caller, goes to the device's Wi-Fi list with notNeedLogin false.
        if (from instanceof TipSoftApStep1Fragment) {
            show(from, TipSoftApStep2Fragment.newInstance(), "tip_softap_2");
        } else if (from instanceof TipSoftApStep2Fragment) {
            show(from, TipSoftApStep3Fragment.newInstance(), "tip_softap_3");
        } else if (from instanceof TipSoftApStep3Fragment) {
            show(from, new TipSoftApStep4Fragment(), "tip_softap_4");
        } else {
            navigateWifiList(from, false);
        }
    }

    /** The device answers on the LAN: the security check finds it, then it is given a password or bound. */
    public static void goToSoftApConnect(Fragment from, DEVICE_NET_INFO_EX netInfo) {
        // netInfo is ignored; the page shown is the same as for navigateToLanConfig.
        navigateToLanConfig(from);
    }

    public static void goToNetworkMode(Fragment from, boolean isWlan) {
        // isWlan is ignored: the add-type page is shown in every case.
        show(from, AddTypeFragment.newInstance(), "add_type_fragment");
    }

    public static void goToApMode(Fragment from, boolean hasGateway) {
        // Without a gateway the accessory mode is not offered, and the NOT_SUPPORTED error page is
        // shown.
        if (hasGateway) {
            show(from, ApPairFragment.newInstance(), "ap_tip_fragment");
        } else {
            gotoErrorPage(from, NOT_SUPPORTED);
        }
    }

    public static void goToWifiStep(Fragment from) {
        // Opens the Wi-Fi list with notNeedLogin true, unlike toNextTip, which passes false.
        navigateWifiList(from, true);
    }

    public static void goToLocationMode(Fragment from) {
        // This step and the location, accessory, edit, NB-IoT and IMEI steps below all end on the
        // not-supported error page.
        goNotSupportPage(from);
    }

    public static void goToLocationStep(Fragment from) {
        goNotSupportPage(from);
    }

    public static void goToAccessoryStep(Fragment from) {
        goNotSupportPage(from);
    }

    public static void goToEditStep(Fragment from) {
        goNotSupportPage(from);
    }

    public static void goToNbIotStep(Fragment from) {
        goNotSupportPage(from);
    }

    public static void goToImeiInput(Fragment from) {
        goNotSupportPage(from);
    }

    /** The device is already added, or can't be added from here: the flow ends. */
    public static void goToFinish(Fragment from) {
        // from is unused; only the host acts on ADD_FINISHED.
        EventBus.getDefault().post(new DeviceAddEvent(DeviceAddEvent.ADD_FINISHED));
    }

    public static void navigateToOnlineConfig(Fragment from) {
        // Online config is the same Wi-Fi config page that an online device reaches elsewhere.
        goWifiConfigPage(from);
    }

    /** LAN mode: find the device on the LAN first. */
    public static void navigateToLanConfig(Fragment from) {
        show(from, SecurityCheckFragment.newInstance(), "security_check_fragment");
    }

    public static void navigateWithDevice(Fragment from, DEVICE_NET_INFO_EX netInfo) {
        // Only the low two bits of byInitStatus count. Exactly 1 (a device that still takes its
        // first password) shows the password page with netInfo. Values 0, 2 and 3 go straight to
        // Wi-Fi config. For example, byInitStatus 5 gives 5 & 3 = 1, so the password page shows.
        if ((netInfo.byInitStatus & 0x3) == 1) {
            show(from, PasswordInitFragment.newInstance(netInfo), "password_init_fragment");
        } else {
            goWifiConfigPage(from);
        }
    }

    public static void navigateToPasswordPage(Fragment from) {
        // Opens the security-check page, not the password page itself; navigateWithDevice is the
        // only method here that shows PasswordInitFragment.
        navigateToLanConfig(from);
    }

    // ---- Wi-Fi of the device (SoftAP) ----

    public static void navigateWifiList(Fragment from, boolean notNeedLogin) {
        // notNeedLogin is handed on to the list page.
        show(from, DevWifiListFragment.newInstance(notNeedLogin), "wifi_list_fragment");
    }

    public static void navigateConnectWlan(Fragment from, WlanInfo wlanInfo, boolean notNeedLogin) {
        // Only the SSID is passed on; the strength and notNeedLogin are dropped.
        show(from, WifiPwdFragment.newInstance(wlanInfo.getSsid()), "wifi_pwd_fragment");
    }

    /** The footer row: a Wi-Fi the list does not show, typed by name. */
    public static void navigateSoftApConnect(Fragment from, boolean notNeedLogin) {
        // notNeedLogin is ignored here as well.
        show(from, WifiPwdFragment.newInstance(""), "wifi_pwd_fragment");
    }

    public static void navigateLocationPermission(Fragment from) {
        // Opens the system location settings, and does nothing once the fragment is detached. This
        // starts an activity rather than changing fragments, so the back stack is untouched.
        if (from.getActivity() != null) {
            from.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    /** The device has its Wi-Fi: confirm that it joined. */
    public static void goSoftApResultPage(Fragment from) {
        // Built with its constructor, so the page gets no arguments.
        SoftApResultFragment page = new SoftApResultFragment();
        show(from, page, "softap_result_fragment");
    }

    public static void toSoftApResult(Fragment from) {
        // Goes to Wi-Fi config; goSoftApResultPage is the method that shows the result page.
        goWifiConfigPage(from);
    }

    /** Wait for the device to reach the cloud, then bind it. */
    public static void goWifiConfigPage(Fragment from) {
        show(from, WifiConfigFragment.newInstance(), "wifi_config_fragment");
    }

    public static void goCloudConnectPage(Fragment from) {
        // IoT devices go to the IoT cloud-connect page, and all others wait on the Wi-Fi config
        // page.
        if (DeviceAddInfo.DeviceType.iot.name().equals(info().getType())) {
            goToHotspotConnectedPage(from);
        } else {
            goWifiConfigPage(from);
        }
    }

    public static void goBindSuccessPage(Fragment from) {
        show(from, BindSuccessFragment.newInstance(), "bind_success_fragment");
    }

    public static void goToFreeCloudStorage(Fragment from) {
        show(from, FreeCloudStorageFragment.newInstance(), "free_cloud_fragment");
    }

    // ---- accessories ----

    public static void gotoApResultPage(Fragment from, AddApResult result) {
        show(from, ApBindSuccessFragment.newInstance(result), "ap_bind_success_fragment");
    }

    // ---- errors and tips ----

    public static void gotoErrorPage(Fragment from, int errorCode) {
        // The error page receives the code together with the device type read from the shared
        // info.
        show(from, TipTimeoutFragment.newInstance(errorCode, info().getType()), "error_tip_fragment");
    }

    public static void gotoErrorTip(Fragment from, int errorCode) {
        gotoErrorPage(from, errorCode);
    }

    public static void navigateForResult(Fragment from, int requestCode) {
        // 7016 opens the Wi-Fi name tip and 7001 the 5 GHz tip. Any other code, including 0, opens
        // the error page with that code as its error.
        if (requestCode == 7016) {
            show(from, TipWifiNameFragment.newInstance(), "wifi_name_tip_fragment");
        } else if (requestCode == 7001) {
            gotoWifi5GTipPage(from);
        } else {
            gotoErrorPage(from, requestCode);
        }
    }

    /** From the troubleshooting page: set the device up again from its first step. */
    public static void gotoConfigStep(Fragment from) {
        // Config and recovery both restart at SoftAP step 1, while reconfig skips to the device's
        // Wi-Fi list.
        goToSoftApMode(from);
    }

    public static void gotoReconfigStep(Fragment from) {
        navigateWifiList(from, false);
    }

    public static void gotoRecoveryStep(Fragment from) {
        goToSoftApMode(from);
    }

    public static void gotoHelpStep(Fragment from) {
        // The same tip page as request code 7016 in navigateForResult.
        show(from, TipWifiNameFragment.newInstance(), "wifi_name_tip_fragment");
    }

    // ---- IoT ----

    public static void gotoPageAfterIotTypeChoose(Fragment from) {
        // Its tag iot_wifi_fragment is the back-stack entry that goToRetryPage returns to.
        show(from, IotWifiChooseFragment.newInstance(), "iot_wifi_fragment");
    }

    public static void gotoPageAfterIotWifiChoose(Fragment from) {
        show(from, IotHotspotOpenFragment.newInstance(), "iot_hotspot_open_fragment");
    }

    public static void gotoWifi5GTipPage(Fragment from) {
        show(from, TipIotNotSupport5GFragment.newInstance(), "tip_5g_fragment");
    }

    public static void goToIotHotspotConnectPage(Fragment from, IotNetworkInfo.StepTwo stepTwo) {
        show(from, IotHotspotConnectFragment.newInstance(stepTwo), "iot_hotspot_connect_fragment");
    }

    public static void goToIotHowToResetPage(Fragment from, IotNetworkInfo.StepReset stepReset) {
        show(from, IotHowToResetFragment.newInstance(stepReset), "iot_reset_fragment");
    }

    public static void goToHotspotConnectedPage(Fragment from) {
        show(from, IotCloudConnectFragment.newInstance(), "iot_cloud_connect_fragment");
    }

    public static void goIotBindSuccessPage(Fragment from) {
        show(from, IotBindSuccessFragment.newInstance(), "iot_bind_success_fragment");
    }

    public static void goIotBindFailedPage(Fragment from, int errorCode) {
        // The error code goes to the failed page as its argument.
        show(from, IotBindFailedFragment.newInstance(errorCode), "iot_bind_failed_fragment");
    }

    /** Start over: back to the Wi-Fi the IoT device should join. */
    public static void goToRetryPage(Fragment from) {
        if (from.getActivity() != null) {
            // Pops every page above the IoT Wi-Fi page, while flag 0 keeps that page itself. If
            // that tag is not on the stack, nothing is popped; the pop runs asynchronously.
            from.getActivity().getSupportFragmentManager().popBackStack("iot_wifi_fragment", 0);
        }
    }
}
