/*
 * Sets a custom recording encryption key for a device, reusing the two-field password form of
 * BaseEncryptionPasswordFragment. After the form validates, onSubmit sends the new password to the
 * device through Easy4IpComponentApi via EncryptionTask and acts on the parsed result. A result of
 * 20000 is treated as success: the key and the custom mode are saved on the device provider, and
 * the activity finishes with RESULT_OK. Any other result shows a failure toast with the code.
 */
package com.mm.android.olddevicemodule.view.encryption;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.olddevicemodule.R;
import com.mm.android.olddevicemodule.base.ResultCallback;
import com.mm.android.olddevicemodule.share.util.CryptUtils;
import com.mm.android.olddevicemodule.share.util.EncryptionTask;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import rx.Observable;
import rx.Subscriber;

public class EncryptionSettingPwdFragment extends BaseEncryptionPasswordFragment {
    @Override
    public int getTitleResId() {
        return R.string.device_manager_set_password;
    }

    @Override
    public void onTitleBack() {
        // Back closes the host activity without setting a result, so the caller receives
        // RESULT_CANCELED.
        getActivity().finish();
    }

    @Override
    public void onSubmit() {
        showWait(R.string.common_msg_wait, false);
        // Both values are read before the task runs, so the request uses what was entered at
        // submit time.
        final String deviceSn = getDeviceSn();
        final String password = getNewPassword();
        EncryptionTask.execute(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer result) {
                dismissLoading();
                if (result == 20000) {
                    showLoading(R.string.common_open_success);
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    // The failure toast includes the result code.
                    showLoading(R.string.common_open_failed, result);
                }
            }
        }, new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                requestSetCryptKey((Subscriber) o);
            }

            public void requestSetCryptKey(Subscriber<? super Integer> observer) {
                // parseSetResult turns the raw API return into the code compared below.
                int result = CryptUtils.parseSetResult(Easy4IpComponentApi.instance()
                        .SetRecordCryptKey(deviceSn, password));
                // On success, remember the custom encryption mode and key for the device
                if (result == 20000 && !TextUtils.isEmpty(password)) {
                    UnifiedApi.getDeviceProvider().setEncryptMode(deviceSn, DHDevice.EncryptMode.custom.name());
                    UnifiedApi.getDeviceProvider().setEncryptPassword(deviceSn, password);
                }
                observer.onNext(result);
            }
        });
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
}
