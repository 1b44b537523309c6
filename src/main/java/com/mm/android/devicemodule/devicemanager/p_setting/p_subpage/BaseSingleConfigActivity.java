/*
 * Base screen for editing one device setting chosen from a list of values. A subclass supplies the
 * presenter through createConfigPresenter and the page texts through createConfigInfo.
 * createPresenter calls initData immediately, and initData is where configInfo is set, which
 * initTitle and initViews then read. initViews starts loadConfig with the item unclickable and a
 * spinner shown, and the presenter answers through the IView methods. Tapping the item opens a
 * wheel picker at the presenter's current index, and confirming passes the chosen index to
 * saveConfig.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.p_subpage;

import android.view.View;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.base.BaseDeviceActivity;
import com.mm.android.devicemodule.devicemanager.contract.SingleConfigContract;
import com.mm.android.devicemodule.devicemanager.presenter.SingleConfigPresenter;
import com.mm.android.mobilecommon.dialog.SingleWheelPickerDialog;
import com.mm.android.mobilecommon.widget.CommonItem;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

public abstract class BaseSingleConfigActivity<T extends SingleConfigPresenter> extends BaseDeviceActivity<T> implements View.OnClickListener, SingleConfigContract.IView, CommonTitle.TitleClickListener {
    protected CommonTitle title;
    protected CommonItem configItem;
    protected TextView hintText;
    protected SingleWheelPickerDialog pickerDialog;
    /**
     * Fallback with all four texts empty, used when createConfigInfo returns null so the title,
     * item, hint and unit lookups still get strings.
     */
    protected final BaseSingleConfigActivity<T>.ConfigInfo defaultConfigInfo = new BaseSingleConfigActivity.ConfigInfo("", "", "", "");
    protected BaseSingleConfigActivity<T>.ConfigInfo configInfo;

    @Override
    protected void initViews() {
        super.initViews();
        this.configItem = (CommonItem)this.findViewById(R.id.single_config_item);
        this.configItem.setSubVisible(true);
        this.configItem.setLoadingVisible(true);
        this.configItem.setOnClickListener(this);
        // Stays unclickable until setItemClickable enables it, so no picker can open before config
        // data exists.
        this.configItem.setClickable(false);
        this.configItem.setTitle(this.configInfo.getItemTitle());
        this.hintText = (TextView)this.findViewById(R.id.single_config_hint);
        this.hintText.setText(this.configInfo.getHint());
        ((SingleConfigPresenter)this.presenter).loadConfig();
    }

    @Override
    public void createPresenter() {
        // initData runs right after the presenter exists, because it dispatches the intent to that
        // presenter and sets configInfo.
        this.presenter = this.createConfigPresenter();
        initData();
    }


    @Override
    protected void initLayout() {
        this.setContentView(R.layout.activity_base_single_config);
    }

    @Override
    protected void initData() {
        ((SingleConfigPresenter)this.presenter).dispatchIntentData(this.getIntent());
        this.configInfo = this.createConfigInfo();
        if (this.configInfo == null) {
            this.configInfo = this.defaultConfigInfo;
        }
    }

    @Override
    public void onTitleClick(int id) {
        if (id == CommonTitle.ID_LEFT) {
            this.onBackPressed();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (view.getId() == R.id.single_config_item) {
            // Without loaded data a click retries loading instead of opening the picker
            if (((SingleConfigPresenter)this.presenter).getConfigData() == null) {
                ((SingleConfigPresenter)this.presenter).loadConfig();
            } else {
                this.showPickerDialog(((SingleConfigPresenter)this.presenter).getCurrentIndex());
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected View initTitle() {
        this.title = (CommonTitle)this.findViewById(R.id.single_config_title);
        this.title.initView(R.drawable.common_image_nav_back, 0, 0);
        this.title.setOnTitleClickListener(this);
        this.title.setTitleTextCenter(this.configInfo.getPageTitle());
        return this.title;
    }

    /**
     * Package-private abstract methods, so concrete pages must sit in this package; returning null
     * from createConfigInfo selects defaultConfigInfo.
     */
    abstract BaseSingleConfigActivity<T>.ConfigInfo createConfigInfo();

    abstract T createConfigPresenter();

    private void showPickerDialog(int index) {
        // The picker lists the presenter's config values with the presenter's current index
        // preselected, labelled with the item title and unit.
        this.pickerDialog = SingleWheelPickerDialog.newInstance(this.configInfo.getItemTitle(), this.configInfo.getUnit(), ((SingleConfigPresenter)this.presenter).getConfigData().getValues(), index);
        this.pickerDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // The index read at confirm time is what saveConfig receives; the dialog is not
                // closed here but through dismissPickerDialog.
                int selectedIndex = BaseSingleConfigActivity.this.pickerDialog.getSelectedIndex();
                ((SingleConfigPresenter)BaseSingleConfigActivity.this.presenter).saveConfig(selectedIndex);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        this.pickerDialog.show(this.getSupportFragmentManager(), "BaseSingleConfigActivity");
    }

    @Override
    public void showItemLoading(boolean loading) {
        this.configItem.setLoadingVisible(loading);
    }

    @Override
    public void showValue(String value) {
        // The unit is appended directly, so value 30 with unit s shows 30s, and an empty unit
        // leaves the value as is.
        this.configItem.setName(value + this.configInfo.getUnit());
    }

    @Override
    public void dismissPickerDialog() {
        // Does nothing when no dialog is open, and clearing the field makes a repeated call a
        // no-op.
        if (this.pickerDialog != null) {
            this.pickerDialog.dismiss();
            this.pickerDialog = null;
        }

    }

    @Override
    public void showLoadFailed() {
        this.configItem.setName(R.string.mobile_common_get_info_failed);
    }

    @Override
    public void closePage() {
        this.finish();
    }

    @Override
    public void setItemClickable(boolean clickable) {
        this.configItem.setClickable(clickable);
    }

    /**
     * Texts for one page: title bar text, item label, unit suffix and hint. The setters return the
     * same instance, so calls can be chained inside createConfigInfo.
     */
    protected class ConfigInfo {
        String pageTitle = "";
        String itemTitle = "";
        String unit = "";
        String hint = "";

        protected ConfigInfo() {
        }

        protected ConfigInfo(String pageTitle, String itemTitle, String unit, String hint) {
            this.pageTitle = pageTitle;
            this.itemTitle = itemTitle;
            this.unit = unit;
            this.hint = hint;
        }

        protected String getPageTitle() {
            return this.pageTitle;
        }

        protected BaseSingleConfigActivity<T>.ConfigInfo setPageTitle(String pageTitle) {
            this.pageTitle = pageTitle;
            return this;
        }

        protected String getItemTitle() {
            return this.itemTitle;
        }

        protected BaseSingleConfigActivity<T>.ConfigInfo setItemTitle(String itemTitle) {
            this.itemTitle = itemTitle;
            return this;
        }

        protected String getUnit() {
            return this.unit;
        }

        protected BaseSingleConfigActivity<T>.ConfigInfo setUnit(String unit) {
            this.unit = unit;
            return this;
        }

        protected String getHint() {
            return this.hint;
        }

        protected BaseSingleConfigActivity<T>.ConfigInfo setHint(String hint) {
            this.hint = hint;
            return this;
        }
    }

}
