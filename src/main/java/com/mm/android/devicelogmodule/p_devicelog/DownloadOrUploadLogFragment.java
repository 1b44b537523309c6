/*
 * Shows the progress of downloading the log from the device (type 0) or uploading the log file
 * (type 1), and routes to the result page when the transfer ends. onCreate reads the type and
 * builds the presenter. initViews sets up the screen and starts the transfer through the
 * presenter, which reports back through onProgress, onUploadFailed and onDownloadFailed. When a
 * download reaches 100% the page records the file path, stops the download, logs out of the
 * device, clears the stored login and device info, and calls ConnectionHelper's restore before
 * showing DownloadSucceed. onDestroy stops whichever transfer matches the type.
 */
package com.mm.android.devicelogmodule.p_devicelog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.mm.android.devicelogmodule.R;
import com.mm.android.devicelogmodule.base.BaseDeviceLogFragment;
import com.mm.android.devicelogmodule.contract.transmit.DownloadLogView;
import com.mm.android.devicelogmodule.entity.DeviceLogResult;
import com.mm.android.devicelogmodule.helper.DeviceLogActions;
import com.mm.android.devicelogmodule.manager.DeviceLogManager;
import com.mm.android.devicelogmodule.presenter.DeviceLogUploadLogPresenter;
import com.mm.android.mobilecommon.utils.ConnectionHelper;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

public class DownloadOrUploadLogFragment extends BaseDeviceLogFragment<DeviceLogUploadLogPresenter> implements DownloadLogView {
    private ImageView iconView;
    private TextView titleText;
    private TextView tipText;
    private ProgressBar progressBar;
    private TextView progressText;
    private Button actionButton;
    // 0 = download, 1 = upload
    private int transmitType;
    /**
     * Shown only during an upload, and only when the manager holds a non-empty log file name.
     */
    private TextView fileNameText;

    /**
     * Left empty: the presenter is created in onCreate instead.
     */
    @Override
    protected void initHelpers() {

    }

    public static DownloadOrUploadLogFragment newInstance(int transmitType) {
        DownloadOrUploadLogFragment fragment = new DownloadOrUploadLogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("transmit_type", transmitType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created only when arguments exist, and initViews calls it at once, so
        // the fragment must be built through newInstance. A missing "transmit_type" key reads as
        // 0, which means download.
        if (getArguments() != null) {
            transmitType = getArguments().getInt("transmit_type");
            presenter = new DeviceLogUploadLogPresenter(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_download_or_upload_log, container, false);
    }

    @Override
    protected CommonTitle createTitle(View layoutView) {
        CommonTitle common_title = (CommonTitle) layoutView.findViewById(R.id.title);
        common_title.initView(R.drawable.mobile_common_title_back, 0, R.string.me_tools_device_logs);
        return common_title;
    }

    @Override
    protected void initViews(View contentView) {
        super.initViews(contentView);
        iconView = (ImageView) contentView.findViewById(R.id.transmit_type_iv);
        titleText = (TextView) contentView.findViewById(R.id.transmit_type_tv);
        tipText = (TextView) contentView.findViewById(R.id.transmit_type_tip);
        progressBar = (ProgressBar) contentView.findViewById(R.id.transmit_progressbar);
        progressText = (TextView) contentView.findViewById(R.id.transmit_progress_tv);
        // Progress starts from zero on every new page, before the transfer is started below.
        progressText.setText("0%");
        progressBar.setProgress(0);
        actionButton = (Button) contentView.findViewById(R.id.btn_next);
        fileNameText = (TextView) contentView.findViewById(R.id.file_name);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Only a download can be cancelled here; during an upload the button is GONE.
                // Confirming calls the superclass's back handling directly, which skips this
                // class's onBackPressed dialog.
                if (transmitType == 0) {
                    showMessageDialog(R.string.me_tools_stop_downloaded_tip, new DeviceLogDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(DeviceLogDialog mDeviceLogDialog, int which) {
                            DownloadOrUploadLogFragment.super.onBackPressed();
                        }
                    });
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // Any type other than 0 or 1 leaves the layout defaults and starts no transfer.
        switch (transmitType) {
            case 0:
                iconView.setImageResource(R.drawable.me_tool_pic_devicelogs_download_gif);
                titleText.setText(R.string.me_tools_downloading);
                tipText.setText(R.string.me_tools_downloading_tip);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(R.string.me_tools_cancel_download);
                presenter.startDownload();
                fileNameText.setVisibility(View.INVISIBLE);
                break;
            case 1:
                iconView.setImageResource(R.drawable.me_tool_pic_devicelogs_sending_gif);
                titleText.setText(R.string.me_tools_uploading);
                tipText.setText(R.string.me_tools_keep_good_network_tip);
                actionButton.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(DeviceLogManager.getInstance().getDeviceLogParams().getDeviceLogFileName())) {
                    fileNameText.setVisibility(View.VISIBLE);
                    fileNameText.setText(DeviceLogManager.getInstance().getDeviceLogParams().getDeviceLogFileName());
                } else {
                    fileNameText.setVisibility(View.INVISIBLE);
                }
                // Uploads with the upload info held by the DeviceLogManager singleton.
                presenter.startUpload(DeviceLogManager.getInstance().uploadInfo);
                break;
        }
    }

    /**
     * Each call updates the bar and its text, so 42 shows as "42%". Only exactly 100 ends the
     * transfer; 99 keeps the page open.
     */
    @Override
    public void onProgress(int progress) {
        progressBar.setProgress(progress);
        progressText.setText(progress + "%");
        if (progress == 100) {
            switch (transmitType) {
                case 0:
                    dismissDeviceLogDialog();
                    // The device ID and the login handle are read from the params before the
                    // stored login and device info is cleared below.
                    String file_path = DeviceLogActions.buildDeviceLogFilePath(DeviceLogManager.getInstance().getDeviceLogParams().getDeviceId());
                    DeviceLogManager.getInstance().setDeviceLogFilePath(file_path);
                    DeviceLogManager.getInstance().stopDownload();
                    INetSDK.Logout(DeviceLogManager.getInstance().getDeviceLogParams().getLoginSuccessHandle());
                    DeviceLogActions.clearLoginInfo();
                    DeviceLogActions.clearDeviceInfo();
                    ConnectionHelper.getInstance(getActivity()).restore();
                    DeviceLogActions.showResult(DeviceLogResult.DownloadSucceed, this);
                    break;
                case 1:
                    // An upload needs no device logout; it only closes any dialog and shows the
                    // success page.
                    dismissDeviceLogDialog();
                    DeviceLogActions.showResult(DeviceLogResult.UploadSucceed, this);
                    break;
            }
        }
    }

    @Override
    public void onUploadFailed() {
        dismissDeviceLogDialog();
        DeviceLogActions.showResult(DeviceLogResult.UploadFailed, this);
    }

    /**
     * A code of -1 means the device has no debug-info file, and that result is shown through the
     * activity rather than this fragment. Any other code is reported as DownloadFailed.
     */
    @Override
    public void onDownloadFailed(int results) {
        dismissDeviceLogDialog();
        switch (results) {
            case -1:
                DeviceLogActions.showResult(DeviceLogResult.NoDebugInfoFile, getActivity());
                break;
            default:
                DeviceLogActions.showResult(DeviceLogResult.DownloadFailed, this);
                break;
        }
    }

    /**
     * Stops the transfer matching transmitType whenever the fragment is destroyed, whether it
     * finished or not.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDeviceLogDialog();
        switch (transmitType) {
            case 0:
                DeviceLogManager.getInstance().stopDownload();
                break;
            case 1:
                DeviceLogManager.getInstance().stopUpload();
                break;
        }
    }

    /**
     * Without a FragmentManager the fragment is detached, so no dialog is shown. Every path
     * returns true, so the back press never goes past this handler.
     */
    @Override
    public boolean onBackPressed() {
        if (getFragmentManager() == null) return true;
        dismissDeviceLogDialog();
        if (transmitType == 1) {
            // During an upload, any button the dialog reports closes the page through finish.
            showMessageDialog(R.string.me_tools_stop_upload_tip, new DeviceLogDialog.OnButtonClickListener() {
                @Override
                public void onButtonClick(DeviceLogDialog mDeviceLogDialog, int which) {
                    finish();
                }
            });
        } else if (transmitType == 0) {
            showConfirmDialog(R.string.me_tools_stop_downloading_tip);
        }
        return true;
    }
}
