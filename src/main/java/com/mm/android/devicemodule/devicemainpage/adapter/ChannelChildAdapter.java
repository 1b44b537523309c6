/*
 * Binds one channel per card in a horizontal strip of a device's channels: a cover image, the
 * channel name, a play button or an offline panel, and a share badge. Taps on the offline help
 * link go to the DeviceAdapter listener with this adapter's group index and the card position, so
 * the host list can tell which device the channel belongs to. A channel in auto cover mode takes
 * its cover URL from the CoverUrlProvider; any other channel uses its own URL. Cards are sized
 * from the screen width at a 16:9 ratio.
 */
package com.mm.android.devicemodule.devicemainpage.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.base.helper.DeviceCapabilityUtils;
import com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper;
import com.mm.android.mobilecommon.base.adapter.BaseRecyclerAdapter;
import com.mm.android.mobilecommon.base.adapter.RecyclerViewHolder;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.utils.DateUtils;
import com.mm.android.services.AppServices;
import com.mm.android.services.provider.CoverUrlProvider;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 容器中的通道 item数据
 *
 */
public class ChannelChildAdapter extends BaseRecyclerAdapter<DHChannel> {
    DeviceAdapter.OnItemClickListener clickListener;
    /**
     * Index of the owning device group. It is read when a tap happens, so calling setGroupPosition
     * also changes what taps on already bound cards report.
     */
    int groupPosition = 0;
    private CoverUrlProvider coverUrlProvider;

    public ChannelChildAdapter(RecyclerView recyclerView, int groupPosition, CoverUrlProvider provider, DeviceAdapter.OnItemClickListener clickListener) {
        super(recyclerView, R.layout.dev_list_channel_child_item);
        this.clickListener = clickListener;
        this.groupPosition = groupPosition;
        this.coverUrlProvider = provider;
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    @Override
    public void bindItem(RecyclerViewHolder holder, final DHChannel item, final int position) {
        TextView channel_info_txt = (TextView) holder.findView(R.id.channel_info_txt);
        ImageView cover_img = (ImageView) holder.findView(R.id.cover_img);
        View offline_tip_container = holder.findView(R.id.offline_tip_container);
        ImageView play_btn = (ImageView) holder.findView(R.id.play_btn);
        ImageView share_img = (ImageView) holder.findView(R.id.channel_share_img);
        play_btn.setImageResource(R.drawable.home_icon_play_big);
        channel_info_txt.setText(item.getChannelName());
        cover_img.setClickable(false);
        final String picPath = item.getPicUrl();
        // The provider URL is used only when the pic type equals "auto" in any letter case and a
        // provider was supplied. A null provider falls back to the channel's own pic URL.
        final String picPath_ = DHChannel.CoverMode.auto.name().equalsIgnoreCase(item.getPicType()) && coverUrlProvider != null ? coverUrlProvider.getCoverUrl(item.getDeviceId(), item.getChannelId()) : picPath;
        // cover image
        ImageLoader.getInstance().displayImage(picPath_, cover_img, DeviceMainPageHelper.createDefaultImageOptionsBuilder().build());
        // 设备或通道离线
        if ("offline".equalsIgnoreCase(item.getDhDevice().getStatus())
                || "offline".equalsIgnoreCase(item.getStatus())) {
            // 离线状态,只显示离线提示
            offline_tip_container.setVisibility(View.VISIBLE);
            play_btn.setVisibility(View.GONE);

            TextView tv_offline_time = (TextView) holder.findView(R.id.offline_time_txt);
            TextView help_txt = (TextView) holder.findView(R.id.help_txt);
            // The help link and the last offline time never show together. The time shows only
            // when help is unsupported and a last offline time exists; otherwise it is hidden.
            help_txt.setVisibility(DeviceCapabilityUtils.isHelpSupported() ? View.VISIBLE : View.GONE);
            if (!DeviceCapabilityUtils.isHelpSupported() && !TextUtils.isEmpty(item.getLastOfflineTime())) {
                tv_offline_time.setVisibility(View.VISIBLE);
                tv_offline_time.setText(DateUtils.formatTime(item.getLastOfflineTime()));
            } else {
                tv_offline_time.setVisibility(View.GONE);
            }
            // The listener is attached only for offline cards and reports HELP with groupPosition
            // and this card's position.
            help_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(groupPosition, position, DeviceMainPageHelper.ClickType.HELP);
                }
            });
        } else {
            offline_tip_container.setVisibility(View.GONE);
            play_btn.setVisibility(View.VISIBLE);
        }
        // The device is looked up in the device cache by id. A device that shares to others
        // therefore badges every one of its channels, even a channel without its own share flag.
        // On a cache miss, only the channel's own flags count.
        DHDevice dhDevice = AppServices.getDeviceCacheManager().getDevice(item.getDeviceId());
        if (item.isShared() || item.hasSharedToOthers() || (dhDevice != null && dhDevice.hasSharedToOthers())) {
            share_img.setVisibility(View.VISIBLE);
            // Any badged card that is not shared in gets the outgoing icon, whether the channel or
            // its device shares out. Shared-in cards get the incoming icon.
            share_img.setImageResource(!item.isShared() ? R.drawable.home_icon_passagewayshare : R.drawable.home_icon_passagewaysharein);
        } else {
            share_img.setVisibility(View.GONE);
        }
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // Height keeps 16:9 to the width. For example, at 1080 px and density 3 the card is (1080
        // - 30) * 5 / 7 = 750 px wide and 750 * 9 / 16 = 421 px high after integer division.
        float density = context.getResources().getDisplayMetrics().density;
        // 图片高度比例
        layoutParams.width = (int) (width - 10 * density) * 5 / 7;
        layoutParams.height = layoutParams.width * 9 / 16;
        if (position == 0) {
            //第一个图片距离屏幕左侧10dp
            ((RelativeLayout.LayoutParams) layoutParams).leftMargin = (int) (10 * density);
        }
        ((RelativeLayout.LayoutParams) layoutParams).rightMargin = (int) (10 * density);
        holder.itemView.setLayoutParams(layoutParams);
    }
}
