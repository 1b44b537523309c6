/*
 * Lets the user edit a list of TimeSlice periods under one of three modes (work, common, custom)
 * and hands the edited list back to the caller. initViews reads the list and a position from the
 * launching intent, builds all three mode fragments once with only the starting mode's fragment
 * seeded with that list, and then the radio group swaps which fragment is shown. Save collects the
 * slices from the fragment of currentMode and gives them to the presenter, while returnResult
 * packs a list into the result intent. Back and dialog button 0 both go through confirmExit.
 * Subclasses choose the presenter through createPresenter.
 */
package com.mm.android.devicemodule.devicemanager.p_perioddetail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentTransaction;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.base.BaseManagerFragmentActivity;
import com.mm.android.devicemodule.devicemanager.constract.PeriodSettingContract;
import com.mm.android.devicemodule.devicemanager.helper.DeviceConstant;
import com.mm.android.devicemodule.devicemanager.helper.DeviceHelper;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.entity.TimeSlice;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public abstract class PeriodSettingActivity<T extends PeriodSettingContract.PeriodSettingPresenter> extends BaseManagerFragmentActivity<T>
        implements RadioGroup.OnCheckedChangeListener, PeriodSettingContract.PeriodSettingView, CommonTitle.TitleClickListener {

    protected RadioGroup typeGroup;
    protected WorkModeSettingFragment workFragment;
    protected CustomModeSettingFragment customFragment;
    protected CommonModeSettingFragment commonFragment;
    /**
     * Set only by switchMode(mode) and read by save and confirmExit; it stays null if initViews
     * returns early because no list was passed.
     */
    protected DeviceConstant.PeriodSettingMode currentMode;
    /**
     * Fixed once in initViews and compared with currentMode in confirmExit to tell whether the
     * user switched modes.
     */
    protected DeviceConstant.PeriodSettingMode initialMode;

    @Override
    protected void popWindow() {
        setContentView(R.layout.activity_period_setting);
    }

    @Override
    protected View getAnchorView() {
        CommonTitle title = findViewById(R.id.period_setting_title);
        // Back icon on the left, 0 for no right icon, and the period setting title string; title
        // clicks are delivered to this activity as its TitleClickListener.
        title.initView(R.drawable.mobile_common_title_back, 0,
                R.string.device_manager_period_setting);
        title.setOnTitleClickListener(this);
        return title;
    }

    @Override
    public void initPresenter() {
        // The presenter comes from the subclass; everything below calls it through the presenter
        // field, so it must be set before initViews and loadData run.
        presenter = createPresenter();
    }

    @Override
    protected void initViews() {
        super.initViews();
        findViewById(R.id.period_setting_save).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        final List<TimeSlice> slices;
                        // Any mode other than work or common, including custom, reads the custom
                        // fragment, so all three fragment fields must already be built.
                        if(currentMode == DeviceConstant.PeriodSettingMode.work){
                            slices = workFragment.getTimeSlices();
                        }else if(currentMode == DeviceConstant.PeriodSettingMode.common){
                            slices = commonFragment.getTimeSlices();
                        }else{
                            slices = customFragment.getTimeSlices();
                        }
                        presenter.saveTimeSlices(slices);
                        // The tracking call runs after the presenter call, so an exception in
                        // saving skips it.
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
        typeGroup = findViewById(R.id.period_setting_type_rg);
        typeGroup.setOnCheckedChangeListener(this);
        List<TimeSlice> timeSlices = null;
        int pos = 0;
        // Both the intent and its extras are checked, because launching with no extras would
        // otherwise make getSerializable fail.
        if(getIntent() != null && getIntent().getExtras() != null){
            timeSlices = (List<TimeSlice>) getIntent().getExtras().getSerializable(
                    "TIME_SLICES_LIST");
            // getInt returns 0 when the key is absent, so pos defaults to the first position.
            pos = getIntent().getExtras().getInt("PERIOD_POS");
        }
        // Without an incoming list the page closes at once; no fragments are built and initialMode
        // and currentMode stay null.
        if(timeSlices == null){
            closePage();
            return;
        }
        // With custom-only devices the selector and its heading are hidden and the presenter is
        // not asked for a mode.
        if(DeviceHelper.isCustomOnly()){
            initialMode = DeviceConstant.PeriodSettingMode.custom;
            typeGroup.setVisibility(View.GONE);
            findViewById(R.id.choose_type_title).setVisibility(View.GONE);
        }else {
            initialMode = presenter.getInitialMode(timeSlices);
        }
        // The order matters: the first call builds all three fragments, the second records
        // currentMode and shows only that mode's fragment, and the third checks the matching radio
        // button. Checking fires onCheckedChanged, which calls switchMode(mode) again, so the
        // fragments must already exist.
        switchMode(initialMode, timeSlices, pos);
        switchMode(initialMode);
        checkModeButton(initialMode);
    }

    @Override
    protected void loadData() {
        presenter.loadData(getIntent());
    }

    @Override
    public void onDialogButtonClick(int type) {
        // Only type 0 leads to the exit check; every other button type is ignored here.
        if (type == 0) {
            confirmExit();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An id that matches none of the three buttons falls back to work mode.
        DeviceConstant.PeriodSettingMode mode = DeviceConstant.PeriodSettingMode.work;
        if(checkedId == R.id.work_btn){
            mode = DeviceConstant.PeriodSettingMode.work;
        }else if(checkedId == R.id.common_btn){
            mode = DeviceConstant.PeriodSettingMode.common;
        }else if(checkedId == R.id.custom_btn){
            mode = DeviceConstant.PeriodSettingMode.custom;
        }
        switchMode(mode);
        SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
    }

    @Override
    public void closePage() {
        finish();
    }

    public void switchMode(DeviceConstant.PeriodSettingMode mode, List<TimeSlice> timeSlices,
                           int pos){
        // Each call creates three fresh fragment instances and replaces the fields. For example,
        // with mode common the common fragment receives the incoming list, while work and custom
        // get empty lists; the custom fragment always receives pos.
        FragmentTransaction transaction = getSupportFragmentManager().a();
        if(mode == DeviceConstant.PeriodSettingMode.work){
            // The cast requires the caller's list to be an ArrayList.
            workFragment = WorkModeSettingFragment.newInstance((ArrayList<TimeSlice>) timeSlices);
            commonFragment = CommonModeSettingFragment.newInstance(new ArrayList<TimeSlice>());
            customFragment = CustomModeSettingFragment.newInstance(new ArrayList<TimeSlice>(), pos);
            transaction.a(R.id.period_setting_fragment, workFragment);
            transaction.a(R.id.period_setting_fragment, commonFragment);
            transaction.a(R.id.period_setting_fragment, customFragment);
        }else if(mode == DeviceConstant.PeriodSettingMode.common){
            workFragment = WorkModeSettingFragment.newInstance(new ArrayList<TimeSlice>());
            commonFragment = CommonModeSettingFragment.newInstance((ArrayList<TimeSlice>) timeSlices);
            customFragment = CustomModeSettingFragment.newInstance(new ArrayList<TimeSlice>(), pos);
            transaction.a(R.id.period_setting_fragment, workFragment);
            transaction.a(R.id.period_setting_fragment, commonFragment);
            transaction.a(R.id.period_setting_fragment, customFragment);
        }else{
            workFragment = WorkModeSettingFragment.newInstance(new ArrayList<TimeSlice>());
            commonFragment = CommonModeSettingFragment.newInstance(new ArrayList<TimeSlice>());
            customFragment = CustomModeSettingFragment.newInstance((ArrayList<TimeSlice>) timeSlices, pos);
            transaction.a(R.id.period_setting_fragment, workFragment);
            transaction.a(R.id.period_setting_fragment, commonFragment);
            transaction.a(R.id.period_setting_fragment, customFragment);
        }
        transaction.b();
    }

    public void switchMode(DeviceConstant.PeriodSettingMode mode){
        currentMode = mode;
        // currentMode is updated before the transaction, so save and confirmExit read the new
        // mode.
        FragmentTransaction transaction = getSupportFragmentManager().a();
        if(mode == DeviceConstant.PeriodSettingMode.work){
            // The fragment of the chosen mode goes to c and the other two go to b; the else branch
            // treats any mode besides work and common as custom.
            transaction.c(workFragment);
            transaction.b(commonFragment);
            transaction.b(customFragment);
        }else if(mode == DeviceConstant.PeriodSettingMode.common){
            transaction.c(commonFragment);
            transaction.b(workFragment);
            transaction.b(customFragment);
        }else{
            transaction.c(customFragment);
            transaction.b(commonFragment);
            transaction.b(workFragment);
        }
        transaction.b();
    }

    public void checkModeButton(DeviceConstant.PeriodSettingMode mode){
        // Any mode other than work or common checks the custom button.
        if(mode == DeviceConstant.PeriodSettingMode.work){
            typeGroup.check(R.id.work_btn);
        }else if(mode == DeviceConstant.PeriodSettingMode.common){
            typeGroup.check(R.id.common_btn);
        }else{
            typeGroup.check(R.id.custom_btn);
        }
    }

    @Override
    public void returnResult(List<TimeSlice> timeSlices) {
        Intent result = new Intent();
        // Uses the same extra key that initViews reads, so the caller gets the list back under the
        // name it sent; the cast needs an ArrayList.
        result.putExtra("TIME_SLICES_LIST", (ArrayList<TimeSlice>)timeSlices);
        setResult(Activity.RESULT_OK, result);
        closePage();
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; it goes through the same check as dialog button 0.
        confirmExit();
    }

    // Asks for confirmation when the mode or the periods of the shown mode were changed.
    protected void confirmExit(){
        // Enum names are compared ignoring case, so valid becomes true whenever the mode shown
        // differs from the starting mode.
        boolean valid = !initialMode.name().equalsIgnoreCase(currentMode.name());
        if(!valid){
            // With the mode unchanged, the shown fragment's isSettingValid decides instead.
            if(currentMode == DeviceConstant.PeriodSettingMode.work){
                valid = workFragment.isSettingValid();
            }else if(currentMode == DeviceConstant.PeriodSettingMode.common){
                valid = commonFragment.isSettingValid();
            }else{
                valid = customFragment.isSettingValid();
            }
        }
        // A false result finishes at once, while a true one opens a dialog whose right button
        // finishes the page and whose left button has no listener.
        if(!valid){
            finish();
        }else{
            new LCAlertDialog.Builder(this)
                    .setTitle(R.string.device_manager_period_no_save_tip)
                    .setLeftButton(R.string.common_cancel, null)
                    .setRightButton(R.string.device_manager_exit, new LCAlertDialog
                            .ButtonClickListener() {
                        @Override
                        public void onButtonClick(LCAlertDialog dialog, int id,
                                                  boolean checked) {
                            finish();
                        }
                    })
                    .build()
                    .show(getSupportFragmentManager(), null);
        }
    }

    /**
     * Called once from initPresenter; the returned presenter must satisfy T, because it is stored
     * in the typed presenter field.
     */
    public abstract PeriodSettingContract.PeriodSettingPresenter createPresenter();
}
