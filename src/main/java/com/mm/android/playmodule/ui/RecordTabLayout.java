/*
 * Builds a vertical layout in code: a row with a cloud tab and a device tab, a tip line, and a
 * horizontally scrolling row of record items. Every tap on a tab, a record or the tip goes to
 * EventBus as a ViewClickEvent that carries the tapped view. The owner picks a tab, then either
 * hands in records with setRecords or calls one of the show methods to say why there are none.
 * Showing a tip clears the records, and setting records hides the tip. shown mirrors the items on
 * screen, so the first record can be read back and the row rebuilt.
 */
package com.mm.android.playmodule.ui;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.eventbus.event.ViewClickEvent;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.playmodule.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The live view's record tabs: today's cloud or device records of the selected channel, or why
 * there are none. A tap on a tab, a record or the tip is posted as a ViewClickEvent.
 */
public class RecordTabLayout extends LinearLayout implements View.OnClickListener {
    private final TextView cloudTab;
    private final TextView deviceTab;
    private final TextView tips;
    private final LinearLayout records;
    /**
     * Holds the same records, in the same order, as the item views in records, and is cleared
     * whenever those views are removed.
     */
    private final List<RecordInfo> shown = new ArrayList<>();
    private String decryptKey;

    public RecordTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout tabs = new LinearLayout(context);
        cloudTab = tab(tabs, R.id.tv_cloud_record_tab, R.string.play_module_record_cloud);
        deviceTab = tab(tabs, R.id.tv_device_record_tab, R.string.play_module_record_device);
        addView(tabs);
        tips = new TextView(context);
        tips.setId(R.id.tv_none_tips);
        tips.setOnClickListener(this);
        addView(tips);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        records = new LinearLayout(context);
        scroll.addView(records);
        addView(scroll);
        // The cloud tab starts unselected, so this call also clears the empty list and hides the
        // tip before it selects cloud.
        selectCloudTab();
    }

    private TextView tab(LinearLayout tabs, int id, int text) {
        TextView tab = new TextView(getContext());
        tab.setId(id);
        tab.setText(text);
        tab.setTextColor(getResources().getColorStateList(R.color.play_module_record_tab_text));
        tab.setOnClickListener(this);
        // A width of 0 with weight 1 gives each tab half the row.
        tabs.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return tab;
    }

    @Override
    public void onClick(View v) {
        EventBus.getDefault().post(new ViewClickEvent(v, null));
    }

    public boolean isCloudSelected() {
        return cloudTab.isSelected();
    }

    public void selectCloudTab() {
        select(true);
    }

    public void selectDeviceTab() {
        select(false);
    }

    /** Another tab drops the records and tip shown: the other tab's records are not listed while its own load. */
    private void select(boolean cloud) {
        // Selecting the tab that is already selected keeps its records and tip.
        if (cloud != cloudTab.isSelected()) {
            shown.clear();
            records.removeAllViews();
            showTips(0, null);
        }
        cloudTab.setSelected(cloud);
        deviceTab.setSelected(!cloud);
    }

    /** The key the cloud records' pictures are decrypted with. */
    public void setDecryptKey(String key) {
        decryptKey = key;
    }

    public void setRecords(List<RecordInfo> list) {
        shown.clear();
        // list must not be null; its elements are added to shown, so later changes to the caller's
        // list don't reach shown.
        shown.addAll(list);
        records.removeAllViews();
        int gap = ClickUtils.dp2px(getContext(), 8);
        for (RecordInfo record : list) {
            TextView item = new TextView(getContext());
            item.setText(DateFormat.format("HH:mm:ss", record.getStartTime()));
            item.setPadding(gap, gap, gap, gap);
            // The RecordInfo rides on the view as its tag, so a receiver of the event can read
            // from the view which record was tapped.
            item.setTag(record);
            item.setOnClickListener(this);
            records.addView(item);
        }
        showTips(0, null);
    }

    /** Shows the listed records again. */
    public void refresh(int offset, int count) {
        if (!shown.isEmpty()) {
            // A copy is passed because setRecords clears shown before adding the list; passing
            // shown itself would leave it empty.
            setRecords(new ArrayList<>(shown));
        }
    }

    public RecordInfo getFirstRecordInList() {
        return shown.isEmpty() ? null : shown.get(0);
    }

    private void showTips(int text, Boolean retry) {
        // Text 0 only hides the tip and keeps the records; any other text replaces the records
        // with the tip.
        if (text != 0) {
            shown.clear();
            records.removeAllViews();
            tips.setText(text);
        }
        // The tag tells tip taps apart: Boolean.TRUE after a failed query, FALSE for a day without
        // records, and null for all other tips.
        tips.setTag(retry);
        tips.setVisibility(text == 0 ? GONE : VISIBLE);
    }

    public void showNoChannel() {
        showTips(R.string.play_module_record_no_channel, null);
    }

    /** failed: the query failed (a tap retries it), else the day has no record. */
    public void showNoRecord(boolean failed) {
        showTips(failed ? R.string.play_module_record_query_failed : R.string.play_module_record_none, failed);
    }

    public void showNoSdCard() {
        showTips(R.string.play_module_record_no_sd_card, null);
    }

    public void showNotSupported() {
        showTips(R.string.play_module_record_not_supported, null);
    }

    public void showOffline() {
        showTips(R.string.play_module_window_offline, null);
    }
}
