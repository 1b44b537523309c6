/*
 * Binds each WlanInfo to a list row, with its SSID in wifi_name and its strength plus a percent
 * sign in wifi_strength.
 */
package com.mm.android.deviceaddmodule.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.deviceaddmodule.R;
import com.mm.android.deviceaddmodule.entity.WlanInfo;
import com.mm.android.mobilecommon.base.adapter.CommonAdapter;
import com.mm.android.mobilecommon.common.ViewHolder;

import java.util.List;

/**
 * The WLANs that the device sees: name and signal strength.
 */
public class WlanAdapter extends CommonAdapter<WlanInfo> {

    public WlanAdapter(int layoutId, List<WlanInfo> data, Context context) {
        super(layoutId, data, context);
    }

    /**
     * Strength is printed as given, so 72 shows as "72%"; no scaling happens here.
     */
    @Override
    public void bindView(ViewHolder holder, WlanInfo item, int position, ViewGroup parent) {
        ((TextView) holder.findView(R.id.wifi_name)).setText(item.getSsid());
        ((TextView) holder.findView(R.id.wifi_strength)).setText(item.getStrength() + "%");
    }
}
