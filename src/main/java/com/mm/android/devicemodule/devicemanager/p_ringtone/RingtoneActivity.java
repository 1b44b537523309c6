/*
 * Builds the ringtone settings screen with two rows, one for the ringtone and one for its volume.
 * Each row is hidden unless the presenter reports the matching ability. A shown row starts its
 * load at once. A click on a row either retries a failed load or opens a single-wheel picker
 * filled from the presenter's list and current index, and confirming the picker hands the chosen
 * index back to the presenter. The name setters update the row text and dismiss any picker that is
 * open. initViews calls the presenter, so createPresenter must have run before it.
 */
package com.mm.android.devicemodule.devicemanager.p_ringtone;

import android.view.View;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.presenter.RingtonePresenter;
import com.mm.android.devicemodule.devicemanager.base.BaseManagerFragmentActivity;
import com.mm.android.devicemodule.devicemanager.constract.RingtoneContract;
import com.mm.android.mobilecommon.dialog.SingleWheelPickerDialog;
import com.mm.android.mobilecommon.entity.ring.RingstoneConfig;
import com.mm.android.mobilecommon.widget.CommonItem;
import com.mm.android.mobilecommon.widget.CommonTitle;

import java.util.ArrayList;

public class RingtoneActivity<T extends RingtoneContract.Presenter> extends BaseManagerFragmentActivity<T>
        implements RingtoneContract.RingtoneView, CommonTitle.TitleClickListener{

    private CommonItem configItem;

    private CommonItem volumeItem;

    private SingleWheelPickerDialog ringDialog;

    private SingleWheelPickerDialog volumeDialog;

    @Override
    protected View getAnchorView() {
        final CommonTitle commonTitle = (CommonTitle) findViewById(R.id.title);
        commonTitle.initView(R.drawable.mobile_common_title_back, 0,
                R.string.device_manager_ring_setting);
        commonTitle.setOnTitleClickListener(this);
        return commonTitle;
    }

    @Override
    public void createPresenter() {
        // Whatever the parent class sets up here is replaced on the next line.
        super.createPresenter();

        // Unchecked cast: the concrete presenter is always a RingtonePresenter, whatever T is
        // bound to.
        presenter = (T) new RingtonePresenter<>(this);
    }

    @Override
    protected void initViews() {
        super.initViews();

        configItem = (CommonItem) findViewById(R.id.ringtone_config_item);
        volumeItem = (CommonItem) findViewById(R.id.ringtone_volume_item);

        // An unsupported row is removed with GONE and never triggers a load.
        if (presenter.hasRingtoneAbility()) {
            setupConfigItem();
        } else {
            configItem.setVisibility(View.GONE);
        }

        if (presenter.hasVolumeAbility()) {
            setupVolumeItem();
        } else {
            volumeItem.setVisibility(View.GONE);
        }
    }

    private void setupConfigItem() {
        configItem.setTitle(R.string.device_manager_ring_setting);
        configItem.setBottomLineVisible(true);
        configItem.setBottomLineLeftMargin(15);
        configItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // a failed load is retried on click instead of opening the picker
                if (configItem.getName().equals(getString(R.string.device_manager_load_failed))) {
                    presenter.loadRingtoneConfig();
                } else {
                    showRingtoneDialog();
                }
            }
        });
        // In read-only mode the row is disabled, but the load below still runs so the current
        // value is shown.
        configItem.setItemEnable(!presenter.isReadOnly());
        configItem.setTitleEnable(true);
        presenter.loadRingtoneConfig();
    }

    private void setupVolumeItem() {
        volumeItem.setTitle(R.string.device_manager_ring_volume);
        volumeItem.setBottomLineVisible(false);
        volumeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The failed state is detected only by text equality with the localized string
                // that showVolumeLoadFailed writes. Any other name opens the picker.
                if (volumeItem.getName().equals(getString(R.string.device_manager_load_failed))) {
                    presenter.loadRingtoneVolume();
                } else {
                    showVolumeDialog();
                }
            }
        });
        volumeItem.setItemEnable(!presenter.isReadOnly());
        volumeItem.setTitleEnable(true);
        // The listener is attached before the load starts, so the row is ready for a retry as soon
        // as a load fails.
        presenter.loadRingtoneVolume();
    }

    @Override
    protected void initLayout() {

        setContentView(R.layout.activity_ringtone_layout);

    }

    @Override
    protected void initData() {
        presenter.initData(getIntent());
    }

    @Override
    public void onTitleClick(int id) {
        switch (id) {
            case CommonTitle.ID_LEFT:
                finish();
                break;
        }
    }

    @Override
    public void showConfigLoading() {
        configItem.setLoadingVisible(true);
    }

    @Override
    public void hideConfigLoading() {
        configItem.setLoadingVisible(false);
    }

    @Override
    public void setConfigName(String configName) {
        configItem.setName(configName);
        // ringDialog stays null until the picker has been opened once. A name update that arrives
        // while the picker is open closes it.
        if (ringDialog != null) {
            ringDialog.dismiss();
        }
    }

    @Override
    public void showConfigLoadFailed() {
        // Writing this exact string is what turns the next click into a reload instead of a
        // picker.
        configItem.setName(R.string.device_manager_load_failed);

    }

    @Override
    public void showVolumeLoading() {
        volumeItem.setLoadingVisible(true);
    }

    @Override
    public void hideVolumeLoading() {
        volumeItem.setLoadingVisible(false);
    }

    @Override
    public void setVolumeName(String volume) {
        volumeItem.setName(volume);
        if (volumeDialog != null) {
            volumeDialog.dismiss();
        }
    }

    @Override
    public void showVolumeLoadFailed() {
        volumeItem.setName(R.string.device_manager_load_failed);
    }

    private void showRingtoneDialog() {
        // With no ring list, or an empty one, the click does nothing and no picker appears.
        if (presenter.getRingList() == null || presenter.getRingList().isEmpty()) {
            return;
        }

        // Names are added in list order, so picker index i maps to list element i. For example,
        // index 2 picks the third RingBean.
        ArrayList<String > ringtoneNames = new ArrayList<>();
        for (RingstoneConfig.RingBean ringBean : presenter.getRingList()) {
            ringtoneNames.add(ringBean.getName());
        }

        ringDialog = SingleWheelPickerDialog.newInstance(getResources().getString(R.string.device_manager_ring_setting), "",
                ringtoneNames, presenter.getSelectedRingIndex());

        ringDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is read at confirm time, so it reflects where the wheel stopped, not
                // the initial selection.
                int selectindex = ringDialog.getSelectedIndex();
                presenter.setRingtone(selectindex);
            }
        });

        ringDialog.show(getSupportFragmentManager(), "SelectRingDialog");
    }

    private void showVolumeDialog() {
        // Unlike the ringtone picker, no empty check runs here, so the volume names go to the
        // dialog as returned.
        volumeDialog = SingleWheelPickerDialog.newInstance(getResources().getString(R.string.device_manager_ring_volume), "",
                presenter.getVolumeNames(), presenter.getSelectedVolumeIndex());

        volumeDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedIndex = volumeDialog.getSelectedIndex();
                presenter.setVolume(selectedIndex);
            }
        });

        // The tag differs from the ringtone dialog's, so the two fragments are tracked separately
        // by the fragment manager.
        volumeDialog.show(getSupportFragmentManager(), "SelectRingVolumeDialog");
    }
}
