/*
 * Renders the title row for one DHChannel: its name, a share badge and icons for upgrade, cloud
 * storage, battery and Wi-Fi, plus a more-options button. bind stores the channel, position and
 * listener, resets the icons, and recomputes each part from the channel and from its parent device
 * in the UnifiedApi device cache. In SMALL_DEVICE mode it then hides the four state icons again,
 * whatever the update methods decided. Each icon update method first hides its icon and returns
 * early on the first unmet condition, so it can be called on its own to refresh. A tap on any of
 * the five clickable icons is passed to the listener as a ClickType together with the stored
 * position.
 */
package com.mm.android.devicehomemodule.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.devicedatamodule.helper.DeviceDataModuleHelper;
import com.mm.android.devicehomemodule.R;
import com.mm.android.devicehomemodule.constract.DeviceMode;
import com.mm.android.devicehomemodule.helper.DeviceHomeHelper;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.utils.DateUtils;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.oemconfigmodule.config.OemConfig;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

public class ChannelChildTitle extends LinearLayout implements View.OnClickListener{

    protected ItemClickListener itemClickListener;

    protected DHChannel channel;
    /**
     * Stays LARGE_DEVICE until the first bind, and is replaced on every bind.
     */
    protected DeviceMode deviceMode = DeviceMode.LARGE_DEVICE;
    protected int position = 0;

    protected TextView channelName;
    protected ImageView upgradeStateImg;
    protected ImageView moreOptionsImg;
    protected ImageView powerStateImg;
    protected ImageView wifiStateImg;
    protected ImageView cloudStateImg;
    protected ImageView shareState;

    public ChannelChildTitle(Context context) {
        super(context);
        inflateLayout(context);
    }

    public ChannelChildTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public ChannelChildTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    private void inflateLayout(Context context){
        LayoutInflater.from(context).inflate(R.layout.widget_channel_child_title, this);
        findViews();
    }

    private void findViews() {
        shareState = (ImageView) findViewById(R.id.share_state);
        channelName = (TextView) findViewById(R.id.tv_channel_name);
        upgradeStateImg = (ImageView) findViewById(R.id.img_upgrade_state);
        moreOptionsImg = (ImageView) findViewById(R.id.more_options_img);
        cloudStateImg = (ImageView) findViewById(R.id.cloud_state_img);
        powerStateImg = (ImageView) findViewById(R.id.power_state_img);
        wifiStateImg = (ImageView) findViewById(R.id.wifi_state_img);

        // The name and the share badge get no listener, so tapping them does nothing here.
        moreOptionsImg.setOnClickListener(this);
        upgradeStateImg.setOnClickListener(this);
        cloudStateImg.setOnClickListener(this);
        powerStateImg.setOnClickListener(this);
        wifiStateImg.setOnClickListener(this);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void bind(DeviceMode deviceMode, DHChannel channel, int position, ItemClickListener itemClickListener) {
        setChannel(channel);
        resetStateIcons();
        setPosition(position);
        setItemClickListener(itemClickListener);
        updateShareState();
        updateName();
        updateUpgradeState();
        updateCloudState();
        updatePowerState();
        updateWifiState();

        // The mode is applied after all the updates, so SMALL_DEVICE hides these icons whatever
        // the channel state is. Only the share badge and the more-options button can remain.
        this.deviceMode = deviceMode;
        switch (this.deviceMode) {
            case SMALL_DEVICE:
                upgradeStateImg.setVisibility(GONE);
                wifiStateImg.setVisibility(GONE);
                powerStateImg.setVisibility(GONE);
                cloudStateImg.setVisibility(GONE);
                break;
            case LARGE_DEVICE:
                break;
        }
    }
    private void setChannel(DHChannel channel) {
        this.channel = channel;
    }

    /**
     * This also makes the more-options button visible, and nothing else in this class hides it.
     */
    public void resetStateIcons(){
        upgradeStateImg.setVisibility(GONE);
        wifiStateImg.setVisibility(GONE);
        powerStateImg.setVisibility(GONE);
        cloudStateImg.setVisibility(GONE);
        moreOptionsImg.setVisibility(VISIBLE);
    }

    public void updateShareState() {

        shareState.setVisibility(View.GONE);
        if (channel == null) {
            return ;
        }

        // The share badge appears only when DeviceDataModuleHelper reports that the channel's
        // device has multiple channels.
        if (!DeviceDataModuleHelper.hasMultipleChannelsByChannel(channel)) {
            return;
        }

        if (channel.isShared() || channel.hasSharedToOthers()) {
            shareState.setVisibility(View.VISIBLE);
            // A channel shared to this user gets the "shared" icon even if it is also shared
            // onward to others.
            if (channel.isShared()) {
                shareState.setImageResource(R.drawable.home_icon_shared_dark);
            } else {
                shareState.setImageResource(R.drawable.home_icon_share_dark);
            }
        }
    }

    public void updateName() {
        String name = channel == null? "" : channel.getChannelName();
        channelName.setText(name);
        // The name colour follows the offline check: c52 when the channel is offline, c40
        // otherwise.
        channelName.setTextColor(getResources().getColor(DeviceDataModuleHelper.isChannelOffline(channel) ? R.color.c52 : R.color.c40));
    }

    public void updateUpgradeState() {
        upgradeStateImg.setVisibility(GONE);
        if (channel == null) {
            return ;
        }
        // The upgrade icon needs every check below to pass, in this order: the parent device is
        // cached and not P2P, the channel is online, the parent is not shared, and the channel can
        // be upgraded.
        DHDevice parentDevice = UnifiedApi.getDeviceCacheManager().getDevice(channel.getDeviceId());

        // P2P 设备无升级
        if (null == parentDevice || parentDevice.isP2PDevice()) {
            return;
        }

        //状态为离线时，隐藏设备更新图标
        if (DeviceDataModuleHelper.isChannelOffline(channel)) {
            return;
        }

        //在线的共享设备隐藏
        if (parentDevice != null && parentDevice.isShare()) {
            return;
        }

        if (channel.isCanBeUpgrade()) {
            upgradeStateImg.setVisibility(VISIBLE);
        }
    }

    public void updateCloudState() {
        cloudStateImg.setVisibility(GONE);
        if (channel == null) {
            return ;
        }

        // For the cloud icon, the checks run in this order: the channel is not shared to this
        // user, cloud storage is enabled in the OEM config, the device has the CloudStorage
        // ability, and the parent is cached and not P2P.
        if (channel.isShared()) {
            return;
        }

        if (!OemConfig.getInstance().isCloudStorageEnabled()) {
            return ;
        }

        if (!channel.hasAbilityInDevice("CloudStorage")) {
            return;
        }

        DHDevice parentDevice = UnifiedApi.getDeviceCacheManager().getDevice(channel.getDeviceId());
        // P2P 设备不显示云存储状态
        if (null == parentDevice || parentDevice.isP2PDevice()){
            return;
        }

        // From here on the icon is always shown; only its image varies.
        cloudStateImg.setVisibility(VISIBLE);
        // The strategy status is matched against "using" ignoring case. A using strategy whose
        // expiry time, parsed in the UTC pattern below, has passed gets the unusual icon. Any
        // other status gets the no-cloud icon.
        if (DHChannel.StorageStatus.using.name().equalsIgnoreCase(channel.getStorageStrategyStatus())) {
            if (DeviceStateChecker.isExpired(DateUtils.parse(channel.getStorageStrategyExpireTime(), "yyyyMMdd'T'HHmmss'Z'"))) {
                cloudStateImg.setImageResource(R.drawable.home_icon_cloud_unsual);
            } else {
                cloudStateImg.setImageResource(R.drawable.home_icon_cloud_using);
            }
        } else {
            cloudStateImg.setImageResource(R.drawable.home_icon_nocloudoffline);
        }
    }

    public void updatePowerState() {
        powerStateImg.setVisibility(GONE);
        if (channel == null) {
            return ;
        }

        DHDevice parentDevice = UnifiedApi.getDeviceCacheManager().getDevice(channel.getDeviceId());
        //P2P设备没有电量显示
        if (null == parentDevice || parentDevice.isP2PDevice()) {
            return;
        }

        if (com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper.supportsElectricInList(parentDevice, channel, com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper.ListMode.CHANNEL)) {
            // The level and the type each fall back separately to the parent device's values when
            // the channel has none. The minimum electric value of the chosen info is used as the
            // level.
            int electricQte = (channel == null || channel.getElectricInfo() == null) ? parentDevice.getElectricInfo().getMinElectric() : channel.getElectricInfo().getMinElectric();
            String electricType = channel == null || channel.getElectricType() == null ? parentDevice.getElectricType() : channel.getElectricType();
            com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper.setElectricIcon(powerStateImg, electricType, electricQte, channel.getStatus(), 0);
        }
    }

    public void updateWifiState() {

        wifiStateImg.setVisibility(GONE);
        if (channel == null) {
            return ;
        }

        DHDevice parentDevice = UnifiedApi.getDeviceCacheManager().getDevice(channel.getDeviceId());
        // P2P 设备不显示WiFi状态
        if (null == parentDevice || parentDevice.isP2PDevice()){
            return;
        }

        if (com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper.supportsWifiInList(parentDevice, channel, com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper.ListMode.CHANNEL)) {
            // Intensity and link-enable fall back to the parent independently. For example, a
            // channel with an intensity but no link-enable uses its own intensity and the parent's
            // link-enable.
            String wifiIntensity = channel.getWifiIntensity()==null?parentDevice.getWifiIntensity():channel.getWifiIntensity();
            String wifiLinkEnable = channel.getWifiLinkEnable()==null?parentDevice.getWifiLinkEnable():channel.getWifiLinkEnable();
            com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper.setWifiSignalIcon(wifiStateImg, wifiLinkEnable, wifiIntensity, channel.getStatus(), 0);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Every path, including the early returns, reports the tap to SensorsDataAutoTrackHelper.
        if (itemClickListener == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        if (ClickUtils.isFastDoubleClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        // Each of the five icons registered in findViews maps to its own ClickType.
        int id = view.getId();
        if (id == R.id.more_options_img) {
            itemClickListener.onItemClick(position, DeviceHomeHelper.ClickType.MORE_OPTIONS);
        } else if (id == R.id.power_state_img) {
            itemClickListener.onItemClick(position, DeviceHomeHelper.ClickType.POWER_STATE);
        } else if (id == R.id.wifi_state_img) {
            itemClickListener.onItemClick(position, DeviceHomeHelper.ClickType.WIFI_STATE);
        } else if (id == R.id.cloud_state_img) {
            itemClickListener.onItemClick(position, DeviceHomeHelper.ClickType.CLOUD_STATE);
        } else if (id == R.id.img_upgrade_state) {
            itemClickListener.onItemClick(position, DeviceHomeHelper.ClickType.UPGRADE_STATE);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
