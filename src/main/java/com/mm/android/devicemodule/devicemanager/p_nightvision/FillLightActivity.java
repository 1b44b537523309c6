/*
 * Lets the user pick a fill-light level from 1 to 5 with five image buttons and send it to the
 * presenter. After createPresenter, initData hands the launch Intent to the presenter. initViews
 * hides the content, wires the buttons and asks the presenter to load the current level, which
 * comes back through onSensitivityLoaded, updateSelection and showContent. originalLevel and
 * selectedLevel are kept side by side: the title save button is enabled only while they differ,
 * and both the back key and the title back button ask for confirmation before discarding a change.
 * returnResult finishes the screen with the chosen level.
 */
package com.mm.android.devicemodule.devicemanager.p_nightvision;

import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.presenter.FillLightPresenter;
import com.mm.android.devicemodule.devicemanager.base.BaseManagerFragmentActivity;
import com.mm.android.devicemodule.devicemanager.contract.FillLightConstract;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

public class FillLightActivity<T extends FillLightConstract.IPresenter> extends BaseManagerFragmentActivity<T> implements View.OnClickListener, FillLightConstract.IView, CommonTitle.TitleClickListener {

    //检测灵敏度1按钮
    protected ImageButton sensitivityButton1;
    //检测灵敏度2按钮
    protected ImageButton sensitivityButton2;
    //检测灵敏度3按钮
    protected ImageButton sensitivityButton3;
    //检测灵敏度4按钮
    protected ImageButton sensitivityButton4;
    //检测灵敏度5按钮
    protected ImageButton sensitivityButton5;
    //标题栏视图
    protected CommonTitle titleBar;
    //初始检测灵敏度
    protected int originalLevel;
    //已选中检测灵敏度
    protected int selectedLevel;

    /**
     * Calls the base setup first, then replaces presenter, so every later presenter call goes to
     * this FillLightPresenter.
     */
    @Override
    public void createPresenter() {
        super.createPresenter();
        presenter = (T) new FillLightPresenter(this);
    }

    @Override
    protected void initData() {
        ((FillLightConstract.IPresenter) presenter).dispatchIntentData(getIntent());
    }

    /**
     * 绑定布局
     */
    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_fill_light);
    }

    /**
     * The content stays hidden until showContent(true). The level load is posted 100 ms later
     * rather than run inline, and it is skipped if the activity has been destroyed in the
     * meantime.
     */
    @Override
    protected void initViews() {
        super.initViews();
        //隐藏内容视图
        findViewById(R.id.parent_layout).setVisibility(View.GONE);

        //初始化检测灵敏度按钮
        sensitivityButton1 = (ImageButton) findViewById(R.id.device_manager_sensitivity_1);
        sensitivityButton2 = (ImageButton) findViewById(R.id.device_manager_sensitivity_2);
        sensitivityButton3 = (ImageButton) findViewById(R.id.device_manager_sensitivity_3);
        sensitivityButton4 = (ImageButton) findViewById(R.id.device_manager_sensitivity_4);
        sensitivityButton5 = (ImageButton) findViewById(R.id.device_manager_sensitivity_5);
        //设置按钮监听
        sensitivityButton1.setOnClickListener(this);
        sensitivityButton2.setOnClickListener(this);
        sensitivityButton3.setOnClickListener(this);
        sensitivityButton4.setOnClickListener(this);
        sensitivityButton5.setOnClickListener(this);

        // Handler() binds to the looper of the calling thread, so the Runnable runs on the same
        // thread that ran initViews.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!wasDestroyed()) {
                    ((FillLightConstract.IPresenter) presenter).loadFillLightLevel();
                }
            }
        }, 100);

    }

    @Override
    protected View getAnchorView() {
        titleBar = (CommonTitle) findViewById(R.id.title);
        titleBar.initView(R.drawable.common_image_nav_back
                , R.drawable.selector_common_title_save
                , R.string.device_manager_fill_light);
        titleBar.setOnTitleClickListener(this);
        // Save starts disabled because nothing differs from the loaded level yet.
        titleBar.setTitleEnabled(false, CommonTitle.ID_RIGHT);
        return titleBar;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int viewId = v.getId();
        // A view id that matches no button leaves selectedLevel unchanged, and the same level is
        // applied again.
        if (viewId == R.id.device_manager_sensitivity_1) {
            selectedLevel = 1;
        } else if (viewId == R.id.device_manager_sensitivity_2) {
            selectedLevel = 2;
        } else if (viewId == R.id.device_manager_sensitivity_3) {
            selectedLevel = 3;
        } else if (viewId == R.id.device_manager_sensitivity_4) {
            selectedLevel = 4;
        } else if (viewId == R.id.device_manager_sensitivity_5) {
            selectedLevel = 5;
        }
        updateSelection(selectedLevel);
        // Example: if level 3 was loaded, tapping button 3 keeps save disabled and tapping button
        // 4 enables it.
        titleBar.setTitleEnabled(isModified(), CommonTitle.ID_RIGHT);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onTitleClick(int which) {
        //0：左侧返回，2：右侧保存
        if (which == CommonTitle.ID_LEFT) {
            handleBackPress();
        } else if (which == CommonTitle.ID_RIGHT) {
            UnifiedApi.getStatistics().onEvent("E18_device_deviceDetail_setRemindSensibility","E18_device_deviceDetail_setRemindSensibility");
            // selectedLevel is still 0 if no level was loaded and no button was tapped, so nothing
            // is saved in that case.
            if(selectedLevel < 1 || selectedLevel > 6) {
                return;
            }
            ((FillLightConstract.IPresenter) presenter).saveFillLightLevel(selectedLevel);
        }
    }

    @Override
    public void setLoading(boolean loading) {

    }

    @Override
    public void onSensitivityLoaded(int result) {
        // Both fields get the loaded value, so isModified is false right after loading. The
        // buttons are not redrawn here; updateSelection does that.
        originalLevel = result;
        selectedLevel = originalLevel;
    }

    @Override
    public void updateSelection(int level) {
        // All buttons are cleared first so that at most one is selected. A level outside 1–5
        // leaves none selected.
        sensitivityButton1.setSelected(false);
        sensitivityButton2.setSelected(false);
        sensitivityButton3.setSelected(false);
        sensitivityButton4.setSelected(false);
        sensitivityButton5.setSelected(false);
        if ( level == 1) {
            sensitivityButton1.setSelected(true);
        } else if (level == 2) {
            sensitivityButton2.setSelected(true);
        } else if (level == 3) {
            sensitivityButton3.setSelected(true);
        } else if (level == 4) {
            sensitivityButton4.setSelected(true);
        } else if (level == 5) {
            sensitivityButton5.setSelected(true);
        }
    }

    @Override
    public void returnResult(int level) {
        Intent intent = new Intent();
        // NightVisionSettingFragment reads this key for request code 202 and ignores negative
        // values.
        intent.putExtra("DETECTION_SENSITIVITY_LEVEL", level);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void showContent(boolean hasData) {
        // The error view and the content are shown as exact opposites.
        findViewById(R.id.get_failed_view).setVisibility(hasData ? View.GONE : View.VISIBLE);
        findViewById(R.id.parent_layout).setVisibility(hasData ? View.VISIBLE : View.GONE);
    }

    /**
     * 是否修改
     *
     * @return true|false
     */
    private boolean isModified() {
        return originalLevel != selectedLevel;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default finish is skipped and
        // handleBackPress decides.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 处理设备Back键
     */
    private void handleBackPress() {
        if (!isModified()) {
            finish();
        } else {
            showExitConfirmDialog();
        }
    }

    /**
     * 显示退出确认对话框
     */
    private void showExitConfirmDialog() {
        // The right button finishes without calling setResult, so the caller gets Android's
        // default RESULT_CANCELED and the change is discarded.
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
