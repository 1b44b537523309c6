/*
 * Binds one AP (DHAp) per card in a horizontal RecyclerView strip: its name, its type icon, a
 * share badge, and either an offline hint or the arm/disarm state text. Each card's width comes
 * from the screen width and display density, and only the first card gets a left margin.
 * selectedPosition is only stored and returned through its setter and getter.
 */
package com.mm.android.devicemodule.devicemainpage.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper;
import com.mm.android.mobilecommon.base.adapter.BaseRecyclerAdapter;
import com.mm.android.mobilecommon.base.adapter.RecyclerViewHolder;
import com.mm.android.mobilecommon.entity.device.DHAp;

/**
 * 容器中的ap item数据
 *
 */
public class ApChildAdapter extends BaseRecyclerAdapter<DHAp> {

    int selectedPosition = 0;

    public ApChildAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.dev_list_ap_child_item);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public void bindItem(RecyclerViewHolder holder, DHAp item, int position) {
        TextView ap_txt = (TextView) holder.findView(R.id.ap_txt);
        TextView ap_offline_txt = (TextView) holder.findView(R.id.ap_offline_txt);
        TextView ap_defend_txt = (TextView) holder.findView(R.id.ap_defend_txt);
        ImageView ap_share_img = (ImageView) holder.findView(R.id.ap_share_img);
        ImageView ap_img = (ImageView) holder.findView(R.id.ap_img);
        ap_txt.setText(item.getApName());
        ap_img.setImageResource(DeviceMainPageHelper.getApIconRes(item.getApType()));
        // The badge shows when the AP was either shared in or shared out; if both are true,
        // sharing out decides the icon.
        if (item.isShared() || item.hasSharedToOthers()) {
            ap_share_img.setVisibility(View.VISIBLE);
            ap_share_img.setImageResource(item.hasSharedToOthers() ? R.drawable.home_icon_parts_share : R.drawable.home_icon_share_in);
        } else {
            ap_share_img.setVisibility(View.GONE);
        }
        // The card counts as offline if the owning device's status is "offline" in any letter
        // case, or if the AP status equals the enum name exactly. getDhDevice() must be non-null
        // for every item.
        if ("offline".equalsIgnoreCase(item.getDhDevice().getStatus())
                || DHAp.ApStatus.offline.name().equals(item.getApStatus())) {
            // 离线状态,只显示离线提示，隐藏布防提示语
            ap_txt.setTextColor(context.getResources().getColor(R.color.c42));
            ap_offline_txt.setVisibility(View.VISIBLE);
            ap_defend_txt.setVisibility(View.GONE);
        } else {
            ap_txt.setTextColor(context.getResources().getColor(R.color.c40));
            ap_offline_txt.setVisibility(View.GONE);
            ap_defend_txt.setVisibility(View.VISIBLE);
            // stateValue is a string resource id: it is compared with the disarmed id to pick the
            // text colour, then set as the text.
            int stateValue = DeviceMainPageHelper.getApStatusStringRes(item);
            if (stateValue == R.string.mobile_common_disarmed) {
                // 撤防状态
                ap_defend_txt.setTextColor(context.getResources().getColor(R.color.c41));
            } else {
                // 其他状态
                ap_defend_txt.setTextColor(context.getResources().getColor(R.color.c10));
            }
            ap_defend_txt.setText(stateValue);
        }
        int width = context.getResources().getDisplayMetrics().widthPixels;
        float density = context.getResources().getDisplayMetrics().density;
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The cast applies before the integer 5/12 scaling. For example, at 1080 px wide and
        // density 3, (1080 - 117) = 963, and 963 * 5 / 12 = 401 px.
        layoutParams.width = (int) (width - 39 * density) * 5 / 12;
        // Only the first card gets the 10 dp left margin (30 px at density 3). Every card gets a
        // 10 dp right margin, which separates neighbouring cards.
        if (position == 0) {
            //第一个图片距离屏幕左侧10dp
            ((RelativeLayout.LayoutParams) layoutParams).leftMargin = (int) (10 * density);
        }
        ((RelativeLayout.LayoutParams) layoutParams).rightMargin = (int) (10 * density);
        holder.itemView.setLayoutParams(layoutParams);
    }
}
