/*
 * Lists ringtone entries in swipeable rows, shows a tick on the row whose ring index equals
 * selectedIndex, and tells the base adapter which rows hold custom ringtones.
 */
package com.mm.android.devicemodule.devicemanager.p_alarmsound;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.adapter.BaseSwipeAdapter;
import com.mm.android.mobilecommon.common.ViewHolder;
import com.mm.android.mobilecommon.entity.ring.RingstoneConfig;

import java.util.List;

public class RingtoneAdapter extends BaseSwipeAdapter<RingstoneConfig.RingBean> {

    /**
     * A ring index taken from the beans, not a row position; getSelectedPosition maps it to a row.
     */
    private int selectedIndex;

    public RingtoneAdapter(int viewItemLayoutID, List<RingstoneConfig.RingBean> list, int selectedIndex, Context context, OnItemClickListener onItemClickListener) {
        super(viewItemLayoutID, list, context, onItemClickListener);
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getSwipeViewId(int position) {
        return R.id.swipe;
    }

    @Override
    public boolean isCustomItem(int position) {
        RingstoneConfig.RingBean ringBean = dataList.get(position);
        // A row is custom when its ring mode equals the custom type's enum name.
        return TextUtils.equals(ringBean.getRingMode(), RingstoneConfig.RingType.custom.name());
    }

    @Override
    public void bindView(ViewHolder holder, RingstoneConfig.RingBean bean, int position, ViewGroup parent) {

        View bottomLine = holder.findView(R.id.bottom_line);
        final TextView ringtoneName = (TextView) holder.findView(R.id.ringtone_name_tv);
        final ImageView ringtoneSelectedIcon = (ImageView) holder.findView(R.id.ringtone_select_iv);

        // The last row drops its divider line.
        if (position == getCount() - 1) {
            bottomLine.setVisibility(View.GONE);
        } else {
            bottomLine.setVisibility(View.VISIBLE);
        }

        ringtoneName.setText(bean.getName());

        ringtoneSelectedIcon.setVisibility(bean.getIndex() == selectedIndex ? View.VISIBLE : View.GONE);
    }

    /** The row of the selected ringtone, -1 for none. */
    public int getSelectedPosition() {
        // Scans rows in list order and returns the first whose ring index matches.
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getIndex() == selectedIndex) {
                return i;
            }
        }
        return -1;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        // Rows are not redrawn here; the tick moves when rows are bound again.
        this.selectedIndex = selectedIndex;
    }
}
