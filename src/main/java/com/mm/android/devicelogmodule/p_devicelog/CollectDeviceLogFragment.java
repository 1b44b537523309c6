/*
 * Runs a timed log collection on a device that is already logged in. While idle, the button starts
 * collection through DeviceLogManager.startCollect, whose reply comes back in collectHandler;
 * while collecting, it asks whether to stop. A success reply starts a 360 second countdown that
 * drives the progress bar. When the countdown ends, the fragment stops collection, stores a zip
 * name built from the device id, logs the device out, clears the stored info, restores the phone's
 * connection and shows the CollectSucceed result. collectState picks the button label, the back
 * behaviour and the click action.
 */
package com.mm.android.devicelogmodule.p_devicelog;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.mm.android.devicelogmodule.R;
import com.mm.android.devicelogmodule.helper.DeviceLogActions;
import com.mm.android.devicelogmodule.base.BaseDeviceLogFragment;
import com.mm.android.devicelogmodule.entity.DeviceLogResult;
import com.mm.android.devicelogmodule.manager.DeviceLogManager;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.utils.ConnectionHelper;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

public class CollectDeviceLogFragment extends BaseDeviceLogFragment {
    private ImageView statusImage;
    private TextView progressText;
    private TextView countDownText;
    private TextView networkTip;
    private Button nextButton;
    private LinearLayout collectingLayout;
    private ProgressBar progressBar;
    private DeviceLogDialog collectDialog;
    /**
     * 0 while idle; 1 from a successful start until resetCollectUi runs.
     */
    private int collectState = 0;

    private MessageCallback collectHandler = new MessageCallback() {
        @Override
        public void handleBusiness(Message message) {
            // Replies that arrive after the view is gone are dropped.
            if (!isViewActive()) {
                return;
            }
            dismissProgressDialog();
            // what == 1 is the success reply. Any other value is reported as a failed collection.
            if (message.what == 1) {
                countDownTimer.start();
                showCollectingUi();
            } else {
                showToastInfo(R.string.me_tools_collect_failed_tip);
            }
        }
    };

    private CountDownTimer countDownTimer = new CountDownTimer(360 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Example: with 180000 ms left, (360000 - 180000) * 100 / 360000 = 50 percent.
            int progress = (int)((360*1000-millisUntilFinished)*100/(360 * 1000));
            progressBar.setProgress(progress);
            progressText.setText(progress + "%");
            // The integer addition runs before the string join, so 180000 ms left shows "181s",
            // and the last tick shows at least "1s".
            countDownText.setText((int)(millisUntilFinished/1000) + 1 + "s");
        }

        @Override
        public void onFinish() {
            // The zip name is built from the device id while the login and device info are still
            // in place; both are cleared only after it.
            DeviceLogManager.getInstance().stopCollect();
            progressBar.setProgress(100);
            progressText.setText("100%");
            countDownText.setText("0s");
            String zipName = DeviceLogActions.createZipName(DeviceLogManager.getInstance().getDeviceLogParams().getDeviceId());
            DeviceLogManager.getInstance().setZipName(zipName);
            INetSDK.Logout(DeviceLogManager.getInstance().getDeviceLogParams().getLoginSuccessHandle());
            DeviceLogActions.clearLoginInfo();
            DeviceLogActions.clearDeviceInfo();
            ConnectionHelper.getInstance(getActivity()).restore();
            dismissCollectDialog();
            DeviceLogActions.showResult(DeviceLogResult.CollectSucceed, CollectDeviceLogFragment.this);
        }
    };

    public static CollectDeviceLogFragment newInstance() {
        return new CollectDeviceLogFragment();
    }

    @Override
    protected void initHelpers() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_collect_device_log, container, false);
    }

    @Override
    protected CommonTitle createTitle(View contentView) {
        CommonTitle title = (CommonTitle) contentView.findViewById(R.id.title);
        title.initView(R.drawable.mobile_common_title_back, 0, R.string.me_tools_device_logs);
        return title;
    }

    @Override
    protected void initViews(View contentView) {
        super.initViews(contentView);
        statusImage = (ImageView)contentView.findViewById(R.id.device_log_collect_status_iv);
        countDownText = (TextView)contentView.findViewById(R.id.count_down);
        collectingLayout = (LinearLayout)contentView.findViewById(R.id.device_log_collecting_layout);
        networkTip = (TextView)contentView.findViewById(R.id.network_sdcard_tip);
        nextButton = (Button)contentView.findViewById(R.id.btn_next);
        progressBar = (ProgressBar)contentView.findViewById(R.id.collect_progressbar);
        progressText = (TextView)contentView.findViewById(R.id.collect_progress_tv);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // While collecting, the button acts like back and so shows the stop dialog.
                if (collectState == 1) {
                    onBackPressed();
                } else {
                    showProgressDialog();
                    DeviceLogManager.getInstance().startCollect(collectHandler);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // A new or recreated view always starts idle, and any running countdown is cancelled.
        resetCollectUi();
    }

    @Override
    public boolean onBackPressed() {
        // Replaces the base back logic, so this screen never pops the back stack directly; leaving
        // always goes through a dialog.
        if (collectState == 1) {
            if (getFragmentManager() == null) {
                return true;
            }
            showMessageDialog(R.string.me_tools_stop_collected_tip, new DeviceLogDialog.OnButtonClickListener() {
                @Override
                public void onButtonClick(DeviceLogDialog dialog, int which) {
                    // Stops collection on the device and returns to idle while the screen stays
                    // open. The dialog closes itself after this listener runs.
                    DeviceLogManager.getInstance().stopCollect();
                    resetCollectUi();
                }
            });
        } else {
            showExitDialog();
        }
        return true;
    }

    private void resetCollectUi() {
        if(countDownTimer != null) {
            // The timer is null after onDestroy, hence the check.
            countDownTimer.cancel();
        }
        statusImage.setImageResource(R.drawable.me_tool_pic_devicelogs_nor);
        collectingLayout.setVisibility(View.GONE);
        networkTip.setVisibility(View.VISIBLE);
        nextButton.setText(R.string.me_tools_collect_logs);
        collectState = 0;
    }

    private void showCollectingUi() {
        statusImage.setImageResource(R.drawable.me_tool_pic_devicelogs_search_gif);
        collectingLayout.setVisibility(View.VISIBLE);
        networkTip.setVisibility(View.GONE);
        nextButton.setText(R.string.me_tools_stop_collecting);
        collectState = 1;
    }

    private void dismissCollectDialog() {
        if (collectDialog != null && collectDialog.isVisible()) {
            collectDialog.dismissAllowingStateLoss();
            collectDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissCollectDialog();
        if(countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
