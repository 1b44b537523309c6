/*
 * Waiting screen while an AP device pairs. initViews starts a countdown and a looping animation of
 * two images sliding toward the centre, and initData creates the presenter and starts pairing. If
 * pairing succeeds first, pairing is stopped and the result page opens. If the countdown finishes
 * first, pairing is stopped, a failure is reported with elapsed times, and error page 8002 opens.
 * Tearing down the view stops both the countdown and the pairing.
 */
package com.mm.android.deviceaddmodule.p_ap;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.deviceaddmodule.R;
import com.mm.android.deviceaddmodule.base.BaseDevAddFragment;
import com.mm.android.deviceaddmodule.contract.pair.PairPresenter;
import com.mm.android.deviceaddmodule.contract.pair.PairView;
import com.mm.android.deviceaddmodule.helper.DeviceAddHelper;
import com.mm.android.deviceaddmodule.helper.DeviceAddNavigator;
import com.mm.android.deviceaddmodule.model.DeviceAddInfoManager;
import com.mm.android.deviceaddmodule.presenter.ApPairPresenter;
import com.mm.android.mobilecommon.entity.AddApResult;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceAddInfo;
import com.mm.android.mobilecommon.widget.CircleCountDownView;

public class ApPairFragment extends BaseDevAddFragment implements PairView, CircleCountDownView.CountDownListener {

    ImageView pairImage1;
    ImageView pairImage2;
    ImageView tipImage;
    TextView tipText;
    TextView tipText2;
    CircleCountDownView countDownView;

    PairPresenter presenter;
    /**
     * Set when the fragment object is constructed, and used as the base for the elapsed time in
     * the page report.
     */
    long startTime = System.currentTimeMillis();

    public static ApPairFragment newInstance() {
        ApPairFragment fragment = new ApPairFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ap_pair, container, false);
    }

    @Override
    protected void initViews(View view) {
        pairImage1 = (ImageView) view.findViewById(R.id.pair_img1);
        pairImage2 = (ImageView) view.findViewById(R.id.pair_img2);
        tipImage = (ImageView) view.findViewById(R.id.tip_img);
        tipText = (TextView) view.findViewById(R.id.tip_txt);
        tipText2 = (TextView) view.findViewById(R.id.tip_txt2);
        countDownView = (CircleCountDownView) view.findViewById(R.id.countdown_view);
        countDownView.setCountDownListener(this);
        // The countdown starts in initViews, before initData creates the presenter that
        // onCountDownFinished will use.
        countDownView.startCountDown();
        startPairAnimation();
    }

    private void startPairAnimation() {
        // play animator
        AnimatorSet animatorSet = new AnimatorSet();
        // The first image slides from -100 to 0 and the second from 100 to 0. Each restarts
        // forever, and the set's 1500 ms duration applies to both animators.
        ObjectAnimator translationX1 = ObjectAnimator.ofFloat(pairImage1, "translationX", -100, 0);
        translationX1.setRepeatMode(ValueAnimator.RESTART);
        translationX1.setRepeatCount(ValueAnimator.INFINITE);
        ObjectAnimator translationX2 = ObjectAnimator.ofFloat(pairImage2, "translationX", 100, 0);
        translationX2.setRepeatMode(ValueAnimator.RESTART);
        translationX2.setRepeatCount(ValueAnimator.INFINITE);
        animatorSet.play(translationX1).with(translationX2);
        animatorSet.setDuration(1500);
        animatorSet.start();
    }

    @Override
    protected void initData() {
        presenter = new ApPairPresenter(this);
        presenter.startPair();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        countDownView.stopCountDown();
        // Both the countdown and the pairing are stopped, so neither callback path runs after the
        // view is gone.
        presenter.stopPair();
    }

    @Override
    public void onCountDownFinished() {
        // Pairing is stopped before the failure is reported and the error page opens.
        presenter.stopPair();
        reportBindResult();
    }

    public void reportBindResult() {
        DeviceAddInfo deviceAddInfo = DeviceAddInfoManager.getInstance().getDeviceAddInfo();
        // Reporting is skipped when there is no add info, but the error page still opens. Elapsed
        // values are strings of milliseconds: with startTime 1000 and a current time of 61000 the
        // value is "60000".
        if (DeviceAddInfoManager.getInstance().getDeviceAddInfo() != null) {
            DeviceAddHelper.reportPageEvent(false, 206, String.valueOf(System.currentTimeMillis() - startTime), 0, deviceAddInfo.getConfigMode(), "bingByOther", deviceAddInfo);
            DeviceAddHelper.reportAddResult(false, "PlatformConnect", "deviceBind", "", "deviceBind", String.valueOf(System.currentTimeMillis() - DeviceAddHelper.addStartTime), DeviceAddInfoManager.getInstance().getDeviceAddInfo().getDeviceSn(), DeviceAddInfoManager.getInstance().getDeviceAddInfo().getDeviceModel(), 7);
        }
        DeviceAddNavigator.gotoErrorPage(ApPairFragment.this, 8002);
    }

    @Override
    public void onCountDownStarted() {

    }

    @Override
    public void onPairSuccess(AddApResult result) {
        // Pairing is stopped before navigating, so no further results arrive for this screen.
        presenter.stopPair();
        DeviceAddNavigator.gotoApResultPage(ApPairFragment.this, result);

    }

}
