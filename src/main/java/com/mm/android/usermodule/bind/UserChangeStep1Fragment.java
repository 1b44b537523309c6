/*
 * Collects a phone number or email address for binding, changing or exporting an account,
 * optionally runs a captcha challenge through GeeTestManager, asks the account provider to send a
 * verification code, then pushes UserChangeStep2Fragment with the request it built. onAttach
 * decodes the "USER_VERIFICATION_TYPE" argument into accountType and bindMode, and every later
 * step branches on those two fields. initData builds either the phone or the email layout, and
 * afterwards applies the mode-specific title and the final visibility of the switch link. A submit
 * tap either calls submitAccount directly or starts the challenge; the challenge callbacks
 * onRequestConfig, onCheckValid and onVerifySuccess then lead back to submitAccount. Switching the
 * account type replaces this fragment with a fresh instance whose argument carries the other type.
 */
package com.mm.android.usermodule.bind;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.user.UniAccountUniversalInfo;
import com.mm.android.mobilecommon.entity.user.UniUserInfo;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.CountryUtils;
import com.mm.android.mobilecommon.utils.CryptoUtils;
import com.mm.android.mobilecommon.utils.GeeTestManager;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.mobilecommon.widget.SimpleTextWatcher;
import com.mm.android.oemconfigmodule.config.OemConfig;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.base.presenter.FragmentPresenter;
import com.mm.android.usermodule.helper.RequestCodeHelper;
import com.mm.android.usermodule.widget.ValidCodeDialog;

import org.json.JSONObject;

/**
 * 认证步骤1：输入手机号& 验证
 */
public class UserChangeStep1Fragment extends FragmentPresenter<BindStepPresenter> implements View.OnClickListener, GeeTestManager.Callback, CommonTitle.TitleClickListener {

    /**
     * Phone when RequestCodeHelper.getAccountType returns 0 and Email for any other value; it
     * selects the setup method, the validator used by the protocol toggle, the same-account toast
     * and the dialog key on error 2026.
     */
    private UniAccountUniversalInfo.AccountType accountType;
    /**
     * Operation code from RequestCodeHelper.getOperateType. In this class 5 means changing the
     * bound account and 7 means exporting account info, 2 and 3 show the tip, and only 0 and 3 may
     * go through the captcha.
     */
    private int bindMode;

    /**
     * Read in onAttach from the current user; the setup methods and initData use it to decide
     * whether the switch link and the area code field are shown.
     */
    private String countryCode = "";

    /**
     * Created in initData and destroyed in onDestroyView; onClick checks it for null and then
     * submits directly.
     */
    private GeeTestManager geeTestManager = null;


    public static Fragment newInstance() {
        return new UserChangeStep1Fragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Without arguments the raw type stays 0 and is decoded by RequestCodeHelper like any
        // other value.
        int type = 0;
        if (getArguments() != null) {
            type = getArguments().getInt("USER_VERIFICATION_TYPE", 0);
        }
        // 选择国家区号
        countryCode = UnifiedApi.getAccountProvider().getCurrentUser().getCountry();

        // The argument packs both the account type and the operation into one int; each
        // RequestCodeHelper call extracts one of them.
        accountType = RequestCodeHelper.getAccountType(type) == 0 ? UniAccountUniversalInfo.AccountType.Phone : UniAccountUniversalInfo.AccountType.Email;
        bindMode = RequestCodeHelper.getOperateType(type);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();

        // 设置监听
        viewDelegate.setOnClickListener(this, R.id.submit_button, R.id.protocol, R.id.change_verification_type);
        // 设置标题栏的点击监听
        viewDelegate.setOnTitleClickListener(this);
    }

    /**
     * The order matters: the setup methods set a title and the switch-link state, and then the
     * blocks below overwrite the title for modes 5 and 7 and settle the link's visibility.
     */
    @Override
    protected void initData() {
        // 初始化极验
        geeTestManager = GeeTestManager.create(getContext());
        // The manager is initialised and given its callback here, so it is ready before any submit
        // tap can call startVerify.
        geeTestManager.init();
        initGeeTest();

        // 通用设定
        viewDelegate.setSubmitEnabled(false);
        viewDelegate.setTipVisible(bindMode == 3 || bindMode == 2);
        // 根据不同的注册方式设定界面
        if (accountType == UniAccountUniversalInfo.AccountType.Phone) {
            // 手机号码
            setupPhoneView();
        } else {
            // 电子邮箱
            setupEmailView();
        }

        // Mode 5 also hides the tip; mode 7 keeps the account-type title's input but relabels
        // submit as a next step.
        if (bindMode == 5) {
            viewDelegate.setTitle(R.string.user_account_info_change_account);
            viewDelegate.setTipVisible(false);
        } else if (bindMode == 7) {
            viewDelegate.setTitle(R.string.user_account_apply_export);
            viewDelegate.setSubmitText(R.string.common_next);
        }

        // This runs after the setup methods, so it has the final say on the switch link. It is
        // hidden in mode 2 and wherever the country and config check in the setup methods fails.
        if (bindMode == 2 || !(CountryUtils.isSupportedCountry(countryCode) && OemConfig.getInstance().isAccountSwitchEnabled())) {
            viewDelegate.setChangeTypeVisible(false);
        } else {
            viewDelegate.setChangeTypeVisible(true);
        }

        // 判断是否为体验计划
        final boolean experiencePlanEnabled = UnifiedApi.getAppProvider().getAppType() == 1;
        // 设置服务条款和隐私政策，并监听
        viewDelegate.setProtocolText(getResources().getString(R.string.user_register_service_policy),
                getResources().getString(R.string.already_read) + " ", getResources().getString(R.string.user_register_privacy_policy),
                new ClickableSpan() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        UnifiedApi.getProtocolProvider().openServicePolicy(getActivity(), getResources().getString(R.string.user_register_service_policy));
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        // Link colour is c10 when the app type is 1 and c32 otherwise; the
                        // underline is removed so the link shows only as coloured text.
                        ds.setColor(experiencePlanEnabled ? getResources().getColor(R.color.c10) : getResources().getColor(R.color.c32));
                    }
                },
                new ClickableSpan() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        UnifiedApi.getProtocolProvider().openPrivacyPolicy(getActivity(), getResources().getString(R.string.user_register_privacy_policy));
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(experiencePlanEnabled ? getResources().getColor(R.color.c10) : getResources().getColor(R.color.c32));
                    }
                });
    }

    /**
     * 显示手机界面
     */
    private void setupPhoneView() {
        // 设置标题
        viewDelegate.setTitle(R.string.user_account_info_bind_phone_number);

        // Area code and country are shown only for a supported country with switching enabled; if
        // the area code field is then empty or one character long, submitAccount falls back to the
        // user's stored area code.
        if (CountryUtils.isSupportedCountry(countryCode) && OemConfig.getInstance().isAccountSwitchEnabled()) {
            viewDelegate.setChangeTypeVisible(true);
            viewDelegate.setChangeTypeText(R.string.user_account_info_bind_email_address);
            viewDelegate.setAreaCodeVisible(true);
            viewDelegate.setCountry(countryCode);
        }

        // 提示
        viewDelegate.setInputHint(R.string.user_register_or_forget_pwd_please_input_phone);
        // 监听账号输入的值
        viewDelegate.setPhoneTextWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // With the protocol checkbox visible, submit needs both a valid phone number and a
                // ticked protocol; without it a valid number alone enables submit.
                boolean isValid = isPhoneValid();
                if (viewDelegate.isProtocolVisible()) {
                    isValid = (isPhoneValid() && isProtocolChecked());
                }
                viewDelegate.setSubmitEnabled(isValid);
            }
        });
        // 左侧图标
        viewDelegate.setAccountIcon(R.drawable.user_module_icon_account_phone);
    }

    /**
     * 显示邮箱界面
     */
    private void setupEmailView() {
        // 设置标题
        viewDelegate.setTitle(R.string.user_account_info_bind_email_address);
        if (CountryUtils.isSupportedCountry(countryCode) && OemConfig.getInstance().isAccountSwitchEnabled()) {
            viewDelegate.setChangeTypeVisible(true);
            viewDelegate.setChangeTypeText(R.string.user_account_info_bind_phone_number);
        }
        viewDelegate.setAreaCodeVisible(false);

        // 提示
        viewDelegate.setInputHint(R.string.user_register_or_forget_pwd_please_input_email);
        // 监听账号输入的值
        viewDelegate.setEmailTextWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Same rule as the phone watcher, with the email check in place of the length
                // check.
                boolean isValid = isEmailValid();
                if (viewDelegate.isProtocolVisible()) {
                    isValid = isEmailValid() && isProtocolChecked();
                }
                viewDelegate.setSubmitEnabled(isValid);
            }
        });
        // 左侧图标
        viewDelegate.setAccountIcon(R.drawable.user_module_icon_account_email);
    }

    /**
     * 判断邮箱是否合法
     */
    public boolean isEmailValid() {
        // Only the format check in CryptoUtils.isEmail decides; no trimming is done here.
        return CryptoUtils.isEmail(viewDelegate.getAccount());
    }

    /**
     * 判断电话号码是否合法
     */
    public boolean isPhoneValid() {
        // Only the length is checked: "12345678" (8 characters) keeps submit disabled, while
        // "123456789" (9 characters) passes, whatever the characters are.
        return viewDelegate.getAccount().length() >= 9;
    }

    /**
     * 判断隐私条约是否勾选
     */
    public boolean isProtocolChecked() {
        return viewDelegate.isProtocolChecked();
    }

    @Override
    protected Class<BindStepPresenter> getDelegateClass() {
        return BindStepPresenter.class;
    }

    /**
     * 通用头部的点击事件的监听，回退键
     */
    @Override
    public void onTitleClick(int id) {
        // Only the left button is handled; with more than one back-stack entry it pops to the
        // previous step, otherwise it closes the whole activity, and the keyboard is hidden first
        // in both cases.
        if (id == CommonTitle.ID_LEFT) {
            ClickUtils.hideSoftInput(getActivity());
            if (getFragmentManager().getBackStackEntryCount() > 1) {
                getFragmentManager().popBackStack();
            } else {
                getActivity().finish();
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        // The captcha runs only when the manager exists, the config enables it and the mode is 3
        // or 0; every other case submits at once, and after a passed challenge onVerifySuccess
        // submits.
        if (id == R.id.submit_button) {
            // 网络请求
            if (geeTestManager != null && OemConfig.getInstance().isGeeTestEnabled() && (bindMode == 3 || bindMode == 0)) {
                // 注册和绑定时才有进行二次验证
                // 开启geetest验证
                geeTestManager.startVerify();
            } else {
                submitAccount();
            }
        } else if (id == R.id.protocol) {
            // Ticking the protocol does not fire the text watchers, so the submit state is
            // recomputed here with the same rule they use.
            viewDelegate.toggleProtocol();
            boolean isValid = accountType == UniAccountUniversalInfo.AccountType.Phone ? isPhoneValid() : isEmailValid();
            if (viewDelegate.isProtocolVisible()) {
                isValid = isValid && isProtocolChecked();
            }
            viewDelegate.setSubmitEnabled(isValid);
        } else if (id == R.id.change_verification_type) {
            // 切换账户
            switchVerificationType();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 检查新旧号码是否相同
     */
    private boolean checkSameAccount() {
        // Only mode 5 compares accounts; it returns true and shows a toast when the typed account
        // equals the old one passed in USER_VERIFICATION_PARAMETER, which makes submitAccount
        // stop. Without arguments it returns false and nothing is compared.
        if (bindMode == 5) {
            // 更换绑定账号，检查与旧账号是否相同
            Bundle bundle = getArguments();
            if (bundle == null)
                return false;

            UniAccountUniversalInfo accountInfo = (UniAccountUniversalInfo) bundle.getSerializable("USER_VERIFICATION_PARAMETER");
            String oldAccount = accountInfo.getAccount();
            if (oldAccount.equals(viewDelegate.getAccount())) {
                if (accountType == UniAccountUniversalInfo.AccountType.Phone) {
                    showToastRes(R.string.user_account_info_the_same_phone_number);
                } else if (accountType == UniAccountUniversalInfo.AccountType.Email) {
                    showToastRes(R.string.user_account_info_the_same_email_address);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 提交号码至服务器
     */
    public void submitAccount() {
        // A duplicate account in mode 5 stops here, before any request or progress dialog.
        if (checkSameAccount())
            return;

        // 准备参数
        final UniAccountUniversalInfo a = new UniAccountUniversalInfo();
        UniUserInfo userInfo = UnifiedApi.getAccountProvider().getCurrentUser();
        a.setAccountType(accountType);

        // Usage defaults to BindAccount; mode 5 uses ChangeAccount, and mode 7 uses
        // ExportAccountInfo and also stores the typed account as the export target.
        UniAccountUniversalInfo.Usage usage = UniAccountUniversalInfo.Usage.BindAccount;
        if (bindMode == 5) {
            usage = UniAccountUniversalInfo.Usage.ChangeAccount;
        } else if (bindMode == 7) {
            usage = UniAccountUniversalInfo.Usage.ExportAccountInfo;
            a.setExport(viewDelegate.getAccount());
        }
        a.setUsage(usage);
        a.setAccount(viewDelegate.getAccount());
        // The field's first character is dropped, so "+86" becomes "86"; an empty or one-character
        // field uses the current user's stored area code instead.
        if (!TextUtils.isEmpty(viewDelegate.getAreaCode()) && viewDelegate.getAreaCode().length() > 1) {
            //去除 + 号
            a.setAreaCode(viewDelegate.getAreaCode().substring(1));
        } else {
            a.setAreaCode(userInfo.getAreaCode());
        }

        // 进行网络请求
        showProgress(R.layout.user_module_common_progressdialog_layout);
        // The callback returns early when the fragment is no longer added or has no activity, so a
        // late reply does not touch the UI.
        UnifiedApi.getAccountProvider().sendValidCode(a, new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                dismissProgress();
                // what == 1 means the code was sent. Error 2026 opens ValidCodeDialog with a key
                // chosen by account type, other business errors show the mapped message, and a
                // failure without a BusinessException shows nothing.
                if (msg.what == 1) {
                    // 成功发送
                    navigateToStep2(a);
                } else {
                    // 失败
                    if (msg.obj instanceof BusinessException) {
                        BusinessException e = (BusinessException) msg.obj;
                        if (e.errorCode == 2026) {
                            ValidCodeDialog.show(getActivity(), accountType == UniAccountUniversalInfo.AccountType.Phone ? "GetValidCodeToPhone" : "GetValidCodeToEmail");
                        } else {
                            showToastText(ErrorCodeUtils.getErrorMessage(e, getActivity()));
                        }
                    }
                }
            }
        });
    }

    /**
     * The new Bundle copies all current arguments, so step 2 receives the original type and, in
     * mode 5, the old account as well.
     */
    private void navigateToStep2(UniAccountUniversalInfo account) {
        // 同时键盘消失
        ClickUtils.hideSoftInput(getActivity());
        // 创建Bundle
        Bundle bundle = new Bundle(getArguments());
        if (bindMode == 7) {
            // Mode 7 gives step 2 a rewritten type built by RequestCodeHelper.getRequestCode(1 <<
            // 30, 7) instead of the one this screen was opened with.
            bundle.putInt("USER_VERIFICATION_TYPE", RequestCodeHelper.getRequestCode(1 << 30, 7));
        }
        // Mode 5 stores the new request under a separate key, so the old account under
        // USER_VERIFICATION_PARAMETER stays available; other modes overwrite that key with the new
        // request.
        if (bindMode == 5) {
            bundle.putSerializable("USER_VERIFICATION_PARAMETER_NEW", account);
        } else {
            bundle.putSerializable("USER_VERIFICATION_PARAMETER", account);
        }
        // 跳转到验证码输入界面
        Fragment f = UserChangeStep2Fragment.newInstance();
        f.setArguments(bundle);
        // This fragment is hidden rather than replaced and the transaction goes on the back stack,
        // so going back from step 2 shows this screen again with its input; onTitleClick's
        // back-stack count relies on that entry.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.user_module_slide_in_right, R.anim.user_module_slide_out_left,
                        R.anim.user_module_slide_left_back_in, R.anim.user_module_slide_right_back_out)
                .hide(this).add(R.id.comment, f).addToBackStack(null).commit();
    }

    /**
     * The new instance runs onAttach and initData again with the other account type. replace is
     * not added to the back stack, so back does not return to the previous type.
     */
    public void switchVerificationType() {
        Fragment f = UserChangeStep1Fragment.newInstance();
        // 获取目前验证方式
        int type = getArguments().getInt("USER_VERIFICATION_TYPE", 0);
        // 切换到另一种验证码
        Bundle bundle = new Bundle(getArguments());
        bundle.putInt("USER_VERIFICATION_TYPE", RequestCodeHelper.switchAccountType(type));
        f.setArguments(bundle);
        getFragmentManager().beginTransaction().replace(R.id.comment, f).commit();
    }

    // -----------------------geetest code ↓----------------------------

    public void initGeeTest() {
        // Registers this fragment for the manager's callbacks; no load image view is given to it.
        geeTestManager.setCallback(this);
        geeTestManager.setLoadImageView(null);
    }

    @Override
    public void onDestroyView() {
        // The manager was created for this view in initData, so it is released with the view.
        if (geeTestManager != null) {
            geeTestManager.destroy();
        }
        super.onDestroyView();
    }

    /**
     * The message is parsed as JSON for the challenge, seccode and validate fields; an empty or
     * unparsable message leaves all three as empty strings, and the check is still sent along with
     * result.
     */
    @Override
    public void onCheckValid(String message, String result) {
        LogUtils.debug("225650", "checkGeeTestValid" + message);
        JSONObject jsonData = null;
        String geetest_challenge = "";
        String geetest_seccode = "";
        String geetest_validate = "";
        String account = viewDelegate.getAccount();
        // Register is sent only for mode 0; every other mode, 3 included, sends BindAccount.
        UniAccountUniversalInfo.Usage usage = UniAccountUniversalInfo.Usage.BindAccount;
        if (bindMode == 3) {
            usage = UniAccountUniversalInfo.Usage.BindAccount;
        } else if (bindMode == 0) {
            usage = UniAccountUniversalInfo.Usage.Register;
        }
        try {
            if (!TextUtils.isEmpty(message)) {
                jsonData = new JSONObject(message);
                geetest_challenge = jsonData.optString("geetest_challenge");
                geetest_seccode = jsonData.optString("geetest_seccode");
                geetest_validate = jsonData.optString("geetest_validate");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtils.debug("225650", "cetGeeTestValid" + jsonData);

        UnifiedApi.getAccountProvider().checkGeeTestValid(result, geetest_challenge, geetest_validate, geetest_seccode, account, usage.name(), new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                // The server's verdict is passed back to the manager; a failure without a
                // BusinessException leaves the manager without a result.
                if (msg.what == 1) {
                    // geetest 二次验证通过
                    if (geeTestManager != null) {
                        geeTestManager.setVerifyResult(true);
                    }
                } else {
                    if (msg.obj instanceof BusinessException) {
                        if (geeTestManager != null) {
                            geeTestManager.setVerifyResult(false);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onRequestConfig() {
        // The manager calls this when it needs challenge settings; they are fetched for the typed
        // account and usage, and the returned string goes to setConfig.
        String account = viewDelegate.getAccount();
        UniAccountUniversalInfo.Usage usage = UniAccountUniversalInfo.Usage.BindAccount;
        if (bindMode == 3) {
            usage = UniAccountUniversalInfo.Usage.BindAccount;
        } else if (bindMode == 0) {
            usage = UniAccountUniversalInfo.Usage.Register;
        }
        LogUtils.info("225650", "getGeeTestValid" + account + "......" + usage.name() + ".....");
        UnifiedApi.getAccountProvider().getGeeTestConfig(account, usage.name(), new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                // A success without a payload sets nothing; a business error marks the
                // verification as failed.
                if (msg.what == 1) {
                    // success
                    if (geeTestManager != null && msg.obj != null) {
                        geeTestManager.setConfig((String) msg.obj);
                    }
                } else {
                    // fail
                    if (msg.obj instanceof BusinessException) {
                        if (geeTestManager != null) {
                            geeTestManager.setVerifyResult(false);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onVerifySuccess() {
        // 验证通过过后提交号码
        LogUtils.info("225650", "恭喜您，绑定账户成功");
        // Completes the captcha path; submitAccount still runs its same-account check before
        // sending.
        submitAccount();
    }

    @Override
    public void onVerifyFailed(String code) {
        // Only logged; the submit button stays as it was, so the user can tap again.
        LogUtils.info("225650", "绑定账户失败 错误码" + code);
    }
}
