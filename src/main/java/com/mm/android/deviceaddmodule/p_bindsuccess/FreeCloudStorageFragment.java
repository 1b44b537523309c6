/*
 * Shows the free cloud-storage offer that can follow a successful bind, with activate and later
 * buttons. A FreeCloudStoragePresenter created in initData fills in the package and service-time
 * text through showStorageInfo. Activation is handed to the presenter, and openPreview is the
 * contract callback that ends the add flow and opens the media player. Back is always blocked, so
 * the user leaves through one of the two buttons.
 */
package com.mm.android.deviceaddmodule.p_bindsuccess;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.deviceaddmodule.R;
import com.mm.android.deviceaddmodule.contract.FreeCloudStorageContract;
import com.mm.android.deviceaddmodule.base.BaseDevAddFragment;
import com.mm.android.deviceaddmodule.event.DeviceAddEvent;
import com.mm.android.deviceaddmodule.presenter.FreeCloudStoragePresenter;
import com.mm.android.deviceaddmodule.helper.DeviceAddHelper;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

import org.greenrobot.eventbus.EventBus;

public class FreeCloudStorageFragment extends BaseDevAddFragment implements View.OnClickListener, FreeCloudStorageContract.View {

    TextView freePackageText;//云存储套餐
    TextView serviceTimeText;//服务时间
    TextView activateButton;//激活按钮
    TextView laterButton;//稍后

    FreeCloudStoragePresenter presenter;

    public FreeCloudStorageFragment() {
        // Required empty public constructor
    }

    /**
     * The argument Bundle stays empty; this class reads nothing from it.
     */
    public static FreeCloudStorageFragment newInstance() {
        FreeCloudStorageFragment fragment = new FreeCloudStorageFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_free_cloud_storage, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Switches the shared title bar to FREE_CLOUD_STORAGE mode whenever this view is created.
        DeviceAddHelper.setTitleMode(DeviceAddHelper.TitleMode.FREE_CLOUD_STORAGE);
    }

    @Override
    protected void initViews(View rootView) {

        freePackageText = (TextView) rootView.findViewById(R.id.free_cloud_package);
        serviceTimeText = (TextView) rootView.findViewById(R.id.service_time);
        activateButton = (TextView) rootView.findViewById(R.id.tv_activated);
        laterButton = (TextView) rootView.findViewById(R.id.tv_later);

        activateButton.setOnClickListener(this);
        laterButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {

        presenter = new FreeCloudStoragePresenter(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int vId = v.getId();
        // Activation is left entirely to the presenter. The later path ends the flow here:
        // ADD_FINISHED is posted only while an activity is attached, but the main page opens
        // either way.
        if (vId == R.id.tv_activated) {
            presenter.activate();

        } else if (vId == R.id.tv_later) {
            if (null != getActivity()) {
                EventBus.getDefault().post(new DeviceAddEvent(DeviceAddEvent.ADD_FINISHED));
            }
            UnifiedApi.getAppProvider().startMainPage(getContext());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void showStorageInfo(String year, String time) {

        // A time of "-1" means permanent free service; any other time is formatted into the
        // service-time string. The days text comes from year and is the same in both cases.
        if ("-1".equals(time)) {
            freePackageText.setText(String.format(getString(R.string.add_device_days_remaining), year));
            serviceTimeText.setText(getString(R.string.add_device_service_time_permanent_free));
        } else {
            freePackageText.setText(String.format(getString(R.string.add_device_days_remaining), year));
            serviceTimeText.setText(String.format(getString(R.string.add_device_service_time), time));
        }

    }

    @Override
    public void openPreview(String sncode, String channelIndex) {
        // Ends the add flow, finishes the host activity if one is attached and opens the main
        // page, then routes to the media play screen with the serial and channel.
        EventBus.getDefault().post(new DeviceAddEvent(DeviceAddEvent.ADD_FINISHED));
        if (null != getActivity()) {
            getActivity().finish();
        }

        UnifiedApi.getAppProvider().startMainPage(getContext());
        Bundle bundle = new Bundle();
        bundle.putString("DEVICE_SNCODE", sncode);
        try {
            // channelIndex arrives as a string: "3" gives 3, while a non-numeric or null value
            // throws NumberFormatException and falls back to channel 0 with an error log.
            bundle.putInt("CHANNEL_INDEX", Integer.valueOf(channelIndex));
        }
        catch (NumberFormatException e) {
            bundle.putInt("CHANNEL_INDEX", 0);
            LogUtils.e("channelIndexerror","channel_Index_error");
        }
        // Navigates through ARouter by path, passing the bundle as extras and using the fragment's
        // context.
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/playModule/activity/MediaPlayActivity").with(bundle).navigation(getContext());
    }

    @Override
    public boolean isBackPressBlocked() {
        // Returns true in every case, so the back key never leaves this page; the user moves on
        // through the activate or later button.
        return true;
    }
}
