/*
 * Second step of registration or password reset. The user enters the code sent by step one, and
 * the account info from the arguments is completed with it and sent to the server. The presenter
 * class comes from the request type, and the tip shows a masked phone number or email. The submit
 * button is enabled only while the code field holds non-blank text. The view's usage decides
 * between registerAccount and resetPassword; on success both finish the host activity with
 * RESULT_OK and the account info, and on error they go through handleError. onValidCodeClick can
 * resend the code, and it restarts the countdown.
 */
package com.mm.android.usermodule.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.entity.user.UniAccountUniversalInfo;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.CryptoUtils;
import com.mm.android.mobilecommon.widget.SimpleTextWatcher;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.base.presenter.FragmentPresenter;
import com.mm.android.usermodule.widget.ValidCodeDialog;
import com.mm.android.mobilecommon.widget.SMSValidEditText;

public class UserVerificationStep2Fragment extends FragmentPresenter<UserVerificationStep2Presenter> implements View.OnClickListener, SMSValidEditText.SMSValidClickListener {

    /**
     * Filled in initData from the arguments. onSubmit and onValidCodeClick use it directly, so
     * they depend on step one having supplied it, as goToStep2 does.
     */
    public UniAccountUniversalInfo accountInfo;

    public static Fragment newInstance() {
        return new UserVerificationStep2Fragment();
    }

    @Override
    protected Class<? extends UserVerificationStep2Presenter> getDelegateClass() {
        // Arguments must be present here; only the type is read now, and the country is read later
        // when registering.
        int type = getArguments().getInt("USER_VERIFICATION_TYPE", 0);
        return UserVerificationStep2Presenter.getClassByType(type);
    }

    @Override
    protected void bindEvents() {
        viewDelegate.setOnClickListener(this, com.mm.android.usermodule.R.id.submit_button, R.id.title_back);
        viewDelegate.setOnGetValidCodeListener(this);
        viewDelegate.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Uses the trimmed length, so input of only spaces keeps submit disabled.
                viewDelegate.setSubmitEnabled(s.toString().trim().length() != 0);
            }
        });
    }

    @Override
    protected void initData() {
        accountInfo = (UniAccountUniversalInfo) getArguments().getSerializable("USER_VERIFICATION_PARAMETER");
        // Without account info the tip stays unset and nothing else is prepared.
        if (accountInfo == null) {
            return;
        }
        String message = accountInfo.getAccount();
        // Phone numbers are masked together with the area code and emails on their own; any other
        // type shows the raw account.
        if (accountInfo.getAccountType() == UniAccountUniversalInfo.AccountType.Phone) {
            message = getResources().getString(com.mm.android.usermodule.R.string.user_verify_valid_code_valid_code_sent_to_phone_number,
                    CryptoUtils.maskPhone(message, accountInfo.getAreaCode()));
        } else if (accountInfo.getAccountType() == UniAccountUniversalInfo.AccountType.Email) {
            message = getResources().getString(com.mm.android.usermodule.R.string.user_verify_valid_code_valid_code_sent_to_email_address, CryptoUtils.maskEmail(message));
        }
        viewDelegate.setTip(message);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == com.mm.android.usermodule.R.id.submit_button) {
            onSubmit();
        } else if (id == R.id.title_back) {
            goBack();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public void onSubmit() {
        // Sets the code before choosing the request; a usage other than Register or ResetPassword
        // does nothing further.
        accountInfo.setValideCode(viewDelegate.getValidCode());
        if (viewDelegate.getUsage() == UniAccountUniversalInfo.Usage.Register) {
            registerAccount();
        } else if (viewDelegate.getUsage() == UniAccountUniversalInfo.Usage.ResetPassword) {
            resetPassword();
        }
    }

    private void registerAccount() {
        accountInfo.setValideCode(viewDelegate.getValidCode());

        showProgress(R.layout.user_module_common_progressdialog_layout);

        // The country code comes from step one and is "" if absent; resetPassword sends no
        // country.
        String countryCode = getArguments().getString("USER_VERIFICATION_PARAMETER_COUNTRYS", "");
        UnifiedApi.getAccountProvider().register(accountInfo, countryCode, new MessageCallback() {
            @Override
            public void handleBusiness(Message message) {
                // Skips the result if the fragment is no longer attached, since the handlers below
                // need an activity.
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                dismissProgress();
                if (message.what == 1) {
                    showToastRes(R.string.user_register_register_success);
                    finishWithResult();
                } else if (message.obj instanceof BusinessException) {
                    BusinessException exception = (BusinessException) message.obj;
                    handleError(exception);
                }
            }
        });
    }

    private void resetPassword() {
        accountInfo.setValideCode(viewDelegate.getValidCode());

        showProgress(R.layout.user_module_common_progressdialog_layout);

        UnifiedApi.getAccountProvider().resetPassword(accountInfo, new MessageCallback() {
            @Override
            public void handleBusiness(Message message) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                dismissProgress();
                if (message.what == 1) {
                    showToastRes(com.mm.android.usermodule.R.string.user_forget_pwd_forget_pwd_success);
                    finishWithResult();
                } else if (message.obj instanceof BusinessException) {
                    BusinessException exception = (BusinessException) message.obj;
                    handleError(exception);
                }
            }
        });
    }

    /**
     * Passes the completed account info, with password and code, back to whoever started the
     * activity, then closes it.
     */
    private void finishWithResult() {
        viewDelegate.onVerifySuccess();
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("USER_VERIFICATION_PARAMETER", accountInfo);
        data.putExtras(bundle);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    private void handleError(BusinessException exception) {
        // Codes 23020 to 23022 show inline on the view, 23002 always opens the account-exists
        // dialog, and 23003 opens it only when registering; everything else becomes a toast.
        switch (exception.errorCode) {
            case 23020:
            case 23021:
            case 23022:
                viewDelegate.showError(ErrorCodeUtils.getErrorMessage(exception,getActivity()));
                break;
            case 23002:
                showAccountExistDialog();
                break;
            case 23003:
                if (viewDelegate.getUsage() == UniAccountUniversalInfo.Usage.Register) {
                    showAccountExistDialog();
                    break;
                }
                // other usages fall through to the plain error toast
            default:
                showToastText(ErrorCodeUtils.getErrorMessage(exception,getActivity()));
        }
    }

    private void showAccountExistDialog() {
        // The title is chosen by the view's account type: the phone text for Phone and the email
        // text otherwise.
        int messageRes = viewDelegate.getAccountType() == UniAccountUniversalInfo.AccountType.Phone ?
                com.mm.android.usermodule.R.string.user_register_register_failed_for_exist_phone :
                com.mm.android.usermodule.R.string.user_register_register_failed_for_exist_email;
        new LCAlertDialog.Builder(getActivity())
                .setTitle(messageRes)
                .setLeftButton(com.mm.android.usermodule.R.string.common_cancel, null)
                .setRightButton(com.mm.android.usermodule.R.string.register_verification_goto_login, new LCAlertDialog.ButtonClickListener() {
                    // The go-to-login button only closes the activity; the cancel button passes no
                    // listener.
                    @Override
                    public void onButtonClick(LCAlertDialog dialog, int id, boolean checked) {
                        getActivity().finish();
                    }
                }).build().show(getActivity().getSupportFragmentManager(), null);
    }

    private void goBack() {
        ClickUtils.hideSoftInput(getActivity());
        // Same rule as step one: pop when an earlier entry exists, otherwise finish the activity.
        if (this.getFragmentManager().getBackStackEntryCount() > 1) {
            getFragmentManager().popBackStack();
        } else {
            getActivity().finish();
        }
    }

    /**
     * Resends the code for the same account info. Success restarts the countdown, error 2026 shows
     * ValidCodeDialog by account type, and other business errors show a toast.
     */
    @Override
    public void onValidCodeClick() {
        showProgress(R.layout.user_module_common_progressdialog_layout);
        UnifiedApi.getAccountProvider().sendValidCode(accountInfo, new MessageCallback() {
            @Override
            public void handleBusiness(Message message) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                dismissProgress();
                if (message.what == 1) {
                    viewDelegate.startCountDown();
                } else if (message.obj instanceof BusinessException) {
                    BusinessException exception = (BusinessException) message.obj;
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
    }
}
