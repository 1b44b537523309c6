package com.mm.android.deviceaddmodule.presenter;

import com.mm.android.deviceaddmodule.R;
import com.mm.android.deviceaddmodule.contract.IotBindFailedContract;

/**
 * Why the IoT bind failed: bound to another account (1002), already bound to this one (1003), or
 * the device did not reach the cloud (else, with a retry).
 */
public class IotBindFailedPresenter implements IotBindFailedContract.Presenter {
    private final IotBindFailedContract.View2 view;

    public IotBindFailedPresenter(IotBindFailedContract.View2 view) {
        this.view = view;
    }

    @Override
    public void dispatchErrorParams(int errorCode) {
        if (errorCode == 1002) {
            view.showErrorTips(R.string.add_device_iot_bind_failed, R.string.add_device_iot_bound_by_other, 0, null, false);
        } else if (errorCode == 1003) {
            view.showErrorTips(R.string.add_device_iot_bind_failed, R.string.add_device_device_bind_by_yourself, 0, null, false);
        } else {
            view.showErrorTips(R.string.add_device_iot_bind_failed, R.string.add_device_iot_not_online, R.string.add_device_iot_check_wifi, null, true);
        }
    }
}
