/*
 * Lets the user set a new device password and hands it to an InitDevicePresenter. newInstance
 * stores the DEVICE_NET_INFO_EX in the arguments, and createPresenter reads it back under the same
 * key for the presenter before starting it. As the user types, the text watcher filters the input
 * through CryptoUtils.filterPassword and enables the init button only once the filtered text
 * reaches 8 characters. A click asks the presenter to validate and submit. The view methods give
 * the presenter the typed password and let it close this screen or hide the keyboard.
 */
package com.mm.android.lc.ipDevice;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.mm.android.lc.ipDevice.contract.InitDevicePresenter;
import com.mm.android.lc.ipDevice.contract.InitDeviceView;
import com.mm.android.mobilecommon.base.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.CryptoUtils;
import com.mm.android.mobilecommon.widget.ClearPasswordEditText;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * describe: 设备初始化界面
 */
public class InitDeviceFragment extends BaseMvpFragment implements InitDeviceView {

    private ClearPasswordEditText passwordEdit;
    private TextView initButton;
    /**
     * The one key used both to store the device info in newInstance and to read it in
     * createPresenter; the two must match or the presenter gets null.
     */
    static String deviceParamKey = "device_param";

    InitDevicePresenter presenter;
    CommonTitle titleBar;

    private final TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Filters on every edit. When filtering changes the text, setText replaces the field
            // content and fires this watcher again with the filtered text. The cursor is then put
            // back at the end, because setText resets it.
            String oldStr = s.toString();
            String newStr = CryptoUtils.filterPassword(oldStr);
            if (!newStr.equals(s.toString())) {
                passwordEdit.setText(newStr);
                passwordEdit.setSelection(newStr.length());
            }
            // Counts the filtered length, so dropped characters don't count: 7 kept characters
            // leave the button disabled, and 8 enable it.
            initButton.setEnabled(newStr.length() >= 8);//设备初始化密码最小长度 8
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Builds the fragment with the device info serialized into its arguments, so it survives
     * re-creation.
     */
    public static InitDeviceFragment newInstance(DEVICE_NET_INFO_EX deviceNetInfoEx) {
        InitDeviceFragment initDeviceFragment = new InitDeviceFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(deviceParamKey, deviceNetInfoEx);
        initDeviceFragment.setArguments(bundle);
        return initDeviceFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ip_device_init, container, false);
    }

    @Override
    protected void initViews(View view) {//初始化组件
        setProgressCancelable(false);
        titleBar = (CommonTitle) view.findViewById(R.id.title);
        titleBar.initView(R.drawable.mobile_common_title_back, 0, R.string.mobile_common_lan_preview);
        titleBar.setOnTitleClickListener(new CommonTitle.TitleClickListener() {
            @Override
            public void onTitleClick(int res) {
                switch (res) {
                    case CommonTitle.ID_LEFT:
                        // Reuses isBackPressBlocked only for its pop-back step; the returned value
                        // is ignored here.
                        isBackPressBlocked();
                        break;

                    default:
                        break;
                }
            }
        });

        passwordEdit = (ClearPasswordEditText) view.findViewById(R.id.et_pwd_new);
        passwordEdit.setClearIconVisible(false);

        initButton = (TextView) view.findViewById(R.id.tv_init);
        // Stays disabled until the watcher sees at least 8 filtered characters.
        initButton.setEnabled(false);
        initButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A fast repeat click ends here but is still reported to the tracking helper, as
                // the normal path does below.
                if (ClickUtils.isFastDoubleClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (v.getId() == R.id.tv_init) {
                    UnifiedApi.getStatistics().onEvent("J12_device_initializing_submit", "J12_device_initializing_submit");
                    // The enabled state only checks length; the presenter makes the final decision
                    // before submitting.
                    if (presenter.isPasswordValid()) {
                        presenter.submitPassword();
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Attached last, after initButton is found, because the watcher writes to both views.
        passwordEdit.addTextChangedListener(passwordWatcher);
    }

    /**
     * Always returns true, so the host never applies its own back handling. One back-stack entry
     * is popped when there is one; otherwise back does nothing.
     */
    @Override
    public boolean isBackPressBlocked() {
        if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        }
        return true;
    }

    @Override
    public void createPresenter() {
        presenter = new InitDevicePresenterImpl(this);
        if (getArguments() != null) {
            // Reads the object newInstance stored; without arguments, no device info is set and
            // prepareDevice is skipped.
            DEVICE_NET_INFO_EX deviceNetInfoEx = (DEVICE_NET_INFO_EX) getArguments().getSerializable(deviceParamKey);
            presenter.setDeviceInfo(deviceNetInfoEx);
            presenter.prepareDevice();
        }
        // start runs whether or not device info was supplied.
        presenter.start();
    }

    @Override
    public int getVoicePromptResId() {
        return R.raw.voiceprompt_lc_device_psw;
    }

    @Override
    public String getNewPassword() {
        // Returns the text as it is in the field, which the watcher has already filtered.
        return passwordEdit.getText().toString();
    }

    @Override
    public void onInitComplete() {
    }

    @Override
    public void closeFragment() {
        // Pops one entry, the same as a back press; with an empty stack nothing happens.
        if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void hideSoftInput() {
        if (getActivity() == null) {
            return;
        }
        // Uses the window token of the activity's content view, so the keyboard is hidden no
        // matter which view has focus; returns early when detached.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() || getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().findViewById(android.R.id.content).getWindowToken(), 0);
        }
    }
}
