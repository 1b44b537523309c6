/*
 * Shows the outcome of one step of the device-log flow and decides where the user goes next. The
 * steps are collect, download and upload, plus a prompt to start a download. The DeviceLogResult
 * given to newInstance is stored in the arguments and read back in onCreate. It then drives three
 * switches: one in initViews that picks the icon, texts and visible buttons, one in the
 * next-button handler, and one in onBackPressed. CollectSucceed, DownloadSucceed and UploadFailed
 * check for the device hotspot and the network, then open the transmit page for an upload, while
 * StartDownload opens it for a download.
 */
package com.mm.android.devicelogmodule.p_devicelog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.devicelogmodule.R;
import com.mm.android.devicelogmodule.base.BaseDeviceLogFragment;
import com.mm.android.devicelogmodule.entity.DeviceLogResult;
import com.mm.android.devicelogmodule.helper.DeviceLogActions;
import com.mm.android.devicelogmodule.manager.DeviceLogManager;
import com.mm.android.mobilecommon.utils.FileUtils;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.utils.NetworkUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

import java.io.File;

public class DeviceLogResultFragment extends BaseDeviceLogFragment {
    private ImageView resultIcon;
    private TextView resultText;
    private TextView tipText;
    private Button nextButton;
    private Button exitButton;
    /**
     * Must be non-null before initViews runs, because all three switches on it would throw a
     * NullPointerException on null; it is only set when the fragment has arguments.
     */
    private DeviceLogResult result;
    private TextView fileNameText;

    /**
     * Left empty: this fragment acts through DeviceLogActions and the DeviceLogManager singleton
     * directly.
     */
    @Override
    protected void initHelpers() {

    }

    /**
     * The result is stored as a Serializable under "device_log_result_key", the same key onCreate
     * reads, so it is restored with the arguments when the fragment is recreated.
     */
    public static DeviceLogResultFragment newInstance(DeviceLogResult deviceLogResult) {
        DeviceLogResultFragment fragment = new DeviceLogResultFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("device_log_result_key", deviceLogResult);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments result stays null, so the fragment has to be built through
        // newInstance.
        if (getArguments() != null) {
            result = (DeviceLogResult) getArguments().getSerializable("device_log_result_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_log_result, container, false);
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
        resultIcon = (ImageView) contentView.findViewById(R.id.transmit_result_iv);
        resultText = (TextView) contentView.findViewById(R.id.transmit_result_tv);
        tipText = (TextView) contentView.findViewById(R.id.transmit_result_tip);
        nextButton = (Button) contentView.findViewById(R.id.btn_next);
        exitButton = (Button) contentView.findViewById(R.id.btn_exit);
        fileNameText = contentView.findViewById(R.id.file_name);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Results with no case here, such as NoDebugInfoFile, do nothing on click except
                // the tracking call after the switch.
                switch (result) {
                    case CollectSucceed:
                    case DownloadSucceed:
                    case UploadFailed:
                        // While the phone is on the device's hotspot no upload starts; only a
                        // confirm dialog is shown. If getActivity() returns null, both this check
                        // and the network check are skipped and the code goes straight on to
                        // sizing and uploading.
                        if (getActivity() != null && DeviceLogActions.isConnectedDeviceHotspot(getActivity().getApplicationContext())) {
                            showConfirmDialog(R.string.me_tools_connected_device_hotspot);
                        } else {
                            if (getActivity() != null && !NetworkUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                                showToastInfo(R.string.mobile_common_network_exception);
                            } else {
                                // The file measured depends on the result: the collected log for
                                // CollectSucceed, the downloaded log for DownloadSucceed, and the
                                // path kept in the manager's params for UploadFailed, which is the
                                // file a retry sends again.
                                long fileSize = 0;
                                if (result == DeviceLogResult.CollectSucceed) {
                                    File file = new File(DeviceLogActions.getCollectedLogPath());
                                    fileSize = FileUtils.getFileSize(file);
                                } else if (result == DeviceLogResult.DownloadSucceed) {
                                    File file = new File(DeviceLogActions.getDownloadedLogPath());
                                    fileSize = FileUtils.getFileSize(file);
                                } else if (result == DeviceLogResult.UploadFailed) {
                                    File file = new File(DeviceLogManager.getInstance().getDeviceLogParams().getDeviceLogFilePath());
                                    fileSize = FileUtils.getFileSize(file);
                                }
                                LogUtils.log("29217", "onClick(DeviceLogResultFragment.java:105)------->>" + fileSize);
                                // Large log files get a hint about the mobile network before uploading
                                if (fileSize >= 10 * 1024 * 1024) {
                                    // The threshold is 10 × 1024 × 1024 = 10,485,760 bytes and is
                                    // inclusive, so a file of exactly that size gets the hint. The
                                    // toast does not stop the upload that follows.
                                    showToastInfo(R.string.me_tools_upload_mobile_network_tip);
                                }
                                // 1 = upload
                                DeviceLogActions.gotoTransmitPage(1, DeviceLogResultFragment.this);
                            }
                        }
                        break;
                    // No hotspot or network check is made before a download starts.
                    case StartDownload:
                        // 0 = download
                        DeviceLogActions.gotoTransmitPage(0, DeviceLogResultFragment.this);
                        break;
                    // Here the button reads as exit (see the UploadSucceed case in initViews), so
                    // it just closes the page.
                    case UploadSucceed:
                        finish();
                        break;
                    case DownloadFailed:
                        // Calls the superclass's back handling directly, so the pop back to
                        // "start_download_page_tag" in this class's onBackPressed does not run for
                        // this button.
                        DeviceLogResultFragment.super.onBackPressed();
                        break;
                }
                // Runs after every click, including results that have no case in the switch.
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Of the results handled in initViews, only UploadFailed makes this button
                // visible, so in practice this leads to the stop-upload message dialog.
                onBackPressed();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // Sets up the page once from result. The file name uses INVISIBLE rather than GONE so that
        // it keeps its space and the layout does not shift between results.
        switch (result) {
            case UploadSucceed:
                resultIcon.setImageResource(R.drawable.me_tool_pic_successfully);
                resultText.setText(R.string.me_tools_upload_successfully);
                tipText.setText(R.string.me_tools_upload_successfully_tip);
                nextButton.setText(R.string.device_manager_exit);
                exitButton.setVisibility(View.GONE);
                fileNameText.setVisibility(View.INVISIBLE);
                break;
            case StartDownload:
                resultIcon.setImageResource(R.drawable.me_tool_pic_devicelogs_nor);
                resultText.setText(R.string.me_tools_device_logs);
                tipText.setText(R.string.me_tools_start_download_tip);
                nextButton.setText(R.string.common_download);
                exitButton.setVisibility(View.GONE);
                fileNameText.setVisibility(View.INVISIBLE);
                break;
            case CollectSucceed:
                resultIcon.setImageResource(R.drawable.me_tool_pic_devicelogs_complete);
                resultText.setText(R.string.me_tools_collection_completed);
                tipText.setText(R.string.me_tools_keep_good_network_tip);
                nextButton.setText(R.string.me_tools_upload);
                exitButton.setVisibility(View.GONE);
                // Only CollectSucceed shows a file name, and only when the manager holds a
                // non-empty one.
                String fileName = DeviceLogManager.getInstance().getDeviceLogParams().getDeviceLogFileName();
                if (!TextUtils.isEmpty(fileName)) {
                    fileNameText.setVisibility(View.VISIBLE);
                    fileNameText.setText(fileName);
                } else {
                    fileNameText.setVisibility(View.INVISIBLE);
                }
                break;
            case DownloadSucceed:
                resultIcon.setImageResource(R.drawable.me_tool_pic_devicelogs_complete);
                resultText.setText(R.string.me_tools_download_successfully);
                tipText.setText(R.string.me_tools_uploading_tip);
                nextButton.setText(R.string.me_tools_upload);
                exitButton.setVisibility(View.GONE);
                fileNameText.setVisibility(View.INVISIBLE);
                break;
            case UploadFailed:
                resultIcon.setImageResource(R.drawable.me_tool_pic_devicelogs_failed);
                resultText.setText(R.string.me_tools_failed_to_upload);
                tipText.setText(R.string.me_tools_keep_good_network_tip);
                nextButton.setText(R.string.click_to_reload);
                exitButton.setVisibility(View.VISIBLE);
                fileNameText.setVisibility(View.INVISIBLE);
                break;
            case DownloadFailed:
                resultIcon.setImageResource(R.drawable.me_tool_pic_devicelogs_download_failed);
                resultText.setText(R.string.me_tools_download_failed);
                tipText.setText(R.string.me_tools_downloading_tip);
                nextButton.setText(R.string.click_to_reload);
                exitButton.setVisibility(View.GONE);
                fileNameText.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Always returns true, reporting the back press as handled. Any leaving happens through
     * finish, dialogs or a back-stack pop, and results with no case do nothing.
     */
    @Override
    public boolean onBackPressed() {
        switch (result) {
            case UploadSucceed:
            case StartDownload:
                finish();
                break;
            case CollectSucceed:
                // The dialog listener ignores which, so whatever button the dialog reports leads
                // to the superclass's back handling.
                showMessageDialog(R.string.me_tools_stop_collected_tip, new DeviceLogDialog
                        .OnButtonClickListener() {
                    @Override
                    public void onButtonClick(DeviceLogDialog mDeviceLogDialog, int which) {
                        DeviceLogResultFragment.super.onBackPressed();
                    }
                });
                break;
            case DownloadSucceed:
                showExitDialog();
                break;
            case UploadFailed:
                // As for CollectSucceed, any reported button closes the page, here through finish.
                showMessageDialog(R.string.me_tools_stop_upload_tip, new DeviceLogDialog
                        .OnButtonClickListener() {
                    @Override
                    public void onButtonClick(DeviceLogDialog mDeviceLogDialog, int which) {
                        finish();
                    }
                });
                break;
            case DownloadFailed:
                // Flag 0 pops every entry above the one tagged "start_download_page_tag" but keeps
                // that entry, so the user lands back on the start-download page.
                getActivity().getSupportFragmentManager().popBackStack("start_download_page_tag", 0);
                break;
        }
        return true;
    }
}
