/*
 * Guides the user to join the device hotspot. newInstance copies a step's title, instructions,
 * image URL and button label into the arguments, and initData binds them to the views. Tapping
 * next opens the system Wi-Fi settings and clears waitingForReturn. When the fragment resumes
 * after that, it asks the presenter to start checking the hotspot connection and runs a 30-second
 * countdown on the handler. goToNextStep cancels the countdown and opens the connected page. If
 * the countdown runs out, the fragment calls postNextEvent and shows a not-connected message.
 */
package com.mm.android.deviceaddmodule.p_iot.hotspot;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mm.android.deviceaddmodule.R;
import com.mm.android.deviceaddmodule.contract.IotHotspotConnectContract;
import com.mm.android.deviceaddmodule.base.BaseDevAddFragment;
import com.mm.android.deviceaddmodule.presenter.IotHotspotConnectPresenter;
import com.mm.android.deviceaddmodule.helper.DeviceAddNavigator;
import com.mm.android.mobilecommon.entity.deviceadd.IotNetworkInfo;
import com.mm.android.mobilecommon.utils.SettingsUtils;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

public class IotHotspotConnectFragment extends BaseDevAddFragment implements View.OnClickListener, IotHotspotConnectContract.View2 {
    public static String stepTitleKey = "step_title";
    public static String stepOperateKey = "step_operate";
    public static String stepImgKey = "step_img";
    public static String stepButtonKey = "step_button";
    /**
     * Stays true until next is tapped, so the first resume after creation starts nothing. It is
     * never set back to true, so every later resume restarts both the check and the countdown.
     */
    private boolean waitingForReturn = true;
    private TextView nextButton;
    private TextView titleText;
    private TextView operateText;
    private ImageView hotspotImage;
    /**
     * Counts down in whole seconds. Trace: the first run comes immediately and lowers 30 to 29,
     * and each later run comes 1000 ms after the last. The run that sees 0 arrives about 30
     * seconds after the resume and ends the wait.
     */
    private int countdownSeconds = 30;
    private Handler handler = new Handler();
    private IotHotspotConnectContract.Presenter presenter;

    public static IotHotspotConnectFragment newInstance(IotNetworkInfo.StepTwo stepTwo) {
        IotHotspotConnectFragment fragment = new IotHotspotConnectFragment();
        Bundle bundle = new Bundle();
        bundle.putString(stepTitleKey, stepTwo.getTitle());
        bundle.putString(stepOperateKey, stepTwo.getOperate());
        bundle.putString(stepImgKey, stepTwo.getIcon());
        bundle.putString(stepButtonKey, stepTwo.getButton());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_iot_hotspot_connect, container, false);
    }

    @Override
    protected void initViews(View view) {
        titleText = (TextView) view.findViewById(R.id.tv_step_title);
        operateText = (TextView) view.findViewById(R.id.tv_step_operate);
        hotspotImage = (ImageView) view.findViewById(R.id.img_hotspot_choose);
        nextButton = (TextView) view.findViewById(R.id.next);
        nextButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        presenter = new IotHotspotConnectPresenter(this);
        // This line and the rest of initData need the arguments set by newInstance; a missing key
        // yields null text.
        titleText.setText(getArguments().getString(stepTitleKey));
        operateText.setText(getArguments().getString(stepOperateKey));
        nextButton.setText(getArguments().getString(stepButtonKey));
        // The placeholder drawable is shown while the image URL loads, and it stays if the URL is
        // null.
        Glide.with(this).load(getArguments().getString(stepImgKey)).placeholder(R.drawable.iot_add_defaultbg).into(hotspotImage);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.next) {
            waitingForReturn = false;
            SettingsUtils.openWifiSettings(getActivity());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!waitingForReturn) {
            countdownSeconds = 30;
            presenter.startCheckHotspotConnect();
            // Removing any queued tick before posting keeps repeated resumes from running two
            // countdown chains at once, which would double the counting speed.
            handler.removeCallbacks(countdownRunnable);
            handler.post(countdownRunnable);
        }
    }

    @Override
    public void goToNextStep() {
        // Cancels the countdown so the timeout message cannot appear after moving to the connected
        // page.
        handler.removeCallbacks(countdownRunnable);
        DeviceAddNavigator.goToHotspotConnectedPage(this);
    }

    // Gives up waiting for the hotspot connection when the countdown ends.
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Ends the chain without rescheduling once the fragment is detached or its activity is
            // finishing, so no later tick touches a gone activity.
            if (!isAdded() || getActivity().isFinishing()) {
                return;
            }
            if (countdownSeconds > 0) {
                countdownSeconds--;
                handler.postDelayed(this, 1000);
            } else {
                handler.removeCallbacks(countdownRunnable);
                postNextEvent();
                showMessageById(R.string.add_device_iot_hotspot_not_connect);
            }
        }
    };
}
