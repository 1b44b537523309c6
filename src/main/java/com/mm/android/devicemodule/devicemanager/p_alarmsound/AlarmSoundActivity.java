/*
 * Alarm sound screen with two parallel sections, one for the device and one for an accessory
 * ("ap"). Each section holds a link switch and, when ringtones are supported, a ringtone row.
 * initViews asks the presenter which sections are supported, then binds each one or hides its
 * layout. Binding starts presenter loads that call back into the set, show and hide view methods.
 * Ringtone rows open RingtoneConfigActivity with a relate type and a request code, 10001 for the
 * device and 10002 for the accessory. The chosen name comes back under "RINGTONE_NAME" and is
 * routed by request code.
 */
package com.mm.android.devicemodule.devicemanager.p_alarmsound;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.base.BaseDeviceActivity;
import com.mm.android.devicemodule.devicemanager.contract.AlarmSoundContract;
import com.mm.android.devicemodule.devicemanager.presenter.AlarmSoundPresenterImpl;
import com.mm.android.mobilecommon.widget.CommonItem;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.widget.CommonTitle;

public class AlarmSoundActivity<T extends AlarmSoundContract.AlarmSoundPresenter> extends BaseDeviceActivity<T> implements
        AlarmSoundContract.AlarmSoundView, CommonItem.OnSwitchClickListener ,CommonTitle.TitleClickListener{
    private LinearLayout deviceLayout;
    private CommonItem deviceLinkSwitch;
    private CommonItem deviceRingtoneItem;
    private LinearLayout apLayout;
    private CommonItem apLinkSwitch;
    private CommonItem apRingtoneItem;

    /**
     * Read-only turns off the row's click but keeps its title enabled. A tap opens the config for
     * the accessory type with 10002, and the current name then starts loading.
     */
    private void bindApRingtone() {
        this.apRingtoneItem.setItemEnable(!this.presenter.isRingtoneReadOnly());
        this.apRingtoneItem.setTitleEnable(true);
        this.apRingtoneItem.setTitle(R.string.device_manager_ap_ringstone);
        this.apRingtoneItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmSoundActivity.this.openRingtoneConfig(DHDevice.RelateType.accessory, 10002);
            }
        });
        this.presenter.loadApRingtone();
    }

    /**
     * Copies the launching extras, which must be present, and adds "TYPE" so the config screen
     * knows which side it edits. requestCode comes back in onActivityResult and picks which row
     * gets the new name.
     */
    private void openRingtoneConfig(DHDevice.RelateType type, int requestCode) {
        Intent intent = new Intent(this, RingtoneConfigActivity.class);
        Bundle bundle = this.getIntent().getExtras();
        bundle.putSerializable("TYPE", type);
        intent.putExtras(bundle);
        this.startActivityForResult(intent, requestCode);
    }

    /**
     * The switch is set up and its state loaded whatever the ringtone support. Ringtone support
     * only decides the divider and whether the ringtone row is bound or hidden.
     */
    private void bindDeviceLink() {
        this.deviceLinkSwitch.setTitle(R.string.device_manager_alarm_link_device);
        this.deviceLinkSwitch.setSubVisible(false);
        this.deviceLinkSwitch.setSwitchVisible(true);
        this.deviceLinkSwitch.setOnSwitchClickListener(this);
        this.deviceLinkSwitch.setSwitchEnable(!this.presenter.isSwitchReadOnly());
        this.presenter.loadDeviceLinkState();
        // With a ringtone row below it, the switch gets a divider inset by 15 so the two rows read
        // as a group. Without one, there is no divider and the ringtone row is hidden.
        if (this.presenter.isRingtoneSupported()) {
            this.deviceLinkSwitch.setBottomLineVisible(true);
            this.deviceLinkSwitch.setBottomLineLeftMargin(15);
            this.deviceLinkSwitch.setVisibility(View.VISIBLE);
            this.bindDeviceRingtone();
        } else {
            this.deviceLinkSwitch.setBottomLineVisible(false);
            this.deviceRingtoneItem.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors bindDeviceLink for the accessory side, using the same isSwitchReadOnly and
     * isRingtoneSupported checks as the device side.
     */
    private void bindApLink() {
        this.apLinkSwitch.setTitle(R.string.device_manager_alarm_link_ap);
        this.apLinkSwitch.setSubVisible(false);
        this.apLinkSwitch.setSwitchVisible(true);
        this.apLinkSwitch.setOnSwitchClickListener(this);
        this.apLinkSwitch.setSwitchEnable(!this.presenter.isSwitchReadOnly());
        this.presenter.loadApLinkState();
        if (this.presenter.isRingtoneSupported()) {
            this.apLinkSwitch.setBottomLineVisible(true);
            this.apLinkSwitch.setBottomLineLeftMargin(15);
            this.apLinkSwitch.setVisibility(View.VISIBLE);
            this.bindApRingtone();
        } else {
            this.apLinkSwitch.setBottomLineVisible(false);
            this.apRingtoneItem.setVisibility(View.GONE);
        }
    }

    /**
     * Device counterpart of bindApRingtone: a tap opens the config for the device type with
     * request code 10001, then the current name starts loading.
     */
    private void bindDeviceRingtone() {
        this.deviceRingtoneItem.setItemEnable(!this.presenter.isRingtoneReadOnly());
        this.deviceRingtoneItem.setTitleEnable(true);
        this.deviceRingtoneItem.setTitle(R.string.device_manager_device_ringstone);
        this.deviceRingtoneItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmSoundActivity.this.openRingtoneConfig(DHDevice.RelateType.device, 10001);
            }
        });
        this.presenter.loadDeviceRingtone();
    }

    @Override
    protected void initLayout() {
        this.setContentView(R.layout.activity_alarm_sound);
    }

    @Override
    public void setDeviceRingtoneName(String name) {
        this.deviceRingtoneItem.setName(name);
    }

    @Override
    public void setDeviceLinkChecked(boolean checked) {
        this.deviceLinkSwitch.setSwitchSelected(checked);
    }

    /**
     * All six views are looked up before any binding, because each bind method touches its
     * section's rows. The two support checks are independent, so one, both or neither section may
     * show.
     */
    @Override
    protected void initViews() {
        super.initViews();
        this.deviceLayout = (LinearLayout) this.findViewById(R.id.device_layout);
        this.deviceLinkSwitch = (CommonItem) this.findViewById(R.id.alarm_link_device_switch);
        this.deviceRingtoneItem = (CommonItem) this.findViewById(R.id.alarm_link_device_ringtone);
        this.apLayout = (LinearLayout) this.findViewById(R.id.ap_layout);
        this.apLinkSwitch = (CommonItem) this.findViewById(R.id.alarm_link_device_ap_switch);
        this.apRingtoneItem = (CommonItem) this.findViewById(R.id.alarm_link_device_ap_ringtone);

        if (this.presenter.isDeviceLinkSupported()) {
            this.bindDeviceLink();
        } else {
            this.deviceLayout.setVisibility(View.GONE);
        }

        if (this.presenter.isApLinkSupported()) {
            this.bindApLink();
        } else {
            this.apLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setApRingtoneName(String name) {
        this.apRingtoneItem.setName(name);
    }

    @Override
    public void setApLinkChecked(boolean checked) {
        this.apLinkSwitch.setSwitchSelected(checked);
    }

    @Override
    public void createPresenter() {
        super.createPresenter();
        this.presenter = (T) new AlarmSoundPresenterImpl<>(this);
    }

    @Override
    protected void initData() {
        this.presenter.initData(this.getIntent());
    }

    @Override
    public void onTitleClick(int actionId) {
        switch (actionId) {
            case CommonTitle.ID_LEFT:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected View initTitle() {
        CommonTitle title = (CommonTitle) this.findViewById(R.id.title);
        title.initView(R.drawable.mobile_common_title_back,
                0, R.string.device_manager_alarm_sound);
        title.setOnTitleClickListener(this);
        return title;
    }

    @Override
    public void showDeviceLinkLoading() {
        this.deviceLinkSwitch.setLoadingVisible(true);
    }

    @Override
    public void hideDeviceLinkLoading() {
        this.deviceLinkSwitch.setLoadingVisible(false);
    }

    @Override
    public void showDeviceLinkLoadFailed() {
        // Switch rows show the failure text through setNoArrowName, while ringtone rows use
        // setName. A later successful load overwrites it.
        this.deviceLinkSwitch.setNoArrowName(R.string.device_manager_load_failed);
    }

    @Override
    public void showDeviceRingtoneLoading() {
        this.deviceRingtoneItem.setLoadingVisible(true);
    }

    @Override
    public void hideDeviceRingtoneLoading() {
        this.deviceRingtoneItem.setLoadingVisible(false);
    }

    @Override
    public void showDeviceRingtoneLoadFailed() {
        this.deviceRingtoneItem.setName(R.string.device_manager_load_failed);
    }

    @Override
    public void showApLinkLoading() {
        this.apLinkSwitch.setLoadingVisible(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, null data or a missing name is ignored, so the rows keep their
        // previous names. An unknown request code is ignored too.
        if ((resultCode != Activity.RESULT_OK) || (data == null) || !data.hasExtra("RINGTONE_NAME")) {
            return;
        }
        String ringtoneName = data.getStringExtra("RINGTONE_NAME");
        if (requestCode ==  10001) {
            this.setDeviceRingtoneName(ringtoneName);
        } else if (requestCode == 10002) {
            this.setApRingtoneName(ringtoneName);
        }
    }

    @Override
    public void onCommonSwitchClick(View v) {
        int i = v.getId();
        if (i == R.id.alarm_link_device_switch) {
            // Each switch id maps to its own presenter call, and each call requests the inverse of
            // what that switch shows now.
            this.presenter.setDeviceLinkEnable(!this.deviceLinkSwitch.isSwitchSelected());
        } else if (i == R.id.alarm_link_device_ap_switch) {
            this.presenter.setApLinkEnable(!this.apLinkSwitch.isSwitchSelected());
        }
    }

    @Override
    public void showApLinkLoadFailed() {
        this.apLinkSwitch.setNoArrowName(R.string.device_manager_load_failed);
    }

    @Override
    public void showApRingtoneLoading() {
        this.apRingtoneItem.setLoadingVisible(true);
    }

    @Override
    public void hideApRingtoneLoading() {
        this.apRingtoneItem.setLoadingVisible(false);
    }

    @Override
    public void hideApLinkLoading() {
        this.apLinkSwitch.setLoadingVisible(false);
    }

    @Override
    public void showApRingtoneLoadFailed() {
        this.apRingtoneItem.setName(R.string.device_manager_load_failed);
    }
}
