/*
 * Commits a new recording-encryption password for a device. onSubmit shows a wait indicator, then
 * uses EncryptionTask to call SetRecordCryptKey with the serial and new password, both taken from
 * the inherited getDeviceSn and getNewPassword. The raw result is mapped through
 * CryptUtils.parseSetResult, and that code is handed to the callback. On 20000 the activity
 * finishes; otherwise the failure message shows the code.
 */
package com.mm.android.olddevicemodule.view.encryption;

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

public class EncryptionUpdatePwdFragment extends BaseEncryptionPasswordFragment {


    @Override
    public int getTitleResId() {
        return R.string.device_manager_set_password;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onTitleBack() {
        // With two or more back-stack entries, popping returns to the previous fragment in this
        // activity; otherwise the whole activity closes.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onSubmit() {
        showWait(R.string.common_msg_wait, false);
        // Read into final locals at submit time so the background subscribe body uses exactly
        // these values.
        final String deviceSn = getDeviceSn();
        final String password = getNewPassword();
        EncryptionTask.execute(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer errorCode) {
                dismissLoading();
                // 20000 is the success code here; the activity finishes right after the success
                // message is requested.
                if (errorCode == 20000) {
                    showLoading(R.string.common_pwd_modify_success);
                    getActivity().finish();
                } else {
                    showLoading(R.string.common_pwd_mofify_failed, errorCode);
                }
            }
        }, new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                // The raw OnSubscribe receives an untyped object, so it is cast and forwarded to
                // the typed subscribe body.
                subscribe((Subscriber) o);
            }

            public void subscribe(Subscriber<? super Integer> subscriber) {
                int errorCode = CryptUtils.parseSetResult(Easy4IpComponentApi.instance().SetRecordCryptKey(deviceSn, password));
                // The local provider is updated only when the device accepted the key and the
                // password is non-empty, so an empty password never records custom mode.
                if (errorCode == 20000 && !TextUtils.isEmpty(password)) {
                    UnifiedApi.getDeviceProvider().setEncryptMode(deviceSn, DHDevice.EncryptMode.custom.name());
                    UnifiedApi.getDeviceProvider().setEncryptPassword(deviceSn, password);
                }
                // The code is emitted on success and failure alike; onResult decides what to show.
                subscriber.onNext(errorCode);
            }
        });
    }
}
