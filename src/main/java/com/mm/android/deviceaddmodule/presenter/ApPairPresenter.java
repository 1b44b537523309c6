/*
 * Pairs the flow's accessory with its gateway through DeviceAddManager and hands the AddApResult
 * to the view on success. Each failure schedules another try 3 s later, until stopPair cancels the
 * callback.
 */
package com.mm.android.deviceaddmodule.presenter;

import android.os.Message;

import com.mm.android.deviceaddmodule.contract.pair.PairPresenter;
import com.mm.android.deviceaddmodule.contract.pair.PairView;
import com.mm.android.deviceaddmodule.manager.DeviceAddManager;
import com.mm.android.deviceaddmodule.model.DeviceAddInfoManager;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.AddApResult;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceAddInfo;

/**
 * Asks the gateway (through the cloud) to pair the scanned accessory; a refusal is asked again
 * until the page's countdown stops the pairing.
 */
public class ApPairPresenter implements PairPresenter {
    private final PairView view;
    private MessageCallback callback;

    public ApPairPresenter(PairView view) {
        this.view = view;
    }

    @Override
    public void startPair() {
        final DeviceAddInfo info = DeviceAddInfoManager.getInstance().getDeviceAddInfo();
        callback = new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                if (msg.what == 1) {
                    view.onPairSuccess((AddApResult) msg.obj);
                } else {
                    // There is no retry limit; only cancel() ends the loop. The retry passes the
                    // presenter's callback field, so it reports to the most recent startPair's
                    // callback.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isCanceled()) {
                                // The gateway and accessory SNs are read again from the info on
                                // every retry.
                                DeviceAddManager.getInstance().pairAp(info.getGatewayInfo().getSn(), info.getDeviceSn(), callback);
                            }
                        }
                    }, 3000);
                }
            }
        };
        DeviceAddManager.getInstance().pairAp(info.getGatewayInfo().getSn(), info.getDeviceSn(), callback);
    }

    @Override
    public void stopPair() {
        // Before any startPair there is no callback, and this does nothing.
        if (callback != null) {
            callback.cancel();
        }
    }
}
