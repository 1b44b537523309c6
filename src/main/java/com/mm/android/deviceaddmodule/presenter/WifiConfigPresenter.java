/*
 * Runs the Wi-Fi configuration step of adding a device, working on the shared DeviceAddInfo. The
 * constructor sets the view's total and step times by add type. queryDeviceStatus then polls,
 * re-querying after each failure, until a success hands over to handleWifiConfigResult. That
 * method stops polling and, based on status, abilities and app type, either completes the add
 * directly in Wi-Fi offline mode or routes to the password, registration-code or bind page.
 * bindDevice sends the bind request and maps its result or error code to the next page.
 */
package com.mm.android.deviceaddmodule.presenter;

import android.os.Message;
import android.text.TextUtils;

import com.mm.android.deviceaddmodule.R;
import com.mm.android.deviceaddmodule.contract.wificonfig.WifiConfigContract;
import com.mm.android.deviceaddmodule.contract.wificonfig.WifiConfigView;
import com.mm.android.deviceaddmodule.event.DeviceAddEvent;
import com.mm.android.deviceaddmodule.manager.DeviceAddManager;
import com.mm.android.deviceaddmodule.model.DeviceAddInfoManager;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceAddInfo;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.utils.CryptoUtils;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.services.AppServices;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class WifiConfigPresenter implements WifiConfigContract {
    WeakReference<WifiConfigView> viewRef;

    /**
     * Static and not final, so a change affects every presenter; the default total is also the
     * value passed to queryDeviceStatus, whatever the add type.
     */
    static int defaultTotal = 60;
    static int defaultStep = 50;
    static int softApTotal = 120;
    static int softApStep = 100;

    public WifiConfigPresenter(WifiConfigView view) {
        viewRef = new WeakReference<>(view);

        int total = defaultTotal;
        int step = defaultStep;

        DeviceAddInfo.DeviceAddType type = DeviceAddInfoManager.getInstance().getDeviceAddInfo().getCurDeviceAddType();
        // Soft-AP adds get 120 and 100 instead of 60 and 50.
        if (DeviceAddInfo.DeviceAddType.SOFTAP.equals(type)) {
            total = softApTotal;
            step = softApStep;
        }

        viewRef.get().setTotalTime(total);
        viewRef.get().setStepTime(step);
    }

    @Override
    public void bindDevice() {
        final DeviceAddInfo info = DeviceAddInfoManager.getInstance().getDeviceAddInfo();


        final String sn = info.getDeviceSn();
        // The password and the fixed "admin" token are both encrypted by CryptoUtils with the
        // serial number; an empty password is sent as an empty string without encryption.
        final String pwd = TextUtils.isEmpty(info.getDevicePwd())?"":CryptoUtils.encrypt(info.getDevicePwd(), sn);

        String token = CryptoUtils.encrypt("admin", sn);

        DeviceAddInfo.GpsInfo gpsInfo = info.getGpsInfo();
        String regcode = info.getRegCode();
        final MessageCallback bindCallback = new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {
                // Returns when the view has been collected or is no longer active, so no page
                // changes happen after the screen is gone.
                if (viewRef.get() == null) {
                    return;
                }
                if(viewRef.get() != null && !viewRef.get().isViewActive()){
                    return;
                }
                if (msg.what == 1) {
                    // The bind status is read from the shared info when the reply arrives. Bound
                    // by me ends the flow with a toast, bound by another user opens that page, and
                    // anything else counts as a new bind and notifies the provider.
                    if (DeviceAddInfo.BindStatus.bindByMe.name().equals(info.getBindStatus())) {
                        viewRef.get().showToastInfo(R.string.add_device_device_bind_by_yourself);
                        viewRef.get().completeAction();
                    } else if (DeviceAddInfo.BindStatus.bindByOther.name().equals(info.getBindStatus())) {
                        viewRef.get().goOtherUserBindPage();
                    } else {
                        viewRef.get().goBindSuccessPage();
                        AppServices.getDeviceAddProvider().onDeviceBound(info);
                    }
                } else {
                    // Map bind error codes to the matching error pages
                    if (msg.arg1 == 3031) {
                        viewRef.get().goErrorTipPage(7009);
                        return;
                    }
                    if (msg.arg1 == 3032) {
                        viewRef.get().goErrorTipPage(7010);
                        return;
                    }
                    if (msg.arg1 == 3030) {
                        viewRef.get().goErrorTipPage(7011);
                        return;
                    }
                    if (msg.arg1 == 3019) {
                        viewRef.get().goErrorTipPage(7012);
                        return;
                    }

                    if (msg.arg1 == 3048) {
                        viewRef.get().goErrorTipPage(7005);
                        return;
                    }

                    // A rejected registration code (3018) or device password (3036) is cleared
                    // from the shared info after its page opens, so the rejected value is not kept
                    // for the next bind.
                    if (msg.arg1 == 3018) {
                        viewRef.get().showToastInfo(ErrorCodeUtils.getErrorMessage(msg.arg1));
                        viewRef.get().goRegCodePage();
                        info.setRegCode("");
                        return;
                    }

                    if (msg.arg1 == 3036) {
                        viewRef.get().showToastInfo(R.string.add_device_verify_device_pwd_failed);
                        viewRef.get().goDevicePwdPage();
                        info.setDevicePwd("");
                        return;
                    }

                    // Any other code shows its message and opens the config-failed page.
                    viewRef.get().showToastInfo(ErrorCodeUtils.getErrorMessage(msg.arg1));
                    viewRef.get().goConfigFailedPage();
                }
            }
        };
        DeviceAddManager.getInstance().bindDevice(sn, regcode, "", gpsInfo.getLongitude(), gpsInfo.getLatitude(), token, pwd, bindCallback);
    }

    @Override
    public void queryDeviceStatus() {
        String sn = DeviceAddInfoManager.getInstance().getDeviceAddInfo().getDeviceSn();
        String model = DeviceAddInfoManager.getInstance().getDeviceAddInfo().getModelName();
        MessageCallback callback = new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {
                if (viewRef.get() == null) {
                    return;
                }
                if(viewRef.get() != null && !viewRef.get().isViewActive()){
                    return;
                }
                // Success hands over to handleWifiConfigResult. Any other reply issues a new query
                // at once with no count limit here, so polling ends only on success or when the
                // view is gone or inactive.
                if (msg.what == 1) {
                    handleWifiConfigResult();
                    return;
                }
                // Query again on failure
                queryDeviceStatus();
            }
        };
        DeviceAddManager.getInstance().queryDeviceStatus(sn, model, defaultTotal, callback);
    }

    private void handleWifiConfigResult() {
        DeviceAddManager.getInstance().setStatusPolling(false);
        final DeviceAddInfo info = DeviceAddInfoManager.getInstance().getDeviceAddInfo();
        String status = info.getStatus();
        // An empty status counts as offline. The device counts as reached when online, sleeping or
        // upgrading, or when offline but known to the server and P2P.
        status = !TextUtils.isEmpty(status) ? status : DeviceAddInfo.Status.offline.name();
        if (DeviceAddInfo.Status.online.name().equals(status) || DeviceAddInfo.Status
                .sleep.name().equals(status) || DeviceAddInfo.Status.upgrading.name().equals(status) ||
                (DeviceAddInfo.Status.offline.name().equals(status) && info.isDeviceInServer() && info.isP2PDev())) {
            // In Wi-Fi offline mode the add is completed here. SCCode devices go through
            // addScCodeDevice, and others have their password saved (outside app type 1) and
            // cached. Then a DEVICE_ADDED event is posted, the add flow is finished, the device is
            // marked online and refreshed, and a success toast shows; the result callbacks are
            // empty.
            if (isWifiOfflineMode2()) {
                String sn = info.getDeviceSn();
                if (info.hasAbility("SCCode")) {
                    MessageCallback castServerCallback = new MessageCallback() {
                        @Override
                        public void handleBusiness(Message msg) {
                        }
                    };
                    DeviceAddManager.getInstance().addScCodeDevice(sn, castServerCallback);
                } else {
                    String devicePwd = info.getDevicePwd();
                    if (AppServices.getAppProvider().getAppType() != 1) {
                        AppServices.getDeviceAddProvider().saveDevicePwd(info.getDeviceSn(), devicePwd);
                    }
                    UnifiedApi.getDeviceCacheManager().cacheDevicePwd(sn, devicePwd, null);
                }
                EventBus.getDefault().post(new DeviceAddEvent(DeviceAddEvent.DEVICE_ADDED));
                AppServices.getDeviceAddProvider().finishDeviceAdd(viewRef.get().getViewContext());
                UnifiedApi.getDeviceProvider().updateDeviceStatus(sn, "online");
                MessageCallback callback = new MessageCallback() {
                    @Override
                    public void handleBusiness(Message msg) {

                    }
                };
                UnifiedApi.getDeviceProvider().refreshDevice(sn, callback);
                viewRef.get().showToastInfo(R.string.add_device_wifi_config_success);
            } else {
                String devicePwd = DeviceAddInfoManager.getInstance().getDeviceAddInfo().getDevicePwd();
				// App type 1 needs only a password before binding. Otherwise the Auth ability
				// needs a password and the RegCode ability a registration code, with Auth checked
				// first, and a device with neither goes straight to binding.
				if (AppServices.getAppProvider().getAppType() == 1) {
                    if (TextUtils.isEmpty(devicePwd)) {
                        viewRef.get().goDevicePwdPage();
                    } else {
                        viewRef.get().goBindDevicePage();
                    }
                } else {
                    if (info.hasAbility("Auth")) {
                        if (TextUtils.isEmpty(devicePwd)) {
                            viewRef.get().goDevicePwdPage();
                        } else {
                            viewRef.get().goBindDevicePage();
                        }
                    } else if (info.hasAbility("RegCode")) {
                        if (TextUtils.isEmpty(info.getRegCode())) {
                            viewRef.get().goRegCodePage();
                        } else {
                            viewRef.get().goBindDevicePage();
                        }
                    } else {
                        viewRef.get().goBindDevicePage();
                    }
                }
            }
        } else {
            // Not reached: in offline mode the flow ends with a failure toast; otherwise the
            // config-failed page opens.
            if (isWifiOfflineMode2()) {
                viewRef.get().showToastInfo(R.string.add_device_wifi_config_failed);
                viewRef.get().completeAction();
            } else {
                viewRef.get().goConfigFailedPage();
            }
        }
    }

    @Override
    public void disableWifiMode() {
        // The flag lives on the DeviceAddManager singleton, not in this presenter.
        DeviceAddManager.getInstance().setWifiConfigEnabled(false);
    }

    @Override
    public boolean isWifiOfflineMode2() {
        return DeviceAddInfoManager.getInstance().getDeviceAddInfo().isWifiOfflineMode();
    }

    @Override
    public void enableWifiMode() {
        DeviceAddManager.getInstance().setWifiConfigEnabled(true);
    }
}
