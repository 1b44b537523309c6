/*
 * Hosts the add-device pages in R.id.content and turns DeviceAddEvents from them into navigation:
 * going back, ending the flow, moving to the next or hotspot-connected page, and setting the
 * title's back icon. On a fresh start it resets the shared DeviceAddInfo, records the gateway SN
 * and detail flag from the intent, starts a LAN device search and adds the first page. The system
 * back key, the title's left button and the back events all go through onBackPressed. That method
 * honours a page's block, pops one stacked page, or finishes when none is stacked.
 */
package com.mm.android.deviceaddmodule;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mm.android.deviceaddmodule.base.BaseDevAddFragment;
import com.mm.android.deviceaddmodule.event.DeviceAddEvent;
import com.mm.android.deviceaddmodule.helper.DeviceAddHelper;
import com.mm.android.deviceaddmodule.helper.DeviceAddNavigator;
import com.mm.android.deviceaddmodule.input.ManualInputFragment;
import com.mm.android.deviceaddmodule.model.DeviceAddInfoManager;
import com.mm.android.deviceaddmodule.p_inputsn.ScanFragment;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceAddInfo;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.widget.CommonTitle;

/**
 * The host of the device-add pages (route "/DeviceAddModule/activity/DeviceAddActivity"). It starts
 * a new flow with the scan page, or with the SN input when "device_add_is_sacn" is false; from a
 * gateway's detail ("device_param") the flow adds an accessory to that gateway.
 */
public class DeviceAddActivity extends BaseFragmentActivity implements CommonTitle.TitleClickListener {
    private CommonTitle title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add);
        title = findViewById(R.id.title);
        title.initView(R.drawable.device_add_title_back, 0, R.string.common_add_device_title);
        title.setOnTitleClickListener(this);
        // Only on a first create: after recreation the fragment manager has already restored the
        // page, and this setup would otherwise run again on top of it.
        if (savedInstanceState == null) {
            DeviceAddInfo info = DeviceAddInfoManager.getInstance().reset();
            String gatewaySn = getIntent().getStringExtra("device_param");
            if (!TextUtils.isEmpty(gatewaySn)) {
                info.setGatewayInfo(new DeviceAddInfo.GatewayInfo(gatewaySn));
            }
            info.setDeviceDetail(getIntent().getBooleanExtra("is_device_detail_param", false));
            // Started here so that later pages can look devices up by SN; searchDevices first
            // stops any earlier search and drops its results.
            DeviceNetInfoManager.getInstance().searchDevices();
            // The extra defaults to true, so a missing extra starts at the scan page.
            Fragment first = getIntent().getBooleanExtra("device_add_is_sacn", true)
                    ? ScanFragment.newInstance() : ManualInputFragment.newInstance();
            // Not added to the back stack, so this first page is the base: back from it reaches
            // the finish branch of onBackPressed.
            getSupportFragmentManager().beginTransaction().add(R.id.content, first).commit();
        }
    }

    private Fragment currentPage() {
        return getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        // super sees every event first; only DeviceAddEvent codes drive the flow here, and codes
        // not matched below do nothing.
        if (!(event instanceof DeviceAddEvent)) {
            return;
        }
        String code = event.getCode();
        if (DeviceAddEvent.BACK.equals(code) || DeviceAddEvent.TYPE_BACK.equals(code)) {
            onBackPressed();
        } else if (DeviceAddEvent.ADD_FINISHED.equals(code) || DeviceAddEvent.BIND_SUCCESS.equals(code)
                || DeviceAddEvent.DEVICE_BIND_SUCCESS.equals(code) || DeviceAddEvent.DEVICE_ADDED.equals(code)) {
            finish();
        } else if (DeviceAddEvent.DEVICE_VERIFIED.equals(code)) {
            DeviceAddNavigator.navigateNext(currentPage());
        } else if (DeviceAddEvent.NEXT.equals(code)) {
            DeviceAddNavigator.goToHotspotConnectedPage(currentPage());
        } else if (DeviceAddEvent.TITLE_MODE_ACTION.equals(code)) {
            DeviceAddHelper.TitleMode mode = DeviceAddHelper.getTitleMode();
            // Under these two title modes the left icon is set to 0 instead of the back arrow;
            // every other mode gets the arrow.
            boolean noBack = mode == DeviceAddHelper.TitleMode.BLANKALL || mode == DeviceAddHelper.TitleMode.FREE_CLOUD_STORAGE;
            title.setIconLeft(noBack ? 0 : R.drawable.device_add_title_back);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment page = currentPage();
        // A page can refuse back (a BaseFragment does after setBackEnabled(false)); the press is
        // then consumed with no effect.
        if (page instanceof BaseDevAddFragment && ((BaseDevAddFragment) page).isBackPressBlocked()) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        // Only pages pushed with addToBackStack are counted; they pop one per press, and with none
        // left the activity finishes.
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void onTitleClick(int id) {
        if (id == CommonTitle.ID_LEFT) {
            onBackPressed();
        }
    }
}
