/*
 * Wraps the code step's layout around an SMSValidEditText and exposes its get-code listener,
 * countdown, trimmed code and an error line.
 */
package com.mm.android.usermodule.bind;

import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.mm.android.mobilecommon.widget.SMSValidEditText;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.base.presenter.ViewDelegate;

/**
 * The code page of an account operation: where the code went, the code field and its error.
 */
public class UserChangeStep2Presenter extends ViewDelegate {

    @Override
    protected int getLayoutId() {
        return R.layout.user_module_fragment_bind_step2;
    }

    @Override
    protected void initWidgets() {
        // Submit starts disabled, so a text watcher added through addTextChangedListener must
        // enable it once a code is typed.
        setSubmitEnabled(false);
    }

    private SMSValidEditText code() {
        return get(R.id.valid_code);
    }

    public void setTip(String tip) {
        ((TextView) get(R.id.tip)).setText(tip);
    }

    public void setOptionVisible(boolean visible) {
        get(R.id.option).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOnGetValidCodeListener(SMSValidEditText.SMSValidClickListener listener) {
        code().setSMSValidOnclick(listener);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        code().addTextChangedListener(watcher);
    }

    public String getValidCode() {
        // Trimmed, so spaces pasted around the code do not count.
        return code().getValidCode().trim();
    }

    public void startCountDown() {
        code().startCountDown();
    }

    /**
     * Setting an empty string clears the shown error.
     */
    public void showError(String error) {
        ((TextView) get(R.id.verify_error)).setText(error);
    }
}
