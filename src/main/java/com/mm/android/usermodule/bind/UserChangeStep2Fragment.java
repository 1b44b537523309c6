/*
 * This fragment is the code-entry step of an account verification flow. It reads a packed
 * verification type and an account record from its arguments, shows a title and the masked phone
 * or email the code went to, and on submit makes one account-provider call chosen by the operation
 * part of that type. Each request shows a progress dialog and answers through a MessageCallback
 * that checks the fragment is still added, then either finishes the host activity, posts EventBus
 * events, or pushes another fragment into R.id.comment. onAttach must run first, because it fills
 * the fields that every other method reads. The shared accountInfo object is changed in place with
 * the typed code, returned tokens and the merge flag, and is then handed on to the next fragment.
 */
package com.mm.android.usermodule.bind;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.common.LCConfiguration;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.entity.device.DHBase;
import com.mm.android.mobilecommon.entity.user.AccountCancellationInfo;
import com.mm.android.mobilecommon.entity.user.UniAccountUniversalInfo;
import com.mm.android.mobilecommon.entity.user.UniAccountUniversalInfo.AccountType;
import com.mm.android.mobilecommon.entity.user.UniUserInfo;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.DeviceCancelEvent;
import com.mm.android.mobilecommon.eventbus.event.IotDeviceCancelEvent;
import com.mm.android.mobilecommon.eventbus.event.account.AccountChangeEvent;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.CryptoUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.mobilecommon.widget.SimpleTextWatcher;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.unifiedapimodule.ProviderManager;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.account.CancelDevicesResultFragment;
import com.mm.android.usermodule.base.presenter.FragmentPresenter;
import com.mm.android.usermodule.helper.RequestCodeHelper;
import com.mm.android.usermodule.widget.ValidCodeDialog;
import com.mm.android.mobilecommon.widget.SMSValidEditText;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the click, title and resend-code listener for its own view delegate, so all user input
 * is routed back into this class.
 */
public class UserChangeStep2Fragment extends FragmentPresenter<UserChangeStep2Presenter> implements View.OnClickListener,
        CommonTitle.TitleClickListener, SMSValidEditText.SMSValidClickListener {
    /**
     * Channel part of the packed verification type, as returned by
     * RequestCodeHelper.getAccountType; 0 selects the phone UI. navigateToStep1 also reuses it to
     * build the next request code.
     */
    private int accountChannel;

    /**
     * Derived once from accountChannel. It picks the phone or email title and tip, and the tag
     * passed to ValidCodeDialog on resend.
     */
    private AccountType accountType;

    /**
     * The record passed to every provider call and forwarded to later steps. Submit, token results
     * and the merge dialog write into it, so its state builds up over the screen's life.
     */
    private UniAccountUniversalInfo accountInfo;

    /**
     * True only when the app provider reports app type 1. It gates the extra events in bindEmail
     * and the request-code conversion in navigateToStep1.
     */
    private boolean userExperiencePlanEnabled;

    /**
     * Operation part of the packed verification type. It selects the title, submit text and which
     * action submitVerification runs.
     */
    private int verificationType;

    /**
     * Returns a fragment with no arguments. The caller must call setArguments before it is
     * attached, because onAttach reads them without a null check.
     */
    public static Fragment newInstance() {
        return new UserChangeStep2Fragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        userExperiencePlanEnabled = ProviderManager.getAppProvider().getAppType() == 1;
        // A missing key gives 0, which RequestCodeHelper then splits into channel and operation.
        int userVerifyType = getArguments().getInt("USER_VERIFICATION_TYPE", 0);
        accountChannel = RequestCodeHelper.getAccountType(userVerifyType);
        // Only channel 0 means phone; every other channel value falls through to email.
        if (accountChannel == 0) {
            accountType = AccountType.Phone;
        } else {
            accountType = AccountType.Email;
        }
        verificationType = RequestCodeHelper.getOperateType(userVerifyType);
        // the change-account flow verifies the new account
        if (verificationType == 5) {
            // The previous account record stays under the plain parameter key, and changeAccount
            // reads it from there as the old side of the change.
            accountInfo = (UniAccountUniversalInfo) getArguments().getSerializable("USER_VERIFICATION_PARAMETER_NEW");
        } else {
            accountInfo = (UniAccountUniversalInfo) getArguments().getSerializable("USER_VERIFICATION_PARAMETER");
        }
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        viewDelegate.setOnClickListener(this, R.id.submit_button);
        viewDelegate.setOnTitleClickListener((CommonTitle.TitleClickListener) this);
        viewDelegate.setOnGetValidCodeListener((SMSValidEditText.SMSValidClickListener) this);
        // The submit button follows the input. For example, "  " trims to length 0 and keeps it
        // disabled, while "1234" enables it.
        viewDelegate.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                viewDelegate.setSubmitEnabled(s.toString().trim().length() > 0);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Reset first so that setupPhoneView alone decides whether the option row comes back.
        viewDelegate.setOptionVisible(false);
        if (accountType == AccountType.Phone) {
            setupPhoneView();
        } else {
            setupEmailView();
        }
        // Types 6 and 8 get their own button labels; every other type, including unknown ones,
        // shows the plain confirm text.
        if (verificationType == 6) {
            viewDelegate.setSubmitText(R.string.common_next);
        } else if (verificationType == 8) {
            viewDelegate.setSubmitText(R.string.user_account_cancellation_confirm);
        } else {
            viewDelegate.setSubmitText(R.string.common_confirm);
        }
        // The countdown starts on entry, matching the tip that a code was already sent.
        // onValidCodeClick restarts it after a successful resend.
        viewDelegate.startCountDown();
    }

    private void setupPhoneView() {
        viewDelegate.setTitle(getPhoneTitle());
        // The phone number is masked using the current user's area code, so a logged-in current
        // user is expected here.
        viewDelegate.setTip(getResources().getString(R.string.user_verify_valid_code_valid_code_sent_to_phone_number,
                CryptoUtils.maskPhone(accountInfo.getAccount(), ProviderManager.getAccountProvider().getCurrentUser().getAreaCode())));
        // The option row is shown only for phone accounts in type 6. Email accounts never show it,
        // since it is hidden above and setupEmailView() does not show it again.
        if (verificationType == 6) {
            viewDelegate.setOptionVisible(true);
        }
    }

    /**
     * Several types share a title: 2, 3 and any unknown type show the bind title, 4 and 6 the
     * verify title, and 7 and 10 the export title.
     */
    private int getPhoneTitle() {
        switch (verificationType) {
            case 2:
                return R.string.user_account_info_bind_phone_number;
            case 3:
                return R.string.user_account_info_bind_phone_number;
            case 4:
                return R.string.user_account_info_verify_phone_number;
            case 5:
                return R.string.user_account_info_change_account;
            case 6:
                return R.string.user_account_info_verify_phone_number;
            case 7:
                return R.string.user_account_apply_export;
            case 8:
                return R.string.user_account_cancellation;
            case 9:
                return R.string.user_account_cancel_devices;
            case 10:
                return R.string.user_account_apply_export;
            case 11:
                return R.string.device_manager_set_password;
            default:
                return R.string.user_account_info_bind_phone_number;
        }
    }

    /**
     * Unlike the phone path, it never turns the option row back on.
     */
    private void setupEmailView() {
        viewDelegate.setTitle(getEmailTitle());
        viewDelegate.setTip(getResources().getString(R.string.user_verify_valid_code_valid_code_sent_to_email_address,
                CryptoUtils.maskEmail(accountInfo.getAccount())));
    }

    /**
     * Email counterpart of getPhoneTitle(), with the same type-to-title mapping.
     */
    private int getEmailTitle() {
        switch (verificationType) {
            case 2:
                return R.string.user_account_info_bind_email_address;
            case 3:
                return R.string.user_account_info_bind_email_address;
            case 4:
                return R.string.user_account_info_verify_email_address;
            case 5:
                return R.string.user_account_info_change_account;
            case 6:
                return R.string.user_account_info_verify_email_address;
            case 7:
                return R.string.user_account_apply_export;
            case 8:
                return R.string.user_account_cancellation;
            case 9:
                return R.string.user_account_cancel_devices;
            case 10:
                return R.string.user_account_apply_export;
            case 11:
                return R.string.device_manager_set_password;
            default:
                return R.string.user_account_info_bind_email_address;
        }
    }

    @Override
    protected Class<? extends UserChangeStep2Presenter> getDelegateClass() {
        return UserChangeStep2Presenter.class;
    }

    /**
     * Only the submit button triggers work, but the tracking call runs for every click that
     * reaches this listener.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit_button) {
            submitVerification();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    /**
     * The typed code is written into accountInfo before dispatch, so each provider call below
     * reads it from there. Types 2 to 11 each map to exactly one action; any other value does
     * nothing and shows no progress.
     */
    private void submitVerification() {
        accountInfo.setValideCode(viewDelegate.getValidCode());
        if (verificationType == 2) {
            bindPhone();
        } else if (verificationType == 3) {
            bindEmail();
        } else if (verificationType == 4) {
            unbindAccount();
        } else if (verificationType == 6) {
            verifyCodeAndNavigate();
        } else if (verificationType == 5) {
            changeAccount();
        } else if (verificationType == 8) {
            cancelAccount();
        } else if (verificationType == 7) {
            exportAccount();
        } else if (verificationType == 9) {
            cancelDevices();
        } else if (verificationType == 10) {
            verifyCodeForNextStep();
        } else if (verificationType == 11) {
            verifySetPasswordCode();
        }
    }

    /**
     * Binds a phone number. On success it toasts, returns RESULT_OK and closes the activity. Codes
     * 23020 to 23022 are shown inline under the input, and other business errors appear as a
     * toast.
     */
    private void bindPhone() {
        showProgress(R.layout.user_module_common_progressdialog_layout);
        ProviderManager.getAccountProvider().bindAccount(accountInfo, new MessageCallback() {
            @Override
            public void handleBusiness(Message message) {
                // The callback may arrive after the fragment is detached, so the UI and activity
                // are touched only while it is still added.
                if (isAdded() && getActivity() != null) {
                    dismissProgress();
                    if (message.what == 1) {
                        showToastRes(R.string.user_account_info_bind_account_success);
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else if (message.obj instanceof BusinessException) {
                        BusinessException businessException = (BusinessException) message.obj;
                        if (businessException.errorCode == 23020
                                || businessException.errorCode == 23021
                                || businessException.errorCode == 23022) {
                            viewDelegate.showError(ErrorCodeUtils.getErrorMessage(businessException, getActivity()));
                        } else {
                            showToastText(ErrorCodeUtils.getErrorMessage(businessException, getActivity()));
                        }
                    }
                }
            }
        });
    }

    /**
     * Binds an email address. This is also re-entered from showAccountExistsDialog with the merge
     * flag set on the same accountInfo.
     */
    private void bindEmail() {
        showProgress(R.layout.user_module_common_progressdialog_layout);
        ProviderManager.getAccountProvider().bindAccount(accountInfo, new MessageCallback() {
            @Override
            public void handleBusiness(Message message) {
                if (isAdded() && getActivity() != null) {
                    dismissProgress();
                    if (message.what == 1) {
                        UniUserInfo userInfo = (UniUserInfo) message.obj;
                        // A user without a password is sent to the password step with the
                        // set-password code returned by the server, and the activity stays open.
                        if (!ProviderManager.getAccountProvider().getCurrentUser().isHasPwd()) {
                            accountInfo.setSetPasswordValideCode(userInfo.getSetPasswordValidCode());
                            goToSetPassword();
                        } else {
                            showToastRes(R.string.user_account_info_bind_account_success);
                            getActivity().setResult(Activity.RESULT_OK);
                            // These three events are posted only when the experience-plan flag is
                            // on; otherwise the activity just finishes with RESULT_OK.
                            if (userExperiencePlanEnabled) {
                                EventBus.getDefault().post(new BaseEvent("userExperiencePlan"));
                                EventBus.getDefault().post(LCConfiguration.ACCOUNT_BIND_SUCCESS);
                                EventBus.getDefault().post(new AccountChangeEvent(""));
                            }
                            getActivity().finish();
                        }
                    } else if (message.obj instanceof BusinessException) {
                        BusinessException businessException = (BusinessException) message.obj;
                        if (businessException.errorCode == 23020
                                || businessException.errorCode == 23021
                                || businessException.errorCode == 23022) {
                            viewDelegate.showError(ErrorCodeUtils.getErrorMessage(businessException, getActivity()));
                        } else if (businessException.errorCode == 23002
                                || businessException.errorCode == 23003) {
                            // the account is already bound elsewhere; offer to merge
                            showAccountExistsDialog(businessException.errorCode == 23002);
                        } else {
                            showToastText(ErrorCodeUtils.getErrorMessage(businessException, getActivity()));
                        }
                    }
                }
            }
        });
    }

    /**
     * Copies the current arguments so USER_VERIFICATION_TYPE carries over, then replaces the
     * parameter with the updated accountInfo. Using hide plus add with addToBackStack keeps this
     * fragment alive underneath, so going back shows it again.
     */
    private void goToSetPassword() {
        ClickUtils.hideSoftInput(getActivity());
        Bundle bundle = new Bundle(getArguments());
        bundle.putSerializable("USER_VERIFICATION_PARAMETER", accountInfo);
        Fragment fragment = UserPasswordStep3Fragment.newInstance();
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction().setCustomAnimations(R.anim.user_module_slide_in_right, R.anim.user_module_slide_out_left, R.anim.user_module_slide_left_back_in, R.anim.user_module_slide_right_back_out)
                .hide(this)
                .add(R.id.comment, fragment).addToBackStack(null);
        transaction.commit();
    }

    /**
     * Unbinds the account. On success it requests user info with a null callback before closing
     * with RESULT_OK.
     */
    private void unbindAccount() {
        showProgress(R.layout.user_module_common_progressdialog_layout);
        ProviderManager.getAccountProvider().unbindAccount(accountInfo, new MessageCallback() {
            @Override
            public void handleBusiness(Message message) {
                if (isAdded() && getActivity() != null) {
                    dismissProgress();
                    if (message.what == 1) {
                        showToastRes(R.string.user_account_info_unbind_account_success);
                        ProviderManager.getAccountProvider().getUserInfo(null);
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else if (message.obj instanceof BusinessException) {
                        BusinessException businessException = (BusinessException) message.obj;
                        if (businessException.errorCode == 23020
                                || businessException.errorCode == 23021
                                || businessException.errorCode == 23022) {
                            viewDelegate.showError(ErrorCodeUtils.getErrorMessage(businessException, getActivity()));
                        } else {
                            showToastText(ErrorCodeUtils.getErrorMessage(businessException, getActivity()));
                        }

                    }
                }
            }
        });
    }

    /**
     * Checks the code with getAccountToken. On success the code in accountInfo is replaced by the
     * string returned in message.obj, so the next step gets that value instead of the typed code.
     */
    private void verifyCodeAndNavigate() {
        showProgress(R.layout.user_module_common_progressdialog_layout);
        ProviderManager.getAccountProvider().getAccountToken(accountInfo, new MessageCallback() {
            @Override
            public void handleBusiness(Message message) {
                if (isAdded() && getActivity() != null) {
                    dismissProgress();
                    if (message.what == 1) {
                        accountInfo.setValideCode((String) message.obj);
                        UserChangeStep2Fragment.this.navigateToStep1();
                    } else if (message.obj instanceof BusinessException) {
                        BusinessException businessException = (BusinessException) message.obj;
                        if (businessException.errorCode == 23020
                                || businessException.errorCode == 23021
                                || businessException.errorCode == 23022) {
                            viewDelegate.showError(ErrorCodeUtils.getErrorMessage(businessException, getActivity()));
                        } else {
                            showToastText(ErrorCodeUtils.getErrorMessage(businessException, getActivity()));
                        }

                    }
                }
            }
        });
    }

    /**
     * Uses the same token call but ignores its result. The typed code is copied into the
     * set-password code slot so the password step receives what the user entered.
     */
    private void verifySetPasswordCode() {
        showProgress(R.layout.user_module_common_progressdialog_layout);
        ProviderManager.getAccountProvider().getAccountToken(accountInfo, new MessageCallback() {
            @Override
            public void handleBusiness(Message message) {
                if (isAdded() && getActivity() != null) {
                    dismissProgress();
                    if (message.what == 1) {
                        accountInfo.setSetPasswordValideCode(accountInfo.getValideCode());
                        goToSetPassword();
                    } else if (message.obj instanceof BusinessException) {
                        BusinessException businessException = (BusinessException) message.obj;
                        if (businessException.errorCode == 23020
                                || businessException.errorCode == 23021
                                || businessException.errorCode == 23022) {
                            viewDelegate.showError(ErrorCodeUtils.getErrorMessage(businessException, getActivity()));
                        } else {
                            showToastText(ErrorCodeUtils.getErrorMessage(businessException, getActivity()));
                        }

                    }
                }
            }
        });
    }

    /**
     * Same as verifyCodeAndNavigate except that success goes to navigateToStep1Direct, which
     * builds a fixed request code.
     */
    private void verifyCodeForNextStep() {
        showProgress(R.layout.user_module_common_progressdialog_layout);
        ProviderManager.getAccountProvider().getAccountToken(accountInfo, new MessageCallback() {
            @Override
            public void handleBusiness(Message message) {
                if (isAdded() && getActivity() != null) {
                    dismissProgress();
                    if (message.what == 1) {
                        accountInfo.setValideCode((String) message.obj);
                        UserChangeStep2Fragment.this.navigateToStep1Direct();
                    } else if (message.obj instanceof BusinessException) {
                        BusinessException businessException = (BusinessException) message.obj;
                        if (businessException.errorCode == 23020
                                || businessException.errorCode == 23021
                                || businessException.errorCode == 23022) {
                            viewDelegate.showError(ErrorCodeUtils.getErrorMessage(businessException, getActivity()));
                        } else {
                            showToastText(ErrorCodeUtils.getErrorMessage(businessException, getActivity()));
                        }

                    }
                }
            }
        });
    }

    /**
     * The old record comes from the plain parameter key and the new one is accountInfo, which
     * onAttach read from the NEW key for type 5.
     */
    private void changeAccount() {
        UniAccountUniversalInfo oldAccountInfo = (UniAccountUniversalInfo) getArguments().getSerializable("USER_VERIFICATION_PARAMETER");
        showProgress(R.layout.user_module_common_progressdialog_layout);
        ProviderManager.getAccountProvider().changeAccount(oldAccountInfo, accountInfo, new MessageCallback() {
            @Override
            public void handleBusiness(Message message) {
                if (isAdded() && getActivity() != null) {
                    dismissProgress();
                    if (message.what == 1) {
                        showToastRes(R.string.user_account_info_change_account_success);
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else if (message.obj instanceof BusinessException) {
                        BusinessException businessException = (BusinessException) message.obj;
                        if (businessException.errorCode == 23020
                                || businessException.errorCode == 23022) {
                            viewDelegate.showError(ErrorCodeUtils.getErrorMessage(businessException, getActivity()));
                        } else if (businessException.errorCode == 23021) {
                            viewDelegate.showError(ErrorCodeUtils.getErrorMessage(businessException, getActivity()));
                            showTimeoutDialog();
                        } else {
                            showToastText(ErrorCodeUtils.getErrorMessage(businessException, getActivity()));
                        }
                    }
                }
            }
        });
    }

    /**
     * The export event is posted after RESULT_OK is set and before the activity finishes.
     */
    private void exportAccount() {
        showProgress(R.layout.user_module_common_progressdialog_layout);
        ProviderManager.getAccountProvider().exportAccountInfo(accountInfo, new MessageCallback() {
            @Override
            public void handleBusiness(Message message) {
                if (isAdded() && getActivity() != null) {
                    dismissProgress();
                    if (message.what == 1) {
                        showToastRes(R.string.mobile_common_bec_operate_success);
                        getActivity().setResult(Activity.RESULT_OK);
                        EventBus.getDefault().post(new BaseEvent("accountInfoExport"));
                        getActivity().finish();
                    } else if (message.obj instanceof BusinessException) {
                        BusinessException businessException = (BusinessException) message.obj;
                        if (businessException.errorCode == 23020
                                || businessException.errorCode == 23021
                                || businessException.errorCode == 23022) {
                            viewDelegate.showError(ErrorCodeUtils.getErrorMessage(businessException, getActivity()));
                        } else {
                            showToastText(ErrorCodeUtils.getErrorMessage(businessException, getActivity()));
                        }
                    }
                }
            }
        });
    }

    /**
     * The keyboard is hidden before the request so the progress dialog and the result are not
     * covered.
     */
    private void cancelAccount() {
        ClickUtils.hideSoftInput(getActivity());
        showProgress(R.layout.user_module_common_progressdialog_layout);
        ProviderManager.getAccountProvider().getCancellationStatus(accountInfo, new MessageCallback() {
            @Override
            public void handleBusiness(Message message) {
                if (isAdded() && getActivity() != null) {
                    dismissProgress();
                    if (message.what == 1) {
                        AccountCancellationInfo accountCancellationInfo = (AccountCancellationInfo) message.obj;
                        // The account closes only when the status shows neither an open-platform
                        // user nor bound devices. Any other success result just dismisses the
                        // progress dialog and leaves the screen open.
                        if (!accountCancellationInfo.isOpenPlatformUser() && !accountCancellationInfo.isHasBindDev()) {
                            showToastText(getActivity().getResources().getString(R.string.mobile_common_bec_operate_success));
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                            // A logout event is posted after finish() with -2 and null as its
                            // arguments.
                            EventBus.getDefault().post(new com.mm.android.mobilecommon.eventbus.event.LoginOutEvent(-2, null));
                        }

                    } else if (message.obj instanceof BusinessException) {
                        BusinessException businessException = (BusinessException) message.obj;
                        if (businessException.errorCode == 23020
                                || businessException.errorCode == 23022
                                || businessException.errorCode == 23021) {
                            viewDelegate.showError(ErrorCodeUtils.getErrorMessage(businessException, getActivity()));
                        } else if (businessException.errorCode == 23031) {
                            showCancelFailedDialog();
                        } else {
                            showToastText(ErrorCodeUtils.getErrorMessage(businessException, getActivity()));
                        }
                    }
                }
            }
        });
    }

    /**
     * Confirming posts a restart event and closes the activity; there is no other button.
     */
    private void showCancelFailedDialog() {
        new LCAlertDialog.Builder(getActivity())
                .setMessage(getResources().getString(R.string.user_account_cancellation_check_failed))
                .setRightButton(R.string.common_confirm, new LCAlertDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(LCAlertDialog dialog, int which, boolean isCheck) {
                        EventBus.getDefault().post(new BaseEvent("accountCancelFailAndRestart"));
                        getActivity().finish();
                    }
                }).build()
                .show(getActivity().getSupportFragmentManager(), null);
    }

    /**
     * Confirming closes the activity; only changeAccount opens this dialog, on code 23021.
     */
    private void showTimeoutDialog() {
        new LCAlertDialog.Builder(getActivity()).setTitle(R.string.common_hint).setMessage(R.string.user_verify_valid_code_operation_time_out)
                .setRightButton(R.string.common_confirm, new LCAlertDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(LCAlertDialog dialog, int which, boolean isCheck) {
                        getActivity().finish();
                    }
                }).build().show(getActivity().getSupportFragmentManager(), null);
    }

    /**
     * The email prompt is the default, and isPhone switches to the phone prompt. The dialog cannot
     * be cancelled, so the user must pick a button, and cancel has no listener.
     */
    private void showAccountExistsDialog(boolean isPhone) {
        int errorMessageId = R.string.account_email_exists_bind_information_prompt;
        errorMessageId = isPhone ? R.string.account_phone_exists_bind_information_prompt : errorMessageId;
        new LCAlertDialog.Builder(getActivity()).setTitle(R.string.common_hint).setMessage(errorMessageId).setCancelable(false)
                .setLeftButton(R.string.common_cancel, null)
                .setRightButton(R.string.common_confirm, new LCAlertDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(LCAlertDialog dialog, int which, boolean isCheck) {
                        // Merging re-runs bindEmail with the same accountInfo, which still holds
                        // the code typed at the first submit, now with merge set to 1.
                        if (accountInfo != null) {
                            accountInfo.setMerge(1);
                            bindEmail();
                        }
                    }
                }).build().show(getActivity().getSupportFragmentManager(), null);
    }

    /**
     * Resends the code to the account in accountInfo after the app provider's beforeRequest hook.
     * On success the countdown restarts; code 2026 opens ValidCodeDialog tagged for phone or
     * email, and other business errors appear as a toast.
     */
    @Override
    public void onValidCodeClick() {
        ProviderManager.getAppProvider().beforeRequest();
        showProgress(R.layout.user_module_common_progressdialog_layout);
        ProviderManager.getAccountProvider().sendValidCode(accountInfo, new MessageCallback() {
            @Override
            public void handleBusiness(Message message) {
                if (isAdded() && getActivity() != null) {
                    dismissProgress();
                    if (message.what == 1) {
                        viewDelegate.startCountDown();
                    } else if (message.obj instanceof BusinessException) {
                        BusinessException businessException = (BusinessException) message.obj;
                        if (businessException.errorCode == 2026) {
                            ValidCodeDialog.show(getActivity(), accountType == AccountType.Phone ? "GetValidCodeToPhone" : "GetValidCodeToEmail");
                        } else {
                            showToastText(ErrorCodeUtils.getErrorMessage(businessException, getActivity()));
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds a new bundle rather than copying the arguments, so only the new type and accountInfo,
     * which now holds the token, reach step 1. The request code combines this screen's channel
     * with operation 5.
     */
    public void navigateToStep1() {
        ClickUtils.hideSoftInput(getActivity());
        Bundle bundle = new Bundle();
        int verifyType = RequestCodeHelper.getRequestCode(accountChannel, 5);
        // For email accounts with the experience-plan flag off, the code also goes through
        // convertRequestCode before it is stored.
        if (accountType == AccountType.Email && !userExperiencePlanEnabled) {
            verifyType = RequestCodeHelper.convertRequestCode(verifyType);
        }
        bundle.putInt("USER_VERIFICATION_TYPE", verifyType);
        bundle.putSerializable("USER_VERIFICATION_PARAMETER", accountInfo);
        Fragment fragment = UserChangeStep1Fragment.newInstance();
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction().setCustomAnimations(R.anim.user_module_slide_in_right, R.anim.user_module_slide_out_left, R.anim.user_module_slide_left_back_in, R.anim.user_module_slide_right_back_out)
                .hide(this)
                .add(R.id.comment, fragment).addToBackStack(null);
        transaction.commit();
    }

    public void navigateToStep1Direct() {
        ClickUtils.hideSoftInput(getActivity());
        Bundle bundle = new Bundle();
        // Unlike navigateToStep1, the channel value here is the fixed constant 1073741824 with
        // operation 7, whatever channel this screen was opened with.
        bundle.putInt("USER_VERIFICATION_TYPE", RequestCodeHelper.getRequestCode(1073741824, 7));
        bundle.putSerializable("USER_VERIFICATION_PARAMETER", accountInfo);
        Fragment fragment = UserChangeStep1Fragment.newInstance();
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction().setCustomAnimations(R.anim.user_module_slide_in_right, R.anim.user_module_slide_out_left, R.anim.user_module_slide_left_back_in, R.anim.user_module_slide_right_back_out)
                .hide(this)
                .add(R.id.comment, fragment).addToBackStack(null);
        transaction.commit();
    }

    /**
     * Branches on the cancel-devices type string compared with the DHDevice and DHIot enum names.
     * Any other value does nothing and shows no progress.
     */
    private void cancelDevices() {
        ClickUtils.hideSoftInput(getActivity());
        if (DHBase.DHType.DHDevice.name().equals(accountInfo.getCancelDevicesType())) {
            showProgress(R.layout.user_module_common_progressdialog_layout);
            // The device call takes account type, account, code and serial number, with two empty
            // strings for its last text parameters.
            ProviderManager.getAccountProvider().cancelDevice(accountInfo.getAccountType().type, accountInfo.getAccount(), accountInfo.getValideCode(), accountInfo.getCancelDeviceSn(), "", "", new MessageCallback() {
                @Override
                public void handleBusiness(Message message) {
                    if (isAdded() && getActivity() != null) {
                        dismissProgress();
                        if (message.what == 1) {
                            showCancelDevicesResult(true);
                            EventBus.getDefault().post(new DeviceCancelEvent(accountInfo.getCancelDeviceSn()));

                        } else if (message.obj instanceof BusinessException) {
                            BusinessException businessException = (BusinessException) message.obj;
                            if (businessException.errorCode == 23020
                                    || businessException.errorCode == 23022
                                    || businessException.errorCode == 23021) {
                                viewDelegate.showError(ErrorCodeUtils.getErrorMessage(businessException, getActivity()));
                            } else {
                                // Business errors other than the inline three open the failure
                                // result page instead of a toast.
                                showCancelDevicesResult(false);
                            }
                        }
                    }
                }
            });
        } else if (DHBase.DHType.DHIot.name().equals(accountInfo.getCancelDevicesType())) {
            showProgress(R.layout.user_module_common_progressdialog_layout);
            // The IoT call takes the code, serial number and product ID instead of account
            // details, again with two empty strings.
            ProviderManager.getAccountProvider().cancelIotDevice(accountInfo.getValideCode(), accountInfo.getCancelDeviceSn(), accountInfo.getCancelDevicesProductID(), "", "", new MessageCallback() {
                @Override
                public void handleBusiness(Message message) {
                    if (isAdded() && getActivity() != null) {
                        dismissProgress();
                        if (message.what == 1) {
                            showCancelDevicesResult(true);
                            // The event carries both serial and product ID so listeners can match
                            // the cancelled IoT device.
                            EventBus.getDefault().post(new IotDeviceCancelEvent(accountInfo.getCancelDeviceSn(), accountInfo.getCancelDevicesProductID()));

                        } else if (message.obj instanceof BusinessException) {
                            BusinessException businessException = (BusinessException) message.obj;
                            if (businessException.errorCode == 23020
                                    || businessException.errorCode == 23022
                                    || businessException.errorCode == 23021) {
                                viewDelegate.showError(ErrorCodeUtils.getErrorMessage(businessException, getActivity()));
                            } else {
                                showCancelDevicesResult(false);
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * Uses replace rather than hide plus add, so this fragment leaves the container; the back
     * stack entry lets a back press restore it.
     */
    private void showCancelDevicesResult(boolean isSuccess) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.comment, CancelDevicesResultFragment.newInstance(isSuccess));
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Only the left title button is handled. With more than one back stack entry it pops one step;
     * with one or none it closes the activity.
     */
    @Override
    public void onTitleClick(int index) {
        if (index == CommonTitle.ID_LEFT) {
            ClickUtils.hideSoftInput(getActivity());
            if (getFragmentManager().getBackStackEntryCount() > 1) {
                getFragmentManager().popBackStack();
            } else {
                getActivity().finish();
            }
        }
    }
}
