/*
 * Lets the user choose the weather location for one device, either from a province/city/county
 * picker or by locating the phone, and saves it through the presenter. In initData the presenter
 * reads the device from the arguments, loads the stored setting and, a moment later, refreshes.
 * The presenter reports back through setSearchText and onSaveResult, and the picker hands its
 * choice over through saveLocation. Shared devices get a screen with save and both inputs
 * disabled. A back press with unsaved changes is caught by isBackPressBlocked, which shows a
 * confirm dialog.
 */
package com.mm.android.devicemodule.devicemanager.p_voiceinteraction;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.presenter.WeatherSettingPresenter;
import com.mm.android.devicemodule.devicemanager.base.BaseManagerFragment;
import com.mm.android.devicemodule.devicemanager.contract.WeatherSettingContract;
import com.mm.android.devicemodule.devicemanager.entity.CityInfo;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.base.PermissionCallback;
import com.mm.android.mobilecommon.common.PermissionHelper;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

import java.util.List;

public class WeatherSettingFragment<T extends WeatherSettingContract.Presenter> extends BaseManagerFragment<T> implements View.OnClickListener,
        WeatherSettingContract.View, CityPicker.Callback, CommonTitle.TitleClickListener {

    /**
     * Set in createAnchorView, and initData depends on it being set first; its right button saves
     * and is disabled for shared devices.
     */
    protected CommonTitle titleBar;

    private TextView searchView;
    private ImageView intimeView;

    /**
     * Kept so that a visible dialog can be dismissed before a new one is shown, and again in
     * onDestroy.
     */
    private LCAlertDialog exitDialog;

    /**
     * Created on first use and then reused, so its callback is registered only once.
     */
    private CityPicker cityPicker = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_weather_setting,container, false);
    }

    @Override
    protected void initViews(View view) {
        this.searchView = (TextView) view.findViewById(R.id.cam_local_search);
        this.intimeView = (ImageView) view.findViewById(R.id.cam_local_intime);
        this.searchView.setOnClickListener(this);
        this.intimeView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        ((WeatherSettingContract.Presenter) this.presenter).initArguments(this.getArguments());

        // A shared device can't be edited: save and both location entry points are disabled, but
        // the current setting is still loaded and shown.
        if (((WeatherSettingContract.Presenter) this.presenter).getDevice().isShare()){
            titleBar.setTitleEnabled(false,CommonTitle.ID_RIGHT);
            ClickUtils.setEnabled(false, this.searchView,this.intimeView);
        }

        // refresh is posted 100 ms later on this thread's looper, so loadSetting below has already
        // been called by the time it runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((WeatherSettingContract.Presenter) presenter).refresh();
            }
        }, 100);
        ((WeatherSettingContract.Presenter) presenter).loadSetting();
    }

    @Override
    protected View createAnchorView(View view) {
        titleBar = (CommonTitle) view.findViewById(R.id.title);
        titleBar.initView(R.drawable.mobile_common_title_back, R.drawable.selector_common_title_save, R.string.device_manager_weather_setting);
        titleBar.setOnTitleClickListener(this);
        return titleBar;
    }

    @Override
    public void createPresenter() {
        this.presenter = (T) new WeatherSettingPresenter<>(this);
    }

    @Override
    public boolean isBackPressBlocked() {
        // Returning true tells the base class that the back press was consumed; the dialog then
        // decides whether to leave.
        if (((WeatherSettingContract.Presenter) this.presenter).isModified()) {
            showExitConfirmDialog();
            return true;
        }
        return super.isBackPressBlocked();
    }

    private void showExitConfirmDialog() {
        if (getActivity() == null) {
            return;
        }
        // Removes a still-visible earlier dialog so that repeated back presses don't stack
        // dialogs.
        dismissExitDialog();
        exitDialog = new LCAlertDialog.Builder(getActivity())
                .setMessage(R.string.device_manager_not_saved_tip)
                .setRightButton(R.string.device_manager_exit, new LCAlertDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(LCAlertDialog dialog, int which, boolean isCheck) {
                // If this screen sits on the fragment back stack, as when
                // SpeechInteractionFragment opens it, popping returns to the previous screen;
                // otherwise the whole activity is closed.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().finish();
                }
            }
        }).setLeftButton(R.string.common_cancel, null).build();
        exitDialog.show(getActivity().getSupportFragmentManager(), "");
    }

    private void dismissExitDialog() {
        // Only a visible dialog is dismissed and released; dismissAllowingStateLoss does not fail
        // when the activity state has already been saved.
        if (exitDialog != null && exitDialog.isVisible()) {
            exitDialog.dismissAllowingStateLoss();
            exitDialog = null;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the search text opens the city picker, and tapping the icon locates the phone; a
        // fast second tap on either is only tracked.
        if (id == R.id.cam_local_search) {
            if (ClickUtils.isFastDoubleClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            showCityPicker();
        } else if (id == R.id.cam_local_intime) {
            if (ClickUtils.isFastDoubleClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            requestLocationPermission();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void requestLocationPermission() {
        if (getActivity() == null) {
            return;
        }
        // Locating needs ACCESS_FINE_LOCATION. locate runs at once if the permission is already
        // granted, or from onGranted once the user grants it; a denial does nothing here.
        PermissionHelper requester = new PermissionHelper(this);
        if (requester.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            ((WeatherSettingContract.Presenter) this.presenter).locate();
        } else {
            requester.requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new PermissionCallback() {
                @Override
                public void onGranted() {
                    ((WeatherSettingContract.Presenter) presenter).locate();
                }
            });
        }
    }

    private void showCityPicker() {
        if(cityPicker == null){
            cityPicker = new CityPicker((BaseFragmentActivity) this.getActivity());
            cityPicker.setCallback(this);
        }

        List<CityInfo> cityInfoList = ((WeatherSettingContract.Presenter)this.presenter).getCityList();
        // With no city data from the presenter there is nothing to pick from, so the picker is not
        // shown.
        if (cityInfoList == null || cityInfoList.isEmpty()) {
            return;
        }
        cityPicker.setData(cityInfoList);

        // With no saved province, the picker starts on the zhejiang string resource with an empty
        // city and county; otherwise it opens at the saved province, city and county.
        if (TextUtils.isEmpty(((WeatherSettingContract.Presenter)this.presenter).getSelectedLocation().getProvince())) {
            cityPicker.setSelection(this.getString(R.string.device_manager_zhejiang),
                    "", "");
        }else{
            cityPicker.setSelection(((WeatherSettingContract.Presenter)this.presenter).getSelectedLocation().getProvince(),((WeatherSettingContract.Presenter)this.presenter).getSelectedLocation().getCity(),((WeatherSettingContract.Presenter)this.presenter).getSelectedLocation().getCounty());
        }

        cityPicker.show(getView());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The exit dialog is shown on the activity's fragment manager, so it is dismissed here;
        // otherwise it could outlive this fragment.
        dismissExitDialog();
    }

    @Override
    public void setSearchText(String text) {
        this.searchView.setText(text);
    }

    @Override
    public void onSaveResult() {
        if (getActivity() != null) {
            // Sets result code 30001 on the activity after a save, without finishing it.
            getActivity().setResult(30001);
        }
    }

    /**
     * CityPicker callback: the chosen place is only passed to the presenter, and the title's right
     * button must still be pressed to save it.
     */
    @Override
    public void saveLocation(String province, String city, String county) {
        ((WeatherSettingContract.Presenter)this.presenter).setLocation(province,city,county);
    }

    @Override
    public void onTitleClick(int index) {
        // Left goes through the activity's back handling instead of finishing directly; right asks
        // the presenter to save.
        switch (index) {
            case CommonTitle.ID_LEFT:
                if (getActivity() != null) {
                    this.getActivity().onBackPressed();
                }
                break;
            case CommonTitle.ID_RIGHT:
                ((WeatherSettingContract.Presenter) this.presenter).save();
                break;
            default:
                break;
        }
    }
}
