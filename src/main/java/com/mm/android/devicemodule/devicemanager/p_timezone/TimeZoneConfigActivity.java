/*
 * Lets the user view and edit a device's time zone and summer-time (daylight saving) settings,
 * then save them through a SummerTimePresenter. The presenter reads the intent and, shortly after
 * the views are built, loads the current config and hands it back through showConfig. That config
 * is kept as the reference copy. The time zone and summer-time pickers are launched as child
 * activities with request codes 217 and 218, and their results update the on-screen text. Saving
 * builds a fresh config from the screen and sends it as a day-based or week-based request. Going
 * back compares the screen with the reference copy and asks for confirmation before discarding
 * changes.
 */
package com.mm.android.devicemodule.devicemanager.p_timezone;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.base.BaseDeviceActivity;
import com.mm.android.devicemodule.devicemanager.contract.SummerTimeContract;
import com.mm.android.devicemodule.devicemanager.presenter.SummerTimePresenter;
import com.mm.android.devicemodule.devicemanager.helper.DeviceActionHelper;
import com.mm.android.devicemodule.devicemanager.helper.DeviceConstant;
import com.mm.android.mobilecommon.widget.CommonItem;
import com.mm.android.mobilecommon.dialog.CommonDialog;
import com.mm.android.mobilecommon.entity.SummerTimeConfig;
import com.mm.android.mobilecommon.utils.CityHelper;
import com.mm.android.logic.util.StringUtils;
import com.mm.android.mobilecommon.utils.DateUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;

public class TimeZoneConfigActivity<T extends SummerTimeContract.Presenter> extends BaseDeviceActivity<T> implements View.OnClickListener, SummerTimeContract.View, CommonItem.OnSwitchClickListener, CommonTitle.TitleClickListener {

    // 1: summer time given by date, 2: summer time given by week
    private int summerTimeType = 1;
    /**
     * City index shown in the time zone row. It is compared with summerTimeConfig's area index to
     * detect a changed zone and is used by saveConfig to look up the zone.
     */
    private int areaIndex = 0;
    /**
     * Reference copy of the device config: the baseline from initData until showConfig replaces
     * it. Edits never write into it, because saveConfig builds a new object, so it stays valid for
     * change detection.
     */
    private SummerTimeConfig summerTimeConfig;
    /**
     * Whether the loaded config had summer time switched on. onBackRequested compares it with the
     * switch to detect a toggle.
     */
    private boolean summerTimeEnabled = false;

    CommonTitle titleBar;
    CommonItem timeZoneItem;
    CommonItem summerTimeItem;
    LinearLayout summerTimeLayout;
    TextView summerTimeFromView;
    TextView summerTimeToView;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_time_zone_config);
    }

    @Override
    protected void initViews() {
        super.initViews();
        timeZoneItem = (CommonItem) findViewById(R.id.time_zone_item);
        summerTimeItem = (CommonItem) findViewById(R.id.summer_time_item);
        summerTimeLayout = (LinearLayout) findViewById(R.id.summer_time_layout);
        summerTimeFromView = (TextView) findViewById(R.id.summer_time_from);
        summerTimeToView = (TextView) findViewById(R.id.summer_time_to);

        timeZoneItem.setTitle(R.string.device_manager_time_zone);
        summerTimeItem.setTitle(R.string.device_manager_summer_time);
        timeZoneItem.setOnClickListener(this);
        summerTimeItem.setOnSwitchClickListener(this);
        summerTimeLayout.setOnClickListener(this);

        // Loading is deferred by 100 ms and skipped if the view is no longer active by then, so
        // the presenter never calls back into a closed screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TimeZoneConfigActivity.this.isViewActive()) {
                    ((SummerTimeContract.Presenter) presenter).loadConfig();
                }
            }
        }, 100);
    }

    @Override
    public void createPresenter() {
        super.createPresenter();
        // The unchecked cast to T holds because the presenter is always this concrete
        // SummerTimePresenter.
        presenter = (T) new SummerTimePresenter<>(this);
    }

    @Override
    protected void initData() {
        ((SummerTimeContract.Presenter) presenter).dispatchIntentData(getIntent());
        // Baseline config with area "0" and empty times, matching areaIndex's initial 0. If the
        // user backs out before showConfig arrives, onBackRequested finds no zone change.
        summerTimeConfig = new SummerTimeConfig();
        summerTimeConfig.setAreaIndex(String.valueOf(areaIndex));
        summerTimeConfig.setBeginTime("");
        summerTimeConfig.setEndTime("");
    }

    @Override
    public void onTitleClick(int index) {
        switch (index) {
            case CommonTitle.ID_LEFT:
                onBackRequested();
                break;
            case CommonTitle.ID_RIGHT:
                saveConfig();
                break;
        }
    }

    @Override
    protected View initTitle() {
        titleBar = (CommonTitle) findViewById(R.id.title);
        titleBar.initView(R.drawable.mobile_common_nav_icon_back,
                R.drawable.selector_common_title_save, R.string.device_manager_time_zone_config);
        titleBar.setOnTitleClickListener(this);
        return titleBar;
    }

    @Override
    public void showConfig(SummerTimeConfig config) {
        // A null config leaves the baseline and current screen untouched.
        if (config != null) {
            summerTimeConfig = config;
            // With no area index the row shows the "please choose" prompt and Save stays disabled
            // until a city is picked.
            if (TextUtils.isEmpty(config.getAreaIndex())) {
                resetTimeZone();
            } else {
                setTitleSaveEnabled(true);
                showTimeZone(Integer.valueOf(config.getAreaIndex()));
            }

            // Set the switch before recording summerTimeEnabled, so both start equal and an
            // untouched screen counts as unchanged.
            boolean summerTimeFunc = isSummerTimeConfigValid(config);
            showSummerTimeSection(summerTimeFunc);
            summerTimeEnabled = summerTimeFunc;
        }
    }

    /**
     * Drops everything from the last colon onward, so "12:30:45" becomes "12:30". Text without a
     * colon gives index 0 and returns "".
     */
    private String trimSeconds(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        int index = time.contains(":") ? time.lastIndexOf(":") : 0;
        return time.substring(0, index);
    }

    public void resetTimeZone() {
        timeZoneItem.setName(R.string.mobile_common_please_choose);
        setTitleSaveEnabled(false);
    }

    private void applySummerTimeConfig(SummerTimeConfig config, String start, String end) {
        config.setBeginTime(start);
        config.setEndTime(end);
    }

    /**
     * When switched on, the from/to text is filled from the config only if both fields are empty,
     * so times the user already picked are never overwritten. The matching branch also sets
     * summerTimeType, which decides how saveConfig and isSummerTimeChanged read the text.
     */
    private void showSummerTimeSection(boolean enable) {
        if (enable) {
            summerTimeItem.setSwitchSelected(true);
            summerTimeLayout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(getSummerTimeFromText()) && TextUtils.isEmpty(getSummerTimeToText())) {
                if (DeviceConstant.SummerTimeMode.day.name().equalsIgnoreCase(summerTimeConfig.getMode())) {
                    summerTimeFromView.setText(trimSeconds(summerTimeConfig.getDayBeginTime()));
                    summerTimeToView.setText(trimSeconds(summerTimeConfig.getDayEndTime()));
                    summerTimeType = 1;
                } else if (DeviceConstant.SummerTimeMode.week.name().equalsIgnoreCase(summerTimeConfig.getMode())) {
                    summerTimeFromView.setText(DateUtils.toDisplayWeekTime(summerTimeConfig.getWeekBeginTime()));
                    summerTimeToView.setText(DateUtils.toDisplayWeekTime(summerTimeConfig.getWeekEndTime()));
                    summerTimeType = 2;
                } else if ("".equals(summerTimeConfig.getDayBeginTime()) || "".equals(summerTimeConfig.getDayEndTime())) {
                    summerTimeFromView.setText("Mar 2nd Sun 02:00");
                    summerTimeToView.setText("Nov 1st Sun 02:00");
                    summerTimeType = 1;
                } else {
                    summerTimeFromView.setText(formatSummerTimeDisplay(summerTimeConfig.getDayBeginTime()));
                    summerTimeToView.setText(formatSummerTimeDisplay(summerTimeConfig.getDayEndTime()));
                    summerTimeType = 1;
                }
            }
        } else {
            summerTimeItem.setSwitchSelected(false);
            summerTimeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Splits on "-" and needs at least four parts, joining them as "a-b c:d", so "03-10-02-00"
     * becomes "03-10 02:00". Parts beyond the fourth are dropped, and fewer than four parts, or
     * empty input, give "".
     */
    private String formatSummerTimeDisplay(String timeStr) {
        String[] timeArray = null;
        if (!TextUtils.isEmpty(timeStr)) {
            timeArray = timeStr.split("-");
        }
        if (timeArray != null && timeArray.length >= 4) {
            StringBuilder builder = new StringBuilder();
            builder.append(timeArray[0]).append("-");
            builder.append(timeArray[1]).append(" ");
            builder.append(timeArray[2]).append(":");
            builder.append(timeArray[3]);
            return builder.toString();
        }
        return "";
    }

    /**
     * Records the index and shows the city as "(timezone)name". It does not touch the Save button,
     * which showConfig enables separately.
     */
    private void showTimeZone(int index) {
        areaIndex = index;
        CityHelper.City city = CityHelper.getHelper().getCityByIndex(this, index);
        String citySt = StringUtils.concat("(", city.getTimeZone(), ")", city.getName());
        timeZoneItem.setName(citySt);
    }

    private void setTitleSaveEnabled(boolean enable) {
        titleBar.setTitleEnabled(enable, CommonTitle.ID_RIGHT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                // The city picker returned a choice. Its id becomes the new areaIndex, so Save is
                // enabled.
                case 217:
                    CityHelper.City city = (CityHelper.City) data.getSerializableExtra("CITY");
                    areaIndex = city.getId();
                    String citySt = StringUtils.concat("(", city.getTimeZone(), ")", city.getName());
                    timeZoneItem.setName(citySt);
                    setTitleSaveEnabled(true);
                    break;
                case 218:
                    String timeFrom = data.getStringExtra("SUMMER_TIME_FROM");
                    String timeTo = data.getStringExtra("SUMMER_TIME_TO");
                    // The summer-time picker reports which format its text is in. If the extra is
                    // missing, the type becomes -1, which matches neither type branch in
                    // saveConfig or isSummerTimeChanged.
                    summerTimeType = data.getIntExtra("SUMMER_TIME_TYPE", -1);
                    summerTimeFromView.setText(timeFrom == null ? "" : timeFrom);
                    summerTimeToView.setText(timeTo == null ? "" : timeTo);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The current areaIndex is passed so the picker can preselect it. The result arrives in
        // onActivityResult under the same request code.
        if (view == timeZoneItem) {
            Bundle bundle = new Bundle();
            bundle.putInt("AREA_INDEX", areaIndex);
            DeviceActionHelper.startActivityForResult(this, TimeZoneSelectActivity.class, bundle, 217);
        } else if (view == summerTimeLayout) {
            Bundle bundle = new Bundle();
            // The current from/to text is passed along so the picker can start from what is shown.
            bundle.putString("device_id", ((SummerTimeContract.Presenter) presenter).getDeviceId());
            bundle.putString("SUMMER_TIME_FROM", getSummerTimeFromText());
            bundle.putString("SUMMER_TIME_TO", getSummerTimeToText());
            DeviceActionHelper.startActivityForResult(this, SummerTimeActivity.class, bundle, 218);
        }
    }

    private String getSummerTimeFromText() {
        return summerTimeFromView.getText() == null ? "" : summerTimeFromView.getText().toString();
    }

    private String getSummerTimeToText() {
        return summerTimeToView.getText() == null ? "" : summerTimeToView.getText().toString();
    }

    @Override
    public void onCommonSwitchClick(View view) {
        if (view == summerTimeItem) {
            // The new state is the opposite of the current one. showSummerTimeSection then applies
            // it to both the switch and the section's visibility.
            boolean isChecked = !summerTimeItem.isSwitchSelected();
            showSummerTimeSection(isChecked);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // The hardware back key is consumed and sent through the same unsaved-change check as the
        // title's back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackRequested();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void onBackRequested() {
        // Area indexes are compared as strings, because the config stores its index as text.
        boolean timeZoneConfigChanged = !String.valueOf(areaIndex).equalsIgnoreCase(summerTimeConfig.getAreaIndex());
        // && binds tighter than ||, so this is true when the switch was toggled, or when it is on
        // and the shown times differ from the loaded ones.
        boolean summerTimeFuncChanged = summerTimeEnabled != summerTimeItem.isSwitchSelected()
                || summerTimeItem.isSwitchSelected() && isSummerTimeChanged();
        if (timeZoneConfigChanged || summerTimeFuncChanged) {
            showGiveUpDialog();
        } else {
            exitPage();
        }
    }

    /**
     * Converts the reference config's times into display form, either by trimming seconds or by
     * the week display format, chosen by summerTimeType, and compares them case-insensitively with
     * the text on screen. Any other type counts as unchanged.
     */
    private boolean isSummerTimeChanged() {
        boolean changed = false;
        if (summerTimeType == 1) {
            changed = !getSummerTimeFromText().equalsIgnoreCase(trimSeconds(summerTimeConfig.getDayBeginTime()))
                    || !getSummerTimeToText().equalsIgnoreCase(trimSeconds(summerTimeConfig.getDayEndTime()));
        } else if (summerTimeType == 2) {
            changed = !getSummerTimeFromText().equalsIgnoreCase(DateUtils.toDisplayWeekTime(summerTimeConfig.getWeekBeginTime()))
                    || !getSummerTimeToText().equalsIgnoreCase(DateUtils.toDisplayWeekTime(summerTimeConfig.getWeekEndTime()));
        }
        return changed;
    }

    private void saveConfig() {
        SummerTimeConfig reqConfig = new SummerTimeConfig();
        // Drops the first three characters of the city's time zone text. The first zone whose name
        // contains the remainder supplies zoneId and area index, and if none matches, neither
        // field is set on the request.
        String zone = CityHelper.getHelper().getCityByIndex(this, areaIndex).getTimeZone().substring(3);
        for (CityHelper.Zone z : CityHelper.getHelper().getZoneList(this)) {
            if (z.getName().contains(zone)) {
                reqConfig.setZoneId(z.getId());
                reqConfig.setAreaIndex("" + areaIndex);
                break;
            }
        }

        String from = getSummerTimeFromText();
        String to = getSummerTimeToText();
        if (summerTimeType == 1) {
            if (summerTimeItem.isSwitchSelected()) {
                // ":00" restores the seconds that trimSeconds removed for display.
                applySummerTimeConfig(reqConfig, from + ":00", to + ":00");
                long timeFrom = DateUtils.toTimeMillis(from);
                long timeTo = DateUtils.toTimeMillis(to);
                // summer time must last longer than one hour
                if (Math.abs(timeTo - timeFrom) <= 60 * 60 * 1000) {
                    showToastInfo(R.string.device_manager_summer_time_rule);
                    return;
                }
            } else {
                applySummerTimeConfig(reqConfig, "", "");
            }
            ((SummerTimeContract.Presenter) presenter).saveDayConfig(reqConfig);
        } else if (summerTimeType == 2) {
            if (summerTimeItem.isSwitchSelected()) {
                // The display text is converted back into the device's week format. The interval
                // check for week times is left to the presenter.
                applySummerTimeConfig(reqConfig, DateUtils.toDeviceWeekTime(from), DateUtils.toDeviceWeekTime(to));
                if (((SummerTimeContract.Presenter) presenter).isIntervalTooShort(from, to)) {
                    showToastInfo(R.string.device_manager_summer_time_rule);
                    return;
                }
            } else {
                // With the switch off, empty begin and end times are sent.
                applySummerTimeConfig(reqConfig, "", "");
            }
            ((SummerTimeContract.Presenter) presenter).saveWeekConfig(reqConfig);
        }
    }

    /**
     * Decides whether summer time counts as on. No mode falls back to the day times, "day" and
     * "week" need both of their own times set, and "none" or any unknown mode gives false.
     */
    private boolean isSummerTimeConfigValid(SummerTimeConfig config) {
        boolean notEmpty = false;
        if (config != null) {
            if (TextUtils.isEmpty(config.getMode())) {
                notEmpty = !TextUtils.isEmpty(config.getDayBeginTime()) && !TextUtils.isEmpty(config.getDayEndTime());
            } else if (DeviceConstant.SummerTimeMode.day.name().equalsIgnoreCase(config.getMode())) {
                notEmpty = !TextUtils.isEmpty(config.getDayBeginTime()) && !TextUtils.isEmpty(config.getDayEndTime());
            } else if (DeviceConstant.SummerTimeMode.week.name().equalsIgnoreCase(config.getMode())) {
                notEmpty = !TextUtils.isEmpty(config.getWeekBeginTime()) && !TextUtils.isEmpty(config.getWeekEndTime());
            } else if (DeviceConstant.SummerTimeMode.none.name().equalsIgnoreCase(config.getMode())) {
                notEmpty = false;
            }
        }
        return notEmpty;
    }

    /**
     * Confirm leaves without saving. Cancel has no listener, so it only closes the dialog and the
     * screen stays open.
     */
    private void showGiveUpDialog() {
        CommonDialog dialog = new CommonDialog.CommonDialogBuilder(this)
                .setMessage(R.string.device_manager_giveup_change_tip)
                .setNegativeButton(R.string.common_cancel, null)
                .setPositiveButton(R.string.common_confirm, new CommonDialog.ClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog, int which, boolean isChecked) {
                        TimeZoneConfigActivity.this.exitPage();
                    }
                }).create();
        dialog.show(getSupportFragmentManager(), dialog.getClass().getName());
    }

    /**
     * Clears the zone row, disables Save and hides and switches off summer time. It does not
     * change summerTimeConfig or summerTimeEnabled.
     */
    @Override
    public void resetConfigView() {
        resetTimeZone();
        summerTimeLayout.setVisibility(View.GONE);
        summerTimeItem.setSwitchSelected(false);
    }

    @Override
    public void exitPage() {
        finish();
    }
}
