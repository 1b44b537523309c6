/*
 * Picker for one of five volume levels. Each level has a label, a colour and a tip, held in three
 * parallel lists filled in initViews. The starting value comes from the extras through
 * presenter.initVolume, posted on volumeView. SoundVolumeView reports changes through
 * SoundVolumeListener. Saving sends the selected label to presenter.saveSoundVolume. The presenter
 * answers with returnVolume, which returns RESULT_OK with "SOUND_VOLUME" and finishes.
 */
package com.mm.android.devicemodule.devicemanager.p_alarmsound;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.callback.SuccessCallback;
import com.kingja.loadsir.core.Convertor;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.base.BaseDeviceActivity;
import com.mm.android.devicemodule.devicemanager.contract.SoundVolumeContract;
import com.mm.android.devicemodule.devicemanager.presenter.SoundVolumePresenter;
import com.mm.android.mobilecommon.loadsir.NoInternetCallback;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;

import java.util.ArrayList;
import java.util.List;

public class SoundVolumeActivity<T extends SoundVolumeContract.Presenter> extends BaseDeviceActivity<T> implements
        SoundVolumeContract.View ,SoundVolumeView.SoundVolumeListener,CommonTitle.TitleClickListener{
    /**
     * Switches parentLayout between its content and the no-network page according to the index
     * passed to showWithConvertor.
     */
    private LoadService loadService;
    private CommonTitle titleBar;
    private LinearLayout parentLayout;
    private TextView volumeText;
    private SoundVolumeView volumeView;
    private TextView volumeTipText;
    /**
     * colorList, volumeLabels and tipList are parallel, so index i in each describes the same
     * level, in the order they are added in initViews.
     */
    private List<Integer> colorList = new ArrayList<>();
    private List<String> volumeLabels = new ArrayList<>();
    private List<Integer> tipList = new ArrayList<>();
    /**
     * Last accepted index, 0 until onVolumeSelected accepts one. Save stays disabled until then.
     */
    private int selectedIndex;

    private void setupLoadSir() {
        this.loadService = new LoadSir.Builder()
                .addCallback(new NoInternetCallback())
                .setDefaultCallback(SuccessCallback.class)
                .build()
                .register(parentLayout, new Callback.OnReloadListener() {
                    @Override
                    public void onReload(View v) {
                        // Fast double taps on the reload page are dropped; otherwise the presenter
                        // reloads the volume.
                        if (!ClickUtils.isFastDoubleClick()) {
                            SoundVolumeActivity.this.presenter.loadSoundVolume();
                        }
                    }
                }, new Convertor<Integer>() {
                    // -1 shows the no-network page, anything else the content
                    @Override
                    public Class<? extends Callback> map(Integer state) {
                        Class<SuccessCallback> successClass = SuccessCallback.class;
                        return state.intValue() == -1 ? NoInternetCallback.class : successClass;
                    }
                });
    }

    private boolean isVolumeViewReady() {
        // False without a view, otherwise whether the view reports a selection. This decides
        // shouldShowExitDialog.
        if (volumeView == null) return false;
        return volumeView.isSelectionMade();
    }

    @Override
    protected void initLayout() {
        this.setContentView(R.layout.activity_sound_volume);
    }

    @Override
    public void returnVolume(String volume) {
        this.setResult(Activity.RESULT_OK, this.getIntent().putExtra("SOUND_VOLUME", volume));
        this.finish();
    }

    @Override
    public int findVolumeIndex(String volume) {
        // Matches the exact label text and returns -1 when the text matches none of the five
        // labels. onVolumeIndexChanged maps -1 to the no-network page, and onVolumeSelected
        // ignores it.
        return this.volumeLabels.indexOf(volume);
    }

    @Override
    protected void initViews() {
        super.initViews();
        this.colorList.add(R.color.device_manager_sound_volume_50_color);
        this.colorList.add(R.color.device_manager_sound_volume_60_color);
        this.colorList.add(R.color.device_manager_sound_volume_70_color);
        this.colorList.add(R.color.device_manager_sound_volume_80_color);
        this.colorList.add(R.color.device_manager_sound_volume_90_color);
        this.volumeLabels.add(this.getResources().getString(R.string.device_manager_sound_volume_50));
        this.volumeLabels.add(this.getResources().getString(R.string.device_manager_sound_volume_60));
        this.volumeLabels.add(this.getResources().getString(R.string.device_manager_sound_volume_70));
        this.volumeLabels.add(this.getResources().getString(R.string.device_manager_sound_volume_80));
        this.volumeLabels.add(this.getResources().getString(R.string.device_manager_sound_volume_90));
        this.tipList.add(R.string.device_manager_sound_volume_50_tip);
        this.tipList.add(R.string.device_manager_sound_volume_60_tip);
        this.tipList.add(R.string.device_manager_sound_volume_70_tip);
        this.tipList.add(R.string.device_manager_sound_volume_80_tip);
        this.tipList.add(R.string.device_manager_sound_volume_90_tip);
        this.volumeText = (TextView) this.findViewById(R.id.sound_volume);
        this.volumeTipText = (TextView) this.findViewById(R.id.sound_volume_tip);
        this.volumeView = (SoundVolumeView) this.findViewById(R.id.sound_volume_view);
        this.volumeView.setSelectSoundVolumeListener(this);
        // Posted to the view's queue so it runs after initViews returns. By then setupLoadSir
        // below has created loadService.
        this.volumeView.post(new Runnable() {
            @Override
            public void run() {
                SoundVolumeActivity.this.presenter.initVolume(SoundVolumeActivity.this.getIntent().getExtras());
            }
        });
        this.parentLayout = (LinearLayout) this.findViewById(R.id.parent_layout);
        this.setupLoadSir();
    }

    @Override
    public void onVolumeIndexChanged(int index) {
        // One index drives both the page state and the display. -1 shows the no-network page and
        // skips the display update, while a valid index also moves the view's marker.
        this.loadService.showWithConvertor(index);
        this.onVolumeSelected(index);
        this.volumeView.setCurrentIndex(index);
    }

    @Override
    public void createPresenter() {
        super.createPresenter();
        this.presenter = (T) new SoundVolumePresenter<>(this);
    }

    @Override
    public void onVolumeSelected(int selectedIndex) {
        // Only 0 to 4 are accepted, one per list entry. For example, 5 or -1 returns early and
        // leaves the save state and texts unchanged.
        if ((-1 >= selectedIndex) || (selectedIndex >= 5)) {
            return;
        }

        // Save is enabled only when the presenter reports that this index differs from the stored
        // volume.
        this.titleBar.setTitleEnabled(this.presenter.isVolumeChanged(selectedIndex), CommonTitle.ID_RIGHT);
        this.selectedIndex = selectedIndex;
        this.volumeText.setTextColor(this.getResources().getColor(this.colorList.get(selectedIndex)));
        this.volumeText.setText(this.volumeLabels.get(selectedIndex));
        this.volumeTipText.setText(this.tipList.get(selectedIndex));
    }

    @Override
    protected void initData() {
        this.presenter.initData(this.getIntent());
    }

    @Override
    public void onTitleClick(int actionId) {
        switch (actionId) {
            case CommonTitle.ID_LEFT:
                this.onBackPressed();
                break;
            case CommonTitle.ID_RIGHT:
                // Saves the label text, not the index, so the value passed on is the same string
                // findVolumeIndex matches against.
                this.presenter.saveSoundVolume(volumeLabels.get(selectedIndex));
                break;
            default:
                break;
        }
    }

    @Override
    protected View initTitle() {
        this.titleBar = (CommonTitle) this.findViewById(R.id.title);
        this.titleBar.initView(R.drawable.mobile_common_title_back,
                R.drawable.selector_common_title_save, R.string.device_manager_sound_volume);
        this.titleBar.setOnTitleClickListener(this);
        // Save starts disabled and is turned on only by onVolumeSelected.
        this.titleBar.setTitleEnabled(false, CommonTitle.ID_RIGHT);
        return this.titleBar;
    }

    @Override
    protected boolean shouldShowExitDialog() {
        return isVolumeViewReady();
    }
}
