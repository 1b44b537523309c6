/*
 * Collects the Wi-Fi name and password that an IoT device will be set up with, then moves the
 * add-device flow on. The SSID is read from the presenter's current network. When that comes back
 * empty on the first load, the fragment requests fine-location permission and checks that the
 * location service is on, prompting the user to open location settings if it is off. The password
 * field is prefilled from the presenter's saved password, and the presenter saves the Wi-Fi info
 * on pause, on Next, and when the check toggle is cleared. Connectivity broadcasts re-read the
 * network without any location prompt, and Next is enabled while an SSID is present or the
 * fragment is detached.
 */
package com.mm.android.deviceaddmodule.p_iot.wifichoose;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mm.android.deviceaddmodule.R;
import com.mm.android.deviceaddmodule.base.BaseDevAddFragment;
import com.mm.android.deviceaddmodule.contract.WifiChooseContract;
import com.mm.android.deviceaddmodule.helper.DeviceAddNavigator;
import com.mm.android.mobilecommon.utils.NetworkUtils;
import com.mm.android.deviceaddmodule.presenter.IotWifiPresenter;
import com.mm.android.mobilecommon.base.PermissionCallback;
import com.mm.android.mobilecommon.common.PermissionHelper;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.location.LocationHelper;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.SettingsUtils;
import com.mm.android.mobilecommon.utils.TextCheckUtils;
import com.mm.android.mobilecommon.widget.ClearPasswordEditText;
import com.mm.android.oemconfigmodule.config.OemConfig;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

public class IotWifiChooseFragment extends BaseDevAddFragment implements View.OnClickListener, WifiChooseContract.View {

    private TextView nextButton;
    private ClearPasswordEditText pwdInput;
    private EditText ssidInput;
    private TextView pwdCheckView;
    WifiChooseContract.Presenter presenter;
    private TextView tip5gView;
    private ImageView switchWifiView;
    private TextView wifiCheckView;

    /**
     * Strips the characters rejected by TextCheckUtils.filterPasswordChars as the user types. The
     * watcher detaches itself around setText, because setText fires onTextChanged again and would
     * re-enter. The text is rewritten only when filtering changed it, and the cursor then moves to
     * the end.
     */
    private final TextWatcher pwdWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            pwdInput.removeTextChangedListener(pwdWatcher);
            String pwdStr = TextCheckUtils.filterPasswordChars(s.toString());
            if (!pwdStr.equals(s.toString())) {
                pwdInput.setText(pwdStr);
                pwdInput.setSelection(pwdStr.length());
            }
            pwdInput.addTextChangedListener(pwdWatcher);
        }

        public void afterTextChanged(Editable s) {

        }
    };

    public static IotWifiChooseFragment newInstance() {
        IotWifiChooseFragment fragment = new IotWifiChooseFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_iot_wifi_choose,container,false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the SSID and saved password on every resume, for example after returning from
        // the Wi-Fi or location settings opened from this page.
        ssidInput.setText(presenter.getCurrentSsid());
        canShowProgress();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Persists whatever is in the fields each time the page leaves the foreground.
        presenter.saveWifiInfo();
    }

    @Override
    protected void initViews(View rootView) {
        switchWifiView = rootView.findViewById(R.id.switch_wifi);

        nextButton = rootView.findViewById(R.id.next);
        tip5gView = rootView.findViewById(R.id.tv_5g_tip);

        ssidInput = (EditText) rootView.findViewById(R.id.ssid);
        ssidInput.addTextChangedListener(ssidWatcher);

        pwdInput = (ClearPasswordEditText) rootView.findViewById(R.id.wifi_pwd);
        // The plaintext toggle is disabled when the app type is 1; otherwise the two drawables
        // mark the visible and hidden states.
        pwdInput.setPlaintextToggleEnabled(UnifiedApi.getAppProvider().getAppType() != 1);
        pwdInput.setPlaintextOpenDrawable(R.drawable.common_btn_visible);
        pwdInput.setPlaintextShutDrawable(R.drawable.common_btn_invisible);
        pwdInput.addTextChangedListener(pwdWatcher);
        nextButton.setOnClickListener(this);

        pwdCheckView = (TextView) rootView.findViewById(R.id.wifi_pwd_check);
        tip5gView.setOnClickListener(this);

        // Each tap flips the check view's selected state, and clearing it saves the Wi-Fi info at
        // once. This selected state is what isPwdVisible returns.
        pwdCheckView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                if(!v.isSelected()) {
                    presenter.saveWifiInfo();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        switchWifiView.setOnClickListener(this);

        wifiCheckView = (TextView)rootView.findViewById(R.id.wifi_check);
        wifiCheckView.setOnClickListener(this);
        // Must run after wifiCheckView is found. The view keeps its layout visibility unless the
        // OEM config disables Wi-Fi check, in which case it is hidden.
        updateWifiCheckVisibility();
    }

    private void updateWifiCheckVisibility() {
        boolean canShowWifiCheckEntrance = OemConfig.getInstance().isWifiCheckEnabled();
        if(!canShowWifiCheckEntrance){
            wifiCheckView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        presenter = new IotWifiPresenter(this);
        // Runs before any SSID is filled in, so Next starts disabled while the fragment is
        // attached and the field is empty; ssidWatcher re-evaluates it once text arrives.
        updateNextButtonState();
        // Passing true lets an empty SSID trigger the location permission flow on this first load.
        refreshWifiInfo(true);
    }

    private void refreshWifiInfo(boolean checkLocation) {
        // A detached fragment takes the connected path, and being off Wi-Fi clears both fields. On
        // Wi-Fi with an empty SSID, the location flow runs only when checkLocation is true;
        // otherwise the SSID, which may be empty, is written and the password is refilled.
        if (getActivity() == null || NetworkUtils.isWifiConnected(getActivity())) {
            String ssid = presenter.getCurrentSsid();
            if (TextUtils.isEmpty(ssid) && checkLocation) {
                requestLocationPermission();
            } else {
                ssidInput.setText(ssid);
                canShowProgress();
            }
        } else {
            ssidInput.setText("");
            pwdInput.setText("");
        }
    }

    private void requestLocationPermission() {
        if (getActivity() == null) {
            return;
        }
        // If permission is already granted, the code goes straight to the location-service check;
        // otherwise that check runs from onGranted.
        PermissionHelper requester = new PermissionHelper(this);
        if (requester.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            checkLocationService();
        } else {
            requester.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new PermissionCallback() {
                @Override
                public boolean shouldSkip() {
                    return true;
                }

                @Override
                public void onGranted() {
                    checkLocationService();
                }
            });
        }
    }

    private void checkLocationService() {
        // With location on, the SSID is read again and the password refilled; with it off, the
        // user is asked to open location settings.
        if (LocationHelper.isLocationEnabled(getActivity())) {
            ssidInput.setText(presenter.getCurrentSsid());
            canShowProgress();
        } else {
            showLocationDialog();
        }
    }

    private void showLocationDialog() {
        // Cancel has no listener. Confirm opens the system location-source settings and dismisses
        // the dialog, and on return onResume re-reads the SSID.
        new LCAlertDialog.Builder(getActivity())
                .setMessage(R.string.add_device_goto_open_location_service)
                .setLeftButton(R.string.common_cancel, null)
                .setRightButton(R.string.common_confirm, new LCAlertDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(LCAlertDialog dialog, int buttonId, boolean isChecked) {
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .build()
                .show(getFragmentManager(), null);
    }

    /**
     * Fills the password from the presenter's saved value, or clears the field when none is saved,
     * so a previous network's password does not remain. In both cases the check view's selected
     * state follows isPasswordSaved.
     */
    private void canShowProgress() {
        String pwd = presenter.getSavedPassword();
        boolean show = presenter.isPasswordSaved();

        if (!TextUtils.isEmpty(pwd)) {
            pwdInput.setText(pwd);
            pwdCheckView.setSelected(show);
        } else {
            pwdInput.setText("");
            pwdCheckView.setSelected(show);
        }
    }

    /**
     * Rewrites the field with its own text and puts the cursor at the end, detaching itself so
     * that setText does not call it again, then refreshes Next for the new SSID.
     */
    private final TextWatcher ssidWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            ssidInput.removeTextChangedListener(ssidWatcher);
            ssidInput.setText(s.toString());
            ssidInput.setSelection(s.length());
            ssidInput.addTextChangedListener(ssidWatcher);
            updateNextButtonState();
        }

        public void afterTextChanged(Editable s) {
        }
    };

    private void updateNextButtonState() {
        // Example: an attached fragment with an empty SSID disables Next, while any non-empty
        // SSID, or no activity, enables it.
        if (getActivity() == null
                || !TextUtils.isEmpty(ssidInput.getText().toString())) {
            ClickUtils.setEnabled(true, nextButton);
        } else {
            ClickUtils.setEnabled(false, nextButton);
        }
    }

    @Override
    protected IntentFilter createIntentFilter() {
        // Asks for connectivity-change broadcasts; onActionReceived checks the action again before
        // reacting.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        return filter;
    }

    @Override
    protected void onActionReceived(Context context, Intent intent) {
        super.onActionReceived(context, intent);
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            updateNextButtonState();
            // Passing false means a network change refreshes the fields but never opens the
            // location permission or settings prompts.
            refreshWifiInfo(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the soft keyboard tied to the password field's window before the view goes away;
        // this is skipped when the fragment is detached or the field was never found.
        if (getActivity() != null && pwdInput != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(pwdInput.getWindowToken(), 0);
        }
        super.onDestroyView();
    }

    @Override
    public String getPassword() {
        // Returns the field text, already filtered by pwdWatcher.
        return pwdInput.getText().toString();
    }

    @Override
    public boolean isPwdVisible() {
        // Returns the check view's selected state, which comes from user taps and from
        // canShowProgress using isPasswordSaved.
        return pwdCheckView.isSelected();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Every path, including each early return, calls trackViewOnClick once before leaving.
        int id = v.getId();
        if (getActivity() == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (R.id.next == id) {
            // Next with an empty SSID only shows a message. Otherwise the keyboard is hidden and
            // the Wi-Fi info is saved before navigating, so the saved values match the fields at
            // that moment.
            if (ssidInput.getText().toString().length() == 0) {
                showMessageById(R.string.add_device_iot_wifi_ssid_empty);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(pwdInput.getWindowToken(), 0);
            presenter.saveWifiInfo();
            DeviceAddNavigator.gotoPageAfterIotWifiChoose(this);
        } else if (R.id.tv_5g_tip == id) {
            DeviceAddNavigator.gotoWifi5GTipPage(this);
        } else if(R.id.switch_wifi == id){
            SettingsUtils.openWifiSettings(getActivity());
        }else if(R.id.wifi_check == id){
            // Opens the Wi-Fi check activity through its ARouter path; this entry is hidden when
            // the OEM config disables the feature.
            ARouter.getInstance().build("/DeviceAddModule/activity/WifiCheckActivity").navigation();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
