/*
 * Shows the start and end texts from the intent in two editable fields, with a "by week" switch
 * beside them. The switch starts on only when DateUtils.toDeviceWeekTime turns the start text into
 * a non-empty result. After that, the switch changes only its own state and never reformats the
 * texts. When the user saves from the title's right button, the two trimmed texts and a type of 2
 * (switch on) or 1 (switch off) go back with RESULT_OK.
 */
package com.mm.android.devicemodule.devicemanager.p_timezone;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.base.BaseDeviceActivity;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.utils.DateUtils;
import com.mm.android.mobilecommon.widget.CommonItem;
import com.mm.android.mobilecommon.widget.CommonTitle;

/**
 * Edits when summer time begins and ends (SUMMER_TIME_FROM / SUMMER_TIME_TO of the intent): by
 * date ("MM-dd HH:mm", type 1) or, with "by week" on, by week rule ("Mar 2nd Sun 02:00", type 2).
 * Saving hands the two texts and the type (SUMMER_TIME_TYPE) back to the time zone page.
 */
public class SummerTimeActivity extends BaseDeviceActivity<MvpPresenter> implements CommonTitle.TitleClickListener, CommonItem.OnSwitchClickListener {
    private CommonItem byWeekItem;
    private EditText fromInput;
    private EditText toInput;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_summer_time);
    }

    @Override
    protected View initTitle() {
        CommonTitle title = findViewById(R.id.title);
        title.initView(R.drawable.mobile_common_title_back, R.drawable.selector_common_title_save, R.string.device_manager_summer_time);
        title.setOnTitleClickListener(this);
        return title;
    }

    @Override
    protected void initViews() {
        super.initViews();
        byWeekItem = findViewById(R.id.summer_time_by_week);
        byWeekItem.setTitle(R.string.device_manager_summer_time_by_week);
        byWeekItem.setOnSwitchClickListener(this);
        fromInput = findViewById(R.id.summer_time_from_input);
        toInput = findViewById(R.id.summer_time_to_input);
        String from = getIntent().getStringExtra("SUMMER_TIME_FROM");
        fromInput.setText(from);
        toInput.setText(getIntent().getStringExtra("SUMMER_TIME_TO"));
        // The null check on the start text comes before the conversion. A start text that converts
        // to an empty string leaves the switch off, so it is saved as type 1 unless the user turns
        // the switch on.
        byWeekItem.setSwitchSelected(from != null && !DateUtils.toDeviceWeekTime(from).isEmpty());
    }

    @Override
    public void onCommonSwitchClick(View view) {
        // Only the shown state flips. The type saved is whatever the switch shows at the moment of
        // saving.
        byWeekItem.setSwitchSelected(!byWeekItem.isSwitchSelected());
    }

    @Override
    public void onTitleClick(int position) {
        if (position == CommonTitle.ID_RIGHT) {
            // The texts are trimmed but not checked, so empty fields are returned as empty
            // strings.
            setResult(RESULT_OK, new Intent().putExtra("SUMMER_TIME_FROM", fromInput.getText().toString().trim())
                    .putExtra("SUMMER_TIME_TO", toInput.getText().toString().trim())
                    .putExtra("SUMMER_TIME_TYPE", byWeekItem.isSwitchSelected() ? 2 : 1));
        }
        // finish runs for every title button. Leaving by the left button therefore never calls
        // setResult, and the caller gets RESULT_CANCELED.
        finish();
    }
}
