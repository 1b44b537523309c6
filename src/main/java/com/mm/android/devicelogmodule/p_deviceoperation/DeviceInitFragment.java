/*
 * Lets the user set a new password to initialise a device, then moves on to log collection. Every
 * edit filters the password field, and the submit button stays disabled until the filtered text
 * has at least eight characters. A submit that passes the presenter's checkPassword hands the same
 * text to initDevice. Back is blocked both through setBackEnabled(false) and through
 * interceptBackPress returning true. The presenter reports back through the LogOperationCallback
 * methods, and startLogDownload picks the next screen.
 */
package com.mm.android.devicelogmodule.p_deviceoperation;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.devicelogmodule.R;
import com.mm.android.devicelogmodule.base.BaseDeviceLogFragment;
import com.mm.android.devicelogmodule.contract.init.DeviceInitPresenter;
import com.mm.android.devicelogmodule.contract.LogOperationContract.LogOperationCallback;
import com.mm.android.devicelogmodule.entity.DeviceLogResult;
import com.mm.android.devicelogmodule.helper.DeviceLogActions;
import com.mm.android.devicelogmodule.manager.DeviceLogManager;
import com.mm.android.devicelogmodule.presenter.ScCodeHelper;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.CryptoUtils;
import com.mm.android.mobilecommon.widget.ClearPasswordEditText;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

public class DeviceInitFragment extends BaseDeviceLogFragment<DeviceInitPresenter> implements LogOperationCallback {
    private ClearPasswordEditText passwordInput;
    private TextView initButton;

    public static DeviceInitFragment newInstance() {
        return new DeviceInitFragment();
    }

    @Override
    public View onCreateView(LayoutInflater mInflate, ViewGroup container, Bundle savedInstanceState) {
        return mInflate.inflate(R.layout.fragment_device_init, container, false);
    }

    @Override
    protected CommonTitle createTitle(View view) {
        CommonTitle title = view.findViewById(R.id.title);
        title.initView(R.drawable.mobile_common_title_back, 0, R.string.me_tools_device_init);
        return title;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // Paired with interceptBackPress below, which claims every Back press for this fragment.
        setBackEnabled(false);
        passwordInput = view.findViewById(R.id.et_pwd_new);
        passwordInput.setPlaintextEnabled(false);
        initButton = view.findViewById(R.id.tv_init);
        // Starts disabled because the field is empty; the text watcher enables it once the
        // filtered password reaches eight characters.
        initButton.setEnabled(false);
        initButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (ClickUtils.isFastDoubleClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                if (v.getId() == R.id.tv_init) {
                    UnifiedApi.getStatistics().onEvent("J12_device_initializing_submit", "J12_device_initializing_submit");

                    // The text is read twice from the field, which the watcher has already
                    // filtered, so the checked value and the sent value come from the same field
                    // content.
                    if (presenter.checkPassword(passwordInput.getText().toString())) {
                        presenter.initDevice(passwordInput.getText().toString());
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        passwordInput.addTextChangedListener(passwordWatcher);
    }

    @Override
    public void createPresenter() {
        presenter = new ScCodeHelper(this);
    }

    @Override
    protected boolean interceptBackPress() {
        return true;
    }

    /**
     * Attached in initViews, so it watches the field for the whole life of the view, not just
     * while the fragment is resumed.
     */
    private final TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String pwdText = CryptoUtils.filterPassword(s.toString());
            // When filtering changed the text, setText re-enters this watcher with the filtered
            // string, and the cursor is moved to the end so typing continues after the last
            // character.
            if (!pwdText.equals(s.toString())) {
                passwordInput.setText(pwdText);
                passwordInput.setSelection(pwdText.length());
            }
            // Length is taken from the filtered text: nine typed characters with one removed by
            // filtering leaves eight, which still enables the button, while seven stays disabled.
            initButton.setEnabled(pwdText.length() >= 8);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onOperationFailed() {

    }

    @Override
    public void startLogDownload() {
        // Any open device-log dialog is closed before either navigation below.
        dismissDeviceLogDialog();
        // collectDeviceLog chooses between the start-download result screen and going straight to
        // the log page.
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
