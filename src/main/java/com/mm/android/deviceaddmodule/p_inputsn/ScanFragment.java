/*
 * Drives the QR-scan step of adding a device. The camera scanner and an image picked from the
 * gallery both feed onDecodeResult, which parses the text through the presenter, checks the serial
 * number, then either asks the presenter to check the device or falls back to the device-info
 * page. The presenter answers through the ScanContract.View methods here, which navigate onward
 * via DeviceAddNavigator or show a message and restart scanning. Scanning runs between onResume
 * and onPause, and flashOn is the one state kept across those calls so the torch can be restored.
 */
package com.mm.android.deviceaddmodule.p_inputsn;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.Result;
import com.mm.android.deviceaddmodule.R;
import com.mm.android.deviceaddmodule.contract.ScanContract;
import com.mm.android.deviceaddmodule.base.BaseDevAddFragment;
import com.mm.android.deviceaddmodule.presenter.ScanPresenter;
import com.mm.android.deviceaddmodule.helper.DeviceAddHelper;
import com.mm.android.deviceaddmodule.helper.DeviceAddNavigator;
import com.mm.android.deviceaddmodule.views.AddBoxTipDialog;
import com.mm.android.dhqrscanner.BaseScannerView;
import com.mm.android.dhqrscanner.DHScannerView;
import com.mm.android.mobilecommon.qrcode.parser.ScanCallback;
import com.mm.android.mobilecommon.qrcode.parser.ScanTask;
import com.mm.android.mobilecommon.qrcode.parser.UriPathResolver;
import com.mm.android.mobilecommon.qrcode.parser.DeviceCodeInfo;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

public class ScanFragment extends BaseDevAddFragment implements View.OnClickListener,
        ScanContract.View, BaseScannerView.OnDecodeResultListener {
    // views
    DHScannerView scannerView;
    TextView albumButton;
    TextView nextButton;
    TextView flashView;


    // data
    boolean flashOn = false;
    /**
     * Wall-clock time in milliseconds taken when the views are set up; public so other code can
     * read when this scan screen opened.
     */
    public long startTime;
    /**
     * Created in initData and released in onDestroy; every decode, parse and device check goes
     * through it.
     */
    ScanContract.Presenter presenter;

    public static ScanFragment newInstance() {
        ScanFragment fragment = new ScanFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scan, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initData() {
        presenter = new ScanPresenter(this);
        presenter.init();
    }

    @Override
    protected void initViews(View rootView) {
        scannerView = (DHScannerView) rootView.findViewById(R.id.dh_scanview);
        startTime = System.currentTimeMillis();
        scannerView.setHandleDecodeResuleListener(this);
        albumButton = (TextView) rootView.findViewById(R.id.album_btn);
        albumButton.setOnClickListener(this);
        nextButton = (TextView) rootView.findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this);
        flashView = (TextView) rootView.findViewById(R.id.tv_flash);
        flashView.setOnClickListener(this);
        // Clears any serial number stored by an earlier attempt, so a new pass through this screen
        // starts without one.
        DeviceAddHelper.setScanSn("");
    }

    @Override
    public void onResume() {
        super.onResume();
        scannerView.startScan();
        // A view rebuilt from the back stack shows the flash as off, so the state is set again
        // through toggleFlash to bring the light, icon and label back together.
        if (flashOn) {
            flashOn = false;
            toggleFlash();
        }
    }

    @Override
    public void onPause() {
        // The scanner is stopped and the light switched off, but flashOn is left as it was so
        // onResume can switch the light back on.
        super.onPause();
        scannerView.stopScan();
        scannerView.setFlashLight(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != presenter) {
            presenter.release();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The scanner is released with the view, while the presenter lives until onDestroy,
        // because the fragment can outlive its view on the back stack.
        scannerView.release();
    }

    @Override
    public void onDecodeResult(String result, byte[] data, int width, int height) {
        // A decode can arrive after the view is torn down, for example from the gallery path, so
        // it is dropped then.
        if (!isViewAlive())
            return;
        // An empty decode just resumes scanning, so the user can keep aiming the camera.
        if (TextUtils.isEmpty(result)) {
            scannerView.startScan();
        } else {
            LogUtils.debug("28140","result : " + result);
            // The stored QR code is cleared before parsing and set to the raw text only after
            // parsing, so no earlier scan's code stays behind.
            DeviceAddHelper.setQrCode(null);
            DeviceCodeInfo deviceCodeInfo = presenter.parseQrCode(result, "");
            String qrCodeSn = deviceCodeInfo.getSerialNumber();
            // Surrounding spaces are dropped before the format check, so " AB12345678 " passes
            // while an inner space still fails.
            qrCodeSn = qrCodeSn.trim();
            DeviceAddHelper.setQrCode(result);
            // A serial that fails the format goes to the device-info page with both flags false
            // and the untrimmed serial. It is not marked as a scan success and the presenter is
            // not asked to check the device.
            if (!isValidSn(qrCodeSn)) {
                goDeviceInfoPage(false, false, deviceCodeInfo.getDeviceType(), deviceCodeInfo.getSerialNumber());
                return;
            }
            DeviceAddHelper.markScanSuccess();
            presenter.checkDevice(qrCodeSn, deviceCodeInfo.getDeviceType(), result);
        }
    }


    //判断输入的设备SN是否合法
    private boolean isValidSn(String sn) {
        // Accepts 10 to 32 ASCII letters or digits: "AB12345678" (10 chars) matches, "AB1234567"
        // (9) and "AB-1234567" do not.
        final String SNFilter = "^[a-z0-9A-Z]{10,32}$";
        if (sn.matches(SNFilter)) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public void showMessage(String message) {
        showToastText(message);
        // The scanner restarts after each message so the user can scan again; showMessageById
        // below does the same.
        scannerView.startScan();
    }

    @Override
    public void showMessageById(int messageRes) {
        showToastRes(messageRes);
        scannerView.startScan();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (R.id.next_btn == view.getId()) {
            DeviceAddNavigator.goInputSnPage(this);
        } else if (R.id.tv_flash == view.getId()) {
            toggleFlash();
        } else if (R.id.album_btn == view.getId()) {
            // Opens the system image picker with request code 10, which onActivityResult matches
            // to decode the chosen picture.
            Intent innerIntent = new Intent();
            innerIntent.setAction(Intent.ACTION_PICK);
            innerIntent.setType("image/*");
            startActivityForResult(innerIntent, 10);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public void toggleFlash() {
        // The flag flips first, and the light, icon and label are all set from its new value, so
        // one call keeps the three in step.
        flashOn = !flashOn;
        scannerView.setFlashLight(flashOn);
        Drawable drawable = getResources().getDrawable(flashOn ? R.drawable.adddevice_icon_falshlight_h : R.drawable.adddevice_icon_falshlight_n);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        flashView.setCompoundDrawables(null, drawable, null, null);
        // The label offers the opposite action: with the light on it shows the close text, with it
        // off the open text.
        flashView.setText(flashOn ? R.string.play_module_close_succuss : R.string.play_module_open_succuss);

    }

    @Override
    public void goTipPage() {
        DeviceAddNavigator.goTipPage(this, 1001);
    }

    @Override
    public void showAddBoxTip() {
        // When the preference flag reads false, the tip dialog is shown and its dismissal leads to
        // the add-box page, so both branches end on that page.
        if (!PreferenceHelper.getInstance(this.getActivity()).getBoolean("show_add_box_tip")) {
            AddBoxTipDialog dialog = new AddBoxTipDialog();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    goAddBoxPage();
                }
            });
            dialog.show(this.getActivity().getSupportFragmentManager(),
                    dialog.getClass().getName());
        } else {
            goAddBoxPage();
        }
    }

    @Override
    public void goAddBoxPage() {
        DeviceAddNavigator.goAddBoxPage(this);
    }

    @Override
    public void goDeviceTypePage() {
        DeviceAddNavigator.goDeviceTypePage(this);
    }

    @Override
    public void goWifiConfigPage() {
        DeviceAddNavigator.goWifiConfigPage(this);
    }

    @Override
    public void goCloudConnectPage() {
        DeviceAddNavigator.goCloudConnectPage(this);
    }

    @Override
    public void goNotSupportPage() {
        DeviceAddNavigator.goNotSupportPage(this);
    }


    @Override
    public void goDeviceInfoPage(boolean deviceExit, boolean canP2PAdd, String url, String sn) {
        DeviceAddNavigator.goDeviceInfoPage(this, deviceExit, canP2PAdd, url, sn, true);
    }

    @Override
    public void cancelLoading() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick with request code 10 is handled; cancelling the picker does
        // nothing here.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            Uri selectedImage = data.getData();
            String path = UriPathResolver.getPath(getActivity(), selectedImage);
            ScanTask task = new ScanTask(path, new ScanCallback() {
                @Override
                public void onScanSuccess(Result result) {
                    // A decoded image goes through the same onDecodeResult as a camera scan, with
                    // no frame bytes and zero size.
                    onDecodeResult(result.getText(), null, 0, 0);
                }

                @Override
                public void onScanFailed() {
                    showToastRes(R.string.device_add_scan_error);
                }
            });
            task.run();
        }
    }
}
