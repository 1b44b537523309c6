/*
 * Binds each channel row of the home list in large mode to a wide card. The constructor registers
 * the card layout for the channel row type, and bindChannel fills it from the row's DHChannel: its
 * title, cover image, play or offline-help state and a camera-cover toggle. Taps reach the shared
 * itemClickListener, either as a ClickType through report or, for the camera toggle, through
 * MoreSettingListener.
 */
package com.mm.android.devicehomemodule.adpater.home;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.mm.android.devicedatamodule.helper.DeviceDataModuleHelper;
import com.mm.android.devicehomemodule.R;
import com.mm.android.devicehomemodule.constract.DeviceMode;
import com.mm.android.devicehomemodule.helper.DeviceHomeHelper.AdapterItemType;
import com.mm.android.devicehomemodule.helper.DeviceHomeHelper.ClickType;
import com.mm.android.devicehomemodule.p_home.item.ChannelItem;
import com.mm.android.devicehomemodule.views.ChannelChildTitle;
import com.mm.android.devicehomemodule.views.MoreSettingListener;
import com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The large display mode: each channel as a wide card with its cover, its state icons and a
 * camera-cover switch.
 */
public class HomeListExpandableLargeItemAdapter extends BaseHomeListExpandableItemAdapter {
    public HomeListExpandableLargeItemAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(AdapterItemType.TYPE_LEVEL_CHANNEL.ordinal(), R.layout.home_item_large_channel);
    }

    @Override
    protected void bindChannel(BaseViewHolder holder, MultiItemEntity item, int position) {
        final DHChannel channel = ((ChannelItem) item).getChannel();
        ((ChannelChildTitle) holder.getView(R.id.channel_title)).bind(DeviceMode.LARGE_DEVICE, channel, position, itemClickListener);
        ImageView cover = holder.getView(R.id.cover_img);
        // A picture type of "auto" (in any case) makes the app provider build a cover URL from the
        // device and channel ids; any other type, or none, uses the channel's stored picture URL.
        String url = DHChannel.CoverMode.auto.name().equalsIgnoreCase(channel.getPicType())
                ? UnifiedApi.getAppProvider().getCoverUrl(channel.getDeviceId(), channel.getChannelId()) : channel.getPicUrl();
        ImageLoader.getInstance().displayImage(url, cover, DeviceMainPageHelper.createDefaultImageOptionsBuilder().build());
        boolean offline = DeviceDataModuleHelper.isChannelOffline(channel);
        // The play button and the offline help text get opposite flags, so exactly one of the pair
        // is shown, chosen by whether the channel is offline.
        holder.setGone(R.id.play_btn, !offline);
        holder.setGone(R.id.tv_offline_help, offline);
        final ImageView cameraCover = holder.getView(R.id.iv_camera_cover);
        // The toggle appears only for an online channel whose device has the "CloseCamera"
        // ability; its selected state mirrors a camera status of "on".
        cameraCover.setVisibility(!offline && channel.hasAbilityInDevice("CloseCamera") ? View.VISIBLE : View.GONE);
        cameraCover.setSelected(DHChannel.CameraStatus.on.name().equalsIgnoreCase(channel.getCameraStatus()));
        cameraCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap sends the opposite of the current selection as the wanted state and
                // leaves the view unchanged; a listener that is not a MoreSettingListener gets
                // nothing.
                if (itemClickListener instanceof MoreSettingListener) {
                    ((MoreSettingListener) itemClickListener).onSwitchChanged(channel.getDeviceId(), channel.getChannelId(),
                            !cameraCover.isSelected(), ClickType.CAMERA_ACTION);
                }
            }
        });
        report(cover, position, ClickType.PREVIEW);
        report(holder.getView(R.id.tv_offline_help), position, ClickType.HELP);
    }
}
