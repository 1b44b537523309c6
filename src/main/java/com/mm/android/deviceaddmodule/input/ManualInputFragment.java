/*
 * Collects a device serial number and security code typed by the user, filters and checks them,
 * and hands a built scan result to the presenter for submission. Both edit fields report to this
 * fragment as text listeners, so each change strips disallowed characters and decides whether the
 * next button is enabled. Pressing next first checks for a network connection, then runs
 * submitInput's checks before calling presenter.submitDevice. The presenter, created in initData,
 * drives the rest of the flow by calling back into the View2 methods, which delegate to
 * DeviceAddNavigator or post a verified event.
 */
package com.mm.android.deviceaddmodule.input;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.android.deviceaddmodule.R;
import com.mm.android.deviceaddmodule.base.BaseFragment;
import com.mm.android.deviceaddmodule.contract.ManualInputContract;
import com.mm.android.deviceaddmodule.event.DeviceAddEvent;
import com.mm.android.deviceaddmodule.helper.DeviceAddNavigator;
import com.mm.android.deviceaddmodule.helper.DeviceAddHelper;
import com.mm.android.deviceaddmodule.input.model.ScanResult;
import com.mm.android.deviceaddmodule.presenter.ManualInputPresenter;
import com.mm.android.deviceaddmodule.views.AddBoxTipDialog;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.utils.NetworkUtils;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.mobilecommon.utils.TextCheckUtils;
import com.mm.android.mobilecommon.widget.ClearEditText;
import com.mm.android.services.AppServices;

import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class ManualInputFragment extends BaseFragment implements View.OnClickListener, ManualInputContract.View2, ClearEditText.TextChangeListener {

    ManualInputContract.Presenter presenter;
    private ClearEditText snEdit;
    private ClearEditText scEdit;
    private TextView nextButton;
    private TextView tipInfo2;
    private TextView tipInfo3;

    /**
     * The span covers the whole hint, so only the hint is drawn at textSize; the true flag makes
     * the size density-independent, so 15 means 15dp rather than 15 pixels.
     */
    private void setHintSize(EditText editText, String hintText, int textSize) {
        SpannableString spannableString = new SpannableString(hintText);
        AbsoluteSizeSpan spansize = new AbsoluteSizeSpan(textSize, true);
        spannableString.setSpan(spansize, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(new SpannableString(spannableString));
    }

    /**
     * The argument bundle is empty; this page takes no parameters.
     */
    public static ManualInputFragment newInstance() {
        ManualInputFragment fragment = new ManualInputFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The checks run in order and the first failure stops submission: the presenter's legality
     * checks, then a seven-character security code, then the serial-number pattern. The serial
     * number is trimmed and upper-cased first, so " cam123456789 " becomes "CAM123456789"; the
     * security code is only trimmed.
     */
    private void submitInput() {
        LogUtils.debug("32752", "ManualInputFragment click next -> handleInputDone() and goto getDeviceInfo()");
        String serialNumber = snEdit.getText().toString().trim().toUpperCase();
        String securityCode = scEdit.getText().toString().trim();
        // When the presenter rejects either value, nothing further happens here and no tip is
        // shown by this method.
        if (presenter.isSerialNumberIllegal(serialNumber) || presenter.isSecurityCodeIllegal(securityCode)) {
            return;
        }

        // A trimmed security code of exactly 7 characters is refused with its own tip, even when
        // it passed the presenter's check.
        if (securityCode.length() == 7) {
            showTip(R.string.add_device_input_corrent_sc_tip);
            return;
        }

        // Pattern.matches must cover the whole string: the letters CAM followed by exactly nine
        // digits, so "CAM123456789" passes, while "CAM12345678" (eight digits) or "XCAM123456789"
        // shows the serial-number tip.
        final String patternSerialNo = "C{1}A{1}M{1}\\d{9}";
        if (!Pattern.matches(patternSerialNo, serialNumber)) {
            showTip(R.string.add_device_input_serial_number_tip);
        } else {
            // Only the serial number and model of the built result reach submitDevice; the
            // security code goes into buildScanResult but is not passed on here.
            ScanResult scanResult = presenter.buildScanResult(serialNumber, securityCode);
            presenter.submitDevice(scanResult.getSerialNumber(), scanResult.getModel());
        }
    }

    @Override
    public void showError(int resId) {
        showTip(resId);
    }

    @Override
    protected void initView(View view) {
        snEdit = view.findViewById(R.id.et_user_input);
        setHintSize(snEdit, getResources().getString(R.string.add_device_input_sn), 15);
        snEdit.setTextChangeListener(this);
        nextButton = view.findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this);
        // The button starts disabled, and afterTextChanged is the only place that enables it.
        nextButton.setEnabled(false);
        tipInfo2 = view.findViewById(R.id.tip_info2);
        tipInfo3 = view.findViewById(R.id.tip_info3);
        // When the app type is 1, the second tip is hidden and the third tip shows the text for
        // adding without a security code.
        if (AppServices.getAppProvider().getAppType() == 1) {
            tipInfo2.setVisibility(View.GONE);
            tipInfo3.setText(R.string.add_device_without_input_sccode_tip);
        }
        scEdit = view.findViewById(R.id.et_input_sc);
        scEdit.setTextChangeListener(this);
    }

    @Override
    public void afterTextChanged(EditText editText, Editable editable) {
        // Recomputed after every edit in either field, using the raw field text rather than the
        // trimmed, upper-cased values that submitInput checks.
        nextButton.setEnabled(!presenter.isSerialNumberIllegal(snEdit.getText().toString()) && !presenter.isSecurityCodeIllegal(scEdit.getText().toString()));
    }

    @Override
    public void beforeTextChanged(EditText editText, CharSequence text, int start, int lengthBefore, int lengthAfter) {
    }

    @Override
    public void onTextChanged(EditText editText, CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Both fields share this handler. When filtering removes characters, setText fires this
        // callback again, but the second pass finds the text unchanged and stops. The cursor is
        // then put back at the end.
        String dstSn = TextCheckUtils.filterInputChars(text.toString());
        if (!dstSn.equals(text.toString())) {
            editText.setText(dstSn);
            editText.setSelection(dstSn.length());
        }
    }

    @Override
    public void onVerified() {
        hideSoftKeyboard();
        // The event is posted 100 ms later on the button's handler, and it is skipped if the view
        // has been destroyed by then, so a torn-down screen sends no verified event.
        nextButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isViewDestroyed()) {
                    EventBus.getDefault().post(new DeviceAddEvent(DeviceAddEvent.DEVICE_VERIFIED));
                }
            }
        }, 100);
    }

    @Override
    protected void initData() {
        presenter = new ManualInputPresenter(this);
    }

    @Override
    public void navigatePrevious() {
        DeviceAddNavigator.navigatePrevious(this);
    }

    @Override
    public void navigateForResult() {
        // Request code 1001 tags the result of this navigation.
        DeviceAddNavigator.navigateForResult(this, 1001);
    }

    @Override
    public void checkAddBoxTip() {
        // When the stored "show_add_box_tip" flag is not true, a tip dialog is shown and
        // navigateNext runs when it is dismissed. Otherwise navigateNext runs right away.
        if (!PreferenceHelper.getInstance(getActivity()).getBoolean("show_add_box_tip")) {
            AddBoxTipDialog addBoxTipDialog = new AddBoxTipDialog();
            addBoxTipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    navigateNext();
                }
            });
            addBoxTipDialog.show(getActivity().getSupportFragmentManager(), addBoxTipDialog.getClass().getName());
        } else {
            navigateNext();
        }
    }

    @Override
    public void navigateNext() {
        DeviceAddNavigator.navigateNext(this);
    }

    @Override
    public void navigateToScanPage() {
        DeviceAddNavigator.navigateToScanPage(this);
    }

    @Override
    public void navigateToInputPage() {
        DeviceAddNavigator.navigateToInputPage(this);
    }

    @Override
    public void navigateToPasswordPage() {
        DeviceAddNavigator.navigateToPasswordPage(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.next_btn == id) {
            // Submission is tried only with a network connection; offline, a timeout tip is shown
            // instead.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                submitInput();
            } else {
                showTip(R.string.mobile_common_bec_common_timeout);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manual_input, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The shared title is switched to blank mode once the view exists.
        DeviceAddHelper.setTitleMode(DeviceAddHelper.TitleMode.BLANK);

    }

}
