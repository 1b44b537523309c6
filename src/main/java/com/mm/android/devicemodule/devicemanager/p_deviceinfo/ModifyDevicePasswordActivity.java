/*
 * Changes a device password through three masked fields: old, new and confirm. Input is filtered
 * by character set and capped at 32 characters, and copying is turned off. The save button and the
 * tip color both depend on whether the new and confirm fields pass StringUtils.isValid. Pressing
 * save hides the keyboard, then after 100 ms hands all three trimmed values to the presenter,
 * which calls onPasswordModified to close the screen. While save is enabled, leaving by the back
 * arrow or the back key asks for confirmation first.
 */
package com.mm.android.devicemodule.devicemanager.p_deviceinfo;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.base.BaseDeviceActivity;
import com.mm.android.devicemodule.devicemanager.contract.DevicePasswordContract;
import com.mm.android.devicemodule.devicemanager.presenter.DevicePasswordPresenter;
import com.mm.android.mobilecommon.dialog.CommonDialog;
import com.mm.android.mobilecommon.utils.RegexInputFilter;
import com.mm.android.logic.util.StringUtils;
import com.mm.android.mobilecommon.widget.ClearPasswordEditText;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.mobilecommon.widget.SimpleTextWatcher;

public class ModifyDevicePasswordActivity<T extends DevicePasswordContract.Presenter>
        extends BaseDeviceActivity<T> implements DevicePasswordContract.View, CommonTitle.TitleClickListener {

    //输入框
    protected CommonTitle titleBar;
    protected ClearPasswordEditText oldPasswordEt;
    protected ClearPasswordEditText newPasswordEt;
    protected ClearPasswordEditText confirmPasswordEt;
    private TextView forgetPwdTip;//忘记密码的文字提示
    private TextView passwordTip;//输入密码时的文字提示
    private CommonDialog exitDialog;

    /**
     * 初始化子view
     */
    private void initInputViews() {
        passwordTip = (TextView) findViewById(R.id.password_tip);
        forgetPwdTip = (TextView) findViewById(R.id.forget_pwd_tip);
        // presenter.supportsSCCode() decides whether the forgotten-password tip shows, so the
        // presenter must have parsed the intent before this runs.
        forgetPwdTip.setVisibility(presenter.supportsSCCode() ? View.VISIBLE : View.GONE);

        oldPasswordEt = (ClearPasswordEditText) findViewById(R.id.modify_password_old_et);
        newPasswordEt = (ClearPasswordEditText) findViewById(R.id.modify_password_new_et);
        confirmPasswordEt = (ClearPasswordEditText) findViewById(R.id.modify_password_new_again);
        oldPasswordEt.setCopyAble(false);
        newPasswordEt.setCopyAble(false);
        confirmPasswordEt.setCopyAble(false);
        //设置输入长度32位，且只支持输入英文字母 数字 和部分特殊字符
        InputFilter spcaeFilter = new RegexInputFilter("[^a-zA-Z0-9\\!\\#\\$\\%\\(\\)\\*\\+\\,\\-\\.\\/\\<\\=\\>\\?\\@\\[\\\\\\]\\^\\_\\`\\{\\|\\}\\~]*");
        oldPasswordEt.setFilters(new InputFilter[]{spcaeFilter, new InputFilter.LengthFilter(32)});
        newPasswordEt.setFilters(new InputFilter[]{spcaeFilter, new InputFilter.LengthFilter(32)});
        confirmPasswordEt.setFilters(new InputFilter[]{spcaeFilter, new InputFilter.LengthFilter(32)});

        // Both watchers compute the same condition from their own text and the other field. Save
        // is enabled, and the tip takes its valid color, only when both the trimmed new and
        // confirm values pass StringUtils.isValid. The old password field is not watched.
        newPasswordEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                super.onTextChanged(charSequence, start, before, count);
                titleBar.setTitleEnabled(StringUtils.isValid(charSequence.toString().trim())
                        && StringUtils.isValid(confirmPasswordEt.getText().toString().trim()), 2);
                updatePasswordTipColor(StringUtils.isValid(charSequence.toString().trim())
                        && StringUtils.isValid(confirmPasswordEt.getText().toString().trim()));
            }
        });

        confirmPasswordEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                super.onTextChanged(charSequence, start, before, count);
                titleBar.setTitleEnabled(StringUtils.isValid(charSequence.toString().trim())
                        && StringUtils.isValid(newPasswordEt.getText().toString().trim()), 2);
                updatePasswordTipColor(StringUtils.isValid(charSequence.toString().trim())
                        && StringUtils.isValid(newPasswordEt.getText().toString().trim()));
            }
        });
        // Starts with the invalid color, which matches the save button that initTitle leaves
        // disabled.
        updatePasswordTipColor(false);
    }

    private void showExitDialog() {
        // Any visible dialog is dismissed first so that only one exit dialog is shown. Exit
        // finishes the activity, and Cancel only closes the dialog.
        dismissExitDialog();
        exitDialog = new CommonDialog.CommonDialogBuilder(this)
                .setMessage(R.string.device_manager_not_saved_tip)
                .setPositiveButton(R.string.device_manager_exit, new CommonDialog.ClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog, int id, boolean isChecked) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.common_cancel, null)
                .create();
        exitDialog.show(getSupportFragmentManager(), "");
    }

    private void dismissExitDialog() {
        // dismissAllowingStateLoss lets the dialog close even after the activity has saved its
        // state, where a plain dismiss would throw.
        if (exitDialog != null && exitDialog.isVisible()) {
            exitDialog.dismissAllowingStateLoss();
            exitDialog = null;
        }
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_modify_device_password);
    }

    public void updatePasswordTipColor(boolean validInput) {
        // One opaque color is used when both fields are valid, and a different one when they are
        // not.
        if (validInput) {
            passwordTip.setTextColor(0xFF8F8F8F);
        } else {
            passwordTip.setTextColor(0xFFFF4F4F);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The intent must be parsed before initInputViews reads supportsSCCode.
        presenter.parseIntent(getIntent());
        initInputViews();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void createPresenter() {
        presenter = (T) new DevicePasswordPresenter<>(this);
    }

    @Override
    protected void initData() {
        presenter.parseIntent(getIntent());
    }

    @Override
    public void onTitleClick(int id) {
        switch (id) {
            case CommonTitle.ID_LEFT:
                // An enabled save button stands for unsaved input. In that case the user is asked
                // before leaving; otherwise the screen finishes at once.
                if (titleBar.isTitleEnabled(CommonTitle.ID_RIGHT)) {
                    showExitDialog();
                } else {
                    finish();
                }
                break;
            case CommonTitle.ID_RIGHT:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // 判断当前软键盘是否可用
                    if (imm.isActive()) {
                        // 隐藏软键盘
                        imm.hideSoftInputFromWindow(newPasswordEt.getWindowToken(), 0);
                    }
                }
                // changePassword runs 100 ms later on the UI thread, after the keyboard hide
                // request has been sent. It reads the fields at that later moment, not at click
                // time.
                newPasswordEt.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        presenter.changePassword(oldPasswordEt.getText().toString().trim(), newPasswordEt.getText().toString().trim(),
                                confirmPasswordEt.getText().toString().trim());
                    }
                }, 100);
                break;
            default:
                break;
        }
    }

    @Override
    protected View initTitle() {
        titleBar = (CommonTitle) findViewById(R.id.title);
        titleBar.initView(R.drawable.mobile_common_title_back, R.drawable.selector_common_title_save, R.string.device_manager_device_password);
        titleBar.setOnTitleClickListener(this);
        titleBar.setTitleEnabled(false, CommonTitle.ID_RIGHT);
        return titleBar;
    }

    @Override
    public void onBackClick() {
        onBackPressed();
    }

    @Override
    public void onPasswordModified() {
        // The presenter reports success, and the screen closes without setting a result.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Applies the same rule as the back arrow, so the system back key and onBackClick also ask
        // before discarding entered passwords.
        if (titleBar.isTitleEnabled(CommonTitle.ID_RIGHT)) {
            ModifyDevicePasswordActivity.this.showExitDialog();
        } else {
            finish();
        }
    }
}
