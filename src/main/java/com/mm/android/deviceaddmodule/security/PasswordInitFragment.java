/*
 * Lets the user set a new password for a discovered device. The device info arrives as a
 * serializable argument and reaches the presenter in initData; the presenter then reads the
 * password through getPassword when submitting. While the user types, a text watcher strips
 * disallowed characters, enables the init button and turns the rule tip grey only when
 * TextCheckUtils accepts the password. Back navigation is disabled on this page, and the presenter
 * is stopped when the view is destroyed.
 */
package com.mm.android.deviceaddmodule.security;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.mm.android.deviceaddmodule.R;
import com.mm.android.deviceaddmodule.base.BaseFragment;
import com.mm.android.deviceaddmodule.contract.PasswordInitContract;
import com.mm.android.deviceaddmodule.helper.DeviceAddNavigator;
import com.mm.android.deviceaddmodule.helper.DeviceAddHelper;
import com.mm.android.deviceaddmodule.presenter.PasswordInitPresenter;
import com.mm.android.mobilecommon.utils.TextCheckUtils;
import com.mm.android.mobilecommon.widget.ClearPasswordEditText;
import com.mm.android.services.AppServices;

/**
 * Device password initialization fragment
 */
public class PasswordInitFragment extends BaseFragment implements View.OnClickListener, PasswordInitContract.View2 {

    /**
     * Argument key shared by newInstance, which writes the device info, and initData, which reads
     * it.
     */
    static String DEVICE_PARAM_KEY = "device_param";
    private ClearPasswordEditText passwordEdit;
    private TextView initButton;
    private TextView tipView;
    PasswordInitContract.Presenter presenter;

    public static PasswordInitFragment newInstance(DEVICE_NET_INFO_EX deviceInfo) {
        PasswordInitFragment fragment = new PasswordInitFragment();
        Bundle args = new Bundle();
        args.putSerializable(DEVICE_PARAM_KEY, deviceInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View view) {
        setBackEnabled(false);
        passwordEdit = (ClearPasswordEditText) view.findViewById(R.id.et_pwd_new);
        // The plaintext toggle is turned off when the app type is 1 and on for every other type.
        passwordEdit.setPlaintextToggleEnabled(AppServices.getAppProvider().getAppType() != 1);
        initButton = (TextView) view.findViewById(R.id.tv_init);
        // The button stays disabled until the watcher finds a valid password.
        initButton.setEnabled(false);
        initButton.setOnClickListener(this);
        passwordEdit.addTextChangedListener(passwordWatcher);
        tipView = (TextView) view.findViewById(R.id.passwprd_tip);
        // Starts in the invalid, red state because the field is empty.
        updateTipColor(false);
    }

    /**
     * Grey 0xFF8F8F8F marks a valid password and red 0xFFFF4F4F an invalid one; both are fully
     * opaque ARGB colors.
     */
    public void updateTipColor(boolean flag) {
        if (flag) {
            tipView.setTextColor(0xFF8F8F8F);
        } else {
            tipView.setTextColor(0xFFFF4F4F);
        }
    }

    @Override
    protected void initData() {
        presenter = new PasswordInitPresenter(this);
        // Without arguments the presenter gets no device info and loadDeviceInfo is skipped, but
        // start still runs.
        if (getArguments() != null) {
            DEVICE_NET_INFO_EX deviceInfo = (DEVICE_NET_INFO_EX) getArguments().getSerializable(DEVICE_PARAM_KEY);
            presenter.setDeviceInfo(deviceInfo);
            presenter.loadDeviceInfo();
        }
        presenter.start();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_init;
    }

    @Override
    public String getPassword() {
        return passwordEdit.getText().toString();
    }

    @Override
    public void navigateBack() {
        DeviceAddNavigator.navigateBack(this);
    }

    @Override
    public void navigateNext() {
        DeviceAddNavigator.navigateNext(this);
    }

    @Override
    public void navigateForResult() {
        // Request code 5002 tags the result of this navigation.
        DeviceAddNavigator.navigateForResult(this, 5002);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.tv_init == id) {
            // The submit event is recorded on every tap before validation, so invalid attempts are
            // counted too.
            AppServices.getStatistics().onEvent("J12_device_initializing_submit", "J12_device_initializing_submit");
            // The presenter checks validity again, even though the button is only enabled for text
            // the watcher accepted.
            if (presenter.isPasswordValid()) {
                presenter.submit();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_init, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.stop();
    }

    private final TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Replacing the text fires this callback again, and the second pass finds nothing to
            // strip. Button state and tip color are both decided from the filtered string.
            String dstPwd = TextCheckUtils.filterPasswordChars(s.toString());
            if (!dstPwd.equals(s.toString())) {
                passwordEdit.setText(dstPwd);
                passwordEdit.setSelection(dstPwd.length());
            }
            initButton.setEnabled(TextCheckUtils.isPasswordValid(dstPwd));
            updateTipColor(TextCheckUtils.isPasswordValid(dstPwd));
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The shared title is switched to MORE mode once the view exists.
        DeviceAddHelper.setTitleMode(DeviceAddHelper.TitleMode.MORE);

    }
}
