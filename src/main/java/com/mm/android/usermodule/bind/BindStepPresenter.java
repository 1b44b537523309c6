/*
 * Wraps the step 1 layout: an account field switched between phone and e-mail input, an optional
 * area-code label, a tip, a change-type link and a terms box whose selected state means agreed.
 * Its getters read fresh values from the widgets on each call.
 */
package com.mm.android.usermodule.bind;

import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.usermodule.R;
import com.mm.android.usermodule.base.presenter.ViewDelegate;
import com.mm.android.usermodule.helper.CountryHelper;
import com.mm.android.usermodule.register.UserVerificationStep1Presenter;

/**
 * The page where the phone number or e-mail address to bind (change, export to) is typed, with
 * the terms to agree to.
 */
public class BindStepPresenter extends ViewDelegate {

    @Override
    protected int getLayoutId() {
        return R.layout.user_module_fragment_bind_step1;
    }

    private EditText account() {
        return get(R.id.account_input);
    }

    public void setTipVisible(boolean visible) {
        get(R.id.tip).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setChangeTypeVisible(boolean visible) {
        get(R.id.change_verification_type).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setChangeTypeText(int resId) {
        ((TextView) get(R.id.change_verification_type)).setText(resId);
    }

    public void setAreaCodeVisible(boolean visible) {
        get(R.id.area_code).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCountry(String countryCode) {
        ((TextView) get(R.id.area_code)).setText(CountryHelper.getInstance().getAreaCode(countryCode));
    }

    public String getAreaCode() {
        View areaCode = get(R.id.area_code);
        // A hidden area code, as in the e-mail form, reads as an empty string, so callers can
        // prefix it without checking the mode.
        return areaCode.getVisibility() == View.VISIBLE ? ((TextView) areaCode).getText().toString() : "";
    }

    public void setInputHint(int resId) {
        account().setHint(resId);
    }

    /**
     * Each call adds another watcher without removing earlier ones, and whichever of the two
     * setters runs last decides the keyboard type.
     */
    public void setPhoneTextWatcher(TextWatcher watcher) {
        account().setInputType(InputType.TYPE_CLASS_PHONE);
        account().addTextChangedListener(watcher);
    }

    public void setEmailTextWatcher(TextWatcher watcher) {
        account().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        account().addTextChangedListener(watcher);
    }

    public void setAccountIcon(int resId) {
        ((ImageView) get(R.id.account_icon)).setImageResource(resId);
    }

    public String getAccount() {
        // Trimmed, so surrounding spaces never count toward validation.
        return account().getText().toString().trim();
    }

    /** Shows the terms as "prefix service & privacy" (the register page's form), each link with its span. */
    public void setProtocolText(String service, String prefix, String privacy, ClickableSpan serviceSpan, ClickableSpan privacySpan) {
        SpannableStringBuilder text = new SpannableStringBuilder(prefix);
        UserVerificationStep1Presenter.append(text, service, serviceSpan);
        text.append(" & ");
        UserVerificationStep1Presenter.append(text, privacy, privacySpan);
        TextView view = get(R.id.protocol_text);
        view.setText(text);
        // Without LinkMovementMethod the ClickableSpans would draw but not receive taps.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The selected state is the agreement: each tap flips it, and isProtocolChecked reads it back.
     */
    public void toggleProtocol() {
        get(R.id.protocol).setSelected(!isProtocolChecked());
    }

    /**
     * Lets callers skip the agreement check when the layout hides the terms.
     */
    public boolean isProtocolVisible() {
        return get(R.id.protocol).getVisibility() == View.VISIBLE;
    }

    public boolean isProtocolChecked() {
        return get(R.id.protocol).isSelected();
    }
}
