/*
 * Lets the user choose a doorbell ring, previewing each pick, and save it. savedIndex holds the
 * ring reported as checked and selectedIndex the user's current pick. Save is enabled, and
 * shouldShowExitDialog reports true, only while the two differ. Rings come from the presenter
 * through showRings after a delayed load, and Save sends selectedIndex to saveRing.
 */
package com.mm.android.devicemodule.devicemanager.p_doorbell;

import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.adapter.RingsAdapter;
import com.mm.android.devicemodule.devicemanager.base.BaseDeviceActivity;
import com.mm.android.devicemodule.devicemanager.contract.RingConfigContract;
import com.mm.android.devicemodule.devicemanager.presenter.RingConfigPresenter;
import com.mm.android.mobilecommon.entity.RingsInfo;
import com.mm.android.mobilecommon.widget.CommonTitle;

import java.util.ArrayList;
import java.util.List;

public class RingConfigActivity<T extends RingConfigContract.Presenter> extends BaseDeviceActivity<T>
            implements RingsAdapter.OnRingSelectedListener, RingConfigContract.View, CommonTitle.TitleClickListener{

    CommonTitle titleBar;
    ListView ringListView;
    RingsAdapter ringAdapter;
    List<RingsInfo> rings;
    /**
     * Both start at 0 and are set together by markCheckedRing; onRingSelected moves only
     * selectedIndex.
     */
    int selectedIndex;
    int savedIndex;

    private void setSaveEnabled(boolean enabled) {
        this.titleBar.setTitleEnabled(enabled, CommonTitle.ID_RIGHT);
    }

    /**
     * Takes the first checked ring only. If none is checked, both indices keep their previous
     * values and Save keeps its state. Example: rings 0, 1, 2 with 1 checked give savedIndex =
     * selectedIndex = 1, with Save disabled.
     */
    private void markCheckedRing(List<RingsInfo> ringsInfos) {
        for(RingsInfo info : ringsInfos) {
            if(info.isChecked()) {
                this.savedIndex = info.getIndex();
                this.selectedIndex = this.savedIndex;
                this.setSaveEnabled(false);
                break;
            }
        }
    }

    @Override
    protected void initLayout() {
        this.setContentView(R.layout.common_list_view);
    }

    @Override
    public void onRingSelected(RingsInfo ring) {
        this.selectedIndex = ring.getIndex();
        // Continuing the example, picking ring 2 sets selectedIndex to 2 and enables Save, while
        // picking 1 again disables it. Each pick also plays the ring as a preview.
        this.setSaveEnabled(this.savedIndex != this.selectedIndex);
        this.presenter.playRing(ring.getIndex());
    }

    @Override
    public void showRings(List<RingsInfo> infoList) {
        // Applied to every incoming list, so a reload resets the user's pick back to the checked
        // ring whenever one is marked.
        markCheckedRing(infoList);
        if(this.rings == null) {
            this.rings = new ArrayList<>();
        } else {
            this.rings.clear();
        }

        this.rings.addAll(infoList);
        this.ringAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initViews() {
        super.initViews();
        this.ringListView = (ListView) findViewById(R.id.data_list_lv);
        this.rings = new ArrayList<>();
        this.ringAdapter = new RingsAdapter(R.layout.common_select_item, this.rings, this, this);
        this.ringListView.setAdapter(this.ringAdapter);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Loads only if nothing has arrived through showRings during the 100 ms delay.
                if(rings.isEmpty()) {
                    presenter.loadRings();
                }
            }
        }, 100);
    }

    @Override
    public void createPresenter() {
        super.createPresenter();
        this.presenter = (T) new RingConfigPresenter(this);
    }

    @Override
    protected void handleIntent() {
        this.presenter.handleIntent(getIntent());
    }

    @Override
    public void onTitleClick(int id) {
        if(id == CommonTitle.ID_LEFT) {
            this.onBackPressed();
        } else if(id == CommonTitle.ID_RIGHT) {
            this.presenter.saveRing(this.selectedIndex);
        }
    }

    @Override
    protected View initTitle() {
        this.titleBar = (CommonTitle) this.findViewById(R.id.title);
        titleBar.initView(R.drawable.mobile_common_title_back, R.drawable.selector_common_title_save, R.string.device_manager_ring_setting);
        titleBar.setOnTitleClickListener(this);
        // Save starts disabled; with savedIndex and selectedIndex both at 0 there is no unsaved
        // change yet.
        this.setSaveEnabled(false);

        return this.titleBar;
    }

    @Override
    protected boolean shouldShowExitDialog() {
        return this.savedIndex != this.selectedIndex;
    }

    @Override
    public void finishActivity() {
        this.finish();
    }
}
