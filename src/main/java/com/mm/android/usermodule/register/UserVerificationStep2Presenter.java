/*
 * Builds the second page of registering or resetting a password, where the user types the code
 * that was sent. initWidgets sets the page title from the usage and starts with submit disabled.
 * The other instance methods read and drive the code field (valid_code) and the tip and error
 * texts. getClassByType picks the concrete class from a request-code type, and each nested
 * subclass only fixes the usage and account type passed to the constructor. Every widget method
 * looks its view up through get, so it needs the layout from getLayoutId to be in place first.
 */
package com.mm.android.usermodule.register;

import android.text.TextWatcher;
import android.widget.TextView;

import com.mm.android.mobilecommon.entity.user.UniAccountUniversalInfo.AccountType;
import com.mm.android.mobilecommon.entity.user.UniAccountUniversalInfo.Usage;
import com.mm.android.mobilecommon.widget.SMSValidEditText;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.base.presenter.ViewDelegate;
import com.mm.android.usermodule.helper.RequestCodeHelper;

/**
 * The code page of registering or resetting a password: where the code went, the code field and
 * its error; one subclass for each use and account type.
 */
public abstract class UserVerificationStep2Presenter extends ViewDelegate {
    /**
     * Fixed by the subclass; initWidgets uses it to choose between the register and the
     * forgot-password title.
     */
    private final Usage usage;
    private final AccountType accountType;

    /**
     * Package-private, so only classes in this package, such as the four nested ones, can choose a
     * usage and account type.
     */
    UserVerificationStep2Presenter(Usage usage, AccountType accountType) {
        this.usage = usage;
        this.accountType = accountType;
    }

    /**
     * An account type of 0 from RequestCodeHelper counts as phone and any other value as email. An
     * operate type of 1 gives a reset class and any other value a register class. For example,
     * account type 0 with operate type 1 returns ResetPhone.
     */
    public static Class<? extends UserVerificationStep2Presenter> getClassByType(int type) {
        boolean phone = RequestCodeHelper.getAccountType(type) == 0;
        if (RequestCodeHelper.getOperateType(type) == 1) {
            return phone ? ResetPhone.class : ResetEmail.class;
        }
        return phone ? RegisterPhone.class : RegisterEmail.class;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_module_fragment_verification_step2;
    }

    @Override
    protected void initWidgets() {
        ((TextView) get(R.id.verification_title)).setText(usage == Usage.Register ? R.string.user_register_title : R.string.user_forget_pwd_title);
        // Submit starts disabled, and this class never enables it again.
        setSubmitEnabled(false);
    }

    public Usage getUsage() {
        return usage;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public void setTip(String tip) {
        ((TextView) get(R.id.tip)).setText(tip);
    }

    public void setOnGetValidCodeListener(SMSValidEditText.SMSValidClickListener listener) {
        ((SMSValidEditText) get(R.id.valid_code)).setSMSValidOnclick(listener);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        ((SMSValidEditText) get(R.id.valid_code)).addTextChangedListener(watcher);
    }

    /**
     * Leading and trailing spaces are trimmed, so a code pasted with stray spaces comes back
     * without them.
     */
    public String getValidCode() {
        return ((SMSValidEditText) get(R.id.valid_code)).getValidCode().trim();
    }

    public void startCountDown() {
        ((SMSValidEditText) get(R.id.valid_code)).startCountDown();
    }

    /** The account is done: no more codes are asked for. */
    public void onVerifySuccess() {
        ((SMSValidEditText) get(R.id.valid_code)).stopCountDown();
    }

    /**
     * Only sets the text of verify_error; nothing in this class clears it.
     */
    public void showError(String error) {
        ((TextView) get(R.id.verify_error)).setText(error);
    }

    public static class RegisterPhone extends UserVerificationStep2Presenter {
        public RegisterPhone() {
            super(Usage.Register, AccountType.Phone);
        }
    }

    public static class RegisterEmail extends UserVerificationStep2Presenter {
        public RegisterEmail() {
            super(Usage.Register, AccountType.Email);
        }
    }

    public static class ResetPhone extends UserVerificationStep2Presenter {
        public ResetPhone() {
            super(Usage.ResetPassword, AccountType.Phone);
        }
    }

    public static class ResetEmail extends UserVerificationStep2Presenter {
        public ResetEmail() {
            super(Usage.ResetPassword, AccountType.Email);
        }
    }
}
