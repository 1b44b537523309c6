/*
 * Shows one DHAp as a compact cell sized for a row of three. bind stores the ap, sizes and spaces
 * the cell from its column, records the position and listener, fills the texts and share icon
 * through DeviceHomeHelper.setApInfo, and finally dims the cell when the ap or its device is
 * offline. A tap on the container reaches onClick, which reports the stored position with
 * AP_SETTINGS to the listener unless no listener is set or the tap is a fast repeat. Every tap
 * path ends with a SensorsDataAutoTrackHelper report.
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

import com.mm.android.devicehomemodule.R;
import com.mm.android.devicehomemodule.helper.DeviceHomeHelper;
import com.mm.android.mobilecommon.entity.device.DHAp;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

public class ApSmallItem extends LinearLayout implements View.OnClickListener {

    private View container;
    private View content;
    private TextView apTxt;
    private TextView offlineTxt;
    private TextView defendTxt;
    private ImageView shareImg;

    private DHAp ap;
    protected ItemClickListener itemClickListener;
    protected int position = 0;
    protected int childIndex = 0;

    public ApSmallItem(Context context) {
        super(context);
        inflateLayout(context);
    }

    public ApSmallItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public ApSmallItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    private void inflateLayout(Context context){
        LayoutInflater.from(context).inflate(R.layout.widget_ap_small_item, this);
        initViews();
    }

    private void initViews() {
        container = findViewById(R.id.ap_container);
        apTxt = (TextView) findViewById(R.id.ap_txt);
        offlineTxt = (TextView) findViewById(R.id.ap_offline_txt);
        defendTxt = (TextView) findViewById(R.id.ap_defend_txt);
        shareImg = (ImageView) findViewById(R.id.ap_share_img);
        content = findViewById(R.id.content);

        // Only the container is clickable, so onClick only ever receives this view.
        container.setOnClickListener(this);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setPosition(int position) {
        this.position = position;
    }
    public void setChildIndex(int childIndex) {
        this.childIndex = childIndex;
    }

    public void bind(DHAp ap, int position, ItemClickListener itemClickListener, int column) {
        setAp(ap);
        setLayoutParam(column);
        setPosition(position);
        setItemClickListener(itemClickListener);

        DeviceHomeHelper.setApInfo(getContext(), ap, apTxt, offlineTxt, defendTxt, shareImg);

        // ap and its device are dereferenced here, so bind needs a non-null ap. The device status
        // is compared ignoring case, while the ap status must equal the enum name exactly.
        boolean isOffLine =  "offline".equalsIgnoreCase(ap.getDhDevice().getStatus()) || DHAp.ApStatus.offline.name().equals(ap.getApStatus());
        container.setAlpha(isOffLine? 0.5f : 1f);
    }

    /**
     * A null ap keeps whatever ap was stored before.
     */
    private void setAp(DHAp ap) {
        if (ap != null) {
            this.ap = ap;
        }
    }

    // 每行三个条目，按所在列计算条目宽高和左右边距
    private void setLayoutParam(int column) {
        // Worked case, with a 1080 px wide screen and dp2px giving 15, 90 and 30 for 5, 30 and 10
        // dp: itemWidth is (1080 - 90) / 3 = 330, containerPadding is 360 - 330 - 15 = 15,
        // contentPadding is 30 - 15 = 15, and itemHeight is 330 * 9 / 16 = 185.
        int conWidth = getResources().getDisplayMetrics().widthPixels;
        int itemPadding = ClickUtils.dp2px(getContext(), 5);
        int conThird = conWidth / 3;
        int itemWidth = (conWidth - ClickUtils.dp2px(getContext(), 30)) / 3;
        int containerPadding = conThird - itemWidth -  itemPadding;
        int contentPadding = ClickUtils.dp2px(getContext(),10) - containerPadding;
        // If either padding comes out negative, the whole step is skipped and the previous size
        // and margins stay.
        if (containerPadding >= 0 && contentPadding >= 0) {

            int itemHeight = itemWidth * 9 / 16;
            ViewGroup.LayoutParams params = content.getLayoutParams();
            // Layout params are reassigned only when the size changes, so rebinding with the same
            // column does not request a new layout.
            if(params.width != itemWidth || params.height != itemHeight) {
                params.width = itemWidth;
                params.height = itemHeight;
                content.setLayoutParams(params);
            }

            // The second and fourth margins are always itemPadding. Column 0 puts itemPadding then
            // containerPadding in the other two slots, column 2 the reverse, and column 1 uses
            // contentPadding in both. Any column other than 0 or 1 is laid out as the last one.
            if (column == 0) {
                ClickUtils.setMargins(container, itemPadding, itemPadding, containerPadding, itemPadding);
            } else if (column == 1) {
                ClickUtils.setMargins(container, contentPadding, itemPadding, contentPadding, itemPadding);
            } else {
                ClickUtils.setMargins(container, containerPadding, itemPadding, itemPadding, itemPadding);
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Without a listener the tap is only reported to tracking.
        if (itemClickListener == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        if (ClickUtils.isFastDoubleClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        if (view.getId() == R.id.ap_container) {
            itemClickListener.onItemClick(position, DeviceHomeHelper.ClickType.AP_SETTINGS);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
