/*
 * Gives the password step's field a hidden-text input type and, when asked, checks its current
 * text against the length and character rules.
 */
package com.mm.android.usermodule.bind;

import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

import com.mm.android.mobilecommon.utils.PasswordChecker;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.base.presenter.ViewDelegate;

/**
 * The page where the account's new password is typed.
 */
public class PasswordStepPresenter extends ViewDelegate {

    @Override
    protected int getLayoutId() {
        return R.layout.user_module_fragment_password_step3;
    }

    private EditText password() {
        return get(R.id.password_input);
    }

    public void initInputView() {
        password().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    public void setPasswordTextWatcher(TextWatcher watcher) {
        password().addTextChangedListener(watcher);
    }

    public String getPassword() {
        // Not trimmed, so spaces are part of the password and its length.
        return password().getText().toString();
    }

    /** 8 to 32 characters. */
    public boolean isPasswordLengthValid() {
        // Example: 7 characters fail, 8 and 32 pass, 33 fail.
        return getPassword().length() >= 8 && getPassword().length() <= 32;
    }

    /** Letters, digits and symbols only, of at least two of these kinds. */
    public boolean isPasswordFormatValid() {
        int check = PasswordChecker.checkPassword(getPassword(), getPassword(), null);
        // Only the checker results 60003 and 60005 count as invalid here; any other result passes.
        return check != 60003 && check != 60005;
    }
}
