/*
 * Base screen for entering a new password twice, shared by the encryption password fragments.
 * onCreateView inflates the layout, sets up a title bar with back and save buttons, wires both
 * inputs and reads the device serial from the arguments. Typing in either input enables save only
 * when both are non-empty. Tapping save runs checkPassword and calls the subclass's onSubmit only
 * if it passes. Subclasses supply the title, the back action and the submit work, and read the
 * entered values through the getters.
 */
package com.mm.android.olddevicemodule.view.encryption;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mm.android.mobilecommon.utils.EmojiInputFilter;
import com.mm.android.mobilecommon.utils.PasswordChecker;
import com.mm.android.mobilecommon.widget.ClearEditText;
import com.mm.android.mobilecommon.widget.ClearPasswordEditText;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.olddevicemodule.R;
import com.mm.android.olddevicemodule.base.DeviceBaseFragment;

public abstract class BaseEncryptionPasswordFragment extends DeviceBaseFragment implements CommonTitle.TitleClickListener {

    private CommonTitle titleBar;
    /**
     * Stays empty until readArguments finds a devSN argument; checkPassword compares it with the
     * new password.
     */
    private String deviceSn = "";
    private ClearPasswordEditText newPasswordInput;
    private ClearPasswordEditText confirmPasswordInput;

    private ClearEditText.TextChangeListener textWatcher = new ClearEditText.TextChangeListener() {
        @Override
        public void beforeTextChanged(EditText view, CharSequence s, int start, int before, int count) {

        }

        @Override
        public void onTextChanged(EditText view, CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(EditText view, Editable s) {
            // The save button is enabled only when both inputs are filled
            titleBar.setTitleEnabled(isInputFilled(), CommonTitle.ID_RIGHT);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView is overridden directly, so this layout is used instead of
        // createContentView.
        View rootView = inflater.inflate(R.layout.fragment_old_device_encryption_password, container, false);
        // The title bar must exist before the inputs get the watcher, because afterTextChanged
        // calls titleBar.
        initTitle(rootView);
        initInputs(rootView);
        readArguments();
        return rootView;
    }

    private void initTitle(View rootView) {
        titleBar = (CommonTitle) rootView.findViewById(R.id.title);
        titleBar.initView(R.drawable.common_title_back, R.drawable.pwd_save_selector, getTitleResId());
        titleBar.setOnTitleClickListener(this);
        // Save starts disabled because both inputs start empty.
        titleBar.setTitleEnabled(false, CommonTitle.ID_RIGHT);
    }

    private void initInputs(View rootView) {
        newPasswordInput = (ClearPasswordEditText) rootView.findViewById(R.id.et_input_psw);
        newPasswordInput.setCopyAble(false);
        // Both inputs get the same character-pattern filter and a 32-character cap from
        // LengthFilter, and copying is turned off.
        newPasswordInput.setFilters(new InputFilter[]{new EmojiInputFilter("[^a-zA-Z0-9\\!\\#\\$\\%\\(\\)\\*\\+\\,\\-\\.\\/\\<\\=\\>\\?\\@\\[\\\\\\]\\^\\_\\`\\{\\|\\}\\~]*"),new InputFilter.LengthFilter(32)});
        newPasswordInput.setTextChangeListener(textWatcher);
        newPasswordInput.requestFocus();
        confirmPasswordInput = (ClearPasswordEditText) rootView.findViewById(R.id.et_input_psw_again);
        confirmPasswordInput.setCopyAble(false);
        confirmPasswordInput.setFilters(new InputFilter[]{new EmojiInputFilter("[^a-zA-Z0-9\\!\\#\\$\\%\\(\\)\\*\\+\\,\\-\\.\\/\\<\\=\\>\\?\\@\\[\\\\\\]\\^\\_\\`\\{\\|\\}\\~]*"),new InputFilter.LengthFilter(32)});
        confirmPasswordInput.setTextChangeListener(textWatcher);
    }

    private boolean isInputFilled() {
        // Checks the raw text, so an input of only spaces counts as filled even though
        // getNewPassword later trims it to empty.
        return !TextUtils.isEmpty(newPasswordInput.getText().toString()) && !TextUtils.isEmpty(confirmPasswordInput.getText().toString());
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments.containsKey("devSN"))
            deviceSn = arguments.getString("devSN");
    }

    @Override
    public void onTitleClick(int type) {
        // Other title positions are ignored.
        switch (type) {
            case CommonTitle.ID_LEFT:
                onTitleBack();
                break;
            case CommonTitle.ID_RIGHT:
                verifyAndSubmit();
                break;
        }
    }

    private void verifyAndSubmit() {
        if (checkPassword()) {
            onSubmit();
        }
    }

    public abstract int getTitleResId();

    public abstract void onTitleBack();

    public abstract void onSubmit();

    public String getNewPassword() {
        // The value is trimmed, so "abc " and "abc" count as the same password in both the checks
        // and the submission.
        return newPasswordInput.getText().toString().trim();
    }

    public String getConfirmPassword() {
        return confirmPasswordInput.getText().toString().trim();
    }

    public String getDeviceSn() {
        return deviceSn;
    }


    private boolean checkPassword() {
        String psw = getNewPassword();
        String password = getConfirmPassword();
        boolean isNeedDo = true;
        // PasswordChecker receives the trimmed values. Results 59999, 60002 and 60003 all show the
        // length rule, and any result not listed leaves isNeedDo true.
        int result = PasswordChecker.checkPassword(psw, password, getActivity());
        switch (result) {
            case 59999:
            case 60002:
            case 60003:
                showLoading(R.string.device_modify_password_rule_length);
                isNeedDo = false;
                break;
            case 60001:
                showLoading(R.string.mobile_common_pwd_not_match);
                isNeedDo = false;
                break;
            case 60005:
                showLoading(R.string.mobile_common_password_too_simple);
                isNeedDo = false;
                break;
        }
        // The password must not be the device serial number
        if (psw.equals(deviceSn)) {
            showLoading(R.string.device_modify_password_rule_no_sn);
            return false;
        }
        // Reached only when the password differs from the serial, so the switch result alone
        // decides.
        return isNeedDo;
    }
}
