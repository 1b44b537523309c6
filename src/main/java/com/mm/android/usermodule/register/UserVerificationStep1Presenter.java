/*
 * Drives the first verification page for one fixed pair of usage (register or reset password) and
 * account type (phone or e-mail), chosen by getClassByType from a request code. initWidgets shapes
 * the page for that pair: the area code and phone keypad appear only for phones, and the terms
 * checkbox and text only when registering. The getters then read the typed account, password, area
 * code and terms state back for the caller.
 */
package com.mm.android.usermodule.register;

import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.android.mobilecommon.entity.user.UniAccountUniversalInfo.AccountType;
import com.mm.android.mobilecommon.entity.user.UniAccountUniversalInfo.Usage;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.base.presenter.ViewDelegate;
import com.mm.android.usermodule.helper.CountryHelper;
import com.mm.android.usermodule.helper.RequestCodeHelper;

/**
 * The account and password page of registering (with the terms to agree to) or of resetting a
 * forgotten password; one subclass for each use and account type.
 */
public abstract class UserVerificationStep1Presenter extends ViewDelegate {
    /**
     * Set by each subclass's constructor and never changed.
     */
    private final Usage usage;
    private final AccountType accountType;

    UserVerificationStep1Presenter(Usage usage, AccountType accountType) {
        this.usage = usage;
        this.accountType = accountType;
    }

    /** The page for a request code: operation 1 resets a password, any other registers. */
    public static Class<? extends UserVerificationStep1Presenter> getClassByType(int type, String countries) {
        // A clear channel bit means phone; a set bit (1 << 30) means e-mail.
        boolean phone = RequestCodeHelper.getAccountType(type) == 0;
        // Example: 1 << 30 | 1 gives ResetEmail, 0 gives RegisterPhone, and 1 << 30 | 11 gives
        // RegisterEmail.
        if (RequestCodeHelper.getOperateType(type) == 1) {
            return phone ? ResetPhone.class : ResetEmail.class;
        }
        return phone ? RegisterPhone.class : RegisterEmail.class;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_module_fragment_verification_step1;
    }

    @Override
    protected void initWidgets() {
        boolean phone = accountType == AccountType.Phone;
        ((TextView) get(R.id.verification_title)).setText(usage == Usage.Register ? R.string.user_register_title : R.string.user_forget_pwd_title);
        get(R.id.area_code).setVisibility(phone ? View.VISIBLE : View.GONE);
        EditText account = get(R.id.account_input);
        // The hint and keyboard follow the account type: a phone keypad, or text with the e-mail
        // variation.
        account.setHint(phone ? R.string.user_register_or_forget_pwd_please_input_phone : R.string.user_register_or_forget_pwd_please_input_email);
        account.setInputType(phone ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        ((TextView) get(R.id.change_verification_type)).setText(phone ? R.string.user_register_use_email : R.string.user_register_use_phone);
        // The terms are shown only when registering, so isProtocolVisible is false on reset pages.
        int protocol = usage == Usage.Register ? View.VISIBLE : View.GONE;
        get(R.id.protocol).setVisibility(protocol);
        get(R.id.protocol_text).setVisibility(protocol);
    }

    public Usage getUsage() {
        return usage;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    /** Shows the terms as "prefix service & privacy", each part with its span. */
    public void setProtocolText(String service, String prefix, String privacy, ClickableSpan serviceSpan, ClickableSpan middleSpan, ClickableSpan privacySpan) {
        SpannableStringBuilder text = new SpannableStringBuilder(prefix);
        append(text, service, serviceSpan);
        append(text, " & ", middleSpan);
        append(text, privacy, privacySpan);
        TextView view = get(R.id.protocol_text);
        view.setText(text);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void append(SpannableStringBuilder text, String part, ClickableSpan span) {
        int start = text.length();
        text.append(part);
        // EXCLUSIVE_EXCLUSIVE keeps text appended later at either edge outside this span, so each
        // part keeps only its own span.
        text.setSpan(span, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /** The calling code of the country, before a phone number. */
    public void setCountry(String countryCode) {
        ((TextView) get(R.id.area_code)).setText(CountryHelper.getInstance().getAreaCode(countryCode));
    }

    public String getAreaCode() {
        // Reads the text shown, for example "+86", or "" when the country had no calling code.
        return ((TextView) get(R.id.area_code)).getText().toString();
    }

    /** Keeps the page on its account type (no switch to the other). */
    public void restrictVerificationType() {
        get(R.id.change_verification_type).setVisibility(View.GONE);
    }

    /**
     * The protocol view's selected state serves as the checkbox, and each call flips it.
     */
    public void onProtocolClick() {
        get(R.id.protocol).setSelected(!isProtocolChecked());
    }

    public boolean isProtocolVisible() {
        return get(R.id.protocol).getVisibility() == View.VISIBLE;
    }

    public boolean isProtocolChecked() {
        return get(R.id.protocol).isSelected();
    }

    /**
     * Trimmed, while getPassword is not.
     */
    public String getAccount() {
        return ((EditText) get(R.id.account_input)).getText().toString().trim();
    }

    public String getPassword() {
        return ((EditText) get(R.id.password_input)).getText().toString();
    }

    /**
     * Each subclass only fixes its usage and account type.
     */
    public static class RegisterPhone extends UserVerificationStep1Presenter {
        public RegisterPhone() {
            super(Usage.Register, AccountType.Phone);
        }
    }

    public static class RegisterEmail extends UserVerificationStep1Presenter {
        public RegisterEmail() {
            super(Usage.Register, AccountType.Email);
        }
    }

    public static class ResetPhone extends UserVerificationStep1Presenter {
        public ResetPhone() {
            super(Usage.ResetPassword, AccountType.Phone);
        }
    }

    public static class ResetEmail extends UserVerificationStep1Presenter {
        public ResetEmail() {
            super(Usage.ResetPassword, AccountType.Email);
        }
    }
}
