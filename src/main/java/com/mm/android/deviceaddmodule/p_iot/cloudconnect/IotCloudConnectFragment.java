/*
 * Waits for a device to reach the cloud and be bound, under a 120-second countdown shown as a
 * seconds label beside a circular countdown view. initData starts the countdown, then either binds
 * at once or queries bind status and starts the cloud connection, chosen by a boolean argument
 * keyed by the class's simple name. The presenter reports back through the contract methods.
 * Success opens the bind-success page and stops the countdown, while the countdown running out
 * calls onConnectTimeout, which reports the failure and picks a failure code from the stored bind
 * status.
 */
package com.mm.android.deviceaddmodule.p_iot.cloudconnect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lc.lib.dispatch.callback.Callback;
import com.lc.lib.rn.dispatch.protocol.param.StartModuleParams;
import com.lc.lib.rn.download.RNBundleDownloader;
import com.lc.lib.rn.download.RNConstants;
import com.lc.lib.rn.react.RNBundleInfo;
import com.lc.lib.rn.react.RNBundleLoader;
import com.mm.android.deviceaddmodule.R;
import com.mm.android.deviceaddmodule.contract.IotCloudConnectContract;
import com.mm.android.deviceaddmodule.base.BaseDevAddFragment;
import com.mm.android.deviceaddmodule.model.DeviceAddInfoManager;
import com.mm.android.deviceaddmodule.presenter.IotCloudConnectPresenter;
import com.mm.android.deviceaddmodule.helper.DeviceAddHelper;
import com.mm.android.deviceaddmodule.helper.DeviceAddNavigator;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceAddInfo;
import com.mm.android.mobilecommon.entity.rn.StartRNExtendParam;
import com.mm.android.mobilecommon.widget.CircleCountDownView;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class IotCloudConnectFragment extends BaseDevAddFragment implements View.OnClickListener,IotCloudConnectContract.View,CircleCountDownView.CountDownListener {

    // views

    private CircleCountDownView countDownView;
    //data
    private IotCloudConnectContract.Presenter presenter;

    private TextView timeView;
    /**
     * Elapsed share of the countdown in degrees, 0 to 360, recomputed on each tick.
     */
    private float progress;
    /**
     * Sets both how many one-second ticks run before timing out and the base of the seconds shown.
     */
    private int totalSeconds = 120; //总时长(秒)
    /**
     * Held so the countdown can be cancelled on success or when the view goes, keeping onCompleted
     * from firing later.
     */
    private Subscription countdownSubscription;

    public static IotCloudConnectFragment newInstance() {
        IotCloudConnectFragment fragment = new IotCloudConnectFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_iot_cloud_connect, container, false);
    }

    @Override
    protected void initViews(View rootView) {
        countDownView = (CircleCountDownView) rootView.findViewById(R.id.countdown_view);
        timeView = (TextView)rootView.findViewById(R.id.time_tv);
        countDownView.setCountDownListener(this);
    }

    @Override
    protected void initData() {
        presenter = new IotCloudConnectPresenter(this);

        boolean isStartModify = false;
        // Without the argument the fragment takes the connect path; with it set to true it skips
        // straight to binding.
        if (null != getArguments() && getArguments().containsKey(IotCloudConnectFragment.class.getSimpleName())) {
            isStartModify = getArguments().getBoolean(IotCloudConnectFragment.class.getSimpleName());
        }
        // The countdown starts before either branch, so both the direct bind and the connect path
        // are limited by the same 120 seconds.
        startCountdown();
        if (isStartModify) {
            startBind();
        } else {
            presenter.queryBindStatus();
            presenter.startConnectCloud();
        }


    }

    @Override
    public void startBind() {

        presenter.bindDevice();


    }



    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        int id = view.getId();

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onConnectTimeout() {
        // The presenter is released and the connecting flag cleared before any reporting, so no
        // late presenter callback follows the timeout.
        presenter.release();
        DeviceAddInfoManager.getInstance().setConnecting(false);
        DeviceAddInfo entity = DeviceAddInfoManager.getInstance().getDeviceAddInfo();

        // Every timeout is reported with code 11, and the bind status then decides whether a
        // second report and which failure code follow.
        DeviceAddHelper.reportAddResult(false,"PlatformConnect","deviceBind","","deviceBind",String.valueOf(System.currentTimeMillis() - DeviceAddHelper.bindStartTime),DeviceAddInfoManager.getInstance().getDeviceAddInfo().getDeviceSn(),
                DeviceAddInfoManager.getInstance().getDeviceAddInfo().getDeviceModel(),11);

        // bindByMe adds report 12 and fails with 1003, bindByOther adds report 13 and fails with
        // 1002, and any other status, including none, fails with 6002 without a second report.
        if (DeviceAddInfo.BindStatus.bindByMe.name().equals(entity.getBindStatus())) {
            DeviceAddHelper.reportAddResult(false,"PlatformConnect","deviceBind","","deviceBind",String.valueOf(System.currentTimeMillis() - DeviceAddHelper.bindStartTime),DeviceAddInfoManager.getInstance().getDeviceAddInfo().getDeviceSn(),
                    DeviceAddInfoManager.getInstance().getDeviceAddInfo().getDeviceModel(),12);
            goBindFailedPage(1003);
        } else if (DeviceAddInfo.BindStatus.bindByOther.name().equals(entity.getBindStatus())) {
            DeviceAddHelper.reportAddResult(false,"PlatformConnect","deviceBind","","deviceBind",String.valueOf(System.currentTimeMillis() - DeviceAddHelper.bindStartTime),DeviceAddInfoManager.getInstance().getDeviceAddInfo().getDeviceSn(),
                    DeviceAddInfoManager.getInstance().getDeviceAddInfo().getDeviceModel(),13);
            goBindFailedPage(1002);
        }  else {
            goBindFailedPage(6002);
        }
    }

    @Override
    public void goBindFailedPage(int errorcode) {
        // Logs the timeout statistics event on every call, whatever code was passed, then cancels
        // the connection before leaving.
        UnifiedApi.getStatistics().onEvent("J10_device_connecting_platform_timeout", "J10_device_connecting_platform_timeout");
        presenter.cancelConnect();

        DeviceAddNavigator.goIotBindFailedPage(this, errorcode);
    }
    @Override
    public void markBindStarted() {
        DeviceAddInfoManager.getInstance().setBindStarted(true);
    }


    @Override
    public void setCountdownTime(int countdownTime) {
        countDownView.setCountdownTime(countdownTime);

    }

    @Override
    public void setMiddleTime(int middleTime) {
        countDownView.setMiddleTime(middleTime);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (countdownSubscription != null) {
            // Unsubscribing keeps a pending tick or completion from touching views that no longer
            // exist.
            countdownSubscription.unsubscribe();
        }
        presenter.release();

    }

    @Override
    public void goBindSuccessPage() {
        // Stopping the countdown here keeps onCompleted from firing onConnectTimeout after a
        // successful bind.
        if (countdownSubscription != null) {
            countdownSubscription.unsubscribe();
        }
        DeviceAddNavigator.goIotBindSuccessPage(this);
    }

    @Override
    public void startRnModule(String deviceId, String productId) {
        final StartModuleParams  params = new StartModuleParams();
        // The product id serves as the module key, and the device details travel as a JSON string
        // built with Gson from StartRNExtendParam.
        params.setModuleKey(productId);
        params.setModuleName("LorreNoOverseas");

        StartRNExtendParam  extendParams = new StartRNExtendParam();
        extendParams.setDeviceId(deviceId);
        extendParams.setProductId(productId);
        extendParams.setLanguage(UnifiedApi.getAppProvider().getLanguage());
        extendParams.setAccount(UnifiedApi.getAccountProvider().getUserAccount());
        Gson gson = new Gson();
        String jsonParam = gson.toJson(extendParams);
        params.setExtendParam(jsonParam);
        RNBundleLoader.load(params, new Callback() {
            @Override
            public void onSuccess(Object object) {
                // The loader's result is cast to RNBundleInfo and then downloaded with the
                // downLoad scene, using the same params.
                RNBundleInfo bundle = (RNBundleInfo) object;
                RNBundleDownloader.startDownload(getActivity(), RNConstants.DownLoadBundleScene.downLoad,params, bundle);

            }

            @Override
            public void onFail(String code, String reason) {

            }
        });

    }

    public void startCountdown() {

        // Interval emits 0, 1, 2, … one second apart, and take stops it after totalSeconds values,
        // so onCompleted runs about 120 seconds after start.
        timeView.setVisibility(View.VISIBLE);
        countdownSubscription = Observable.interval(1,TimeUnit.SECONDS)//每隔1s执行一次,无限循环
                .take(totalSeconds)//计数总次数,即执行总次数
                .observeOn(AndroidSchedulers.mainThread())//将执行线程切换至主线程
                .subscribe(new Observer() {

                    @Override
                    public void onCompleted() {
                        // The label is hidden and the timeout path run once the last tick has
                        // passed.
                        timeView.setVisibility(View.GONE);
                        onConnectTimeout();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object o) {
                        //更新界面
                        long milliSecondsFinished = (long) o;
                        // Worked example at tick 59 (the 60th second): (59 + 1) / 120 * 360 gives
                        // 180 degrees, angle becomes 180 / 360 * 120 = 60, and the label reads 120
                        // − 60 = "60s". The last tick, 119, gives 360 and "0s".
                        progress = (int) ((milliSecondsFinished + 1) * 1.0f / totalSeconds * 360);
                        int angle = (int) (((int) progress) / 360f * totalSeconds);
                        timeView.setText((totalSeconds - angle) + "s");

                    }
                });
    }
}
