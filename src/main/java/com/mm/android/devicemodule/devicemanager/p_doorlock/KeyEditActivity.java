/*
 * Edits one key of a door lock: its name, its validity in days, its daily use time, its period
 * selection and a hijack alarm with phone and address. The presenter owns the key's state.
 * initData passes it the intent, and initViews wires the views and asks for loadKeyInfo 100 ms
 * later. The presenter then fills the page through showKeyInfo, showUseTime, showSelectedPeriods,
 * setEditable and addChangeListeners. Every user edit calls presenter.setDataChanged(true), and
 * the edits to name, phone and alarm also recompute through isInputValid whether the right title
 * button, which saves, is enabled. Saving or deleting ends in onKeyUpdated, which returns the
 * result to the caller and closes the page.
 */
package com.mm.android.devicemodule.devicemanager.p_doorlock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.adapter.KeyNameRecommendAdapter;
import com.mm.android.devicemodule.devicemanager.base.BaseDeviceActivity;
import com.mm.android.devicemodule.devicemanager.contract.KeyEditContract;
import com.mm.android.devicemodule.devicemanager.presenter.KeyEditPresenter;
import com.mm.android.devicemodule.devicemanager.views.PeriodSelectDialog;
import com.mm.android.devicemodule.devicemanager.views.PeriodView;
import com.mm.android.devicemodule.devicemanager.views.TimeSelectDialog;
import com.mm.android.mobilecommon.base.BaseDialogFragment;
import com.mm.android.mobilecommon.dialog.CommonDialog;
import com.mm.android.mobilecommon.entity.things.DevKeyInfo;
import com.mm.android.mobilecommon.entity.things.SecretKeyInfo;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.MaxLengthInputFilter;
import com.mm.android.mobilecommon.utils.RegexInputFilter;
import com.mm.android.mobilecommon.widget.ClearEditText;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.mobilecommon.widget.SimpleTextWatcher;

import java.util.Calendar;
import java.util.List;

public class KeyEditActivity<T extends KeyEditContract.Presenter> extends BaseDeviceActivity<T> implements View.OnClickListener, KeyEditContract.View2, CommonTitle.TitleClickListener {
    protected CommonTitle titleBar;

    protected ClearEditText nameEdit;
    protected ClearEditText phoneEdit;
    protected ClearEditText addressEdit;

    protected TextView validTimeText;
    protected TextView usePeriodText;
    protected TextView deleteButton;
    protected TextView alarmTipText;
    protected TextView moreOptionsText;

    protected LinearLayout moreOptionsContainer;
    protected LinearLayout periodDayContainer;
    protected LinearLayout timeSettingContainer;

    protected LinearLayout nameContainer;
    protected LinearLayout validTimeContainer;
    protected LinearLayout usePeriodContainer;
    protected LinearLayout phoneContainer;
    protected LinearLayout addressContainer;
    protected LinearLayout alarmSwitchContainer;

    protected PeriodView periodView;
    protected ImageButton alarmSwitchButton;
    protected GridView recommendGrid;

    /**
     * Because of trim, a name of only spaces counts as empty.
     */
    private boolean isNameEmpty() {
        return TextUtils.isEmpty(nameEdit.getText().toString().trim());
    }

    private boolean isPhoneEmpty() {
        return TextUtils.isEmpty(phoneEdit.getText().toString().trim());
    }


    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_key_edit);
    }

    @Override
    public void showKeyInfo(SecretKeyInfo secretKeyInfo) {

        // A null key leaves every view as initViews set it, with the right title button still
        // disabled.
        if (null == secretKeyInfo) {
            return;
        }
        nameEdit.setText(secretKeyInfo.getName());
        // The caret goes to the trimmed length, which never exceeds the full text length. For "Dad
        // " the caret lands at 3.
        nameEdit.setSelection(nameEdit.getText().toString().trim().length());

        String validTime = "";
        // An effect time of -1 means permanent. Any other value is shown as the number followed by
        // the day unit string, for example 30 becomes "30" plus that unit.
        if (secretKeyInfo.getEffectTime() == -1) {
            validTime = getResources().getString(R.string.device_manager_key_valid_time_permanent);
        } else {
            validTime = secretKeyInfo.getEffectTime() + getResources().getString(R.string.device_manager_day);
        }
        validTimeText.setText(validTime);

        // Worked values: 5 hides the period row, while 7, 30 and -1 show it.
        if (secretKeyInfo.getEffectTime() < 7 && secretKeyInfo.getEffectTime() != -1) {
            periodDayContainer.setVisibility(View.GONE);
        } else {
            periodDayContainer.setVisibility(View.VISIBLE);
        }

        // This has to be set before updateAlarmViews and isInputValid, because both read the
        // switch's selected state.
        alarmSwitchButton.setSelected(secretKeyInfo.isbHijackAlarm());

        phoneEdit.setText(secretKeyInfo.getPhone());
        addressEdit.setText(secretKeyInfo.getLocation());
        updateAlarmViews();

        // The right button enables only if the loaded name, and the phone too when the alarm is
        // on, are non-blank.
        titleBar.setTitleEnabled(isInputValid(), CommonTitle.ID_RIGHT);
    }

    @Override
    public void showUseTime(String time) {
        usePeriodText.setText(time);
    }

    @Override
    public void showSelectedPeriods(List<PeriodView.Period> selectedPeriods) {
        periodView.setSelectedPeriods(selectedPeriods);
        // Showing the loaded periods also expands the more-options panel, leaving it in the same
        // expanded state that the toggle in onClick produces.
        moreOptionsContainer.setVisibility(View.VISIBLE);
        moreOptionsText.setText(R.string.device_manager_key_put_options);
        moreOptionsText.setSelected(true);
    }

    @Override
    public void setEditable(boolean editable) {
        ClickUtils.setViewEnabled(nameContainer, editable);
        ClickUtils.setViewEnabled(validTimeContainer, editable);
        ClickUtils.setViewEnabled(usePeriodContainer, editable);
        ClickUtils.setViewEnabled(periodDayContainer, editable);
        ClickUtils.setViewEnabled(recommendGrid, editable);
        ClickUtils.setViewEnabled(phoneContainer, editable);
        ClickUtils.setViewEnabled(addressContainer, editable);

        deleteButton.setEnabled(editable);
        // When not editable, the delete button disappears entirely. The two time texts below turn
        // INVISIBLE and keep their space.
        deleteButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        nameEdit.setClearIconVisible(editable);
        nameEdit.setClearIconVisible(editable);
        validTimeText.setVisibility(editable ? View.VISIBLE : View.INVISIBLE);
        usePeriodText.setVisibility(editable ? View.VISIBLE : View.INVISIBLE);

        alarmSwitchButton.setEnabled(editable);
        // initAlarmViews leaves the switch unclickable, so only setEditable(true) lets it receive
        // taps.
        alarmSwitchButton.setClickable(editable);
        phoneEdit.setClearIconVisible(editable);
        phoneEdit.setClearIconVisible(editable);
        addressEdit.setClearIconVisible(editable);
        updateAlarmViews();
    }

    @Override
    public void onKeyUpdated(boolean isDelete,DevKeyInfo info) {
        // The result reuses the launching intent and adds the key info and a delete flag under
        // DEV_KEYS_KEY_INFO and DEV_KEYS_IS_DELETE.
        Intent data = getIntent();
        Bundle bundle = new Bundle();

        bundle.putSerializable("DEV_KEYS_KEY_INFO", info);
        bundle.putBoolean("DEV_KEYS_IS_DELETE", isDelete);
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void initViews() {
        super.initViews();
        moreOptionsContainer = (LinearLayout) findViewById(R.id.key_edit_more_options_container);
        moreOptionsText = (TextView) findViewById(R.id.key_edit_more_options_tv);
        deleteButton = (TextView) findViewById(R.id.key_edit_delete_btn);
        deleteButton.setOnClickListener(this);

        findViewById(R.id.key_edit_more_options_btn).setOnClickListener(this);
        // The name, time and alarm views must all exist before loadKeyInfo is requested, because
        // the presenter's callbacks and updateAlarmViews touch them.
        initNameViews();
        initTimeViews();
        initAlarmViews();
        // loadKeyInfo runs 100 ms later on the thread that runs initViews. wasDestroyed skips it
        // if the activity has gone away in the meantime.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                if(!wasDestroyed())
                {
                    presenter.loadKeyInfo();
                }
            }
        }, 100);
    }

    @Override
    public void createPresenter() {
        presenter = (T) new KeyEditPresenter<>(this);
    }

    @Override
    protected void initData() {
        presenter.dispatchIntentData(getIntent());
    }

    @Override
    public void onTitleClick(int type) {
        switch (type) {
            case CommonTitle.ID_LEFT: {
                // The left title button and the back key share this rule. A save prompt appears
                // only when isDataChanged holds; otherwise the page closes at once.
                if (isDataChanged()) {
                    showSaveConfirmDialog();
                } else {
                    finishPage();
                }
            }
            break;
            case CommonTitle.ID_RIGHT: {
                if (null != presenter) {
                    // The same save is also reachable from the Yes button of the save prompt.
                    presenter.saveKey();
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected View initTitle() {
        titleBar = (CommonTitle) findViewById(R.id.key_edit_title);
        titleBar.initView(R.drawable.mobile_common_title_back, R.string.device_manager_complete, R.string.device_manager_key_edit);
        titleBar.setOnTitleClickListener(this);
        titleBar.setTitleEnabled(false, CommonTitle.ID_RIGHT);
        return titleBar;
    }

    @Override
    public void addChangeListeners() {
        phoneEdit.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                presenter.setDataChanged(true);
                titleBar.setTitleEnabled(isInputValid(), CommonTitle.ID_RIGHT);
            }
        });

        addressEdit.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                presenter.setDataChanged(true);
            }
        });
        nameEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                presenter.setDataChanged(true);
                titleBar.setTitleEnabled(isInputValid(), CommonTitle.ID_RIGHT);
            }
        });

        periodView.setPeriodChangeListener(new PeriodView.OnPeriodChangeListener() {
            @Override
            public void onPeriodChange(List<PeriodView.Period> selectedPeriods) {
                presenter.setDataChanged(true);
            }
        });
    }

    @Override
    public String getKeyName() {
        return nameEdit.getText().toString().trim();
    }

    @Override
    public List<PeriodView.Period> getSelectedPeriods() {
        return periodView.getSelectedPeriods();
    }

    @Override
    public String getPhone() {
        return phoneEdit.getText().toString().trim();
    }

    @Override
    public String getAddress() {
        return addressEdit.getText().toString().trim();
    }

    @Override
    public boolean isHijackAlarmOn() {
        return alarmSwitchButton.isSelected();
    }

    @Override
    public void hideHijackAlarmSwitch() {
        if (null != alarmSwitchContainer) {
            alarmSwitchContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public void onBackPressed() {
        if (isDataChanged()) {
            showSaveConfirmDialog();
        } else {
            finishPage();
        }
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.key_edit_delete_btn) {
            showDeleteConfirmDialog();
        } else if (i == R.id.key_edit_more_options_btn) {
            if (moreOptionsContainer.getVisibility() == View.VISIBLE) {
                moreOptionsContainer.setVisibility(View.GONE);
                moreOptionsText.setText(R.string.device_manager_key_more_options);
                moreOptionsText.setSelected(false);
            } else {
                moreOptionsContainer.setVisibility(View.VISIBLE);
                moreOptionsText.setText(R.string.device_manager_key_put_options);
                moreOptionsText.setSelected(true);
            }
        } else if (i == R.id.hijack_alarm_switch_btn) {
            // Tapping the alarm flips the switch, tells the presenter, swaps the visible sections
            // and rechecks validity, since turning the alarm on makes the phone required. With
            // name "Mom" and an empty phone, the button is enabled while the alarm is off and
            // disabled once it is on.
            presenter.setDataChanged(true);
            boolean isSelect = !alarmSwitchButton.isSelected();
            alarmSwitchButton.setSelected(isSelect);
            presenter.setHijackAlarmEnabled(isSelect);
            updateAlarmViews();
            titleBar.setTitleEnabled(isInputValid(), CommonTitle.ID_RIGHT);
        } else if (i == R.id.period_valid_time_container) {
            // Taps that ClickUtils.isFastDoubleClick flags are ignored, and so is any tap when
            // there is no presenter.
            if (null == presenter || ClickUtils.isFastDoubleClick()) {
                return;
            }

            // The picker opens with the presenter's current valid time under the key VALIDE_TIME.
            // Its callback updates the text, the period row and finally the presenter.
            showPeriodPicker(presenter.getValidTime(), new PeriodSelectDialog.OnPeriodSelectedListener() {
                @Override
                public void onPeriodSelected(int validTime, BaseDialogFragment dialog) {
                    presenter.setDataChanged(true);
                    if (validTime == -1) {
                        validTimeText.setText(R.string.device_manager_key_valid_time_permanent);
                    } else {
                        validTimeText.setText(validTime + getResources().getString(R.string.device_manager_day));
                    }
                    //若有效期小于7天的，隐藏有效日期选择控件,若有效期等于7天以上，显示有效日期选择控件
                    if (validTime < 7 && validTime != -1) {
                        periodDayContainer.setVisibility(View.GONE);
                    } else {
                        periodDayContainer.setVisibility(View.VISIBLE);
                    }
                    presenter.setValidTime(validTime);
                }
            });
        } else if (i == R.id.period_use_time_container) {
            if (null == presenter || ClickUtils.isFastDoubleClick()) {
                return;
            }

            // When either time is missing, all four values stay 0, so the picker opens at 00:00 to
            // 00:00.
            int beginHour = 0;
            int beginMinute = 0;
            int endHour = 0;
            int endMinute = 0;
            if(presenter.getBeginTime()!=null && presenter.getEndTime()!=null){
                beginHour = presenter.getBeginTime().get(Calendar.HOUR_OF_DAY);
                beginMinute = presenter.getBeginTime().get(Calendar.MINUTE);
                endHour = presenter.getEndTime().get(Calendar.HOUR_OF_DAY);
                endMinute = presenter.getEndTime().get(Calendar.MINUTE);
            }
            showTimePicker(beginHour, beginMinute, endHour, endMinute, new TimeSelectDialog.OnTimeSelectedListener() {
                @Override
                public void checkPeriodResult(int beginHour, int beginMinute, int endHour, int endMinute, BaseDialogFragment dialog) {
                    // If checkTime rejects the range, a toast appears and the dialog stays open
                    // for another choice. Only an accepted range reaches the presenter and
                    // dismisses the dialog.
                    if (!presenter.checkTime(beginHour, beginMinute, endHour, endMinute)) {
                        showToastInfo(R.string.device_manager_time_set_tenmin_error);
                    } else {
                        presenter.setDataChanged(true);
                        presenter.setUseTime(beginHour, beginMinute, endHour, endMinute);
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    public void finishPage() {
        finish();
    }

    /**
     * No discards the edits and closes the page. Yes only calls saveKey and does not close the
     * page itself, so the page closes later through onKeyUpdated.
     */
    private void showSaveConfirmDialog() {
        new CommonDialog.CommonDialogBuilder(this)
                .setTitle(R.string.device_manager_key_save_sure_message)
                .setNegativeButton(R.string.device_manager_no, new CommonDialog.ClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog, int clickType, boolean isCheckBoxSelected) {
                        finishPage();
                    }
                })
                .setPositiveButton(R.string.device_manager_yes, new CommonDialog.ClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog, int clickType, boolean isCheckBoxSelected) {
                        if (null != presenter) {
                            presenter.saveKey();
                        }
                    }
                }).create().show(getSupportFragmentManager(), null);
    }

    /**
     * Cancel has no listener and just closes the dialog. Confirm asks the presenter to delete the
     * key.
     */
    private void showDeleteConfirmDialog() {
        new CommonDialog.CommonDialogBuilder(this)
                .setTitle(R.string.common_delete)
                .setMessage(R.string.device_manager_key_delete_sure_message)
                .setNegativeButton(R.string.common_cancel, null)
                .setPositiveButton(R.string.common_confirm, new CommonDialog.ClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog, int clickType, boolean isCheckBoxSelected) {
                        if (null != presenter) {
                            presenter.deleteKey();
                        }
                    }
                }).create().show(getSupportFragmentManager(), null);
    }

    private boolean isDataChanged() {
        // All three conditions must hold: the presenter marked a change, the right button is
        // enabled because the input is valid, and the presenter reports the key as modifiable.
        // Example: after the user clears the name the button is disabled, so back leaves at once
        // and the edit is dropped without a prompt.
        return presenter.isDataChanged() && titleBar.getTextViewRight().isEnabled() && presenter.isModifiable();
    }

    private void showTimePicker(int beginHour, int beginMinute, int endHour, int endMinute, TimeSelectDialog.OnTimeSelectedListener listener) {
        // The current times travel to the dialog as four ints in its arguments, and the dialog is
        // shown under its own tag.
        TimeSelectDialog dialog = new TimeSelectDialog();
        dialog.setOnTimeSelectedListener(listener);
        Bundle bundle = new Bundle();
        bundle.putInt("BEGIN_HOUR", beginHour);
        bundle.putInt("BEGIN_MINUTE", beginMinute);
        bundle.putInt("END_HOUR", endHour);
        bundle.putInt("END_MINUTE", endMinute);
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "K5TimeSelectDialog");
    }

    private void showPeriodPicker(int validTime, PeriodSelectDialog.OnPeriodSelectedListener listener) {
        // The current valid time is passed in the dialog's arguments.
        PeriodSelectDialog dialog = new PeriodSelectDialog();
        dialog.setOnPeriodSelectedListener(listener);
        Bundle bundle = new Bundle();
        bundle.putInt("VALIDE_TIME", validTime);
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "PeriodSelectDialog");
    }

    private void initAlarmViews() {
        alarmSwitchButton = (ImageButton) findViewById(R.id.hijack_alarm_switch_btn);
        alarmTipText = (TextView) findViewById(R.id.hijack_alarm_tip);

        phoneEdit = (ClearEditText) findViewById(R.id.hijack_alarm_phone);
        phoneContainer = (LinearLayout) findViewById(R.id.hijack_alarm_phone_container);

        addressEdit = (ClearEditText) findViewById(R.id.hijack_alarm_address);
        addressContainer = (LinearLayout) findViewById(R.id.hijack_alarm_address_container);

        alarmSwitchContainer = (LinearLayout) findViewById(R.id.hijack_alarm_switch_container);

        alarmSwitchButton.setOnClickListener(this);
        alarmSwitchButton.setClickable(false); //关闭可点击属性，设为禁用状态
        alarmSwitchButton.setSelected(true); //防劫持开关默认为打开状态

        // The phone input uses a phone keyboard, a regex filter and a hard cap of 20 characters.
        phoneEdit.setFilters(new InputFilter[]{new RegexInputFilter("[^0-9]"), new InputFilter.LengthFilter(20)});
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);

        addressEdit.setFilters(new InputFilter[]{new MaxLengthInputFilter(120)});
    }

    private void initTimeViews() {
        timeSettingContainer = (LinearLayout) findViewById(R.id.key_edit_time_setting_container);
        validTimeText = (TextView) findViewById(R.id.period_valid_time);
        validTimeContainer = (LinearLayout) findViewById(R.id.period_valid_time_container);

        periodDayContainer = (LinearLayout) findViewById(R.id.period_day_container);
        periodView = (PeriodView) findViewById(R.id.period_day);

        usePeriodText = (TextView) findViewById(R.id.period_use_time);
        usePeriodContainer = (LinearLayout) findViewById(R.id.period_use_time_container);

        validTimeContainer.setOnClickListener(this);
        usePeriodContainer.setOnClickListener(this);
        // When PeriodView reports that its last selected item is being cancelled, the user sees a
        // toast and the listener returns false.
        periodView.setLastItemCancelListener(new PeriodView.OnLastItemCancelListener() {
            @Override
            public boolean onLastItemCancel(PeriodView.Period period) {
                showToastInfo(R.string.device_manager_key_date_not_empty);
                return false;
            }
        });
    }

    private void initNameViews() {
        nameContainer = (LinearLayout) findViewById(R.id.key_edit_name_container);
        nameEdit = (ClearEditText) findViewById(R.id.key_edit_name);
        recommendGrid = (GridView) findViewById(R.id.key_edit_name_recommend_grid);
        int[] defultNameIds = {
                R.string.device_manager_key_name_recommend_father,
                R.string.device_manager_key_name_recommend_mother,
                R.string.device_manager_key_name_recommend_children,
                R.string.device_manager_key_name_recommend_nanny};
        // The variable is final so that the click listener can read the name ids back by grid
        // position.
        final KeyNameRecommendAdapter adapter = new KeyNameRecommendAdapter(this, defultNameIds);
        recommendGrid.setAdapter(adapter);
        recommendGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                presenter.setDataChanged(true);
                // The grid position indexes the recommended name ids passed to the adapter: father,
                // mother, children, nanny.
                String names = getString(adapter.getValues()[position]);
                nameEdit.setText(names);
                nameEdit.setSelection(nameEdit.getText().toString().trim().length());
            }
        });
        // The name input combines a regex filter with a cap of 20.
        nameEdit.setFilters(new InputFilter[]{new RegexInputFilter("[^a-zA-Z0-9\\-\\u4e00-\\u9fa5\\_\\@\\s]"), new MaxLengthInputFilter(20)});
    }

    /**
     * The switch state alone decides the sections shown. When it is on, the phone, address and tip
     * are shown and the time settings are hidden; when it is off, the reverse holds.
     */
    private void updateAlarmViews() {
        boolean isSelect = alarmSwitchButton.isSelected();

        phoneContainer.setVisibility(isSelect ? View.VISIBLE : View.GONE);
        addressContainer.setVisibility(isSelect ? View.VISIBLE : View.GONE);
        alarmTipText.setVisibility(isSelect ? View.VISIBLE : View.GONE);
        timeSettingContainer.setVisibility(!isSelect ? View.VISIBLE : View.GONE);
    }

    /**
     * A name is always required, and a phone is required only while the alarm is on. Example: name
     * "Nanny" with an empty phone is valid with the alarm off and invalid with it on.
     */
    private boolean isInputValid() {

        boolean valid = true;

        if (alarmSwitchButton.isSelected()) {
            if (isNameEmpty() || isPhoneEmpty()) {
                valid = false;
            }
        } else {
            if (isNameEmpty()) {
                valid = false;
            }
        }
        return valid;
    }
}
