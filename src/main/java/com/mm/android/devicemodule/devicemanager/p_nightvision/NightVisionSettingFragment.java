/*
 * Shows the night-vision settings as three rows: fill-light level, night mode and infrared light.
 * initData gives the arguments to the presenter. The presenter then fills the fill-light and
 * night-mode rows through setFillLightLevel and setNightLightMode, or through the error methods;
 * both rows start disabled with loading shown. Tapping a row asks the presenter to open its
 * sub-screen. The answer comes back through onActivityResult (202 gives an int level, 201 a mode
 * string), which updates both the presenter and the row text. Rows that failed retry through
 * onItemRetryClick. The infrared row is data-bound to its own InfraredLightSetting presenter.
 */
package com.mm.android.devicemodule.devicemanager.p_nightvision;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.databinding.BindingHolder;
import com.mm.android.devicemodule.devicemanager.presenter.NightVisionSettingPresenter;
import com.mm.android.devicemodule.devicemanager.base.BaseManagerFragment;
import com.mm.android.devicemodule.devicemanager.contract.NightModeChangeConstract;
import com.mm.android.devicemodule.devicemanager.contract.NightVisionSettingContract;
import com.mm.android.devicemodule.devicemanager.helper.DeviceHelper;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.InfraredLightSetting;
import com.mm.android.mobilecommon.widget.CommonItem;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

public class NightVisionSettingFragment<T extends NightVisionSettingContract.IPresenter> extends BaseManagerFragment<T> implements View.OnClickListener, NightVisionSettingContract.IView, CommonItem.OnFailedClickListener, CommonTitle.TitleClickListener {

    //补光灯灵敏度Item
    protected CommonItem fillLightItem;
    //红外灯Item
    protected RelativeLayout infraredLightItem;
    //夜视模式Item
    protected CommonItem nightLightItem;
    //根View
    protected View rootView;
    //标题栏视图
    protected CommonTitle titleBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_night_vision_setting, container, false);
        return rootView;
    }

    /**
     * Passes 0 as the right icon, so this page has no save button.
     */
    @Override
    protected View createAnchorView(View view) {
        titleBar = (CommonTitle) view.findViewById(R.id.title);
        titleBar.initView(R.drawable.common_image_nav_back
                , 0
                , R.string.device_manager_night_setting);
        titleBar.setOnTitleClickListener(this);
        return titleBar;
    }

    @Override
    protected void initViews(View view) {
        fillLightItem = (CommonItem)view.findViewById(R.id.fill_light_item);
        fillLightItem.setTitle(R.string.device_manager_fill_light);
        // The row stays disabled until setFillLightLevel enables it.
        fillLightItem.setLoadingVisible(true);
        fillLightItem.setEnabled(false);
        fillLightItem.setOnClickListener(this);
        nightLightItem = (CommonItem)view.findViewById(R.id.night_light_item);
        nightLightItem.setTitle(R.string.device_manager_night_light);
        nightLightItem.setLoadingVisible(true);
        nightLightItem.setEnabled(false);
        nightLightItem.setOnClickListener(this);
        infraredLightItem = (RelativeLayout)view.findViewById(R.id.infrared_light_item);
    }

    @Override
    public void createPresenter() {
        presenter = (T) new NightVisionSettingPresenter(this);
    }

    @Override
    protected void initData(){
        ((NightVisionSettingContract.IPresenter) presenter).dispatchArguments(getArguments());
        // Runs after dispatchArguments, so getDeviceInfo is read after the presenter has taken the
        // arguments.
        setupInfraredLight();
    }

    @Override
    public void onTitleClick(int which) {
        //0：左侧返回
        if (which == CommonTitle.ID_LEFT) {
            // Finishes the host activity directly without setting any result.
            getActivity().finish();
        }
    }

    /**
     * 设置红外灯项，需要时绑定并初始化其presenter
     */
    public void setupInfraredLight() {
        if (DeviceHelper.isInfraredLightHidden()) {
            infraredLightItem.setVisibility(View.GONE);
        } else {
            infraredLightItem.setVisibility(View.VISIBLE);
            InfraredLightSetting infraredItemPresenter = new InfraredLightSetting(this, ((NightVisionSettingContract.IPresenter) presenter).getDeviceInfo());
            // Binds the existing included row view, so rootView from onCreateView must already be
            // set. The binding must be a BindingHolder, or the cast fails.
            BindingHolder infraredItemBinding = (BindingHolder) androidx.databinding.DataBindingUtil.bind(rootView.findViewById(R.id.infrared_light_item));
            infraredItemBinding.setPresenter(infraredItemPresenter);
            // The infrared row starts disabled, like the other rows, before its presenter
            // prepares.
            infraredLightItem.setEnabled(false);
            infraredItemPresenter.prepare();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (view.getId() == R.id.fill_light_item) {
            ((NightVisionSettingContract.IPresenter) presenter).openFillLightSetting();
        } else if (view.getId() == R.id.night_light_item) {
            ((NightVisionSettingContract.IPresenter) presenter).openNightModeSetting();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onLoadingFinished() {
    }

    @Override
    public void setFillLightVisible(boolean visible) {
        fillLightItem.setVisibility(visible? View.VISIBLE : View.GONE);
    }

    @Override
    public void setNightLightVisible(boolean visible) {
        nightLightItem.setVisibility(visible? View.VISIBLE : View.GONE);
    }

    @Override
    public void setFillLightLevel(int level) {
        fillLightItem.setEnabled(true);
        // The level is shown as a plain number, e.g. 4 becomes "4". Clearing the failed-click
        // listener stops taps from retrying the load.
        fillLightItem.setName(String.valueOf(level));
        fillLightItem.setOnFailedClickListener(null);
    }

    @Override
    public void setNightLightMode(String mode) {
        nightLightItem.setEnabled(true);
        // Matches the NightModeType constant names case-insensitively. A mode that matches none
        // keeps the previous name, but the row is still enabled.
        if (NightModeChangeConstract.NightModeType.Intelligent.name().equalsIgnoreCase(mode)) {
            nightLightItem.setName(R.string.device_manager_night_intelligent);
        } else if(NightModeChangeConstract.NightModeType.Infrared.name().equalsIgnoreCase(mode)) {
            nightLightItem.setName(R.string.device_manager_night_infrared);
        } else if(NightModeChangeConstract.NightModeType.FullColor.name().equalsIgnoreCase(mode)) {
            nightLightItem.setName(R.string.device_manager_night_fullcolor);
        } else if(NightModeChangeConstract.NightModeType.Off.name().equalsIgnoreCase(mode)) {
            nightLightItem.setName(R.string.device_manager_night_off);
        }
        nightLightItem.setOnFailedClickListener(null);
    }

    @Override
    public void showFillLightError(int resId) {
        // Shows an error in place of the value, disables the row and makes a tap retry through
        // onItemRetryClick.
        fillLightItem.setNoArrowName(resId);
        fillLightItem.setEnabled(false);
        fillLightItem.setOnFailedClickListener(this);
    }

    @Override
    public void showNightLightError(int resId) {
        nightLightItem.setNoArrowName(resId);
        nightLightItem.setEnabled(false);
        nightLightItem.setOnFailedClickListener(this);
    }

    @Override
    public void onNightModeSaved(String mode) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The -1 default marks a missing extra. 0 or more is accepted: for example, 3 updates the
        // presenter and shows "3".
        if (requestCode == 202 &&
                resultCode == Activity.RESULT_OK && data != null) {
            int result = data.getIntExtra("DETECTION_SENSITIVITY_LEVEL", -1);
            if (result >= 0) {
                ((NightVisionSettingContract.IPresenter) presenter).updateFillLightLevel(result);
                fillLightItem.setName(String.valueOf(result));
            }
        } else if (requestCode == 201 &&
                resultCode == Activity.RESULT_OK && data != null) {
            String result = data.getStringExtra("NIGHT_VISION_MODE");
            // A null or empty mode is ignored. setNightLightMode also enables the row and clears
            // its retry listener.
            if (result != null && !result.equalsIgnoreCase("")) {
                ((NightVisionSettingContract.IPresenter) presenter).updateNightMode(result);
                setNightLightMode(result);
            }
        }
    }


    @Override
    public void onItemRetryClick(View v) {
        // The row is matched by identity, and its loading state is shown again before the
        // presenter reloads only that row.
        if (v == fillLightItem) {
            fillLightItem.setLoadingVisible(true);
            ((NightVisionSettingContract.IPresenter) presenter).loadFillLight();
        } else if (v == nightLightItem) {
            nightLightItem.setLoadingVisible(true);
            ((NightVisionSettingContract.IPresenter) presenter).loadNightMode();
        }
    }
}
