/*
 * Scans a device QR code with the camera, or decodes one from a gallery image, for the device-log
 * flow. Decoded text is parsed into a DeviceCodeInfo. In softAp mode the code's device type and
 * serial number are written into DeviceLogManager and the soft-AP connect page opens. Otherwise
 * the serial number must match the device ID the manager already holds before handleLaunchParams
 * runs. Scanning starts in onResume and stops in onPause, and both showToastInfo overrides restart
 * it after each message, so a rejected code leaves the camera scanning.
 */
package com.mm.android.devicelogmodule.p_devicelog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dahua.mobile.utility.beep.BeepManager;
import com.google.zxing.Result;
import com.mm.android.devicelogmodule.R;
import com.mm.android.devicelogmodule.base.BaseDeviceOperationFragment;
import com.mm.android.devicelogmodule.contract.LogOperationContract.LogOperationCallback;
import com.mm.android.devicelogmodule.contract.DeviceSearchContract.DeviceSearchCallback;
import com.mm.android.devicelogmodule.entity.DeviceLogParams;
import com.mm.android.devicelogmodule.helper.DeviceLogActions;
import com.mm.android.devicelogmodule.manager.DeviceLogManager;
import com.mm.android.dhqrscanner.BaseScannerView;
import com.mm.android.dhqrscanner.DHScannerView;
import com.mm.android.mobilecommon.qrcode.parser.DeviceCodeInfo;
import com.mm.android.mobilecommon.qrcode.parser.DeviceCodeParser;
import com.mm.android.mobilecommon.qrcode.parser.ScanCallback;
import com.mm.android.mobilecommon.qrcode.parser.ScanTask;
import com.mm.android.mobilecommon.qrcode.parser.UriPathResolver;
import com.mm.android.mobilecommon.utils.NetworkUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

public class DeviceLogScanFragment extends BaseDeviceOperationFragment implements View.OnClickListener, LogOperationCallback, DeviceSearchCallback, BaseScannerView.OnDecodeResultListener {
    private DHScannerView scannerView;
    private BeepManager beepPlayer;

    private ImageButton flashButton;
    /**
     * Mirrors the torch state; onPause resets it together with the torch and its icon.
     */
    private boolean flashOn = false;

    private TextView nextButton;
    private TextView albumButton;

    /**
     * Read from the arguments in onCreate; it stays false when there are none.
     */
    private boolean softAp;

    public static DeviceLogScanFragment newInstance(boolean softAp) {
        DeviceLogScanFragment deviceScanQRCodeFragment = new DeviceLogScanFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("softAp", softAp);
        deviceScanQRCodeFragment.setArguments(bundle);
        return deviceScanQRCodeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            softAp = getArguments().getBoolean("softAp");
        }
    }

    /**
     * Flips the state, applies it to the scanner and swaps the icon so the button always matches
     * the torch.
     */
    public void toggleFlash() {
        flashOn = !flashOn;
        scannerView.setFlashLight(flashOn);
        flashButton.setImageResource(flashOn ? R.drawable.adddevice_icon_falshlight_h : R.drawable.adddevice_icon_falshlight_n);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_log_scan, container, false);
    }

    @Override
    protected CommonTitle createTitle(View layoutView) {
        // Returns no CommonTitle; the layout's own back_btn handles going back, wired in
        // initViews.
        return null;
    }

    @Override
    protected void initViews(View contentView) {
        super.initViews(contentView);
        contentView.findViewById(R.id.back_btn).setOnClickListener(this);

        scannerView = (DHScannerView) contentView.findViewById(R.id.dh_scanview);
        scannerView.setHandleDecodeResuleListener(this);
        nextButton = contentView.findViewById(R.id.next_btn);
        flashButton = (ImageButton) contentView.findViewById(R.id.btn_flash);
        flashButton.setOnClickListener(this);
        albumButton = contentView.findViewById(R.id.album_btn);
        albumButton.setOnClickListener(this);

        // Only outside softAp mode does the next button become visible and get a listener; in
        // softAp mode its visibility is left as the layout sets it.
        if (!softAp) {
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setOnClickListener(this);
        }
    }

    @Override
    protected void initHelpers() {
        super.initHelpers();
        // Created here and released in onDestroy.
        beepPlayer = new BeepManager(getActivity(), false, true, R.raw.beep);
        beepPlayer.setEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with stopScan in onPause, so the camera only scans while the page is in the
        // foreground.
        scannerView.startScan();
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerView.stopScan();
        // Turning the torch off and resetting flashOn and the icon keeps the three in step when
        // the page resumes.
        scannerView.setFlashLight(false);
        flashOn = false;
        flashButton.setImageResource(R.drawable.adddevice_icon_falshlight_n);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (beepPlayer != null) {
            beepPlayer.release();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The scanner is released with the view, while the beep player lives until onDestroy.
        scannerView.release();
    }

    @Override
    public void onDecodeResult(String result, byte[] rawResult, int width, int height) {
        // Decode callbacks can arrive after the fragment is no longer valid; they are dropped
        // then.
        if (!isFragmentValid()) {
            return;
        }
        // With no network the code is not parsed: a beep and a toast are given, and scanning
        // resumes.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            beepPlayer.play(false);
            showToastInfo(R.string.mobile_common_network_exception);
            scannerView.startScan();
            return;
        }
        // An empty or null decode restarts scanning with no beep or message.
        if (TextUtils.isEmpty(result)) {
            scannerView.startScan();
            return;
        }
        beepPlayer.play(false);
        // The text is trimmed before parsing and is parsed according to the app type reported by
        // UnifiedApi.
        DeviceCodeInfo mDeviceCodeInfo = DeviceCodeParser.parse(UnifiedApi.getAppProvider().getAppType(), result.trim());
        if (softAp) {
            // In softAp mode there is no serial check: the scanned code itself sets the device
            // type and ID.
            DeviceLogManager.getInstance().updateDeviceType(mDeviceCodeInfo.getDeviceType());
            DeviceLogManager.getInstance().setDeviceId(mDeviceCodeInfo.getSerialNumber());
            DeviceLogActions.gotoSoftApConnect(this, false);
        } else {
            // updateDeviceType returns the params used for the comparison below. The scanned
            // serial number is trimmed and compared ignoring case, so "abc123" matches a stored
            // "ABC123", but the stored ID is not trimmed. On a mismatch the toast override
            // restarts scanning.
            DeviceLogParams mDeviceLogParams = DeviceLogManager.getInstance().updateDeviceType(mDeviceCodeInfo.getDeviceType());
            // The scanned serial number must match the device being handled
            if (!mDeviceCodeInfo.getSerialNumber().trim().equalsIgnoreCase(mDeviceLogParams.getDeviceId())) {
                showToastInfo(R.string.me_tools_device_sn_mismatch_tip);
                return;
            }
            handleLaunchParams(mDeviceLogParams);
        }
    }

    @Override
    public void showToastInfo(String errorMsg) {
        // Both overrides restart the camera scan after the message, which every rejection path in
        // onDecodeResult relies on.
        showToastText(errorMsg);
        scannerView.startScan();
    }

    @Override
    public void showToastInfo(int errMsgID) {
        super.showToastInfo(errMsgID);
        scannerView.startScan();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        int viewId = view.getId();
        if (R.id.btn_flash == viewId) {
            toggleFlash();
        } else if (R.id.next_btn == viewId) {
            // Goes on without a code: an initialised device goes to the login page, any other to
            // device initialisation.
            if (DeviceLogActions.isDeviceInitialized(DeviceLogManager.getInstance().getDeviceLogParams().getDeviceInitStatus())) {
                DeviceLogActions.gotoDeviceLoginPage(this);
            } else {
                DeviceLogActions.goToDeviceInit(this);
            }
        } else if (R.id.back_btn == viewId) {
            onBackPressed();
        } else if (R.id.album_btn == viewId) {
            // Opens an image picker; request code 10 is the one onActivityResult matches.
            Intent innerIntent = new Intent();
            innerIntent.setAction(Intent.ACTION_PICK);
            innerIntent.setType("image/*");
            startActivityForResult(innerIntent, 10);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled pick is ignored.
        if ((requestCode == 10) && (resultCode == Activity.RESULT_OK)) {
            // The picked content Uri is resolved to a file path for ScanTask.
            Uri data = intent.getData();
            String absolutePath = UriPathResolver.getPath(getActivity(), data);
            new ScanTask(absolutePath, new ScanCallback() {
                @Override
                public void onScanSuccess(Result result) {
                    // Sends the decoded text through the same path as a camera scan. The raw bytes
                    // are null and the sizes are 0, which onDecodeResult does not use.
                    onDecodeResult(result.getText(), null, 0, 0);
                }

                @Override
                public void onScanFailed() {
                    // The base toast, not this class's showToastInfo, so camera scanning is not restarted
                    // here.
                    DeviceLogScanFragment.super.showToastInfo(R.string.device_add_scan_error);
                }
            }).run();
        }
    }

    /**
     * Left empty: nothing here reacts to the end of a device search.
     */
    @Override
    public void onSearchFinished() {

    }
}
