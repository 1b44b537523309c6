/*
 * Lets the user choose a night-vision mode from four text buttons: intelligent (auto), full
 * colour, infrared and off. The presenter decides which buttons appear by calling the showXButton
 * methods. It marks the current mode through the matching selectXMode method, which sets the
 * selected button, the label, the tip text and the preview image. A tap updates the view at once
 * and passes the mode's enum constant name to the presenter. The presenter keeps the chosen mode,
 * performs the save and answers isModeUnchanged for the back path. returnModeResult finishes with
 * the mode string as the result.
 */
package com.mm.android.devicemodule.devicemanager.p_nightvision;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.presenter.NightModeChangePresenter;
import com.mm.android.devicemodule.devicemanager.base.BaseManagerFragmentActivity;
import com.mm.android.devicemodule.devicemanager.contract.NightModeChangeConstract;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

public class NightModeChangeActivity<T extends NightModeChangeConstract.IPresenter> extends BaseManagerFragmentActivity<T> implements View.OnClickListener, NightModeChangeConstract.IView, CommonTitle.TitleClickListener {

    //标题栏视图
    protected CommonTitle titleBar;
    //自动按钮
    protected TextView autoModeButton;
    //全彩按钮
    protected TextView fullColorModeButton;
    //红外按钮
    protected TextView infraredModeButton;
    //关闭按钮
    protected TextView offModeButton;
    //提示文本
    protected TextView tipText;
    //预览图
    protected ImageView coverImage;
    //模式内容列表
    protected LinearLayout contentLayout;
    //当前模式文本
    protected TextView modeTypeText;

    /**
     * Runs after the base setup so that later presenter calls reach this NightModeChangePresenter.
     */
    @Override
    public void createPresenter() {
        super.createPresenter();
        presenter = (T) new NightModeChangePresenter(this);
    }

    @Override
    protected void initData() {
        ((NightModeChangeConstract.IPresenter) presenter).dispatchIntentData(getIntent());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

    }

    /**
     * 绑定布局
     */
    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_night_mode);
    }

    /**
     * The mode load starts only after every view field is assigned, so any view callbacks it
     * triggers find the fields set.
     */
    @Override
    protected void initViews() {
        super.initViews();
        autoModeButton = (TextView) findViewById(R.id.mode_auto_btn);
        autoModeButton.setOnClickListener(this);
        // The layout ids do not follow the mode names: mode_stint_btn is the full-colour button
        // and mode_sstint_btn the infrared one.
        fullColorModeButton = (TextView) findViewById(R.id.mode_stint_btn);
        fullColorModeButton.setOnClickListener(this);
        infraredModeButton = (TextView) findViewById(R.id.mode_sstint_btn);
        infraredModeButton.setOnClickListener(this);
        offModeButton = (TextView) findViewById(R.id.mode_off_btn);
        offModeButton.setOnClickListener(this);
        tipText = (TextView) findViewById(R.id.mode_tip_tv);
        coverImage = (ImageView) findViewById(R.id.mode_cover_iv);
        contentLayout = (LinearLayout) findViewById(R.id.night_light_content_ly);
        modeTypeText = (TextView) findViewById(R.id.mode_type_tv);
        ((NightModeChangeConstract.IPresenter) presenter).loadNightModes();
    }

    /**
     * These methods only turn buttons on; nothing here hides a button again.
     */
    @Override
    public void showAutoButton() {
        autoModeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showFullColorButton() {
        fullColorModeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showInfraredButton() {
        infraredModeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showOffButton() {
        offModeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Each selectXMode method sets exactly one of the four buttons selected, so the buttons behave
     * like a radio group.
     */
    @Override
    public void selectAutoMode() {
        autoModeButton.setSelected(true);
        fullColorModeButton.setSelected(false);
        infraredModeButton.setSelected(false);
        offModeButton.setSelected(false);
        tipText.setText(R.string.device_manager_night_intelligent_tip);
        modeTypeText.setText(R.string.device_manager_night_intelligent);
        coverImage.setImageResource(R.drawable.mode_img_smart);
    }

    /**
     * Same pattern as selectAutoMode, with the full-colour label, tip and preview.
     */
    @Override
    public void selectFullColorMode(){
        autoModeButton.setSelected(false);
        fullColorModeButton.setSelected(true);
        infraredModeButton.setSelected(false);
        offModeButton.setSelected(false);
        modeTypeText.setText(R.string.device_manager_night_fullcolor);
        tipText.setText(R.string.device_manager_night_fullcolor_tip);
        coverImage.setImageResource(R.drawable.mode_img_color);
    }

    /**
     * 选中红外
     */
    @Override
    public void selectInfraredMode(){
        autoModeButton.setSelected(false);
        fullColorModeButton.setSelected(false);
        infraredModeButton.setSelected(true);
        offModeButton.setSelected(false);
        modeTypeText.setText(R.string.device_manager_night_infrared);
        tipText.setText(R.string.device_manager_night_infrared_tip);
        coverImage.setImageResource(R.drawable.mode_img_infrared);
    }

    /**
     * Same pattern as the other selectXMode methods, with the off-mode label, tip and preview.
     */
    @Override
    public void selectOffMode() {
        autoModeButton.setSelected(false);
        fullColorModeButton.setSelected(false);
        infraredModeButton.setSelected(false);
        offModeButton.setSelected(true);
        modeTypeText.setText(R.string.device_manager_night_off);
        tipText.setText(R.string.device_manager_night_off_tip);
        coverImage.setImageResource(R.drawable.mode_img_off);
    }

    @Override
    protected View getAnchorView() {
        titleBar = (CommonTitle) findViewById(R.id.title);
        titleBar.initView(R.drawable.common_image_nav_back
                , R.drawable.selector_common_title_save
                , R.string.device_manager_night_light);
        titleBar.setOnTitleClickListener(this);
        return titleBar;
    }

    /**
     * @see NightModeChangeConstract
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int viewId = v.getId();
        // The view is updated before the presenter is told. The presenter receives the
        // NightModeType constant name, for example "FullColor", which is the form
        // NightVisionSettingFragment compares case-insensitively. An unknown id changes nothing,
        // and only the click tracking runs.
        if (viewId == R.id.mode_auto_btn) {
            selectAutoMode();
            ((NightModeChangeConstract.IPresenter) presenter).selectNightMode(NightModeChangeConstract.NightModeType.Intelligent.name());
        } else if (viewId == R.id.mode_stint_btn) {
            selectFullColorMode();
            ((NightModeChangeConstract.IPresenter) presenter).selectNightMode(NightModeChangeConstract.NightModeType.FullColor.name());
        } else if (viewId == R.id.mode_sstint_btn) {
            selectInfraredMode();
            ((NightModeChangeConstract.IPresenter) presenter).selectNightMode(NightModeChangeConstract.NightModeType.Infrared.name());
        } else if (viewId == R.id.mode_off_btn) {
            selectOffMode();
            ((NightModeChangeConstract.IPresenter) presenter).selectNightMode(NightModeChangeConstract.NightModeType.Off.name());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void returnModeResult(String result) {
        Intent intent = new Intent();
        // NightVisionSettingFragment reads this key for request code 201 and ignores null or empty
        // values.
        intent.putExtra("NIGHT_VISION_MODE", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The save on the right button has no local check; whether anything changed is left to the
     * presenter.
     */
    @Override
    public void onTitleClick(int which) {
        //0：左侧返回，2：右侧保存
        if (which == CommonTitle.ID_LEFT) {
            handleBackPress();
        } else if (which == CommonTitle.ID_RIGHT) {
            ((NightModeChangeConstract.IPresenter) presenter).saveNightMode();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so the unsaved-change check replaces the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 处理返回Back事件
     */
    private void handleBackPress() {
        // Unlike FillLightActivity, this screen keeps no level fields of its own, and whether
        // anything changed is asked of the presenter.
        if (((NightModeChangeConstract.IPresenter) presenter).isModeUnchanged()) {
            finish();
        } else {
            showUnsavedDialog();
        }
    }

    /**
     * 显示未保存对话框
     */
    private void showUnsavedDialog() {
        // Choosing exit finishes without setResult, so the caller gets RESULT_CANCELED and the
        // chosen mode is dropped.
        new LCAlertDialog.Builder(this)
                .setTitle(R.string.device_manager_not_saved_tip)
                .setLeftButton(R.string.common_cancel, null)
                .setRightButton(R.string.device_manager_exit, new LCAlertDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(LCAlertDialog dialog, int which, boolean isChecked) {
                        finish();
                    }
                })
                .build().show(getSupportFragmentManager(), null);
    }

}
