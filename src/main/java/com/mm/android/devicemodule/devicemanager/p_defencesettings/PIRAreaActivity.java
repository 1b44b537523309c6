/*
 * Shows and edits a PIR sensor's watched area, backed by a PirAreaPresenter. The area appears as a
 * row of numbered toggle cells plus a reach value picked from 1 to 12. The presenter reads the
 * intent while the views are built, initData asks for the area only when the presenter reports PIR
 * support, and the presenter pushes results back through showPirArea. The editing flag drives the
 * right title button: the first press unlocks the controls, and the second collects every cell and
 * the reach and hands them to savePirArea. onSaveCompleted then closes the page.
 */
package com.mm.android.devicemodule.devicemanager.p_defencesettings;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ToggleButton;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.base.BaseDeviceActivity;
import com.mm.android.devicemodule.devicemanager.contract.PirAreaContract;
import com.mm.android.devicemodule.devicemanager.presenter.PirAreaPresenter;
import com.mm.android.mobilecommon.entity.PIRAreaInfo;
import com.mm.android.mobilecommon.widget.CommonTitle;

/**
 * The area a device's PIR sensor watches (device_id in the intent): its cells across the field
 * and how far it reaches. The title's right button turns editing on, then saves.
 */
public class PIRAreaActivity extends BaseDeviceActivity<PirAreaContract.PirAreaPresenter> implements PirAreaContract.PirAreaView, CommonTitle.TitleClickListener {
    private CommonTitle title;
    /**
     * One toggle per PIRAreaInfo.CELLS slot, created in initViews. Index i is cell i of the area
     * and is labelled i+1.
     */
    private final ToggleButton[] cells = new ToggleButton[PIRAreaInfo.CELLS];
    private NumberPicker radius;
    /**
     * False until the right title button is pressed once. It decides whether that button enters
     * edit mode or saves.
     */
    private boolean editing;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_pir_area);
    }

    @Override
    public void createPresenter() {
        presenter = new PirAreaPresenter<>(this);
    }

    @Override
    protected View initTitle() {
        title = findViewById(R.id.pir_area_title);
        title.initView(R.drawable.mobile_common_title_back, 0, R.string.device_manager_pir_zone_set);
        title.setOnTitleClickListener(this);
        return title;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The presenter reads the intent here, ahead of the isPirSupported check and loadPirArea
        // in initData.
        presenter.parseIntent(getIntent());
        LinearLayout row = findViewById(R.id.pir_area_cells);
        for (int i = 0; i < cells.length; i++) {
            cells[i] = new ToggleButton(this);
            cells[i].setTextOn("" + (i + 1));
            cells[i].setTextOff("" + (i + 1));
            // A width of 0 with weight 1 splits the row evenly among all cells.
            row.addView(cells[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        radius = findViewById(R.id.pir_area_radius);
        radius.setMinValue(1);
        radius.setMaxValue(12);
        // The page starts read-only, with the right button showing its edit label.
        setEditState(false);
    }

    @Override
    protected void initData() {
        if (presenter.isPirSupported()) {
            presenter.loadPirArea();
        }
    }

    @Override
    public void showPirArea(boolean[] watched, int distance) {
        // Stops at the shorter of the two arrays, so a reply with more flags than cells does not
        // overflow. With fewer flags, the extra cells keep their current state.
        for (int i = 0; i < cells.length && i < watched.length; i++) {
            cells[i].setChecked(watched[i]);
        }
        radius.setValue(distance);
    }

    @Override
    public void setEditState(boolean editing) {
        this.editing = editing;
        for (ToggleButton cell : cells) {
            cell.setEnabled(editing);
        }
        radius.setEnabled(editing);
        // The same right button means edit while the page is read-only and save while editing.
        title.setTitleRight(editing ? R.string.common_save : R.string.device_manager_edit);
    }

    @Override
    public void onSaveCompleted() {
        finish();
    }

    @Override
    public void onTitleClick(int id) {
        if (id == CommonTitle.ID_LEFT) {
            finish();
        } else if (id == CommonTitle.ID_RIGHT && !editing) {
            setEditState(true);
        } else if (id == CommonTitle.ID_RIGHT) {
            // Key i holds whether cell i is checked, for every cell, so unchecked cells are sent
            // too. For example, with cells 0 and 2 of 4 on, the map is {0:true, 1:false, 2:true,
            // 3:false}.
            SparseBooleanArray points = new SparseBooleanArray();
            for (int i = 0; i < cells.length; i++) {
                points.put(i, cells[i].isChecked());
            }
            // The page stays open and editable until onSaveCompleted closes it.
            presenter.savePirArea(radius.getValue(), points);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter once the activity is destroyed.
        presenter.unInit();
    }
}
