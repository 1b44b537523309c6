/*
 * Lists devices or channels that can be picked for linkage. Each row has a divider above it except
 * the first, a marker icon on the current or already linked entry, and the entry's name. Every
 * bind first clears the row's click listener. A chain of checks on limit, enabled, linked, PTZ and
 * online flags then decides whether the row is enabled and gets a click callback. Clicks go to the
 * optional OnLinkageClickListener along with the entry and its position.
 */
package com.mm.android.devicemodule.devicemanager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.adapter.CommonAdapter;
import com.mm.android.mobilecommon.common.ViewHolder;
import com.mm.android.mobilecommon.entity.LinkageDeviceInfo;

import java.util.List;

public class LinkageDeviceAdapter extends CommonAdapter<LinkageDeviceInfo> {

    private OnLinkageClickListener listener;

    public LinkageDeviceAdapter(int layoutId, List<LinkageDeviceInfo> items, Context context, OnLinkageClickListener listener) {
        super(layoutId, items, context);
        this.listener = listener;
    }

    @Override
    public void bindView(ViewHolder holder, final LinkageDeviceInfo linkageDevice, final int position, ViewGroup parent) {
        if (position == 0){
            holder.findView(R.id.cam_line).setVisibility(View.GONE);
        }else {
            holder.findView(R.id.cam_line).setVisibility(View.VISIBLE);
        }
        ImageView iv_icon = (ImageView) holder.findView(R.id.icon);
        if (linkageDevice.isCurrentIndex() || linkageDevice.isLinkage()) {
            iv_icon.setVisibility(View.VISIBLE);
        } else {
            iv_icon.setVisibility(View.GONE);
        }
        RelativeLayout content_layout = (RelativeLayout) holder.findView(R.id.content_layout);
        // Listener and background are reset before the checks, because a recycled row may carry
        // them over from an entry that was clickable.
        content_layout.setOnClickListener(null);
        content_layout.setBackgroundResource(R.drawable.common_list_item_bg_selector);
        // The checks run in order, and the first one that matches disables the row. For example,
        // once the linkage maximum is reached, only an entry that is both current and PTZ falls
        // through to the later checks. Every other entry is disabled here.
        if (linkageDevice.isLinkageMax() && (!linkageDevice.isCurrentIndex() || !linkageDevice.isPTZ())) {
            content_layout.setEnabled(false);
        } else if (!linkageDevice.isEnable()) {
            content_layout.setEnabled(false);
        } else if (linkageDevice.isLinkage() && !linkageDevice.isCurrentIndex()) {
            content_layout.setEnabled(false);
        } else if (linkageDevice.isCurrentIndex() && !linkageDevice.isPTZ()) {
            content_layout.setEnabled(false);
        } else if (!linkageDevice.isOnLine()) {
            content_layout.setEnabled(false);
        } else {
            // Only this final branch attaches a listener, so a row disabled by any earlier check
            // never reports a click.
            content_layout.setEnabled(true);
            content_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLinkageClick(linkageDevice, position);
                    }
                }
            });
        }
        // The current non-PTZ entry was disabled above with no listener. Here it is re-enabled
        // with the plain background, so it looks like a normal row but tapping it does nothing.
        if (linkageDevice.isCurrentIndex() && !linkageDevice.isPTZ()) {
            content_layout.setEnabled(true);
            content_layout.setBackgroundResource(R.drawable.common_list_item_bg_n);
        }
        TextView title = (TextView) holder.findView(R.id.linkage_channel_name);
        title.setText(linkageDevice.getName());
    }

    public interface OnLinkageClickListener {
        void onLinkageClick(LinkageDeviceInfo linkDevice, int position);
    }
}
