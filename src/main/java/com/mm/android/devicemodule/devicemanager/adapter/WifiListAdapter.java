/*
 * Lists Wi-Fi networks by SSID, with an icon picked from signal intensity and whether the network
 * is open. Intensity below 2 gets the no-signal icon, from 2 up to 3 gets one bar, from 3 up to 4
 * gets two bars, and 4 or more gets three bars. Each level has an open and a locked version.
 */
package com.mm.android.devicemodule.devicemanager.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.adapter.CommonAdapter;
import com.mm.android.mobilecommon.common.ViewHolder;
import com.mm.android.mobilecommon.entity.wifi.WifiInfo;

import java.util.List;

public class WifiListAdapter extends CommonAdapter<WifiInfo>{

    public WifiListAdapter(int layoutId, List<WifiInfo> items, Context context) {
        super(layoutId, items, context);
    }

    @Override
    public void bindView(ViewHolder holder, WifiInfo wifiInfo, int position, ViewGroup parent) {
        TextView nameTv = (TextView) holder.findView(R.id.wifi_ssid);
        ImageView wifiIv = (ImageView) holder.findView(R.id.wifi_quality_icon);
        nameTv.setText(wifiInfo.getSSID());
        // The bounds are checked in rising order and the first one the intensity falls below wins.
        // For example, 3 fails both < 2 and < 3 and lands in the two-bar branch.
        if (wifiInfo.getIntensity() < 2) {   // No signal
            // Only an auth value equal to "OPEN", ignoring case, gets the unlocked icon. Any other
            // value gets the lock version, including null, since equalsIgnoreCase is called on the
            // literal and does not throw.
            if ("OPEN".equalsIgnoreCase(wifiInfo.getAuth())) {
                wifiIv.setImageResource(R.drawable.devicedetail_wifi_nosingal);
            }else {
                wifiIv.setImageResource(R.drawable.devicedetail_wifi_nosingal_lock);
            }
        } else if (wifiInfo.getIntensity() < 3) {    // Weak signal
            if ("OPEN".equalsIgnoreCase(wifiInfo.getAuth())) {
                wifiIv.setImageResource(R.drawable.devicedetail_wifi_1singal);
            }else {
                wifiIv.setImageResource(R.drawable.devicedetail_wifi_1singal_lock);
            }
        } else if (wifiInfo.getIntensity() < 4) {
            if ("OPEN".equalsIgnoreCase(wifiInfo.getAuth())) {
                wifiIv.setImageResource(R.drawable.devicedetail_wifi_2singal);
            }else {
                wifiIv.setImageResource(R.drawable.devicedetail_wifi_2singal_lock);
            }
        } else {
            if ("OPEN".equalsIgnoreCase(wifiInfo.getAuth())) {
                wifiIv.setImageResource(R.drawable.devicedetail_wifi_3singal);
            }else {
                wifiIv.setImageResource(R.drawable.devicedetail_wifi_3singal_lock);
            }
        }
    }
}
