/*
 * Collects the Wi-Fi password for an SSID supplied by the presenter, which receives the launching
 * intent in handleIntent. initViews shows the SSID, prefills any saved password and restores the
 * toggle state. A text watcher rewrites input through CryptoUtils.filterPassword. The done button
 * hides the keyboard, then 100 ms later saves the password and starts configuration through the
 * presenter. On success, the resulting CurWifiInfo is returned to the caller with RESULT_OK under
 * "DEVICE_CURRENT_WIFI_INFO", and the activity closes.
 */
package com.mm.android.devicemodule.devicemanager.p_networkconfig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.base.BaseDeviceActivity;
import com.mm.android.devicemodule.devicemanager.contract.WifiPasswordContract;
import com.mm.android.devicemodule.devicemanager.presenter.WifiPasswordPresenter;
import com.mm.android.mobilecommon.utils.CryptoUtils;
import com.mm.android.mobilecommon.entity.wifi.CurWifiInfo;
import com.mm.android.mobilecommon.widget.ClearPasswordEditText;
import com.mm.android.mobilecommon.widget.CommonTitle;

public class DeviceWifiPasswordActivity<T extends WifiPasswordContract.Presenter> extends BaseDeviceActivity<T> implements View.OnClickListener, WifiPasswordContract.View, CommonTitle.TitleClickListener {
    protected TextView ssidView;

    protected Button doneButton;

    protected ClearPasswordEditText passwordEdit;

    /**
     * Its selected state is the toggle read by isPasswordVisible. Clicks flip it in onClick.
     */
    private TextView pwdCheck;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_device_wifi_password);
    }

    @Override
    public void onWifiConfigSuccess(CurWifiInfo curWifiInfo) {
        // The toast is shown before finish so it appears as the screen closes; the caller reads
        // the wifi info from the result intent.
        showToastInfo(R.string.device_manager_config_success);

        Intent data = new Intent();
        data.putExtra("DEVICE_CURRENT_WIFI_INFO", curWifiInfo);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Kept in a field so the same instance can be removed and re-added inside its own callback.
     */
    private final TextWatcher passwordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Filter the input without re-triggering this watcher
            passwordEdit.removeTextChangedListener(passwordWatcher);
            String pwd = s.toString();
            String nPwd = CryptoUtils.filterPassword(pwd);
            // The text is only rewritten when the filter changed it; the cursor then goes to the
            // end. For example, if filtering shortens a 5-character entry to 4, the cursor lands
            // at index 4 even when the edit was made in the middle.
            if (!nPwd.equals(s.toString())) {
                passwordEdit.setText(nPwd);
                passwordEdit.setSelection(nPwd.length());
            }
            passwordEdit.addTextChangedListener(passwordWatcher);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    @Override
    protected void initViews() {
        super.initViews();
        ssidView = (TextView)findViewById(R.id.device_wifi_ssid);
        doneButton = (Button)findViewById(R.id.device_wifi_password_done_btn);
        passwordEdit = (ClearPasswordEditText)findViewById(R.id.device_wifi_password);
        ssidView.setText(presenter.getSsid());
        doneButton.setOnClickListener(this);

        // The watcher is attached before the saved password is prefilled, so the prefilled text
        // also passes through the filter.
        passwordEdit.addTextChangedListener(passwordWatcher);

        pwdCheck = (TextView) findViewById(R.id.wifi_pwd_check);
        pwdCheck.setOnClickListener(this);
        String pwd = presenter.getSavedPassword();
        boolean check = presenter.isPasswordChecked();
        // An empty or null saved password leaves the field as inflated. Otherwise the cursor is
        // placed after the last character.
        if (!TextUtils.isEmpty(pwd)) {
            passwordEdit.setText(pwd);
            passwordEdit.setSelection(passwordEdit.getText().length());
        }

        pwdCheck.setSelected(check);

    }

    @Override
    public void createPresenter() {
        presenter = (T) new WifiPasswordPresenter(this);
    }

    @Override
    protected void handleIntent() {
        // getSsid, getSavedPassword and isPasswordChecked in initViews answer from the presenter,
        // which receives the launching intent here.
        presenter.dispatchIntentData(getIntent());
    }

    @Override
    public void onTitleClick(int index) {
        switch (index) {
            // back button
            case CommonTitle.ID_LEFT:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected View initTitle() {
        CommonTitle titleBar = (CommonTitle)findViewById(R.id.device_wifi_password_title);
        titleBar.initView(R.drawable.mobile_common_title_back, 0, R.string.mobile_common_network_config);
        titleBar.setOnTitleClickListener(this);
        return titleBar;
    }

    @Override
    public String getPassword() {
        // Returns the field's current text, which the watcher has already filtered.
        return passwordEdit.getText().toString();
    }

    @Override
    public boolean isPasswordVisible() {
        return pwdCheck.isSelected();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id== R.id.device_wifi_password_done_btn){
            // The keyboard is hidden first. The save and configure steps are then queued to run
            // 100 ms later on the field's handler.
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
            passwordEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // savePassword runs before configWifi, so the stored password matches the one
                    // being sent.
                    presenter.savePassword();
                    presenter.configWifi();
                }
            }, 100);
        } else if (id == R.id.wifi_pwd_check) {
            // The toggle flips on each click. The password is saved only when the toggle is turned
            // off; turning it on saves nothing.
            view.setSelected(!view.isSelected());
            if (!view.isSelected()) {
                presenter.savePassword();
            }
        }
    }
}
