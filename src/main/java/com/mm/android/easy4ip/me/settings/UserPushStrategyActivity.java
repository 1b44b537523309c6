/*
 * Lets the user pick one of two push channels, shown as two rows of which exactly one is selected.
 * The title save button is enabled only when the pick differs from the channel in effect when the
 * screen opened. Title clicks go to UserPushStrategyPresenter, which gets isGoogleSelected,
 * closeView and the toast and loading methods through the UserPushStrategyView interface.
 */
package com.mm.android.easy4ip.me.settings;

import android.os.Bundle;
import android.view.View;

import com.mm.android.common.annotation.InjectView;
import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.easy4ip.R;
import com.mm.android.easy4ip.me.settings.presenter.UserPushStrategyPresenter;
import com.mm.android.easy4ip.me.settings.view.UserPushStrategyView;
import com.mm.android.mobilecommon.push.PushHelper;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

public class UserPushStrategyActivity extends BaseActivity implements View.OnClickListener, UserPushStrategyView {

    @InjectView(id = R.id.me_settings_user_push_strategy_title)
    private CommonTitle titleBar;

    @InjectView(id = R.id.rl_google_push)
    private View        googlePushRow;
    @InjectView(id = R.id.rl_huawei_push)
    private View        huaweiPushRow;

    /**
     * Whether googlePushRow was selected when the screen opened; the new pick is compared against
     * it to decide whether save is enabled.
     */
    private boolean     googleOld;

    private UserPushStrategyPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so the annotated views can be injected
        setContentView(R.layout.me_settings_user_push_strategy);
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {

        presenter = new UserPushStrategyPresenter(this, this);

        titleBar.initView(R.drawable.common_image_nav_back, R.drawable.selector_common_title_save, R.string.me_settings_push_strategy);
        // Save starts disabled because nothing has changed yet.
        titleBar.setTitleEnabled(false, CommonTitle.ID_RIGHT);
        titleBar.setOnTitleClickListener(presenter);

        googlePushRow.setOnClickListener(this);
        huaweiPushRow.setOnClickListener(this);

        // Exactly one row starts selected, based on PushHelper's current setting.
        if (PushHelper.isGooglePushEnabled(this)) {
            googlePushRow.setSelected(true);
            huaweiPushRow.setSelected(false);
        } else {
            googlePushRow.setSelected(false);
            huaweiPushRow.setSelected(true);
        }
        googleOld = googlePushRow.isSelected();
    }

    /**
     * Clears both rows and then selects the tapped one, so exactly one stays selected and
     * googlePushRow alone tells the choice. For example, if googleOld is true, tapping the other
     * row makes it false and enables save; tapping googlePushRow again disables save.
     */
    private void selectPushChannel(View selectedView) {
        googlePushRow.setSelected(false);
        huaweiPushRow.setSelected(false);

        selectedView.setSelected(true);

        setSaveEnabled(googlePushRow.isSelected() != googleOld);
    }

    private void setSaveEnabled(boolean isEnable) {
        titleBar.setTitleEnabled(isEnable, CommonTitle.ID_RIGHT);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_google_push || id == R.id.rl_huawei_push) {
            selectPushChannel(v);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public boolean isGoogleSelected() {
        return googlePushRow.isSelected();
    }

    @Override
    public void closeView() {
        finish();
    }

    @Override
    public void showToastRes(int resId) {
        showToast(getString(resId));
    }

    @Override
    public void showLoadingDialog() {
        showLoading("", false);
    }

    @Override
    public void dismissLoadingDialog() {
        dismissLoading();
    }
}
