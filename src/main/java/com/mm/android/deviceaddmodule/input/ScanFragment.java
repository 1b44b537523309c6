/*
 * Runs a QR scanner view, turns decoded text into scan results and submits the matching ones
 * through the presenter, reusing the ManualInputContract view callbacks. Decoded text goes from
 * onDecodeResult to presenter.buildScanResult with an empty security code. A result that is not
 * submitted, and each error callback, restarts scanning so the camera keeps reading codes.
 * Scanning follows the lifecycle: it starts in onResume and stops in onPause, which also turns the
 * flashlight off, and the scanner is released in onDestroyView. The presenter is started in
 * initData and stopped in onDestroy, and messages go through one reused, centered toast.
 */
package com.mm.android.deviceaddmodule.input;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.deviceaddmodule.R;
import com.mm.android.deviceaddmodule.base.BaseFragment;
import com.mm.android.deviceaddmodule.contract.ManualInputContract;
import com.mm.android.deviceaddmodule.helper.AddDeviceNavigator;
import com.mm.android.deviceaddmodule.helper.DeviceAddHelper;
import com.mm.android.deviceaddmodule.input.model.ScanResult;
import com.mm.android.deviceaddmodule.presenter.ScanPresenter;
import com.mm.android.deviceaddmodule.views.AddBoxTipDialog;
import com.mm.android.dhqrscanner.BaseScannerView;
import com.mm.android.dhqrscanner.DHScannerView;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.utils.PreferenceHelper;

public class ScanFragment extends BaseFragment implements View.OnClickListener, ManualInputContract.View2 , BaseScannerView.DecodeResultListener {

    /**
     * One Toast is kept for the fragment, so a new message replaces the text of the current toast
     * instead of stacking another one.
     */
    private Toast toast;
    TextView flashButton;
    ManualInputContract.Presenter presenter;
    DHScannerView scannerView;
    TextView nextButton;
    /**
     * Tracks the flashlight state; toggleFlash flips it and uses it to pick the button icon.
     */
    boolean flashOn = false;

    public static ScanFragment newInstance() {
        ScanFragment fragment = new ScanFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void showError(int resId) {
        showToastById(resId);
        // Scanning is restarted after the message, so another code can be read after a failed
        // submission.
        scannerView.startScan();
    }

    @Override
    protected void initView(View view) {
        scannerView = view.findViewById(R.id.dh_scanview);
        scannerView.setHandleDecodeResuleListener(this);
        nextButton = view.findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this);
        flashButton = view.findViewById(R.id.tv_flash);
        flashButton.setOnClickListener(this);
    }

    @Override
    public void onScanError(String s) {
        showTipText(s);
        scannerView.startScan();
    }

    @Override
    public void onDecodeResult(final String result, final byte[] rawData, final int w, final int h) {
        // Results that arrive while the view is not active are dropped without restarting the
        // scan.
        if (isViewActive()) {
            if (TextUtils.isEmpty(result)) {
                scannerView.startScan();
                return;
            }
            LogUtils.debug("28140", "result : " + result);
            // Scanned text carries no security code, so an empty one is passed.
            ScanResult scanResult = presenter.buildScanResult(result, "");
            // The comparison is exact and case-sensitive, so only the model string "IP4MCB1" leads
            // to submission.
            if (!scanResult.getModel().equals("IP4MCB1")) {// other models: keep scanning
                scannerView.startScan();
            } else {
                presenter.submitDevice(scanResult.getSerialNumber(), scanResult.getModel());
            }
        }
    }

    @Override
    public void onScanErrorRes(int resId) {
        showTip(resId);
        scannerView.startScan();
    }

    protected void showToast(String text) {
        // Skips the toast when the fragment is detached or its activity is missing or finishing,
        // since a toast needs a live context.
        if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
            // Centered horizontally and shifted 350 pixels up from the screen center. The message
            // text is also centered inside the toast when its view is available.
            toast.setGravity(Gravity.CENTER, 0, -350);
            if (toast.getView() != null) {
                TextView mt = (TextView) toast.getView().findViewById(android.R.id.message);
                mt.setGravity(Gravity.CENTER);
            }
        } else {
            // A reused toast only gets its text and duration updated.
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        // clear the icon if the toast layout starts with an image
        ViewGroup v = (ViewGroup) toast.getView();
        View child = v == null ? null : v.getChildAt(0);
        if (child != null && child instanceof ImageView) {
            ((ImageView) child).setImageResource(0);
        }
        toast.show();
    }

    protected void showToastById(int resId) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // If the resource id is not found, the failure is logged and an empty message is shown
        // instead of throwing.
        String msg = "";
        try {
            msg = getActivity().getString(resId);
        } catch (Resources.NotFoundException e) {
            LogUtils.debug("toast", "resource id not found!!!");
        }
        showToast(msg);
    }

    @Override
    protected void initData() {
        // The presenter is created and started here and stopped in onDestroy.
        presenter = new ScanPresenter(this);
        presenter.start();
    }

    @Override
    public void navigatePrevious() {
        AddDeviceNavigator.navigatePrevious(this);
    }

    @Override
    public void navigateForResult() {
        AddDeviceNavigator.navigateForResult(this, 1001);
    }

    @Override
    public void checkAddBoxTip() {
        // Same rule as the manual-input page: navigateNext runs when the tip dialog is dismissed,
        // or right away when the "show_add_box_tip" flag is set.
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
        AddDeviceNavigator.navigateNext(this);
    }

    @Override
    public void navigateToScanPage() {
        AddDeviceNavigator.navigateToScanPage(this);
    }

    @Override
    public void navigateToInputPage() {
        AddDeviceNavigator.navigateToInputPage(this);
    }

    @Override
    public void navigateToPasswordPage() {
        AddDeviceNavigator.navigateToPasswordPage(this);
    }

    /**
     * Flips the state, applies it to the camera light and swaps the button's top icon. setBounds
     * is needed because setCompoundDrawables uses the bounds the drawable already has.
     */
    public void toggleFlash() {
        flashOn = !flashOn;
        scannerView.setFlashLight(flashOn);
        Drawable topDrawable = getResources().getDrawable(flashOn ? R.drawable.adddevice_icon_falshlight_h : R.drawable.adddevice_icon_falshlight_n);
        topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
        flashButton.setCompoundDrawables(null, topDrawable, null, null);
    }

    @Override
    public void onCameraOpened() {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.next_btn == id) {
            // The next button leaves for the next step without a scanned result.
            AddDeviceNavigator.navigateToNextStep(this);
        } else if (R.id.tv_flash == id) {
            toggleFlash();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scan, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        scannerView.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerView.stopScan();
        // The light is switched off directly. If flashOn was still true, toggleFlash flips it to
        // false, sets the light off again and restores the off icon, so state and icon agree after
        // resuming.
        scannerView.setFlashLight(false);
        if (flashOn) {
            toggleFlash();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scanning restarts on every resume, matching the stop in onPause.
        scannerView.startScan();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The shared title is switched to FLASH mode once the view exists.
        DeviceAddHelper.updateTitle(DeviceAddHelper.TitleMode.FLASH);
    }

}
