/*
 * Collects the phone number bound to the device for a password reset. Submit stays disabled until
 * the field holds at least 11 characters and the disclaimer box is ticked; a click then asks the
 * presenter to submit. Both check boxes are TextViews whose Boolean tag holds the checked state
 * and whose left drawable shows it. The reserve box does not affect submit and is read by the
 * presenter through isReserveChecked. The presenter decides whether a tip shows and whether the
 * flow goes to a message screen or to the password step with the number.
 */
package com.mm.android.lc.ipDevice.reset;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.lc.ipDevice.R;
import com.mm.android.mobilecommon.common.LCConfiguration;
import com.mm.android.mobilecommon.utils.EmojiInputFilter;
import com.mm.android.mobilecommon.widget.ClearEditText;
import com.mm.android.mobilecommon.widget.SimpleTextWatcher;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

/**
 * 输入绑定手机号界面
 *
 */
public class ResetInputPhoneFragment<T extends ResetInputPhoneContract.Presenter> extends BaseResetPwdFragment<T>
        implements View.OnClickListener, ResetInputPhoneContract.View {
    private View rootView;

    private ClearEditText phoneInput;
    private TextView submitButton;
    private TextView disclaimerCheck;
    private TextView reserveCheck;
    private TextView tipText;

    /**
     * The request code always goes into the arguments; the reset info goes in only when it is not
     * null.
     */
    public static ResetInputPhoneFragment newInstance(int requestCode, ResetPwdInfo resetDevicePwdInfo) {
        ResetInputPhoneFragment fragment = new ResetInputPhoneFragment();
        Bundle args = new Bundle();
        args.putInt(LCConfiguration.PARAM_STRING_REQUEST_CODE, requestCode);
        if (resetDevicePwdInfo != null)
            args.putSerializable("RESET_DEVICE_PWD_INFO_PARAM", resetDevicePwdInfo);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_reset_input_phone, container, false);
        return rootView;
    }

    @Override
    public void createPresenter() {
        // The presenter gets this view and the bundle built by newInstance.
        presenter = (T) new ResetInputPhonePresenter<>(this, getArguments());
    }

    @Override
    public void initViews(View view) {
        initTitle(view);
        tipText = view.findViewById(R.id.tv_tip);
        reserveCheck = view.findViewById(R.id.tv_reserve_tip);
        // Each box starts unchecked, with the default drawable and a false tag.
        // isDisclaimerChecked and isReserveChecked cast that tag back to boolean, so it must be
        // set before either is read.
        reserveCheck.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_checkbox_small_default, 0, 0, 0);
        reserveCheck.setTag(false);
        reserveCheck.setOnClickListener(this);

        submitButton = view.findViewById(R.id.tv_submit);
        // Starts disabled because the field is empty and the disclaimer is unticked.
        submitButton.setEnabled(false);
        phoneInput = view.findViewById(R.id.et_phone_number);
        // Filters run in array order: first the EmojiInputFilter built with a non-digit pattern,
        // then an 11-character cap that matches the 11-character minimum in isPhoneValid.
        InputFilter[] inputFilter = new InputFilter[2];
        inputFilter[0] = new EmojiInputFilter("[^0-9]");
        inputFilter[1] = new InputFilter.LengthFilter(11);
        phoneInput.setFilters(inputFilter);
        // Selects a phone keypad; the filters above still apply to every change of the text.
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        disclaimerCheck = view.findViewById(R.id.tv_disclaimer);
        disclaimerCheck.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_checkbox_small_default, 0, 0, 0);
        disclaimerCheck.setTag(false);

        submitButton.setOnClickListener(this);
        disclaimerCheck.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Re-checks submit on every edit, using the same rule as toggleDisclaimer.
        phoneInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                setSubmitEnabled(isPhoneValid() && isDisclaimerChecked());
            }
        });
    }

    private void initTitle(View rootView) {
        titleBar = rootView.findViewById(R.id.title);
        titleBar.initView(R.drawable.mobile_common_title_back, 0, R.string.mobile_common_reset_device_pwd);
        titleBar.setOnTitleClickListener(this);
    }

    @Override
    public void initData() {
        ((ResetInputPhoneContract.Presenter) presenter).loadData();
    }

    @Override
    public void setTipVisible(boolean show) {
        tipText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getPhoneNumber() {
        return phoneInput.getText().toString();
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Submit and both boxes share this listener and are told apart by view id; the click is
        // reported to the tracking helper whichever branch ran.
        if (v.getId() == R.id.tv_disclaimer)
            toggleDisclaimer();
        else if (v.getId() == R.id.tv_submit)
            ((ResetInputPhoneContract.Presenter) presenter).submit();
        else if (v.getId() == R.id.tv_reserve_tip)
            toggleReserve();

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void toggleDisclaimer() {
        boolean isChecked = isDisclaimerChecked();
        // Picks the drawable for the opposite state: a ticked box gets the default image, and an
        // unticked one gets the checked image.
        int drawable = isChecked ? R.drawable.common_checkbox_small_default : R.drawable.common_checkbox_small_checked;

        disclaimerCheck.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
        // The tag is flipped before the re-check so isDisclaimerChecked reads the new state. For
        // example, with a false tag and 11 characters typed, the tag becomes true and submit is
        // enabled.
        disclaimerCheck.setTag(!isChecked);
        setSubmitEnabled((isPhoneValid() && isDisclaimerChecked()));
    }

    private void toggleReserve() {
        boolean isChecked = isReserveChecked();
        int drawable = isChecked ? R.drawable.common_checkbox_small_default : R.drawable.common_checkbox_small_checked;

        reserveCheck.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
        // Only the look and the tag change; submit is not re-evaluated because this box is not
        // part of its rule.
        reserveCheck.setTag(!isChecked);
    }

    private void setSubmitEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
    }

    private boolean isDisclaimerChecked() {
        return (boolean)disclaimerCheck.getTag();
    }

    @Override
    public boolean isReserveChecked() {
        return (boolean)reserveCheck.getTag();
    }

    /**
     * 验证手机号码是否有效
     */
    private boolean isPhoneValid() {
        // Measured after trim. With the 11-character cap, only exactly 11 remaining characters
        // pass; 10 characters fail.
        String phoneNumber = phoneInput.getText().toString().trim();
        return phoneNumber.length() >= 11;
    }

    @Override
    public void navigateWithMessage(int requestCode, String message) {
        ResetNavigator.navigateWithMessage(this, requestCode, message);
    }

    @Override
    public void navigateWithPhone(String phoneNumber, boolean isVerify, ResetPwdInfo resetDevicePwdInfo) {
        // isVerify is passed unchanged to the navigator together with the number and the reset
        // info.
        ResetNavigator.navigateWithPhone(this, phoneNumber, isVerify, resetDevicePwdInfo);
    }
}
