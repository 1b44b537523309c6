/*
 * Renders one camera channel as a tile in a two-column home grid and reports taps to a listener,
 * along with the tile's position. bind is the entry point. It takes the channel and looks up its
 * device in the device cache, sizes the tile and resets every overlay to a default look. It then
 * runs loadCover, updateOfflineState, updateCoverState, bindChildTitle and updateLockState in that
 * order. The reset must come first because some update steps change an overlay in only one
 * direction: the play button is only ever hidden, and the cover dimmer is left alone when the
 * camera cannot be closed.
 */
package com.mm.android.devicehomemodule.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.devicedatamodule.helper.DeviceDataModuleHelper;
import com.mm.android.devicehomemodule.R;
import com.mm.android.devicehomemodule.helper.DeviceHomeHelper;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DeviceSmallItem extends LinearLayout implements View.OnClickListener {

    /**
     * Looked up from the device cache by the channel's device id in bindChannel. It can be null,
     * and both the offline and lock updates check for that.
     */
    protected DHDevice device;
    protected DHChannel channel;

    protected View content;
    protected ImageView coverImage;
    protected View coverBg;
    protected ChannelChildTitle channelTitle;
    protected View offlineLayout;
    protected TextView offlineHelp;
    protected TextView lockState;
    protected ImageView playButton;

    /**
     * The adapter position handed back in every click callback and passed on to the child title.
     */
    protected int position = 0;
    /**
     * Set in bindChannel from the channel's integer channel id.
     */
    protected int childIndex = 0;

    protected ItemClickListener itemClickListener;
    /**
     * Fetched again on every bind. loadCover uses it to build the auto-cover URL and skips that
     * step when it is null.
     */
    private com.mm.android.unifiedapimodule.app.AppProvider unifiedApi;
    private View iconCard;

    public DeviceSmallItem(Context context) {
        super(context);
        init(context);
    }

    public DeviceSmallItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DeviceSmallItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_device_small_item, this);
        findViews();
    }

    private void findViews() {
        iconCard = findViewById(R.id.icon_card);
        content = findViewById(R.id.content);
        coverImage = (ImageView) findViewById(R.id.cover_img);
        coverBg = findViewById(R.id.cover_bg);
        channelTitle = (ChannelChildTitle) findViewById(R.id.channel_title);
        offlineLayout = findViewById(R.id.layout_offline);
        offlineHelp = (TextView) findViewById(R.id.tv_offline_help);
        lockState = (TextView) findViewById(R.id.tv_lock_state);
        playButton = (ImageView) findViewById(R.id.play_btn);
        lockState.setOnClickListener(this);
        offlineHelp.setOnClickListener(this);
        content.setOnClickListener(this);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setChildIndex(int index) {
        this.childIndex = index;
    }

    /**
     * bindChannel must run first so that the update steps see the new channel and device.
     * setPosition runs before bindChildTitle so the title receives the current position rather
     * than the previous one.
     */
    public void bind(DHChannel channel, final int position, ItemClickListener clickListener, int index) {
        bindChannel(channel);
        setLayoutParam(index);
        applyDefaultState();
        setItemClickListener(clickListener);
        setPosition(position);

        loadCover();
        updateOfflineState();
        updateCoverState();
        bindChildTitle();
        updateLockState();
    }

    /**
     * When the channel is null, the channel, device and child index keep whatever the previous
     * bind stored.
     */
    private void bindChannel(DHChannel channel) {
        unifiedApi = UnifiedApi.getAppProvider();
        if (channel != null) {
            this.channel = channel;
            device = UnifiedApi.getDeviceCacheManager().getDevice(this.channel.getDeviceId());
            setChildIndex(this.channel.getChannelIdInterValue());
        }
    }

    // Two items per row, cover area kept at 16:9
    private void setLayoutParam(int index) {
        // For example, a 1080 px wide screen at density 3 (where dp2px gives 60) yields a width of
        // (1080 - 60) / 2 = 510 px and a height of 510 * 9 / 16 = 286 px, because integer division
        // drops the fraction.
        int width = (getResources().getDisplayMetrics().widthPixels - ClickUtils.dp2px(getContext(), 20.0f)) / 2;
        int height = width * 9 / 16;
        ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
        // The params are reassigned only when the size differs, so rebinding a tile of the same
        // size does not trigger another layout request.
        if (layoutParams.width != width || layoutParams.height != height) {
            layoutParams.width = width;
            layoutParams.height = height;
            content.setLayoutParams(layoutParams);
        }

        if (index == 0) {
            ClickUtils.setMargins(iconCard, ClickUtils.dp2px(getContext(), 5.0f), ClickUtils.dp2px(getContext(), 10.0f), ClickUtils.dp2px(getContext(), 5.0f), 0);
        } else {
            ClickUtils.setMargins(iconCard, ClickUtils.dp2px(getContext(), 5.0f), ClickUtils.dp2px(getContext(), 10.0f), ClickUtils.dp2px(getContext(), 5.0f), 0);
        }
    }

    /**
     * This is the baseline for an online tile: cover and play button shown, and dimmer, title,
     * offline panel and lock text hidden. The later steps switch parts on or off starting from
     * this state.
     */
    private void applyDefaultState() {
        coverImage.setVisibility(VISIBLE);
        coverBg.setVisibility(GONE);
        channelTitle.setVisibility(GONE);
        offlineLayout.setVisibility(GONE);
        lockState.setVisibility(GONE);
        playButton.setVisibility(VISIBLE);
        playButton.setImageResource(R.drawable.home_btn_smallmode_play);
    }

    /**
     * The cover is made non-clickable before the null check, so this holds even with no channel.
     */
    public void loadCover() {
        coverImage.setClickable(false);
        if (channel == null) {
            return;
        }
        String url = channel.getPicUrl();

        String imageUrl = url;
        // The stored picture URL is used unless the picture type matches the auto cover-mode name,
        // ignoring case. In that case the app provider builds the URL from the device and channel
        // ids.
        if (DHChannel.CoverMode.auto.name().equalsIgnoreCase(channel.getPicType())) {
            if (unifiedApi != null) {
                imageUrl = unifiedApi.getCoverUrl(channel.getDeviceId(), channel.getChannelId());
            }
        }
        DisplayImageOptions options = com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper.createDefaultImageOptionsBuilder().build();
        ImageLoader.getInstance().displayImage(imageUrl, coverImage, options, UnifiedApi.getAppProvider().createLoadingListener(channel.getDeviceId()));
    }

    /**
     * Hiding the dimmer and offline panel first clears an earlier offline look when the channel is
     * now online, or when the channel or device is missing. An offline channel gets both shown and
     * its play button hidden.
     */
    public void updateOfflineState() {
        coverBg.setVisibility(View.GONE);
        offlineLayout.setVisibility(View.GONE);
        if (channel == null || device == null) {
            return;
        }
        if (!DeviceDataModuleHelper.isChannelOffline(channel)) {
            return;
        }

        coverBg.setVisibility(View.VISIBLE);
        offlineLayout.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        device.getLastOfflineTime();
        if (DeviceDataModuleHelper.usesChannelOfflineTime(channel)) {
            channel.getLastOfflineTime();
        }
    }

    /**
     * This applies only to online channels whose device reports the CloseCamera ability. Offline
     * channels return early so the dimmer shown by updateOfflineState stays visible, which is why
     * this step runs after that one.
     */
    public void updateCoverState() {
        if (channel == null) {
            return;
        }
        if (DeviceDataModuleHelper.isChannelOffline(channel)) {
            return;
        }
        if (!channel.hasAbilityInDevice("CloseCamera")) {
            return;
        }

        // The dimmer is shown when the camera status equals the on name of CameraStatus, ignoring
        // case, and hidden for any other status.
        if (DHChannel.CameraStatus.on.name().equalsIgnoreCase(channel.getCameraStatus())) {
            coverBg.setVisibility(View.VISIBLE);
        } else {
            coverBg.setVisibility(View.GONE);
        }
    }

    /**
     * Always shows the title, even with a null channel, and gives it the same position and
     * listener so that the title's own taps report this tile's position.
     */
    public void bindChildTitle() {
        channelTitle.setVisibility(VISIBLE);
        channelTitle.bind(com.mm.android.devicehomemodule.constract.DeviceMode.SMALL_DEVICE, channel, position, itemClickListener);
    }

    /**
     * The lock text starts hidden. It is handed to DeviceHomeHelper.showLockState, together with
     * the device status and lock state, only for an online channel whose device passes
     * supportsDlocs.
     */
    public void updateLockState() {
        lockState.setVisibility(View.GONE);
        if (channel == null || device == null) {
            return;
        }
        if (DeviceDataModuleHelper.isChannelOffline(channel)) {
            return;
        }
        if (com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper.supportsDlocs(device)) {
            DeviceHomeHelper.showLockState(lockState, device.getStatus(), device.getLockState());
        }
    }

    /**
     * Every path ends in trackViewOnClick, including the early returns for a missing listener or a
     * fast double click, so each tap is tracked once whether or not the listener hears of it. Ids
     * other than the three listed are only tracked.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (itemClickListener == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (ClickUtils.isFastDoubleClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        int i = v.getId();
        if (i == R.id.tv_lock_state) {
            itemClickListener.onItemClick(position, DeviceHomeHelper.ClickType.LOCK_STATE);
        } else if (i == R.id.tv_offline_help) {
            itemClickListener.onItemClick(position, DeviceHomeHelper.ClickType.HELP);
        } else if (i == R.id.content) {
            itemClickListener.onItemClick(position, DeviceHomeHelper.ClickType.PREVIEW);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
