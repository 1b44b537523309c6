/*
 * Collects the account and password for registration or password reset, can run a GeeTest slide
 * check, then asks the server to send a verification code and moves to step two. The arguments
 * carry a request type and a country code; getDelegateClass reads them to pick the presenter and
 * to fill countries, which initData and switchVerificationType use later. When GeeTest is enabled,
 * a submit starts it, and its callbacks fetch the config, check the slide result on the server and
 * then call submitRegister; otherwise submitRegister runs at once. After a successful code
 * request, goToStep2 forwards the type, the account info and the country. switchVerificationType
 * instead swaps this screen for a fresh one with the switched type.
 */
package com.mm.android.usermodule.register;

import android.os.Bundle;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.geetest.sdk.GT3LoadImageView;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.user.UniAccountUniversalInfo;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.CountryUtils;
import com.mm.android.mobilecommon.utils.CryptoUtils;
import com.mm.android.mobilecommon.utils.PasswordUtils;
import com.mm.android.mobilecommon.utils.GeeTestManager;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.oemconfigmodule.config.OemConfig;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.base.presenter.FragmentPresenter;
import com.mm.android.usermodule.helper.RequestCodeHelper;
import com.mm.android.usermodule.widget.ValidCodeDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class UserVerificationStep1Fragment extends FragmentPresenter<UserVerificationStep1Presenter>
        implements View.OnClickListener, GeeTestManager.Callback {

    /**
     * Country code taken from the arguments. It stays "" until getDelegateClass runs and becomes
     * null if the arguments lack the key, because that getString call has no default.
     */
    public String countries = "";

    /**
     * 滑动验证管理对象
     */
    private GeeTestManager geeTestManager = null;

    public static Fragment newInstance() {
        return new UserVerificationStep1Fragment();
    }

    @Override
    public Class<? extends UserVerificationStep1Presenter> getDelegateClass() {
        // The type defaults to 0 when there are no arguments; the type and countries together
        // select the presenter class, so the layout depends on both.
        int type = 0;
        if (null != getArguments()) {
            type = getArguments().getInt("USER_VERIFICATION_TYPE", 0);
            countries = getArguments().getString("USER_VERIFICATION_PARAMETER_COUNTRYS");
        }
        return UserVerificationStep1Presenter.getClassByType(type, countries);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        viewDelegate.setOnClickListener(this, R.id.submit_button, R.id.protocol, R.id.change_method, R.id.change_verification_type,
                R.id.title_back);
    }

    @Override
    protected void initData() {
        super.initData();
        // The manager is created and initialised before initGeeTest attaches this fragment as its
        // callback; onDestroyView releases it.
        this.geeTestManager = GeeTestManager.create(getContext());
        this.geeTestManager.init();
        initGeeTest();

        // Protocol mode 1 adds an "already read" prefix and draws the service and privacy links
        // underlined in c10; any other mode draws them plain in c32.
        boolean hasReadProtocol = UnifiedApi.getAppProvider().getProtocolMode() == 1;
        viewDelegate.setProtocolText(getResources().getString(R.string.user_register_service_policy),
                hasReadProtocol ? getResources().getString(R.string.already_read) + " " : ""
                , getResources().getString(R.string.user_register_privacy_policy)
                , new ClickableSpan() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View widget) {
                        UnifiedApi.getProtocolProvider().openServicePolicy(getActivity(), getResources().getString(R.string.user_register_service_policy));
                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(hasReadProtocol);
                        ds.setColor(hasReadProtocol ? getResources().getColor(R.color.c10) :
                                getResources().getColor(R.color.c32));
                    }
                }, new ClickableSpan() {
                    // The middle span only records the tap for tracking and is drawn in c41 with
                    // no underline.
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View widget) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(getResources().getColor(R.color.c41));
                    }
                }, new ClickableSpan() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View widget) {
                        UnifiedApi.getProtocolProvider().openPrivacyPolicy(getActivity(), getResources().getString(R.string.user_register_privacy_policy));
                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(hasReadProtocol);
                        ds.setColor(hasReadProtocol ? getResources().getColor(R.color.c10) :
                                getResources().getColor(R.color.c32));
                    }
                });
        viewDelegate.setCountry(countries);

        // For an email presenter in a domestic country with phone registration preferred, the view
        // is told to restrict the verification type, matching the choice CountrySelectFragment
        // makes for the same condition.
        if (viewDelegate.getAccountType() == UniAccountUniversalInfo.AccountType.Email
                && CountryUtils.isDomestic(countries)
                && OemConfig.getInstance().isPhoneRegisterPreferred()) {
            viewDelegate.restrictVerificationType();
        }
    }

    public void initGeeTest() {
        this.geeTestManager.setCallback(this);
        // Passing null gives the manager no custom loading image view.
        this.geeTestManager.setLoadImageView((GT3LoadImageView) null);
    }

    @Override
    public void onDestroyView() {
        // Destroyed together with the view, because its callbacks read viewDelegate.
        if (this.geeTestManager != null) {
            this.geeTestManager.destroy();
        }
        super.onDestroyView();
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == com.mm.android.usermodule.R.id.submit_button) {
            // With GeeTest enabled, the submission waits for the slide check and continues from
            // onVerifySuccess; otherwise the code request starts at once.
            if (this.geeTestManager != null && OemConfig.getInstance().isGeeTestEnabled()) {
                this.geeTestManager.startVerify();
            } else {
                submitRegister();
            }
        } else if (id == com.mm.android.usermodule.R.id.protocol) {
            viewDelegate.onProtocolClick();
        } else if (id == com.mm.android.usermodule.R.id.change_method) {
            // The change-method and change-verification-type controls both rebuild the screen with
            // the switched type.
            switchVerificationType();
        } else if (id == com.mm.android.usermodule.R.id.change_verification_type) {
            switchVerificationType();
        } else if (id == com.mm.android.usermodule.R.id.title_back) {
            navigateBack();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void navigateBack() {
        ClickUtils.hideSoftInput(getActivity());
        // More than one back-stack entry means there is an earlier step to return to; with one
        // entry or none, the host activity is closed.
        if (this.getFragmentManager().getBackStackEntryCount() > 1) {
            getFragmentManager().popBackStack();
        } else {
            getActivity().finish();
        }
    }

    private void submitRegister() {
        ClickUtils.hideSoftInput(getActivity());

        // An unchecked agreement blocks the request only while the protocol row is visible.
        if (viewDelegate.isProtocolVisible() && !viewDelegate.isProtocolChecked()) {
            showToastRes(R.string.user_account_register_agree_clauses);
            return;
        }
        // The password must pass the validity check and must not be judged weak against the
        // account; otherwise only the stronger-password toast is shown.
        if (CryptoUtils.isValidPassword(viewDelegate.getPassword())
                && !CryptoUtils.isWeakPassword(viewDelegate
                .getAccount(), viewDelegate.getPassword(), getContext().getApplicationContext())) {
            final UniAccountUniversalInfo info = new UniAccountUniversalInfo();
            // An account made only of digits is treated as a phone number, and anything else as an
            // email.
            if (isPhoneNumber(viewDelegate.getAccount())) {
                info.setAccountType(UniAccountUniversalInfo.AccountType.Phone);
            } else {
                info.setAccountType(UniAccountUniversalInfo.AccountType.Email);
            }
            info.setUsage(viewDelegate.getUsage());
            info.setAccount(viewDelegate.getAccount());
            info.setOriginalPassword(viewDelegate.getPassword());
            // The info object keeps both the plain password and its encoded form; it later goes to
            // step two and from there back to the caller.
            info.setPassword(PasswordUtils.encodePassword(viewDelegate.getPassword()));
            /**
             * @描述:+ 与86
             */
            if (viewDelegate.getAreaCode() != null && !viewDelegate.getAreaCode().equals("") && viewDelegate.getAreaCode().length() > 1) {
                // Drops the first character, so "+86" becomes "86"; a value of one character or
                // fewer leaves the area code empty.
                info.setAreaCode(viewDelegate.getAreaCode().substring(1));
            } else {
                info.setAreaCode("");
            }


            // The progress dialog stays up until the callback, which dismisses it before looking
            // at the result.
            showProgress(R.layout.user_module_common_progressdialog_layout);

            // Success (what == 1) moves to step two with this same info object.
            UnifiedApi.getAccountProvider().sendValidCode(info, new MessageCallback() {
                @Override
                public void handleBusiness(Message message) {
                    // The reply can arrive after the fragment has detached; returning early keeps
                    // the handler from touching a missing activity or view.
                    if (!isAdded() || getActivity() == null) {
                        return;
                    }
                    dismissProgress();
                    if (message.what == 1) {
                        goToStep2(info);
                    } else if (message.obj instanceof BusinessException) {
                        BusinessException exception = (BusinessException) message.obj;
                        // Error 2026 opens ValidCodeDialog, keyed by the account type the view
                        // reports; any other business error is shown as a toast.
                        if (exception.errorCode == 2026) {
                            ValidCodeDialog.show(getActivity(),
                                    viewDelegate.getAccountType() == UniAccountUniversalInfo.AccountType.Phone ?
                                            "GetValidCodeToPhone" :
                                            "GetValidCodeToEmail");
                        } else {
                            showToastText(ErrorCodeUtils.getErrorMessage(exception,getActivity()));
                        }
                    }
                }
            });

        } else {
            showToastRes(R.string.choose_stronger_password_tip);
        }
    }


        /**
         * Needs arguments, since the type and countries are read from them again. The new fragment
         * is added above this hidden one on the back stack, with the same slide animations as the
         * country step.
         */
        public void goToStep2(UniAccountUniversalInfo accountInfo) {
        Fragment nextFragment = UserVerificationStep2Fragment.newInstance();
        int type = getArguments().getInt("USER_VERIFICATION_TYPE", 0);
        final String countries = getArguments().getString("USER_VERIFICATION_PARAMETER_COUNTRYS", "");
        final Bundle extras = new Bundle();
        extras.putInt("USER_VERIFICATION_TYPE", type);
        extras.putSerializable("USER_VERIFICATION_PARAMETER", accountInfo);
        extras.putString("USER_VERIFICATION_PARAMETER_COUNTRYS", countries);
        nextFragment.setArguments(extras);

        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.user_module_slide_in_right, R.anim.user_module_slide_out_left, R.anim.user_module_slide_left_back_in, R.anim.user_module_slide_right_back_out)
                .hide(this)
                .add(R.id.comment, nextFragment)
                .addToBackStack(null).commit();
    }

    public void switchVerificationType() {
        // Uses replace without addToBackStack, so the back stack is unchanged and Back does not
        // return to the previous type.
        final Fragment nextFragment = newInstance();
        final int type = getArguments().getInt("USER_VERIFICATION_TYPE", 0);

        final Bundle extras = new Bundle();
        // switchAccountType derives the new type from the current one; countries comes from the
        // field filled in getDelegateClass.
        extras.putInt("USER_VERIFICATION_TYPE", RequestCodeHelper.switchAccountType(type));
        extras.putString("USER_VERIFICATION_PARAMETER_COUNTRYS", countries);
        nextFragment.setArguments(extras);

        getFragmentManager().beginTransaction()
                .replace(R.id.comment, nextFragment)
                .commit();
    }

    private boolean isPhoneNumber(String tmp) {
        Pattern p1 = Pattern.compile("[0-9]*");
        Matcher m = p1.matcher(tmp);
        return m.matches();
    }

    /**
     * Receives the slide result as JSON, pulls out the three geetest fields and has the server
     * check them together with the account and usage; the outcome goes back to the manager through
     * setVerifyResult.
     */
    @Override
    public void onCheckValid(String validString, String geeTestValid) {
        LogUtils.debug("225650", "checkGeeTestValid" + validString);
        JSONObject result = null;
        String geetest_challenge = "";
        String geetest_seccode = "";
        String geetest_validate = "";
        // An empty or unparseable string leaves all three fields as "", and the server check is
        // still sent; a parse error is only printed.
        try {
            if (!TextUtils.isEmpty(validString)) {
                result = new JSONObject(validString);
                geetest_challenge = result.optString("geetest_challenge");
                geetest_seccode = result.optString("geetest_seccode");
                geetest_validate = result.optString("geetest_validate");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.debug("225650", "cetGeeTestValid" + result);
        String account = viewDelegate.getAccount();
        String usage = String.valueOf(viewDelegate.getUsage());
        UnifiedApi.getAccountProvider().checkGeeTestValid(geeTestValid, geetest_challenge, geetest_validate, geetest_seccode, account, usage, new MessageCallback() {
            @Override
            public void handleBusiness(Message message) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                // Success marks the verification as passed; a BusinessException marks it as
                // failed.
                if (message.what == 1) {
                    if (geeTestManager != null) {
                        geeTestManager.setVerifyResult(true);
                    }
                } else if (message.obj instanceof BusinessException) {
                    if (geeTestManager != null) {
                        geeTestManager.setVerifyResult(false);
                    }
                }
            }
        });

    }

    /**
     * Fetches the GeeTest configuration for this account and usage and hands the string to the
     * manager; a business error reports the verification as failed.
     */
    @Override
    public void onRequestConfig() {
        String account = viewDelegate.getAccount();
        String usage = String.valueOf(viewDelegate.getUsage());
        UnifiedApi.getAccountProvider().getGeeTestConfig(account, usage, new MessageCallback() {
            @Override
            public void handleBusiness(Message message) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                if (message.what == 1) {
                    // A null payload is ignored, so setConfig only receives a non-null string.
                    if (geeTestManager != null && message.obj != null) {
                        geeTestManager.setConfig((String) message.obj);
                    }
                } else if (message.obj instanceof BusinessException) {
                    if (geeTestManager != null) {
                        geeTestManager.setVerifyResult(false);
                    }
                }
            }
        });

    }

    /**
     * The slide check passed, so the normal submission runs, including its protocol and password
     * checks.
     */
    @Override
    public void onVerifySuccess() {
        LogUtils.debug("225650", "恭喜您，忘记密码账户验证成功");
        submitRegister();
    }

    /**
     * Failure is only logged; tapping submit again starts a new verification.
     */
    @Override
    public void onVerifyFailed(String errorCode) {
        LogUtils.debug("225650", "忘记密码账户失败 错误码" + errorCode);
    }
}
