/*
 * Runs a single-choice setting page. A click on the config item asks the presenter to load the
 * config when it has none; otherwise it opens a wheel picker on the config's values at the
 * presenter's current index. Confirming saves the picked index through the presenter. selectedItem
 * supplies the picker's title and subtitle, so a subclass must set it before the picker opens.
 */
package com.mm.android.devicemodule.devicemanager.p_setting;

import android.view.View;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.presenter.SingleConfigPresenter;
import com.mm.android.devicemodule.devicemanager.base.BaseManagerFragmentActivity;
import com.mm.android.devicemodule.devicemanager.contract.SingleConfigContract;
import com.mm.android.mobilecommon.dialog.SingleWheelPickerSettingDialog;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

public abstract class BaseSingleSettingConfigActivity<T extends SingleConfigPresenter> extends BaseManagerFragmentActivity<T> implements View.OnClickListener, SingleConfigContract, CommonTitle.TitleClickListener {


    protected BaseSingleSettingConfigActivity<T>.ConfigItem selectedItem;
    protected SingleWheelPickerSettingDialog pickerDialog;

    /**
     * All-empty placeholder item built with the inner ConfigItem constructor.
     */
    protected final BaseSingleSettingConfigActivity<T>.ConfigItem defaultItem = new BaseSingleSettingConfigActivity.ConfigItem("", "", "", "");

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.single_config_item) {
            // With no config cached, this click only loads it; the picker needs a later click.
            if (presenter.getConfigData() == null) {
                presenter.loadConfig();
            } else {
                showPicker(presenter.getCurrentIndex());
            }

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void showPicker(int selectedPosition) {

        // Each opening builds a new dialog and replaces pickerDialog, which the confirm listener
        // reads.
        pickerDialog = SingleWheelPickerSettingDialog.newInstance(selectedItem.getTitle(), selectedItem.getSubtitle(), presenter.getConfigData().getValues(), selectedPosition);
        pickerDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The position is read when confirm is clicked, not when the dialog opened.
                int index = pickerDialog.getSelectedPosition();
                presenter.saveConfig(index);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        pickerDialog.show(getSupportFragmentManager(), "BaseSingleConfigActivity");
    }

    /**
     * An inner, non-static class, so each instance needs an enclosing activity; only the title and
     * subtitle are read here.
     */
    protected class ConfigItem {
        String key = "";
        String title = "";
        String subtitle = "";
        String summary = "";

        protected ConfigItem(String key, String title, String subtitle, String summary) {
            this.key = key;
            this.title = title;
            this.subtitle = subtitle;
            this.summary = summary;
        }

        protected String getTitle() {
            return title;
        }

        protected String getSubtitle() {
            return subtitle;
        }
    }
}
