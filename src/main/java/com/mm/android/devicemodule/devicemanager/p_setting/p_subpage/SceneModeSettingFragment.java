/*
 * Shows the scene mode settings menu for a device, with rows for home, away and away delay. The
 * away delay row appears only when the device has the DDT ability. The home and away rows start
 * GatewayModeConfigActivity with the SceneMode name, and the away delay row starts
 * AwayDelayedTimeConfigActivity with the device id. initViews sets up the rows and registers this
 * fragment as their click listener, and initData reads the device from the arguments.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.p_subpage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemainpage.p_mode.GatewayModeConfigActivity;
import com.mm.android.mobilecommon.base.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.widget.CommonMiddleItem;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

public class SceneModeSettingFragment extends BaseMvpFragment implements View.OnClickListener, CommonTitle.TitleClickListener {

    protected TextView title;
    protected TextView tipView;
    protected CommonMiddleItem homeItem;
    protected CommonMiddleItem awayItem;
    protected CommonMiddleItem awayDelayItem;
    protected CommonTitle titleBar;
    private DHDevice device;

    /**
     * The device travels in the arguments under DHDEVICE_INFO, where initData reads it.
     */
    public static  SceneModeSettingFragment newInstance(DHDevice device){
        SceneModeSettingFragment fragment =  new SceneModeSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("DHDEVICE_INFO",device);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scenemode_setting,container,false);
    }

    @Override
    protected void initViews(View view) {
        titleBar = (CommonTitle)view.findViewById(R.id.title);
        // The title bar shows only a back icon. The heading text is set in mode_set_title_tv.
        titleBar.initView(R.drawable.common_image_nav_back, 0, 0);
        titleBar.setOnTitleClickListener(this);
        title = (TextView)view.findViewById(R.id.mode_set_title_tv);
        title.setText(getResources().getString(R.string.device_manager_scenemode_setting));
        tipView = (TextView)view.findViewById(R.id.mode_set_title_tip_tv);
        title.setText(getResources().getString(R.string.device_manager_scenemode_setting));
        homeItem = (CommonMiddleItem)view.findViewById(R.id.scenemode_home_setting);
        awayItem = (CommonMiddleItem)view.findViewById(R.id.scenemode_away_setting);
        awayDelayItem = (CommonMiddleItem) view.findViewById(R.id.scenemode_away_delay_setting);
        homeItem.setTitle(R.string.mobile_common_mode_config_home_title);
        awayItem.setTitle(R.string.mobile_common_mode_config_away_title);
        awayDelayItem.setTitle(R.string.device_manager_away_delay_setting);
        homeItem.setCompoundDrawableLeft(R.drawable.dsetting_icon_home_mode);
        awayItem.setCompoundDrawableLeft(R.drawable.dsetting_icon_away_mode);
        awayDelayItem.setCompoundDrawableLeft(R.drawable.dsetting_icon_away_delay);
        // All three rows share this fragment as their listener, and onClick tells them apart by
        // identity.
        homeItem.setOnClickListener(this);
        awayItem.setOnClickListener(this);
        awayDelayItem.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        if (getArguments() == null) return;
        device = (DHDevice) getArguments().getSerializable("DHDEVICE_INFO");
        // The away delay row stays visible only for devices with the DDT ability.
        awayDelayItem.setVisibility(device.hasAbility("DDT") ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTitleClick(int position) {
        if (position == CommonTitle.ID_LEFT) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Compares view references with the row fields to choose which screen to open, passing the
        // device read in initData.
        if (v == homeItem) {
            GatewayModeConfigActivity.start(getActivity(), DHDevice.SceneMode.Home.name(), device);
        } else if (v == awayItem) {
            GatewayModeConfigActivity.start(getActivity(), DHDevice.SceneMode.Away.name(), device);
        } else if (v == awayDelayItem) {
            AwayDelayedTimeConfigActivity.start(getActivity(), device.getDeviceId());
        }
        // The click is reported to tracking after it has been dispatched, whichever row was
        // tapped.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
