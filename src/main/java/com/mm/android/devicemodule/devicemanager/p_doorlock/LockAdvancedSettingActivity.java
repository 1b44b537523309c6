/*
 * Lets the user view and change a door lock's advanced settings: face opening, touch opening,
 * open-door push messages, wide dynamic, and talk and prompt volume. The presenter drives the
 * screen through the view setters, choosing which rows are shown, their checked state, their
 * names, spinners, load-failure labels and disabled state; every row starts with its spinner on.
 * User input flows back only as presenter calls: switch taps pass the negation of the current
 * switch state, and the volume rows open a picker whose chosen index is sent with the row's key,
 * "talksound" or "playsound".
 */
package com.mm.android.devicemodule.devicemanager.p_doorlock;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.base.BaseDeviceActivity;
import com.mm.android.devicemodule.devicemanager.contract.LockAdvancedContract;
import com.mm.android.devicemodule.devicemanager.presenter.LockAdvancedPresenter;
import com.mm.android.mobilecommon.widget.CommonItem;
import com.mm.android.mobilecommon.dialog.CommonDialog;
import com.mm.android.mobilecommon.dialog.RollSelectDialog;
import com.mm.android.mobilecommon.widget.CommonTitle;

import java.util.TreeMap;

public class LockAdvancedSettingActivity<T extends LockAdvancedContract.Presenter> extends BaseDeviceActivity<T> implements View.OnClickListener,
        LockAdvancedContract.LockAdvancedView, CommonItem.OnSwitchClickListener, CommonTitle.TitleClickListener {

    private View faceOpeningLayout;
    private CommonItem faceOpeningSwitch;
    private View touchOpeningLayout;
    private CommonItem touchOpeningSwitch;
    private CommonItem promptVolumeSwitch;
    private CommonItem talkVolumeSwitch;
    private CommonItem openDoorPushSwitch;
    private View wideDynamicLayout;
    private CommonItem wideDynamicSwitch;
    /**
     * Kept as a field so the confirm listener in showVolumeDialog can read the chosen index; each
     * opening of the picker replaces it.
     */
    RollSelectDialog rollSelectDialog;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_lock_advanced_setting);
    }

    @Override
    public void setFaceOpeningLayoutVisible(boolean enable) {
        // If initViews has not yet found the layout, the call has no effect.
        if (faceOpeningLayout != null) {
            faceOpeningLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        faceOpeningLayout = findViewById(R.id.face_opening_layout);
        faceOpeningSwitch = (CommonItem) findViewById(R.id.face_opening_switch);
        faceOpeningSwitch.setTitle(R.string.device_manager_face_opening);
        faceOpeningSwitch.setSubVisible(false);
        // Each row starts with its spinner showing; the presenter clears spinners through the
        // setXLoading methods and setSwitchesLoading.
        faceOpeningSwitch.setLoadingVisible(true);
        faceOpeningSwitch.setOnSwitchClickListener(this);

        touchOpeningLayout = findViewById(R.id.touch_opening_layout);
        touchOpeningSwitch = (CommonItem) findViewById(R.id.touch_opening_switch);
        touchOpeningSwitch.setTitle(R.string.device_manager_touch_opening);
        touchOpeningSwitch.setSubVisible(false);
        touchOpeningSwitch.setLoadingVisible(true);
        touchOpeningSwitch.setOnSwitchClickListener(this);

        // The two volume rows use a plain click listener instead of the switch listener because
        // they open a picker rather than toggle; onClick tells them apart by view id.
        talkVolumeSwitch = (CommonItem) findViewById(R.id.talk_volume_switch);
        talkVolumeSwitch.setTitle(R.string.device_manager_talk_volume);
        talkVolumeSwitch.setLoadingVisible(true);
        talkVolumeSwitch.setOnClickListener(this);

        promptVolumeSwitch = (CommonItem) findViewById(R.id.prompt_volume_switch);
        promptVolumeSwitch.setTitle(R.string.device_manager_prompt_volume);
        promptVolumeSwitch.setLoadingVisible(true);
        promptVolumeSwitch.setOnClickListener(this);

        openDoorPushSwitch = (CommonItem) findViewById(R.id.open_door_push_switch);
        openDoorPushSwitch.setTitle(R.string.device_manager_push_open_door_message);
        openDoorPushSwitch.setSubVisible(false);
        openDoorPushSwitch.setLoadingVisible(true);
        openDoorPushSwitch.setOnSwitchClickListener(this);

        wideDynamicLayout = findViewById(R.id.wide_dynamic_layout);
        wideDynamicSwitch = (CommonItem) findViewById(R.id.wide_dynamic_switch);
        wideDynamicSwitch.setTitle(R.string.device_manager_wide_dynamic);
        wideDynamicSwitch.setSubVisible(false);
        wideDynamicSwitch.setLoadingVisible(true);
        wideDynamicSwitch.setOnSwitchClickListener(this);
        // Request the settings shortly after the views are set up
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!presenter.isLoaded()) {
                   presenter.loadSettings();
                }
            }
        },100);
    }

    @Override
    public void setTalkVolumeName(int nameResId) {
        if (talkVolumeSwitch != null) {
            talkVolumeSwitch.setName(nameResId);
        }
    }

    @Override
    public void setTouchOpeningLayoutVisible(boolean enable) {
        if (touchOpeningLayout != null) {
            touchOpeningLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void createPresenter() {
        super.createPresenter();
        // Whatever super sets up, presenter ends as a new LockAdvancedPresenter bound to this
        // view; the cast to T is unchecked.
        presenter = (T) new LockAdvancedPresenter<>(this);
    }

    @Override
    public void setPromptVolumeName(int nameResId) {
        if (promptVolumeSwitch != null) {
            promptVolumeSwitch.setName(nameResId);
        }
    }

    @Override
    public void setTalkVolumeVisible(boolean enable) {
        if (talkVolumeSwitch != null) {
            talkVolumeSwitch.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void initData() {
        // The presenter is only given the launching intent here; the settings request itself is
        // sent by the delayed task in initViews.
        presenter.init(getIntent());
    }

    @Override
    public void setPromptVolumeVisible(boolean enable) {
        if (promptVolumeSwitch != null) {
            promptVolumeSwitch.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onTitleClick(int position) {
        switch (position) {
            case CommonTitle.ID_LEFT:
                finish();
                break;
        }
    }

    @Override
    protected View initTitle() {
        CommonTitle commonTitle = (CommonTitle) findViewById(R.id.lock_advanced_setting_title);
        commonTitle.initView(R.drawable.mobile_common_title_back, 0, R.string.device_manager_advanced_setting);
        commonTitle.setOnTitleClickListener(this);
        return commonTitle;
    }

    @Override
    public void setWideDynamicLayoutVisible(boolean enable) {
        if (wideDynamicLayout != null) {
            wideDynamicLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setFaceOpeningChecked(boolean checked) {
        faceOpeningSwitch.setSwitchSelected(checked);
    }

    @Override
    public void setTouchOpeningChecked(boolean checked) {
        touchOpeningSwitch.setSwitchSelected(checked);
    }

    @Override
    public void showLoadFailed() {
        // Only the four switch rows get the failure label, and only those whose own visibility is
        // VISIBLE; getVisibility reports the item's own flag, not whether a parent layout is
        // hidden. The volume rows have separate failure methods.
        if (faceOpeningSwitch != null && faceOpeningSwitch.getVisibility() == View.VISIBLE) {
            faceOpeningSwitch.setNoArrowName(R.string.device_manager_load_failed);
        }
        if (touchOpeningSwitch != null && touchOpeningSwitch.getVisibility() == View.VISIBLE) {
            touchOpeningSwitch.setNoArrowName(R.string.device_manager_load_failed);
        }
        if (wideDynamicSwitch != null && wideDynamicSwitch.getVisibility() == View.VISIBLE) {
            wideDynamicSwitch.setNoArrowName(R.string.device_manager_load_failed);
        }
        if (openDoorPushSwitch != null && openDoorPushSwitch.getVisibility() == View.VISIBLE) {
            openDoorPushSwitch.setNoArrowName(R.string.device_manager_load_failed);
        }
    }

    @Override
    public void setWideDynamicChecked(boolean checked) {
        wideDynamicSwitch.setSwitchSelected(checked);
    }

    @Override
    public void showTalkVolumeLoadFailed() {
        if (talkVolumeSwitch != null) {
            talkVolumeSwitch.setNoArrowName(R.string.device_manager_load_failed);
        }
    }

    @Override
    public void setOpenDoorPushChecked(boolean checked) {
        openDoorPushSwitch.setSwitchSelected(checked);
    }

    @Override
    public void showPromptVolumeLoadFailed() {
        if (promptVolumeSwitch != null) {
            promptVolumeSwitch.setNoArrowName(R.string.device_manager_load_failed);
        }
    }

    @Override
    public void setSwitchesLoading(boolean loading) {
        // Same visibility filter as showLoadFailed; passing false hides the spinner on each
        // visible switch row and leaves the volume rows untouched.
        if (faceOpeningSwitch != null && faceOpeningSwitch.getVisibility() == View.VISIBLE) {
            faceOpeningSwitch.setLoadingVisible(loading);
        }
        if (touchOpeningSwitch != null && touchOpeningSwitch.getVisibility() == View.VISIBLE) {
            touchOpeningSwitch.setLoadingVisible(loading);
        }
        if (wideDynamicSwitch != null && wideDynamicSwitch.getVisibility() == View.VISIBLE) {
            wideDynamicSwitch.setLoadingVisible(loading);
        }
        if (openDoorPushSwitch != null && openDoorPushSwitch.getVisibility() == View.VISIBLE) {
            openDoorPushSwitch.setLoadingVisible(loading);
        }
    }

    @Override
    public void disableTouchOpening() {
        if (touchOpeningSwitch != null) {
            // Disables only this row; it stays shown and its checked state is not changed.
            touchOpeningSwitch.setItemEnable(false);
        }
    }

    @Override
    public void setFaceOpeningLoading(boolean loading) {
        if (faceOpeningSwitch != null && faceOpeningSwitch.getVisibility() == View.VISIBLE) {
            faceOpeningSwitch.setLoadingVisible(loading);
        }
    }

    @Override
    public void disableTalkVolume() {
        if (talkVolumeSwitch != null) {
            talkVolumeSwitch.setItemEnable(false);
        }
    }

    @Override
    public void setTouchOpeningLoading(boolean loading) {
        if (touchOpeningSwitch != null && touchOpeningSwitch.getVisibility() == View.VISIBLE) {
            touchOpeningSwitch.setLoadingVisible(loading);
        }
    }

    @Override
    public void disablePromptVolume() {
        if (promptVolumeSwitch != null) {
            promptVolumeSwitch.setItemEnable(false);
        }
    }

    @Override
    public void setTalkVolumeLoading(boolean loading) {
        if (talkVolumeSwitch != null && talkVolumeSwitch.getVisibility() == View.VISIBLE) {
            talkVolumeSwitch.setLoadingVisible(loading);
        }
    }

    @Override
    public void disableWideDynamic() {
        if (wideDynamicSwitch != null) {
            wideDynamicSwitch.setItemEnable(false);
        }
    }

    @Override
    public void setPromptVolumeLoading(boolean loading) {
        if (promptVolumeSwitch != null && promptVolumeSwitch.getVisibility() == View.VISIBLE) {
            promptVolumeSwitch.setLoadingVisible(loading);
        }
    }

    @Override
    public void setWideDynamicLoading(boolean loading) {
        if (wideDynamicSwitch != null && wideDynamicSwitch.getVisibility() == View.VISIBLE) {
            wideDynamicSwitch.setLoadingVisible(loading);
        }
    }

    @Override
    public void setOpenDoorPushLoading(boolean loading) {
        if (openDoorPushSwitch != null && openDoorPushSwitch.getVisibility() == View.VISIBLE) {
            openDoorPushSwitch.setLoadingVisible(loading);
        }
    }

    @Override
    public void disableOpenDoorPush() {
        if (openDoorPushSwitch != null) {
            openDoorPushSwitch.setItemEnable(false);
        }
    }


    @Override
    public void onClick(View v) {
        // Taps arriving while presenter is null are ignored. The picker opens at the presenter's
        // current index for the row's key, and the same key is used when the choice is saved.
        if (presenter != null) {
            int id = v.getId();
            if (id == R.id.talk_volume_switch) {
                showVolumeDialog(presenter.getVolume("talksound"), "talksound");
            } else if (id == R.id.prompt_volume_switch) {
                showVolumeDialog(presenter.getVolume("playsound"), "playsound");
            }
        }
    }

    @Override
    public void onCommonSwitchClick(View v) {
        if (presenter != null) {
            int id = v.getId();
            // Each switch sends the opposite of its current state, so a selected touch switch
            // sends false. This handler does not flip any switch itself; the shown state changes
            // only when a setXChecked method is called.
            if (id == R.id.face_opening_switch) {
                // Turning face opening on asks for confirmation first
                if (faceOpeningSwitch.isSwitchSelected()) {
                    // The switch is on here, so turning it off needs no confirmation and the
                    // argument is false.
                    presenter.setFaceOpeningEnabled(!faceOpeningSwitch.isSwitchSelected());
                } else {
                    showFaceOpeningDialog();
                }
            } else if (id == R.id.touch_opening_switch) {
                presenter.setTouchOpeningEnabled(!touchOpeningSwitch.isSwitchSelected());
            } else if (id == R.id.open_door_push_switch) {
                presenter.setOpenDoorPushEnabled(!openDoorPushSwitch.isSwitchSelected());
            } else if (id == R.id.wide_dynamic_switch) {
                presenter.setWideDynamicEnabled(!wideDynamicSwitch.isSwitchSelected());
            }
        }
    }

    /**
     * Index and label agree: 0 is mute and 1 to 5 are the numbered levels, so picking the fourth
     * entry sends index 3 with key.
     */
    private void showVolumeDialog(int currentIndex, final String key) {
        rollSelectDialog = new RollSelectDialog();
        rollSelectDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the presenter is told; with a null presenter the
                // choice is dropped.
                if (rollSelectDialog != null) {
                    rollSelectDialog.dismiss();
                }
                if (presenter != null) {
                    int index = rollSelectDialog.getSelectedIndex();
                    presenter.setVolume(key, index);
                }
            }
        });
        Bundle bundle = new Bundle();
        // A TreeMap keeps the keys sorted from 0 to 5.
        TreeMap<Integer, Object> valueNameMap = new TreeMap<Integer, Object>();
        valueNameMap.put(0, getString(R.string.device_manager_mute));
        valueNameMap.put(1, getString(R.string.device_manager_volum_1));
        valueNameMap.put(2, getString(R.string.device_manager_volum_2));
        valueNameMap.put(3, getString(R.string.device_manager_volum_3));
        valueNameMap.put(4, getString(R.string.device_manager_volum_4));
        valueNameMap.put(5, getString(R.string.device_manager_volum_5));
        bundle.putSerializable("commonSourceInfo", valueNameMap);
        // Any key other than "talksound" gets the prompt volume title.
        bundle.putString("commonSelectDialogTitle", "talksound".equals(key) ?
                getString(R.string.device_manager_talk_volume) : getString(R.string.device_manager_prompt_volume));
        // Only values 0 to 5 have an entry in the map above.
        bundle.putInt("commonCurrentSelectedIndex", currentIndex);
        rollSelectDialog.setArguments(bundle);
        rollSelectDialog.show(getSupportFragmentManager(), "CommonRollSelectDialog");
    }

    private void showFaceOpeningDialog() {
        CommonDialog dialog = new CommonDialog.CommonDialogBuilder(this)
                .setMessage(R.string.device_manager_face_opening_dialog_tip)
                .setNegativeButton(R.string.common_cancel, null)
                .setPositiveButton(R.string.device_manager_face_opening_conform, new CommonDialog.ClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog, int which, boolean isChecked) {
                        // The switch state is read again when the button is pressed; the dialog
                        // only opens while the switch is off, so this sends true unless the state
                        // changed meanwhile.
                        presenter.setFaceOpeningEnabled(!faceOpeningSwitch.isSwitchSelected());
                    }
                })
                .create();
        dialog.show(getSupportFragmentManager(), null);
    }

}
