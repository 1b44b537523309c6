/*
 * Renders one IoT device as a tile in the home grid, showing its icon, name, online state and,
 * when present, a switch-state image, and forwards taps to a listener with the tile's position.
 * bind stores the device, sizes the tile and sets the listener. It then runs updateInfo followed
 * by updateSwitchState, and that order matters because updateSwitchState overwrites the state text
 * and image visibility that updateInfo set. Taps on the state image and on the content area map to
 * different click types, and the state image's listener is detached while the device is waiting.
 */
package com.mm.android.devicehomemodule.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mm.android.devicehomemodule.R;
import com.mm.android.devicehomemodule.helper.DeviceHomeHelper;
import com.mm.android.mobilecommon.entity.device.DHIot;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

import pl.droidsonroids.gif.GifImageView;

public class IotSmallItem extends LinearLayout implements View.OnClickListener {

    protected View content;
    protected ImageView iotTypeIcon;
    protected ImageView onlineStateIcon;
    protected TextView nameText;
    protected GifImageView stateImage;
    protected TextView onlineStateText;
    protected int position = 0;
    protected int childIndex = 0;

    protected ItemClickListener itemClickListener;
    /**
     * Replaced on every bind. updateInfo and updateSwitchState read it without a null check, so
     * bind needs a non-null device.
     */
    private DHIot iot;
    private View iconCard;

    public IotSmallItem(Context context) {
        super(context);
        init(context);
    }

    public IotSmallItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IotSmallItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_iot_small_item, this);
        findViews();
    }

    private void findViews() {
        iconCard = findViewById(R.id.icon_card);
        content = findViewById(R.id.content);
        iotTypeIcon = (ImageView) findViewById(R.id.img_iot_type);
        stateImage = (GifImageView) findViewById(R.id.img_state);
        onlineStateIcon = (ImageView) findViewById(R.id.img_online_state);
        nameText = (TextView) findViewById(R.id.tv_name);
        // Keeps long names on a single line ending in an ellipsis.
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        nameText.setLines(1);
        onlineStateText = (TextView) findViewById(R.id.tv_online_state);
        // The type icon is registered too, but onClick maps only the state-image and content ids,
        // so taps on the icon are only tracked.
        iotTypeIcon.setOnClickListener(this);
        stateImage.setOnClickListener(this);
        content.setOnClickListener(this);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setChildIndex(int index) {
        this.childIndex = index;
    }

    public void bind(int position, int index, DHIot dhIot, ItemClickListener itemClickListener) {
        this.iot = dhIot;
        setLayoutParam(index);
        setItemClickListener(itemClickListener);
        updateInfo();
        updateSwitchState();
        setPosition(position);
    }

    /**
     * Uses the same half-width, 16:9 sizing as the channel tile, plus 18 dp. For example, 1080 px
     * at density 3 gives 510 px wide and 286 + 54 = 340 px high.
     */
    private void setLayoutParam(int index) {
        int width = (getResources().getDisplayMetrics().widthPixels - ClickUtils.dp2px(getContext(), 20.0f)) / 2;
        int height = width * 9 / 16;
        height += ClickUtils.dp2px(getContext(), 18.0f);
        ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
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

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private void updateInfo() {
        nameText.setText(iot.getName());
        // The icon loads only for a non-empty URL. Otherwise the view shows the default icon.
        if (iot.getProductIcon() != null && !"".equals(iot.getProductIcon())) {
            Glide.with(getContext()).load(iot.getProductIcon()).placeholder(R.drawable.iot_icon_default)
                    .error(R.drawable.iot_icon_default).into(iotTypeIcon);
        } else {
            // Clearing Glide's request first stops an earlier load on a recycled view from later
            // replacing the default icon.
            Glide.with(getContext()).clear(iotTypeIcon);
            iotTypeIcon.setImageResource(R.drawable.iot_icon_default);
        }
        // The status is compared with offline ignoring case. Any other value, including null,
        // counts as online.
        int onLine = R.string.mobile_common_online;
        if ("offline".equalsIgnoreCase(iot.getStatus())) {
            onLine = R.string.common_offline;
        }
        onlineStateText.setText(onLine);

        // Offline tiles fade the icon to half opacity and hide the state image as INVISIBLE.
        // updateSwitchState then sets it to GONE for the same offline status.
        if ("offline".equalsIgnoreCase(iot.getStatus())) {
            iotTypeIcon.setAlpha(0.5f);
            stateImage.setVisibility(View.INVISIBLE);
            onlineStateIcon.setImageResource(R.drawable.home_icon_offline);
            nameText.setTextColor(getContext().getResources().getColor(R.color.c52));
        } else {
            iotTypeIcon.setAlpha(1.0f);
            stateImage.setVisibility(View.VISIBLE);
            onlineStateIcon.setImageResource(R.drawable.home_icon_online);
            nameText.setTextColor(getContext().getResources().getColor(R.color.c40));
        }
    }

    /**
     * The state image is shown only when the properties and their get_$1001 value exist and the
     * device is not offline. A value of 1 selects the on image and text, and any other value
     * selects the off pair, replacing the online text from updateInfo.
     */
    private void updateSwitchState() {
        if (iot.getProperties() == null
                || iot.getProperties().get_$1001() == null
                || "offline".equalsIgnoreCase(iot.getStatus())) {
            stateImage.setVisibility(View.GONE);
        } else {
            if (iot.getProperties().get_$1001() == 1) {
                stateImage.setImageResource(R.drawable.iot_btn_switchon);
                onlineStateText.setText(R.string.home_iot_state_on);
            } else {
                stateImage.setImageResource(R.drawable.iot_btn_switchoff);
                onlineStateText.setText(R.string.home_iot_state_off);
            }
            // The listener is reattached on every bind before the waiting check, so a tile that
            // leaves the waiting state becomes clickable again.
            stateImage.setOnClickListener(this);
            // Unlike the offline checks, this comparison is case-sensitive. A waiting device shows
            // the waiting image and ignores taps on it.
            if ("waiting".equals(iot.getStatus())) {
                stateImage.setImageResource(R.drawable.iot_icon_waiting);
                stateImage.setOnClickListener(null);
            }
            stateImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * As in the channel tile, every path ends with the tracking call. A missing listener or a fast
     * double click stops the callback, and only the state-image and content ids are mapped to
     * click types.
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
        if (i == R.id.img_state) {
            itemClickListener.onItemClick(position, DeviceHomeHelper.ClickType.IOT_SET_PROpPERTIES);
        } else if (i == R.id.content) {
            itemClickListener.onItemClick(position, DeviceHomeHelper.ClickType.IOT_RN_INFO);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
