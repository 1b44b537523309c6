/*
 * Screen that turns video encryption on and off for an old device whose serial comes from the
 * hosting activity's "devSN" extra. onViewCreated loads the device from DeviceDbManager, wires one
 * EncryptionClickListener to the title, switch image and both password links, and shows mode 1 as
 * encrypted. Turning on passes a risk dialog and then opens EncryptionPasswordActivity for a
 * result, which onActivityResult reflects. Turning off or modifying first asks for the current
 * password in VideoEncryptInputDialog and checks it on the device through EncryptionTask.
 * updatePassword then chooses between closing encryption and opening the update-password screen.
 */
package com.mm.android.olddevicemodule.view.encryption;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.ChannelDbManager;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceDbManager;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.entity.UniPublicLiveInfo;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.oemconfigmodule.config.OemConfig;
import com.mm.android.olddevicemodule.R;
import com.mm.android.olddevicemodule.base.DeviceBaseFragment;
import com.mm.android.olddevicemodule.base.DeviceBaseResponse;
import com.mm.android.olddevicemodule.base.ResultCallback;
import com.mm.android.olddevicemodule.share.util.ActivityNavigator;
import com.mm.android.olddevicemodule.share.util.CryptUtils;
import com.mm.android.olddevicemodule.share.util.EncryptionTask;
import com.mm.android.olddevicemodule.view.contract.EncryptionView;
import com.mm.android.olddevicemodule.presenter.EncryptionClickListener;
import com.mm.android.playmodule.dialog.VideoEncryptInputDialog;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import rx.Observable;
import rx.Subscriber;

public class VideoEncryptionFragment extends DeviceBaseFragment implements EncryptionView, VideoEncryptInputDialog.EncryptInputListener {
    /**
     * Request code shared by openSetPassword and onActivityResult; it is a mutable static, so a
     * change applies to every instance.
     */
    public static int passwordRequestCode = 1000;

    private ImageView encryptionImage;
    private TextView encryptionText;
    private LinearLayout passwordLayout;
    private TextView forgetPasswordText;
    private TextView modifyPasswordText;

    private CommonTitle title;
    private TextView encryptionTip;
    /**
     * Key for every device, database and provider call here, and passed to each password screen as
     * "devSN".
     */
    private String deviceSerial;

    //设备是否加密状态：1已加密、其他未加密
    private int encryptMode;
    /**
     * Stays null when the serial is empty or unknown; then no click listener is attached and
     * encryptMode stays 0, so the screen shows the not-encrypted state.
     */
    private Device device;

    private EncryptionClickListener clickListener;
    /**
     * Created once on first use and reused for every later showing.
     */
    private VideoEncryptInputDialog inputDialog;
    /**
     * Set just before the input dialog opens: true for modify, false for turning off;
     * onPasswordVerified reads it to pick the next step.
     */
    private boolean updatePassword;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_old_device_encryption,
                container, false);
        title = (CommonTitle) view.findViewById(R.id.encryption_title);
        encryptionText = (TextView) view.findViewById(R.id.video_encryption_tx);
        encryptionImage = (ImageView) view.findViewById(R.id.video_encryption_img);
        encryptionTip = (TextView) view.findViewById(R.id.video_encryption_tip);
        passwordLayout = (LinearLayout) view.findViewById(R.id.password_function_layout);
        modifyPasswordText = (TextView) view.findViewById(R.id.device_settings_modify_psw_tx);
        forgetPasswordText = (TextView) view.findViewById(R.id.device_settings_forget_psw_tx);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initDevice must run first, because updateViews reads the device and encryptMode it sets.
        initDevice();
        updateViews();
    }

    private void initDevice() {
        // An empty or missing serial returns early, leaving device null and no listeners attached.
        deviceSerial = getActivity().getIntent().getExtras().getString("devSN");
        if (TextUtils.isEmpty(deviceSerial)) {
            return;
        }

        device = DeviceDbManager.getInstance().getDevice(deviceSerial);
        if (device == null) {
            return;
        }

        clickListener = new EncryptionClickListener(this, device);
        title.setOnTitleClickListener(clickListener);
        encryptionImage.setOnClickListener(clickListener);
        modifyPasswordText.setOnClickListener(clickListener);
        forgetPasswordText.setOnClickListener(clickListener);

        encryptMode = device.getEncryptMode();
    }

    private void updateViews() {
        title.initView(R.drawable.common_title_back, 0,
                R.string.device_setting_cloud_storage_safe);

        encryptionText.setText(R.string.device_settings_cloud_password_title);
        encryptionTip.setText(R.string.device_settings_video_encryption_tip);

        // Only mode value 1 counts as encrypted; any other value deselects the switch and hides
        // the password links.
        updateEncryptState(encryptMode == 1);

        // The tip is hidden only for a known single-channel device without MT ability; a device
        // with 2 channels, or an MT-capable one, keeps it.
        if (device != null && device.getChannelCount() == 1 && !isMtAbility()) {
            encryptionTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackClicked() {
        getActivity().finish();
    }

    @Override
    public void onEncryptToggled(boolean isChecked) {
        if (isChecked) {
            // Turning on needs confirmation of the risk dialog before the set-password screen
            // opens.
            showRiskDialog();
        } else {
            // Turning off needs the current password first; false makes a verified password lead
            // to closeEncryption.
            updatePassword = false;
            showInputDialog();
        }
    }

    @Override
    public void onModifyPasswordClicked() {
        updatePassword = true;
        showInputDialog();
    }

    @Override
    public void onForgetPasswordClicked() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_FORGET_PASSWORD", true);
        bundle.putString("devSN", deviceSerial);
        ActivityNavigator.navigate(getActivity(), EncryptionPasswordActivity.class, bundle);
    }

    @Override
    public void onOptionSelected(int dismiss) {
        // The selected option's value is passed straight to showLoading as the message to display.
        showLoading(dismiss);
    }

    public void showInputDialog() {
        if (this.inputDialog == null) {
            this.inputDialog = VideoEncryptInputDialog.newInstance(0, getString(R.string.dev_encryption_modify_content), false);
            this.inputDialog.setListener(this);
            this.inputDialog.setCancelable(false);
        }

        // The guard avoids showing the same dialog instance twice, for example on a second click
        // while it is being attached or removed.
        if (!this.inputDialog.isAdded() && !this.inputDialog.isVisible() && !this.inputDialog.isRemoving()) {
            this.inputDialog.show(getActivity().getSupportFragmentManager(), this.inputDialog.getClass().getName());
        }
    }

    private void showRiskDialog() {
        new LCAlertDialog.Builder(getActivity())
                .setTitle(R.string.device_setting_cloud_storage_safe)
                .setMessage(R.string.device_encryption_risk_tip_content)
                .setLeftButton(R.string.common_cancel, null)
                .setRightButton(R.string.mobile_common_go_on, new LCAlertDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(LCAlertDialog dialog, int which, boolean isCheckedNow) {
                        // Confirming goes to the set-password screen; the cancel button has no
                        // listener and only closes the dialog.
                        onRiskConfirmed();
                    }
                })
                .build()
                .show(getActivity().getSupportFragmentManager(), null);
    }

    private void onRiskConfirmed() {
        openSetPassword();
    }

    @Override
    public void dismissInputDialog() {
        // Precondition: showInputDialog has run, since inputDialog is created only there.
        inputDialog.dismiss();
    }

    @Override
    public void onPasswordRequest(int code, String password) {
        // The request code is ignored; every entered password goes to verification.
        verifyPassword(password);
    }

    public void verifyPassword(final String password) {
        showWait(R.string.common_msg_wait, false);
        EncryptionTask.execute(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer resultCode) {
                dismissLoading();
                // The input dialog closes whatever the outcome, so after a wrong password the user
                // must reopen it to retry.
                if (inputDialog != null && inputDialog.isVisible()) {
                    inputDialog.dismiss();
                }

                if (resultCode == 20000) {
                    // An empty string is passed on; closeEncryption does not use its argument and
                    // resets the key to the serial instead.
                    onPasswordVerified("");
                } else if (resultCode == 40216) {
                    // 40216 selects the wrong-password retry message; any other non-success code
                    // is shown in the generic failure message.
                    showLoading(R.string.playback_pwd_error_try_again);
                } else {
                    showLoading(R.string.common_verify_failed, resultCode);
                }
            }
        }, new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                subscribe((Subscriber) o);
            }

            public void subscribe(Subscriber<? super Integer> subscriber) {
                // The password is encoded by CryptUtils.encodeKey and sent as text;
                // parseCheckResult maps the raw result into the codes onResult tests (20000,
                // 40216).
                int errorCode = Easy4IpComponentApi.instance().CheckRecordCryptKey(deviceSerial, CryptUtils.encodeKey(password).toString());
                subscriber.onNext(CryptUtils.parseCheckResult(errorCode));
            }
        });
    }

    public void onPasswordVerified(String password) {
        // Checked again because this method is public and may run without verifyPassword having
        // closed the dialog.
        if (inputDialog != null && inputDialog.isVisible()) {
            inputDialog.dismiss();
        }

        // Modify sends the user to the password screen with IS_UPDATE_PASSWORD; that screen is not
        // started for a result, so the switch here is left unchanged.
        if (updatePassword) {
            Bundle b = new Bundle();
            b.putBoolean("IS_UPDATE_PASSWORD", true);
            b.putString("devSN", deviceSerial);
            ActivityNavigator.navigate(getActivity(), EncryptionPasswordActivity.class, b);
        } else {
            closeEncryption(password);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for passwordRequestCode selects the switch; a cancelled screen leaves it
        // as it was, and the stored mode is not reloaded.
        if (requestCode == passwordRequestCode && resultCode == Activity.RESULT_OK) {
            updateEncryptState(true);
        }
    }

    private void updateEncryptState(boolean isEncrypted) {
        // The selected state draws the switch, and the password links show only while it is
        // selected.
        encryptionImage.setSelected(isEncrypted);
        if (isEncrypted) {
            passwordLayout.setVisibility(View.VISIBLE);
        } else {
            passwordLayout.setVisibility(View.GONE);
        }
    }

    public void closeEncryption(String password) {
        showWait(R.string.common_msg_wait, false);
        EncryptionTask.execute(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer errorCode) {
                dismissLoading();
                if (errorCode == 20000) {
                    showLoading(R.string.common_close_success);
                    updateEncryptState(false);
                } else {
                    showLoading(R.string.common_close_failed, errorCode);
                }
            }
        }, new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                subscribe((Subscriber) o);
            }

            public void subscribe(Subscriber<? super Integer> subscriber) {
                // Closing writes the device serial itself as the record key; only on 20000 are the
                // default mode (lower-cased) and a blank password stored in the provider.
                int errorCode = CryptUtils.parseSetResult(Easy4IpComponentApi.instance().SetRecordCryptKey(deviceSerial, deviceSerial));
                if (errorCode == 20000) {
                    UnifiedApi.getDeviceProvider().setEncryptMode(deviceSerial, DHDevice.EncryptMode.DEFAULT.name().toLowerCase());
                    UnifiedApi.getDeviceProvider().setEncryptPassword(deviceSerial, "");
                }
                subscriber.onNext(errorCode);
            }
        });
    }

    ///获取公有云直播信息
    ResultCallback<DeviceBaseResponse<UniPublicLiveInfo>> liveInfoCallback = new ResultCallback<DeviceBaseResponse<UniPublicLiveInfo>>(){
        @Override
        public void onResult(DeviceBaseResponse<UniPublicLiveInfo> responseData) {
            // On 20000, missing live info or an expiry of zero or less goes straight to password
            // setup; a positive expiry first shows a live-view warning.
            dismissLoading();
            int resultCode = responseData.getResult();
            if (resultCode == 20000) {
                UniPublicLiveInfo data = responseData.getData();
                if (data == null || data.getPublicExpire() <= 0) {
                    openSetPassword();
                } else {
                    canShowProgress();
                }
            } else {
                // A non-success response shows the open-failed message with the code and starts
                // nothing.
                showLoading(R.string.common_open_failed, resultCode);
            }
        }
    };

    private void canShowProgress() {
        // Requires a non-null device; more than one channel picks the multi-channel wording. Both
        // variants go to openSetPassword on confirm and do nothing on cancel.
        if (device.getChannelCount() > 1) {
            new LCAlertDialog.Builder(getActivity())
                    .setTitle(R.string.device_settings_video_encrypt)
                    .setMessage(R.string.dev_encryption_if_live_content)
                    .setLeftButton(R.string.common_cancel, null)
                    .setRightButton(R.string.mobile_common_go_on, new LCAlertDialog.ButtonClickListener() {
                        @Override
                        public void onButtonClick(LCAlertDialog dialog, int which, boolean isCheckedNow) {
                            openSetPassword();
                        }
                    })
                    .build()
                    .show(getActivity().getSupportFragmentManager(), null);
        } else {
            new LCAlertDialog.Builder(getActivity())
                    .setTitle(R.string.device_settings_video_encrypt)
                    .setMessage(R.string.dev_encryption_live_content)
                    .setLeftButton(R.string.common_cancel, null)
                    .setRightButton(R.string.mobile_common_go_on, new LCAlertDialog.ButtonClickListener() {
                        @Override
                        public void onButtonClick(LCAlertDialog dialog, int which, boolean isCheckedNow) {
                            openSetPassword();
                        }
                    })
                    .build()
                    .show(getActivity().getSupportFragmentManager(), null);
        }
    }


    private void openSetPassword() {
        // Started for a result with IS_SETTING_PASSWORD and the serial, so onActivityResult can
        // select the switch once setup succeeds.
        Intent intent = new Intent(getContext(), EncryptionPasswordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("devSN", deviceSerial);
        bundle.putBoolean("IS_SETTING_PASSWORD", true);
        intent.putExtras(bundle);
        startActivityForResult(intent, passwordRequestCode);
    }

    private boolean isMtAbility() {
        // When the OEM feature flag is off the answer is false without any database lookup.
        if (!OemConfig.getInstance().isFeatureEnabled()) {
            return false;
        }

        Channel channel = ChannelDbManager.getInstance().getChannel(deviceSerial, 0);
        // True only when both the device and its channel 0 exist and one of their ability strings
        // contains "MT".
        return device != null && channel != null && (device.getAbilityString().contains("MT") || device.getAbilityString().contains("MTS") || channel.getAbilityString().contains("MT") || channel.getAbilityString().contains("MTS"));

    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from the onCreateView override above; this hook supplies no view.
        return null;
    }
}
