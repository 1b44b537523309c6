/*
 * First step of the reset flow: it verifies the device description while a tip animation and a
 * circular countdown run. The presenter loads data and then picks the next step, either the phone
 * input step with the reset info or the default no-phone path. It can also stop the countdown.
 * When the countdown ends, the presenter is asked to resend.
 */
package com.mm.android.lc.ipDevice.reset;

import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mm.android.lc.ipDevice.R;
import com.mm.android.mobilecommon.widget.CircleCountDownView;

/**
 * 验证设备描述信息界面
 *
 */
public class ResetGetDescFragment<T extends ResetGetDescContract.Presenter> extends BaseResetPwdFragment<T>
        implements ResetGetDescContract.View, CircleCountDownView.CountDownListener {
    /**
     * Declared here, so inside this class the name presenter means this field, which
     * createPresenter fills and loadData, resend and release use.
     */
    ResetGetDescContract.Presenter presenter;
    private View rootView;

    private ImageView tipImage;
    private Animatable tipAnimation;
    private CircleCountDownView countDownView;

    /**
     * The reset info is stored under the shared info key only when it is given; a null info leaves
     * the bundle empty.
     */
    public static ResetGetDescFragment newInstance(ResetPwdInfo info) {
        ResetGetDescFragment fragment = new ResetGetDescFragment();
        Bundle args = new Bundle();
        if (info != null)
            args.putSerializable("RESET_DEVICE_PWD_INFO_PARAM", info);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_reset_get_desc, container, false);

        return rootView;
    }

    @Override
    public void createPresenter() {
        presenter = new ResetGetDescPresenter<>(this, getArguments());
    }

    @Override
    public void initViews(View view) {
        initTitle(view);
        tipImage = view.findViewById(R.id.tip_img);
        // The cast assumes the layout's tip image holds an animatable drawable, and the animation
        // starts as soon as the views are built.
        tipAnimation = (Animatable) tipImage.getDrawable();
        tipAnimation.start();

        countDownView = view.findViewById(R.id.countdown_view);
        // This fragment is told when the countdown ends, through onCountDownFinished.
        countDownView.setCountDownListener(this);
    }

    private void initTitle(View rootView) {
        titleBar = rootView.findViewById(R.id.title);
        titleBar.initView(R.drawable.mobile_common_title_back, 0, R.string.mobile_common_reset_device_pwd);
        titleBar.setOnTitleClickListener(this);
    }

    @Override
    public void initData() {
        // Loading and the countdown both start here, after initViews has found countDownView.
        presenter.loadData();
        countDownView.startCountDown();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the animation only if it is still running, then releases the presenter along with
        // the view.
        if(tipAnimation.isRunning())
            tipAnimation.stop();
        presenter.release();
    }

    public void onTitleRightClick() {

    }

    @Override
    public void navigateToNext(ResetPwdInfo resetDevicePwdInfo) {
        // Moves on using CODE_INPUT_PHONE and carries the reset info the presenter supplies.
        ResetNavigator.navigateWithCode(this, ResetNavigator.CODE_INPUT_PHONE, resetDevicePwdInfo);
    }

    @Override
    public void navigateWithDefaultCode() {
        // This path carries no reset info and uses CODE_NO_PHONE.
        ResetNavigator.navigateToNext(this, ResetNavigator.CODE_NO_PHONE);
    }

    @Override
    public void stopCountDown() {
        countDownView.stopCountDown();
    }

    @Override
    public void onCountDownFinished() {
        // When the countdown expires, the presenter resends instead of leaving the screen.
        presenter.resend();
    }
}
