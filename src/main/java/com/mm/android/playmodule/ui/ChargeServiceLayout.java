/*
 * Shows either a single tip line (loading, query failed, no service) or one text row per paid
 * service of a channel, with the tip stacked above the rows. Each show method clears the rows
 * first, so only the latest result is on screen. Taps on the tip and on every row reach the same
 * onClick, which posts the view and its tag on the default EventBus. Subscribers tell the tip from
 * a row by its id or by the row's tag.
 */
package com.mm.android.playmodule.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.devicemodule.devicemanager.p_setting.item.CloudStorageItem;
import com.mm.android.mobilecommon.entity.service.ChargeServiceDetailInfo;
import com.mm.android.mobilecommon.eventbus.event.ViewClickEvent;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.liveplaybackmix.entity.ListContainer;

import org.greenrobot.eventbus.EventBus;

/**
 * The selected channel's paid services (cloud storage ...) with their state; a tap on one (its
 * purchase page) or on the error tip (a retry) is posted as a ViewClickEvent.
 */
public class ChargeServiceLayout extends LinearLayout implements View.OnClickListener {
    private final TextView tips;
    private final LinearLayout services;

    public ChargeServiceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tips = new TextView(context);
        // The fixed id is how EventBus subscribers recognise a tap on the tip, since this class
        // sets no tag on it.
        tips.setId(R.id.tv_charge_service_error_tips);
        tips.setOnClickListener(this);
        addView(tips);
        services = new LinearLayout(context);
        services.setOrientation(VERTICAL);
        addView(services);
    }

    @Override
    public void onClick(View v) {
        EventBus.getDefault().post(new ViewClickEvent(v, v.getTag()));
    }

    public void showLoading() {
        services.removeAllViews();
        tips.setText(R.string.play_module_window_loading);
        tips.setVisibility(VISIBLE);
    }

    /** failed: the query failed (a tap retries it); else the channel has no paid service. */
    public void showNoService(boolean failed) {
        services.removeAllViews();
        // Only the failed text offers a retry; both cases clear the rows so the tip stands alone.
        tips.setText(failed ? R.string.play_module_charge_query_failed : R.string.play_module_charge_none);
        tips.setVisibility(VISIBLE);
    }

    public void setServices(ListContainer<ChargeServiceDetailInfo> container) {
        // An empty list leaves the layout blank: the tip is hidden and no row is added.
        tips.setVisibility(GONE);
        services.removeAllViews();
        for (ChargeServiceDetailInfo info : container.getList()) {
            TextView item = new TextView(getContext());
            // The state text comes from a string resource id that CloudStorageItem.stateText picks
            // for the service's strategy status, and it is filled into the item pattern with the
            // name.
            item.setText(getResources().getString(R.string.play_module_charge_item, info.getName(), getResources().getString(CloudStorageItem.stateText(info.getStrategyStatus()))));
            // The row's tag is its ChargeServiceDetailInfo, so the posted event carries the
            // service that was tapped.
            item.setTag(info);
            item.setOnClickListener(this);
            services.addView(item);
        }
    }
}
