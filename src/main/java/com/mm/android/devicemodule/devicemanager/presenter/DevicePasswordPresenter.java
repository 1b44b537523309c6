/*
 * Changes a device's password. parseIntent looks up the device in the cache. changePassword first
 * checks the new password and its confirmation locally, then sends the username and the encrypted
 * old and new passwords to the model. Its handler reports success to the view or shows an error
 * message. supportsSCCode reads an ability flag from the same cached device, so both methods rely
 * on parseIntent having found it.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.contract.DevicePasswordContract;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.TimedTaskHandler;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.utils.PasswordChecker;
import com.mm.android.mobilecommon.utils.CryptoUtils;
import com.mm.android.services.AppServices;

/**
 * @brief 设备密码相关Presenter
 */
public class DevicePasswordPresenter<T extends DevicePasswordContract.View, F extends IDeviceModel> extends BasePresenter<T>
        implements DevicePasswordContract.Presenter {

    protected DHDevice device;
    private String deviceId;
    private F model;

    MessageCallback passwordTask;

    public DevicePasswordPresenter(T view) {
        super(view);
        initModel();
    }

    @SuppressWarnings("unchecked")
    private void initModel() {
        model = (F) new DeviceModel();
    }

    /**
     * changePassword passes the new password and its confirmation here, so the first parameter is
     * the new password despite its name. Each listed result code shows its own toast and returns
     * false; any other code falls to default and returns true.
     */
    private boolean checkPassword(String oldPwd, String newPwd) {
        int nPwdScheme = PasswordChecker.checkPassword(oldPwd, newPwd, viewRef.get().getContextInfo());
        boolean bCheckPwd = true;
        // result codes of PasswordChecker.checkPassword
        switch (nPwdScheme) {
            case 59999: {
                viewRef.get().showToastInfo(R.string.device_manager_device_password_rule_tip);
                bCheckPwd = false;
                break;
            }
            case 60002:
            case 60003: {
                viewRef.get().showToastInfo(R.string.device_manager_device_password_rule_tip);
                bCheckPwd = false;
                break;
            }
            case 60001: {
                viewRef.get().showToastInfo(R.string.mobile_common_pwd_not_match);
                bCheckPwd = false;
                break;
            }
            case 60005: {
                viewRef.get().showToastInfo(R.string.device_manager_password_too_simple);
                bCheckPwd = false;
                break;
            }

            default:
                break;
        }
        return bCheckPwd;
    }

    @Override
    public void parseIntent(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        deviceId = intent.getStringExtra("device_id");
        if (!TextUtils.isEmpty(deviceId)) {
            device = AppServices.getDeviceCacheManager().getDevice(deviceId);
        }
    }

    @Override
    public void changePassword(final String oldPWD, String newPWD, String cPWD) {
        if (!checkPassword(newPWD, cPWD)) {
            return;
        }
        passwordTask = new TimedTaskHandler(viewRef) {
            @Override
            public void onStart() {
                viewRef.get().showProgressDialog();
            }

            @Override
            protected void onFinish() {
                viewRef.get().dismissProgressDialog();
            }

            @Override
            protected void handleBusiness(Message msg) {
                // A null message is ignored. msg.what == 1 counts as success, and on failure the
                // code in msg.arg1 picks the message.
                if (msg != null) {
                    if (msg.what == 1) {
                        viewRef.get().showToastInfo(R.string.device_manager_save_success);
                        viewRef.get().onPasswordModified();
                    } else {
                        // Code 3036 gets the dedicated old-password error text; every other code
                        // goes through ErrorCodeUtils.
                        if ((msg.arg1 == 3036)) {
                            viewRef.get().showToastInfo(viewRef.get().getContextInfo()
                                    .getString(R.string.device_manager_input_old_device_password_error));
                        } else {
                            viewRef.get().showToastInfo(ErrorCodeUtils.getErrorMessage(msg.arg1, viewRef.get().getContextInfo()));
                        }
                    }
                }
            }
        };

        // Both passwords are encrypted with the cached device's id as the second argument, and the
        // username also comes from that device, so device must be non-null here.
        model.modifyDevicePassword(deviceId, device.getDeviceUsername(), CryptoUtils.encrypt(oldPWD, device.getDeviceId()), CryptoUtils.encrypt(newPWD, device.getDeviceId()),
                passwordTask);
    }

    @Override
    public boolean supportsSCCode() {
        // Needs the cached device set by parseIntent; returns true when that device reports the
        // SCCode ability.
        return device.hasAbility("SCCode");
    }

    @Override
    public void unInit() {
        // Releases the model and cancels a pending change.
        if (model != null) {
            model.release();
            model = null;
        }
        if (passwordTask != null) {
            passwordTask.cancel();
            passwordTask = null;
        }
    }
}
