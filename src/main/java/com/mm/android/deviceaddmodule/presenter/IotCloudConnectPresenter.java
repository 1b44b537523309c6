/*
 * Drives the IoT network step. startConnectCloud logs into the device over its hotspot on a worker
 * thread and gives it the Wi-Fi held in the shared DeviceAddInfo, retrying every three seconds
 * until that works. waitOnline then asks the cloud, for up to 120 seconds, whether the device is
 * online, and a yes tells the view to start the bind, which bindDevice sends with the stored GPS.
 * The released flag, once set by release or cancelConnect, turns every later reply into a no-op,
 * and pending holds the newest callback so release can cancel it. queryBindStatus checks
 * separately whether this account already owns the device.
 */
package com.mm.android.deviceaddmodule.presenter;

import android.os.Message;

import com.mm.android.deviceaddmodule.DeviceNetInfoManager;
import com.mm.android.deviceaddmodule.contract.IotCloudConnectContract;
import com.mm.android.deviceaddmodule.manager.DeviceAddManager;
import com.mm.android.deviceaddmodule.model.DeviceAddInfoManager;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceAddInfo;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * The IoT device is given the chosen Wi-Fi over its hotspot, then the cloud is asked until the
 * device is online, and it is bound. A device already bound to this account opens its panel.
 */
public class IotCloudConnectPresenter implements IotCloudConnectContract.Presenter {
    /**
     * Serves as both the status-polling limit and the view's countdown; the middle mark is half of
     * it, 60 seconds.
     */
    private static final int ONLINE_TIMEOUT_SECONDS = 120;
    private final IotCloudConnectContract.View view;
    private final DeviceAddInfo info = DeviceAddInfoManager.getInstance().getDeviceAddInfo();
    /**
     * Volatile because the worker thread and delayed tasks read it outside the call that sets it;
     * it is never reset, so a released presenter stays inert.
     */
    private volatile boolean released;
    /**
     * Holds just the most recent callback passed through callback(), which release cancels.
     */
    private MessageCallback pending;

    public IotCloudConnectPresenter(IotCloudConnectContract.View view) {
        this.view = view;
        view.setCountdownTime(ONLINE_TIMEOUT_SECONDS);
        view.setMiddleTime(ONLINE_TIMEOUT_SECONDS / 2);
    }

    /**
     * Records body as the pending callback and returns it, so a request can be built and tracked
     * in one expression.
     */
    private MessageCallback callback(final MessageCallback body) {
        pending = body;
        return body;
    }

    @Override
    public void queryBindStatus() {
        DeviceAddManager.getInstance().getDeviceInfo(info.getDeviceSn(), info.getDeviceModel(), new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                // Only a success that finds the device bound by this account acts, and it releases
                // the connect flow first so that no later reply moves the page on.
                if (!released && msg.what == 1 && DeviceAddInfo.BindStatus.bindByMe.name().equals(info.getBindStatus())) {
                    release();
                    view.startRnModule(info.getDeviceSn(), info.getProductId());
                }
            }
        });
    }

    @Override
    public void startConnectCloud() {
        // The device's hotspot address is looked up on the calling thread, before the worker
        // starts.
        final String ip = DeviceNetInfoManager.hotspotDeviceIp(UnifiedApi.getAppProvider().getAppContext());
        final MessageCallback joined = callback(new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                if (released) {
                    return;
                }
                if (msg.what == 1) {
                    waitOnline();
                } else {
                    // A failed login or Wi-Fi set retries the whole step after 3000 ms, and the
                    // retry is skipped if the page was released in the meantime.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!released) {
                                startConnectCloud();
                            }
                        }
                    }, 3000);
                }
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                DeviceNetInfoManager device = DeviceNetInfoManager.getInstance();
                // A login handle of 0 means the login failed; setWlan is then not attempted and
                // given stays false.
                long login = device.login(ip, WifiListPresenter.loginPassword());
                boolean given = login != 0 && device.setWlan(login, info.getSsid(), info.getWifiPwd());
                // Logs out whenever a login handle was obtained, whether or not setWlan succeeded.
                if (login != 0) {
                    device.logout(login);
                }
                // The result goes back as a message to the callback (what 1 on success, 0
                // otherwise) instead of being handled on this worker thread.
                joined.obtainMessage(given ? 1 : 0).sendToTarget();
            }
        }).start();
    }

    private void waitOnline() {
        // Passes the 120-second limit to the manager's status query; only a what-1 reply starts
        // the bind, and other replies do nothing here.
        DeviceAddManager.getInstance().queryDeviceStatus(info.getDeviceSn(), info.getDeviceModel(), ONLINE_TIMEOUT_SECONDS,
                callback(new MessageCallback() {
                    @Override
                    protected void handleBusiness(Message msg) {
                        if (!released && msg.what == 1) {
                            view.startBind();
                        }
                    }
                }));
    }

    @Override
    public void bindDevice() {
        view.markBindStarted();
        DeviceAddInfo.GpsInfo gps = info.getGpsInfo();
        DeviceAddManager.getInstance().bindDevice(info.getDeviceSn(), info.getRegCode(), "", gps.getLongitude(), gps.getLatitude(),
                "", "", callback(new MessageCallback() {
                    @Override
                    protected void handleBusiness(Message msg) {
                        if (released) {
                            return;
                        }
                        if (msg.what == 1) {
                            view.goBindSuccessPage();
                        } else {
                            // Cloud error 3031 maps to 1002, which the failed page shows as bound
                            // to another account; every other failure maps to 6002, which falls to
                            // that page's not-online case with a retry.
                            view.goBindFailedPage(msg.arg1 == 3031 ? 1002 : 6002);
                        }
                    }
                }));
    }

    @Override
    public void cancelConnect() {
        release();
    }

    @Override
    public void release() {
        released = true;
        // Turns off the manager's status polling before cancelling the newest pending callback;
        // the flag already blocks any reply that still arrives.
        DeviceAddManager.getInstance().setStatusPolling(false);
        if (pending != null) {
            pending.cancel();
        }
    }
}
