/*
 * Shows a sweeping scan line and a circular countdown while the presenter runs a security check,
 * then requests a scan result when time runs out. The countdown starts in initViews and reports
 * back through CountDownListener; when it finishes, the presenter is stopped and navigation with
 * request code 5001 begins. The presenter can also move on by itself through navigateWithDevice,
 * navigateNext, navigateBack or navigateToScanPage. Destroying the view stops both the presenter
 * and the countdown.
 */
package com.mm.android.deviceaddmodule.security;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.mm.android.deviceaddmodule.R;
import com.mm.android.deviceaddmodule.base.BaseFragment;
import com.mm.android.deviceaddmodule.contract.SecurityCheckContract;
import com.mm.android.deviceaddmodule.helper.DeviceAddNavigator;
import com.mm.android.deviceaddmodule.helper.DeviceAddHelper;
import com.mm.android.deviceaddmodule.presenter.SecurityCheckPresenter;
import com.mm.android.mobilecommon.widget.CircleCountDownView;

public class SecurityCheckFragment extends BaseFragment implements SecurityCheckContract.View2, CircleCountDownView.CountDownListener {

    ImageView scanLine;
    TranslateAnimation scanAnimation;
    SecurityCheckContract.Presenter presenter;
    CircleCountDownView countDownView;


    public static SecurityCheckFragment newInstance() {
        SecurityCheckFragment fragment = new SecurityCheckFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(View view) {
        scanLine = view.findViewById(R.id.scan_line);
        countDownView = view.findViewById(R.id.countdown_view);
        countDownView.setCountDownListener(this);
        countDownView.startCountDown();
        // No horizontal movement; the line travels from 20% to 70% of the parent's height, for
        // example from 200 to 700 pixels in a 1000-pixel parent.
        scanAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.2f,
                Animation.RELATIVE_TO_PARENT, 0.7f);
        // Each pass takes 1500 ms at constant speed, and the reverse repeat makes the line sweep
        // down and back up without end.
        scanAnimation.setDuration(1500);
        scanAnimation.setRepeatCount(Animation.INFINITE);
        scanAnimation.setRepeatMode(Animation.REVERSE);
        scanAnimation.setInterpolator(new LinearInterpolator());
        scanLine.setAnimation(scanAnimation);
    }

    @Override
    public void navigateWithDevice(DEVICE_NET_INFO_EX deviceNetInfoEx) {
        // The device info found by the check is handed to the next page.
        DeviceAddNavigator.navigateWithDevice(this, deviceNetInfoEx);
    }

    @Override
    protected void initData() {
        presenter = new SecurityCheckPresenter(this);
        presenter.start();
        // The shared title is switched to MORE mode once the presenter has started.
        DeviceAddHelper.setTitleMode(DeviceAddHelper.TitleMode.MORE);
    }

    @Override
    public void navigateToScanPage() {
        DeviceAddNavigator.navigateToScanPage(this);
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
    public void onCountDownStarted() {

    }

    @Override
    public void onCountDownFinished() {
        // The presenter is stopped before navigating, so the countdown's request for a scan result
        // is the only navigation that follows.
        presenter.stop();
        requestScanResult();
    }

    public void requestScanResult() {
        // Request code 5001 tags the scan result returned to this page.
        DeviceAddNavigator.navigateForResult(this, 5001);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_security_check, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.stop();
        // The countdown is stopped together with the presenter when the view goes away.
        countDownView.stopCountDown();
    }

}
