/*
 * Final reset step, where the user enters a security code and a new password twice. Confirm is
 * enabled only while the code is non-empty and both password fields hold at least 8 characters; a
 * click hands the three trimmed values to the presenter. The code field's countdown starts as data
 * loads and stops when the fragment is destroyed, and tapping the code button asks the presenter
 * for a new code. The presenter then sends the flow to the next step or to a message screen.
 */
package com.mm.android.lc.ipDevice.reset;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.lc.ipDevice.R;
import com.mm.android.mobilecommon.utils.EmojiInputFilter;
import com.mm.android.mobilecommon.widget.ClearPasswordEditText;
import com.mm.android.mobilecommon.widget.SMSValidEditText;
import com.mm.android.mobilecommon.widget.SimpleTextWatcher;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

/**
 * 重置密码界面
 *
 */
public class ResetPwdFragment<T extends ResetPwdContract.Presenter> extends BaseResetPwdFragment<T>
        implements View.OnClickListener, ResetPwdContract.View, SMSValidEditText.SMSValidClickListener {
    private TextView confirmButton;
    private SMSValidEditText validCodeInput;
    protected ClearPasswordEditText newPasswordInput;
    protected ClearPasswordEditText confirmPasswordInput;
    private TextView tipText;

    /**
     * The code field and both password fields share this watcher, so a change in any of them
     * re-checks the whole rule. For example, code "1234", new password of 8 characters and
     * confirmation of 7 characters leave confirm disabled.
     */
    private SimpleTextWatcher passwordWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            confirmButton.setEnabled((validCodeInput.getValidCode().length()!=0) && (newPasswordInput.getText().toString().length()>=8) && (confirmPasswordInput.getText().toString().length()>=8) ? true : false);
        }
    };



    /**
     * The phone number and the reset-phone flag always go into the arguments; the reset info goes
     * in only when it is not null.
     */
    public static ResetPwdFragment newInstance(String phoneNumber, boolean isResetPhone, ResetPwdInfo resetDevicePwdInfo) {
        ResetPwdFragment fragment = new ResetPwdFragment();
        Bundle args = new Bundle();
        args.putString("RESET_DEVICE_PWD_PHONE_NUMBER_PARAM", phoneNumber);
        args.putBoolean("RESET_DEVICE_PWD_IS_RESET_PHONE_PARAM", isResetPhone);

        if (resetDevicePwdInfo != null)
            args.putSerializable("RESET_DEVICE_PWD_INFO_PARAM", resetDevicePwdInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reset_pwd, container, false);
    }

    @Override
    public void createPresenter() {
        presenter = (T) new ResetPwdPresenter<>(this, getArguments());
    }

    @Override
    protected void initData() {
        // The code countdown starts before the presenter loads, as soon as the screen is set up.
        startValidCountDown();
        ((ResetPwdContract.Presenter) presenter).loadData();
    }

    @Override
    protected void initViews(View view) {
        initTitle(view);
        tipText = view.findViewById(R.id.tv_tip);
        confirmButton = view.findViewById(R.id.tv_confirm);
        confirmButton.setOnClickListener(this);

        newPasswordInput = view.findViewById(R.id.modify_password_new_et);
        confirmPasswordInput = view.findViewById(R.id.modify_password_new_again);
        //屏蔽复制粘贴
        newPasswordInput.setCopyAble(false);
        confirmPasswordInput.setCopyAble(false);

        // Both password fields use one shared filter array: a pattern filter followed by a
        // 32-character cap.
        InputFilter[] passwordfilter = new InputFilter[2];
        // The EmojiInputFilter gets a negated class of letters, digits and a set of ASCII
        // punctuation.
        passwordfilter[0] = new EmojiInputFilter("[^a-zA-Z0-9\\!\\#\\$\\%\\(\\)\\*\\+\\,\\-\\.\\/\\<\\=\\>\\?\\@\\[\\\\\\]\\^\\_\\`\\{\\|\\}\\~]*");
        passwordfilter[1] = new InputFilter.LengthFilter(32);
        newPasswordInput.setFilters(passwordfilter);
        confirmPasswordInput.setFilters(passwordfilter);

        newPasswordInput.addTextChangedListener(passwordWatcher);
        confirmPasswordInput.addTextChangedListener(passwordWatcher);

        validCodeInput = view.findViewById(R.id.et_valid_code);

        validCodeInput.setHintText(R.string.device_pwd_reset_input_safe_code_hint);

        validCodeInput.setSMSValidOnclick(this);
        // The code field feeds the same watcher, so the button follows it too.
        validCodeInput.addTextChangedListener(passwordWatcher);

        InputFilter[] validCodeFilter = new InputFilter[2];
        validCodeFilter[0] = new EmojiInputFilter("[^a-zA-Z0-9\\!\\#\\$\\%\\(\\)\\*\\+\\,\\-\\.\\/\\<\\=\\>\\?\\@\\[\\\\\\]\\^\\_\\`\\{\\|\\}\\~]*");
        // The code is capped at 16 characters and uses the same character pattern as the
        // passwords.
        validCodeFilter[1] = new InputFilter.LengthFilter(16);
        validCodeInput.setFilters(validCodeFilter);
        // Sets the starting state with the same rule as the watcher, because no text change has
        // fired yet.
        confirmButton.setEnabled((validCodeInput.getValidCode().length()!=0) && (newPasswordInput.getText().toString().length()>=8) && (confirmPasswordInput.getText().toString().length()>=8) ? true : false);
    }

    @Override
    public void showTip(String tip) {
        // The presenter's tip text is placed into a formatted string resource.
        tipText.setText(getString(R.string.device_pwd_reset_tip, tip));
    }

    @Override
    public void startValidCountDown() {
        validCodeInput.startCountDown();
    }

    private void initTitle(View rootView) {
        titleBar = rootView.findViewById(R.id.title);
        titleBar.initView(R.drawable.mobile_common_title_back, 0, R.string.mobile_common_reset_device_pwd);
        titleBar.setOnTitleClickListener(this);
    }

    @Override
    public void onValidCodeClick() {
        ((ResetPwdContract.Presenter) presenter).requestValidCode();
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // The code and both passwords are trimmed here before the presenter gets them.
        if (v.getId() == R.id.tv_confirm) {
            ((ResetPwdContract.Presenter) presenter).resetPassword(validCodeInput.getValidCode().trim(), newPasswordInput.getText().toString().trim(), confirmPasswordInput.getText().toString().trim());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void navigateToNext(int requestCode) {
        ResetNavigator.navigateToNext(this, requestCode);
    }

    @Override
    public void navigateWithMessage(int nextCode, String message) {
        ResetNavigator.navigateWithMessage(this, nextCode, message);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown is stopped in onDestroy, after super, not when the view is destroyed.
        validCodeInput.stopCountDown();
    }
}
