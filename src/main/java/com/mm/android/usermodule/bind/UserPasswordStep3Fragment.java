/*
 * Final step of the password flow: it takes the account request passed in
 * USER_VERIFICATION_PARAMETER, lets the user type a new password, checks its strength, and stores
 * the encoded password in the request before sending it with modifyPassword. Submit is enabled
 * only while the delegate reports both a valid length and a valid format. On success the activity
 * finishes with RESULT_OK, and when the app type is 1 it first posts several refresh events on
 * EventBus. The back button in the title asks for confirmation in a dialog before leaving.
 */
package com.mm.android.usermodule.bind;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.Editable;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.common.LCConfiguration;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.entity.user.UniAccountUniversalInfo;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.user.UserInfoChangedEvent;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.CryptoUtils;
import com.mm.android.mobilecommon.utils.PasswordUtils;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.mobilecommon.widget.SimpleTextWatcher;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.base.presenter.FragmentPresenter;

import org.greenrobot.eventbus.EventBus;

/**
 *
 * 密码修改步骤3：设置步骤
 */
public class UserPasswordStep3Fragment extends FragmentPresenter<PasswordStepPresenter> implements View.OnClickListener, CommonTitle.TitleClickListener {

    /**
     * Request object carried over from the earlier steps; submitPassword writes the encoded
     * password into it and sends it. It is null if the argument key is missing, which
     * submitPassword checks.
     */
    private UniAccountUniversalInfo userInfo;

    private boolean experiencePlanEnabled;

    /**
     * Kept so showCancelDialog can dismiss a dialog that is still showing before building a new
     * one.
     */
    LCAlertDialog cancelDialog;

    public static Fragment newInstance() {
        return new UserPasswordStep3Fragment();
    }

    /**
     * 获取参数
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        userInfo = (UniAccountUniversalInfo) getArguments().getSerializable("USER_VERIFICATION_PARAMETER");
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        viewDelegate.setOnClickListener(this, R.id.submit_button);
        viewDelegate.setOnTitleClickListener(this);
        // The input view is set up before the watcher is attached.
        viewDelegate.initInputView();
        // 密码输入框的文字输入监听
        viewDelegate.setPasswordTextWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every text change; submit is enabled only while both the length check
                // and the format check pass.
                viewDelegate.setSubmitEnabled(viewDelegate.isPasswordLengthValid() && viewDelegate.isPasswordFormatValid());
            }
        });
    }

    @Override
    protected void initData() {
        viewDelegate.setSubmitEnabled(false);
        viewDelegate.setTitle(R.string.device_manager_set_password);
        experiencePlanEnabled = UnifiedApi.getAppProvider().getAppType() == 1;
    }

    @Override
    protected Class<PasswordStepPresenter> getDelegateClass() {
        return PasswordStepPresenter.class;
    }

    /**
     * 顶部标题
     */
    @Override
    public void onTitleClick(int id) {
        // The left button never leaves directly; it only opens the confirmation dialog.
        if (id == CommonTitle.ID_LEFT) {
            showCancelDialog();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.submit_button) {
            submitPassword();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 提交身份验证
     */
    private void submitPassword() {
        // Without the carried request there is nothing to send, so the tap only logs.
        if (userInfo == null) {
            LogUtils.info("225650", "当前传入的值为空");
            return;
        }

        // 判断密码强度与重复验证
        if (!CryptoUtils.isValidPassword(viewDelegate.getPassword())
                || CryptoUtils.isWeakPassword(userInfo.getAccount(), viewDelegate.getPassword(), getContext().getApplicationContext())) {
            // Reached when the password fails CryptoUtils.isValidPassword or is judged weak
            // against the account name; nothing is sent and the input stays.
            showToastRes(R.string.choose_stronger_password_tip);
            return;
        }

        // 保存密码，并提交至服务器
        userInfo.setPassword(PasswordUtils.encodePassword(viewDelegate.getPassword()));
        // Only the encoded form from PasswordUtils goes into the request; the typed text itself is
        // not stored on it.
        showProgress(R.layout.user_module_common_progressdialog_layout);
        UnifiedApi.getAccountProvider().modifyPassword(userInfo, new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                dismissProgress();
                // A success shows a toast and finishes; a business error goes to
                // handleSubmitError, and a failure without one shows nothing.
                if (msg.what == 1) {
                    // 设置成功
                    showToastRes(R.string.common_setting_success);
                    finishWithSuccess();
                } else {
                    // 设置失败
                    if (msg.obj instanceof BusinessException) {
                        BusinessException e = (BusinessException) msg.obj;
                        handleSubmitError(e);
                    }
                }
            }
        });
    }

    /**
     * The result is set before finish so the calling activity receives RESULT_OK. The app type is
     * read again here rather than taken from experiencePlanEnabled.
     */
    private void finishWithSuccess() {
        getActivity().setResult(Activity.RESULT_OK);
        if (UnifiedApi.getAppProvider().getAppType() == 1) {
            EventBus.getDefault().post(new BaseEvent("userExperiencePlan"));
            EventBus.getDefault().post(LCConfiguration.EVENT_USER_REFRESH);
            EventBus.getDefault().post(new UserInfoChangedEvent(""));
            postUserInfoEvent();
        }
        getActivity().finish();
    }

    private void handleSubmitError(BusinessException e) {
        // Codes 23020, 23021 and 23022 show no toast at all; any other business error shows the
        // message from ErrorCodeUtils.
        switch (e.errorCode) {
            // 特殊错误码错误处理
            case 23020:
            case 23021:
            case 23022:
                break;
            default:
                // 默认错误提示
                showToastText(ErrorCodeUtils.getErrorMessage(e, getActivity()));
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // -----------------------关闭用户整体验证流程 code ↓----------------------------

    private void showCancelDialog() {
        // A dialog that is still visible is dismissed first, so repeated back taps do not stack
        // dialogs.
        dismissCancelDialog();

        LCAlertDialog.Builder builder = new LCAlertDialog.Builder(getContext());
        builder.setTitle(R.string.common_hint);
        builder.setMessage(R.string.user_password_cancel_message);
        // Cancel has no listener, so it only closes the dialog and the user stays on this step.
        builder.setLeftButton(R.string.common_cancel, null);
        builder.setRightButton(R.string.common_confirm, new LCAlertDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(LCAlertDialog dialog, int which, boolean checked) {
                ClickUtils.hideSoftInput(getActivity());
                // Same exit rule as the step-1 back button: pop if an earlier step is on the back
                // stack, otherwise close the activity.
                if (getFragmentManager().getBackStackEntryCount() > 1) {
                    getFragmentManager().popBackStack();
                } else {
                    getActivity().finish();
                }
            }
        });
        cancelDialog = builder.build();
        cancelDialog.show(getFragmentManager(), null);
    }

    private void dismissCancelDialog() {
        // Only a visible dialog is dismissed and its reference cleared; a dialog that is not
        // visible keeps its reference until it is replaced.
        if (cancelDialog != null && cancelDialog.isVisible()) {
            cancelDialog.dismissAllowingStateLoss();
            cancelDialog = null;
        }
    }

    private void postUserInfoEvent() {
        EventBus.getDefault().post(new com.mm.android.mobilecommon.eventbus.event.user.UserInfoRefreshEvent(""));
    }

}
