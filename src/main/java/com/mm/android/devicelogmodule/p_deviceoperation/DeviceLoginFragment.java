/*
 * Lets the user enter a device password to log in to a device found on the network, then moves on
 * to log collection. The confirm button sends a non-empty password to the DeviceSearchHelper
 * presenter's login. The presenter reports back through the DeviceSearchCallback methods; it uses
 * getHostActivity to reach the host, and onLoginSuccess decides the next screen. Back is blocked
 * both in the title and by interceptBackPress. The password text watcher is attached only while
 * the fragment is resumed.
 */
package com.mm.android.devicelogmodule.p_deviceoperation;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.mm.android.devicelogmodule.R;
import com.mm.android.devicelogmodule.base.BaseDeviceLogFragment;
import com.mm.android.devicelogmodule.contract.DeviceSearchContract.DeviceSearchCallback;
import com.mm.android.devicelogmodule.entity.DeviceLogResult;
import com.mm.android.devicelogmodule.helper.DeviceLogActions;
import com.mm.android.devicelogmodule.manager.DeviceLogManager;
import com.mm.android.devicelogmodule.presenter.DeviceSearchHelper;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.widget.ClearPasswordEditText;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

public class DeviceLoginFragment extends BaseDeviceLogFragment<DeviceSearchHelper> implements DeviceSearchCallback {
    private ClearPasswordEditText passwordInput;

    public static DeviceLoginFragment newInstance() {
        return new DeviceLoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater mInflate, ViewGroup container, Bundle savedInstanceState) {
        return mInflate.inflate(R.layout.fragment_device_login, container, false);
    }

    @Override
    protected CommonTitle createTitle(View view) {
        CommonTitle title = view.findViewById(R.id.title);
        title.initView(R.drawable.mobile_common_title_back, 0, R.string.me_tools_device_login);
        return title;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // Paired with interceptBackPress returning true, so the system Back key does not leave
        // this screen through the base class.
        setBackEnabled(false);
        passwordInput = view.findViewById(R.id.device_password);
        // Sets custom icons for the clear action and for the show/hide toggle; plaintext starts
        // off, so the password is masked.
        passwordInput.setClearDrawable(R.drawable.common_btn_empty);
        passwordInput.setPlaintextOpenDrawable(R.drawable.common_btn_visible);
        passwordInput.setPlaintextShutDrawable(R.drawable.common_btn_invisible);
        passwordInput.setPlaintextEnabled(false);
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (ClickUtils.isFastDoubleClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // An empty field turns the tap into a no-op apart from tracking, so login is never
                // attempted with an empty password.
                if (TextUtils.isEmpty(passwordInput.getText())) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // Every login from this screen passes true as the second argument; how it is used
                // is up to the presenter.
                presenter.login(passwordInput.getText().toString(), true);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public void createPresenter() {
        presenter = new DeviceSearchHelper(this);
    }

    @Override
    protected boolean interceptBackPress() {
        return true;
    }

    private final TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String pwdText = s.toString();
            if (!pwdText.equals(s.toString())) {
                passwordInput.setText(pwdText);
                passwordInput.setSelection(pwdText.length());
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a resume before initViews has bound the field. Adding here and
        // removing in onPause keeps a single registration per resume, and edits made while paused
        // are not watched.
        if (passwordInput != null) {
            passwordInput.addTextChangedListener(passwordWatcher);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (passwordInput != null) {
            passwordInput.removeTextChangedListener(passwordWatcher);
        }
    }

    @Override
    public void onLoginResult(boolean success) {

    }

    @Override
    public FragmentActivity getHostActivity() {
        // Returns whatever getActivity gives, which is null once the fragment is detached.
        return getActivity();
    }

    @Override
    public void onLoginSuccess() {
        // Same branching as after device init: collectDeviceLog picks the result screen or the log
        // page.
        if (!DeviceLogManager.getInstance().collectDeviceLog) {
            DeviceLogActions.showResult(DeviceLogResult.StartDownload, this);
        } else {
            DeviceLogActions.goToCollectLog(this);
        }
    }

    @Override
    protected void initData() {

    }
}
