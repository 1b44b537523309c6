/*
 * Lets the user choose one of three period modes (work, common, custom) and edit it. One fragment
 * per mode is hosted in the same container, and only the selected one is shown. initViews reads
 * the starting slices from the intent and closes at once if there are none; otherwise it chooses
 * the starting mode, creates the fragments, shows that mode's fragment and checks its radio
 * button, in that order. Save collects the slices from the current mode's fragment and hands them
 * to the presenter, which reports back through onPeriodsSaved. Back and the left title button go
 * through confirmExit, which asks before discarding a mode change or edits.
 */
package com.mm.android.devicemodule.devicemanager.period;

import android.content.Intent;
import android.support.annotation.IdRes;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.base.helper.DeviceCapabilityUtils;
import com.mm.android.devicemodule.devicemanager.base.BaseDeviceActivity;
import com.mm.android.devicemodule.devicemanager.contract.PeriodSettingContract;
import com.mm.android.devicemodule.devicemanager.helper.DeviceConstant;
import com.mm.android.mobilecommon.dialog.CommonDialog;
import com.mm.android.mobilecommon.entity.TimeSlice;
import com.mm.android.mobilecommon.widget.CommonTitle;

import java.util.ArrayList;
import java.util.List;

public abstract class PeriodSettingActivity<T extends PeriodSettingContract.Presenter> extends BaseDeviceActivity<T>
        implements RadioGroup.OnCheckedChangeListener, PeriodSettingContract.View, CommonTitle.TitleClickListener {

    /**
     * The mode chosen when the screen opened; confirmExit compares it with currentMode.
     */
    protected DeviceConstant.PeriodSettingMode originalMode;
    /**
     * Set only by switchMode; save and confirmExit read it to pick a fragment.
     */
    protected DeviceConstant.PeriodSettingMode currentMode;
    protected RadioGroup typeGroup;
    /**
     * The three fragment fields stay null until initFragments runs.
     */
    protected WorkPeriodFragment workFragment;
    protected CommonPeriodFragment commonFragment;
    protected CustomPeriodFragment customFragment;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_period_setting);
    }

    /**
     * The other two fragments are hidden rather than replaced, so each keeps its edits when the
     * user switches back and forth. initFragments must have run first, since all three fragments
     * are used here.
     */
    public void switchMode(DeviceConstant.PeriodSettingMode mode) {
        currentMode = mode;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mode == DeviceConstant.PeriodSettingMode.work) {
            transaction.show(workFragment);
            transaction.hide(commonFragment);
            transaction.hide(customFragment);
        } else if (mode == DeviceConstant.PeriodSettingMode.common) {
            transaction.show(commonFragment);
            transaction.hide(workFragment);
            transaction.hide(customFragment);
        } else {
            transaction.show(customFragment);
            transaction.hide(commonFragment);
            transaction.hide(workFragment);
        }
        transaction.commit();
    }

    public void initFragments(DeviceConstant.PeriodSettingMode mode, List<TimeSlice> slices) {
        // Fragments are looked up by tag first, so after re-creation the ones the FragmentManager
        // restored are reused instead of new copies being stacked on top.
        workFragment = (WorkPeriodFragment) getSupportFragmentManager().findFragmentByTag("work_period");
        commonFragment = (CommonPeriodFragment) getSupportFragmentManager().findFragmentByTag("common_period");
        customFragment = (CustomPeriodFragment) getSupportFragmentManager().findFragmentByTag("custom_period");
        // Nothing new is added only when all three were found; if any is missing, all three are
        // created again.
        if (workFragment != null && commonFragment != null && customFragment != null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Only the starting mode's fragment gets the original slices and the other two start
        // empty; e.g. opening in common mode gives the work and custom fragments nothing to show.
        if (mode == DeviceConstant.PeriodSettingMode.work) {
            workFragment = WorkPeriodFragment.newInstance((ArrayList) slices);
            commonFragment = CommonPeriodFragment.newInstance(new ArrayList<TimeSlice>());
            customFragment = CustomPeriodFragment.newInstance(new ArrayList<TimeSlice>());
            // All three go into the same container; which one is visible is decided afterwards by
            // switchMode.
            transaction.add(R.id.period_setting_fragment, workFragment, "work_period");
            transaction.add(R.id.period_setting_fragment, commonFragment, "common_period");
            transaction.add(R.id.period_setting_fragment, customFragment, "custom_period");
        } else if (mode == DeviceConstant.PeriodSettingMode.common) {
            workFragment = WorkPeriodFragment.newInstance(new ArrayList<TimeSlice>());
            commonFragment = CommonPeriodFragment.newInstance((ArrayList) slices);
            customFragment = CustomPeriodFragment.newInstance(new ArrayList<TimeSlice>());
            transaction.add(R.id.period_setting_fragment, workFragment, "work_period");
            transaction.add(R.id.period_setting_fragment, commonFragment, "common_period");
            transaction.add(R.id.period_setting_fragment, customFragment, "custom_period");
        } else {
            workFragment = WorkPeriodFragment.newInstance(new ArrayList<TimeSlice>());
            commonFragment = CommonPeriodFragment.newInstance(new ArrayList<TimeSlice>());
            customFragment = CustomPeriodFragment.newInstance((ArrayList) slices);
            transaction.add(R.id.period_setting_fragment, workFragment, "work_period");
            transaction.add(R.id.period_setting_fragment, commonFragment, "common_period");
            transaction.add(R.id.period_setting_fragment, customFragment, "custom_period");
        }
        // The commit is queued rather than run at once; the transaction that switchMode commits
        // right after it runs after this one.
        transaction.commit();
    }

    @Override
    public void onPeriodsSaved(List<TimeSlice> result) {
        Intent intent = new Intent();
        intent.putExtra("TIME_SLICES_LIST", (ArrayList<TimeSlice>) result);
        setResult(RESULT_OK, intent);
        closeScreen();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Save reads from the fragment of currentMode only, so edits left in hidden fragments are
        // not saved.
        findViewById(R.id.period_setting_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<TimeSlice> slices;
                if (currentMode == DeviceConstant.PeriodSettingMode.work) {
                    slices = workFragment.getTimeSlices();
                } else if (currentMode == DeviceConstant.PeriodSettingMode.common) {
                    slices = commonFragment.getTimeSlices();
                } else {
                    slices = customFragment.getTimeSlices();
                }

                presenter.savePeriods(slices);
            }
        });
        typeGroup = (RadioGroup) findViewById(R.id.period_setting_type_rg);
        typeGroup.setOnCheckedChangeListener(this);
        // A missing intent, missing extras or a missing TIME_SLICES_LIST all yield null.
        List<TimeSlice> originalSlices = (getIntent() == null || getIntent().getExtras() == null) ? null :
                (List<TimeSlice>) getIntent().getExtras().getSerializable("TIME_SLICES_LIST");
        // Without slices the screen closes at once and no fragments are created.
        if (originalSlices == null) {
            closeScreen();
        } else {
            // only the custom mode is offered here, so the mode choice is hidden
            if(DeviceCapabilityUtils.supportsCustomPeriodOnly()){
                originalMode = DeviceConstant.PeriodSettingMode.custom;
                typeGroup.setVisibility(View.GONE);
                findViewById(R.id.choose_type_title).setVisibility(View.GONE);
            }else{
                // The presenter derives the starting mode from the slices themselves.
                originalMode =  presenter.getPeriodSettingMode(originalSlices);
            }
            // initFragments must come before switchMode, which shows and hides those fragments.
            // checkModeButton comes last, and when it changes the checked button it triggers
            // onCheckedChanged, which calls switchMode again with the same mode.
            initFragments(originalMode, originalSlices);
            switchMode(originalMode);
            checkModeButton(originalMode);
        }
    }

    public void checkModeButton(DeviceConstant.PeriodSettingMode mode) {
        // Any mode other than work or common checks the custom button.
        if (mode == DeviceConstant.PeriodSettingMode.work) {
            typeGroup.check(R.id.work_btn);
        } else if (mode == DeviceConstant.PeriodSettingMode.common) {
            typeGroup.check(R.id.common_btn);
        } else {
            typeGroup.check(R.id.custom_btn);
        }
    }

    @Override
    public void createPresenter() {
        presenter = (T) buildPresenter();
    }

    @Override
    protected void initData() {
        presenter.parseIntent(getIntent());
    }

    @Override
    public void onTitleClick(int whichTitle) {
        switch (whichTitle) {
            // Only the left button is handled; other ids are ignored.
            case CommonTitle.ID_LEFT:
                confirmExit();
                break;
        }
    }

    @Override
    protected View initTitle() {
        CommonTitle titleBar = (CommonTitle) findViewById(R.id.period_setting_title);
        titleBar.initView(R.drawable.mobile_common_title_back,
                0,
                R.string.device_manager_period_setting);
        titleBar.setOnTitleClickListener(this);
        return titleBar;
    }

    @Override
    public void closeScreen() {
        finish();
    }

    public abstract PeriodSettingContract.Presenter buildPresenter();

    /** Asks before leaving when the mode or the periods of the shown mode were changed. */
    protected void confirmExit() {
        // The prompt is needed as soon as the mode differs, compared by enum name ignoring case;
        // e.g. opening in work and switching to common asks even when nothing was edited.
        boolean showTips = originalMode.name().equalsIgnoreCase(currentMode.name()) ? false : true;
        if (!showTips) {
            // Only the shown mode's fragment is checked, so edits left in a hidden fragment don't
            // trigger the prompt.
            if (currentMode == DeviceConstant.PeriodSettingMode.work) {
                showTips = workFragment.hasTimeSlices();
            } else if (currentMode == DeviceConstant.PeriodSettingMode.common) {
                showTips = commonFragment.hasTimeSlices();
            } else {
                showTips = customFragment.hasTimeSlices();
            }
        }
        if (!showTips) {
            finish();
        }
        else {
            // Cancel only closes the dialog, while Exit finishes the screen without saving.
            new CommonDialog.CommonDialogBuilder(this).
                    setMessage(R.string.device_manager_period_no_save_tip).
                    setNegativeButton(R.string.common_cancel, null).
                    setPositiveButton(R.string.device_manager_exit, new CommonDialog.ClickListener() {
                        @Override
                        public void onClick(CommonDialog dialog, int btnid, boolean isChecked) {
                            finish();
                        }
                    }).create().show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back always goes through confirmExit.
        confirmExit();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Defaults to work, so an unknown checked id selects work mode.
        DeviceConstant.PeriodSettingMode mode = DeviceConstant.PeriodSettingMode.work;
        if (checkedId == R.id.work_btn) {
            mode = DeviceConstant.PeriodSettingMode.work;
        } else if (checkedId == R.id.common_btn) {
            mode = DeviceConstant.PeriodSettingMode.common;
        } else if (checkedId == R.id.custom_btn) {
            mode = DeviceConstant.PeriodSettingMode.custom;
        }
        switchMode(mode);
    }
}
