/*
 * Screen for one alarm sound switch, with a volume row under it that opens a separate volume
 * picker. The activity only draws: switch taps go to the presenter, and the presenter calls back
 * into updateSwitchState, showVolumeValue and the loading and failure hooks. initViews already
 * calls the presenter, so the presenter must exist before views are set up. The volume text goes
 * out in volumeValue to SoundVolumeActivity under "SOUND_VOLUME" with request code 10001, and a
 * new value comes back under the same key.
 */
package com.mm.android.devicemodule.devicemanager.p_alarmsound;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.base.BaseDeviceActivity;
import com.mm.android.devicemodule.devicemanager.contract.AbAlarmSoundContract;
import com.mm.android.devicemodule.devicemanager.presenter.AbAlarmSoundPresenterImpl;
import com.mm.android.mobilecommon.widget.CommonItem;
import com.mm.android.mobilecommon.widget.CommonTitle;

public class AbAlarmSoundActivity<T extends AbAlarmSoundContract.AbAlarmSoundPresenter> extends BaseDeviceActivity<T> implements
        View.OnClickListener, AbAlarmSoundContract.AbAlarmSoundView ,CommonItem.OnSwitchClickListener, CommonTitle.TitleClickListener{
    private CommonItem switchItem;
    private CommonItem volumeItem;
    /**
     * Volume text last shown in the row, kept raw so a click can hand the same string to the
     * picker; it is null until showVolumeValue runs.
     */
    private String volumeValue;

    @Override
    protected void initLayout() {
        this.setContentView(R.layout.activity_ab_alarm_sound);
    }

    @Override
    public void showVolumeValue(String volume) {
        // The raw value is stored before it is put into the row label, because the label string is
        // not what the picker expects.
        this.volumeValue = volume;
        this.volumeItem.setName(this.getResources().getString(R.string.device_manager_sound_volume_size, volume));
    }

    @Override
    public void updateSwitchState(boolean selected, boolean emitByUser) {
        this.switchItem.setSwitchSelected(selected);
        if (emitByUser) {
            if (selected) {
                if (this.presenter.isSoundVolumeSupported()) {
                    this.showVolumeItem();
                    this.presenter.loadSoundVolume();
                }
            } else this.hideVolumeItem();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        this.switchItem = (CommonItem) this.findViewById(R.id.ab_alarm_sound_switch);
        this.volumeItem = (CommonItem) this.findViewById(R.id.sound_volume);

        this.switchItem.setTitle(R.string.device_manager_ab_alarm_sound);
        this.switchItem.setSubVisible(false);
        this.switchItem.setSwitchVisible(true);
        this.switchItem.setBottomLineVisible(false);
        this.switchItem.setOnSwitchClickListener(this);
        this.volumeItem.setTitle(R.string.device_manager_sound_volume);
        this.volumeItem.setBottomLineVisible(false);
        this.volumeItem.setOnClickListener(this);
        // The volume row starts hidden; only showVolumeItem makes it visible again.
        this.hideVolumeItem();

        // The load starts before the read-only flags are applied. Read-only disables both rows,
        // while the volume title stays enabled so it still reads normally.
        this.presenter.loadAbAlarmSound();
        this.switchItem.setSwitchEnable(!this.presenter.isReadOnly());
        this.volumeItem.setItemEnable(!this.presenter.isReadOnly());
        this.volumeItem.setTitleEnable(true);
    }

    @Override
    public void createPresenter() {
        super.createPresenter();
        // Unchecked cast to T; the concrete presenter is built with this activity as its view.
        this.presenter = (T) new AbAlarmSoundPresenterImpl<>(this);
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
                0, R.string.device_manager_ab_alarm_sound);
        title.setOnTitleClickListener(this);
        return title;
    }

    @Override
    public void showSwitchLoading() {
        this.switchItem.setLoadingVisible(true);
    }

    @Override
    public void hideSwitchLoading() {
        this.switchItem.setLoadingVisible(false);
    }

    @Override
    public void showSwitchLoadFailed() {
        this.switchItem.setNoArrowName(R.string.device_manager_load_failed);
    }

    @Override
    public void showVolumeLoading() {
        this.volumeItem.setLoadingVisible(true);
    }

    @Override
    public void hideVolumeLoading() {
        this.volumeItem.setLoadingVisible(false);
    }

    @Override
    public void showVolumeLoadFailed() {
        this.volumeItem.setName(R.string.device_manager_load_failed);
    }

    public void hideVolumeItem() {
        this.volumeItem.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code has to match the one used in onClick. On success, the returned text
        // replaces both the label and volumeValue.
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
            this.showVolumeValue(data.getStringExtra("SOUND_VOLUME"));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sound_volume) {
            Intent intent = new Intent(this, SoundVolumeActivity.class);
            // Reuses the launching intent's extras, so the picker gets the same device data plus
            // the current volume. The launching intent must carry extras for putString to work.
            Bundle bundle = this.getIntent().getExtras();
            bundle.putString("SOUND_VOLUME", volumeValue);
            intent.putExtras(bundle);
            this.startActivityForResult(intent, 10001);
        }
    }

    @Override
    public void onCommonSwitchClick(View v) {
        int i = v.getId();
        if(i == R.id.ab_alarm_sound_switch) {
            // Requests the inverse of what the switch shows now; the displayed state is then set
            // through updateSwitchState.
            this.presenter.setAbAlarmSoundEnable(!this.switchItem.isSwitchSelected());
        }
    }

    public void showVolumeItem() {
        this.volumeItem.setVisibility(View.VISIBLE);
    }
}
