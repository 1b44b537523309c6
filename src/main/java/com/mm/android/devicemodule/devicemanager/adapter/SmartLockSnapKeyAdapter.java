/*
 * Lists a smart lock's temporary snap keys. Each row shows the key's name, a time chosen by its
 * status, the key code tinted by status and a status picture. getDisplayTime picks which timestamp
 * to show, and bindView parses it as UTC, shifts it by the time zone offset and formats it as
 * year-month-day hour:minute. Row taps are forwarded by position to an optional
 * OnItemClickListener set through setListener.
 */
package com.mm.android.devicemodule.devicemanager.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.adapter.CommonAdapter;
import com.mm.android.mobilecommon.common.ViewHolder;
import com.mm.android.mobilecommon.entity.SmartLockSnapKeyInfo;
import com.mm.android.mobilecommon.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SmartLockSnapKeyAdapter extends CommonAdapter<SmartLockSnapKeyInfo> {
    /**
     * May stay null; each tap checks it, so rows can be shown before a listener is set.
     */
    private SmartLockSnapKeyAdapter.OnItemClickListener listener;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public SmartLockSnapKeyAdapter(List<SmartLockSnapKeyInfo> list, Context context) {
        super(R.layout.item_snap_key_list, list, context);
    }

    /**
     * Unused keys show their creation time, failed and used keys show their last use time. Returns
     * an empty string for null data or any other status, and convert then clears the time view.
     */
    public String getDisplayTime(SmartLockSnapKeyInfo data) {
        String displayTime = "";
        if (data == null) {
            return displayTime;
        } else {
            if (data.getStatus() == SmartLockSnapKeyInfo.SnapKeyStatus.notUsed) { // 未使用，显示创建时间
                displayTime = data.getCreateUtcTime();
            } else if (data.getStatus() == SmartLockSnapKeyInfo.SnapKeyStatus.failed) { // 失败，显示最近使用时间
                displayTime = data.getUtcTime();
            } else if (data.getStatus() == SmartLockSnapKeyInfo.SnapKeyStatus.bUsed) { // 已使用，显示使用时间
                displayTime = data.getUtcTime();
            }

            return displayTime;
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void bindView(ViewHolder holder, final SmartLockSnapKeyInfo info, final int position, ViewGroup parent) {
        RelativeLayout itemLayout = (RelativeLayout) holder.findView(R.id.item_rl);
        TextView nameTextView = (TextView) holder.findView(R.id.snap_key_name);
        TextView timeTextView = (TextView) holder.findView(R.id.snap_key_time);
        TextView numberTextView = (TextView) holder.findView(R.id.snap_key_number);
        ImageView statusImageView = (ImageView) holder.findView(R.id.snap_key_status);

        if (info != null) {
            nameTextView.setText(info.getName());

            String displayTime = getDisplayTime(info);
            if (!TextUtils.isEmpty(displayTime)) {
                // The stored text is in the compact UTC form year-month-day 'T' hour-minute-second
                // 'Z'. The offset from DateUtils is multiplied by 1000, so it is taken in seconds,
                // and an offset of 3600 moves the shown time one hour later.
                long timeMills = DateUtils.parse(displayTime, "yyyyMMdd'T'HHmmss'Z'").getTime() + 1000 * DateUtils.getTimeZoneOffset();
                Date date = new Date(timeMills);
                String dateStr = this.dateFormat.format(date);
                timeTextView.setText(dateStr);
            } else {
                // Cleared explicitly because row views are reused and could still show another
                // key's time.
                timeTextView.setText("");
            }

            int statusRes = 0;
            int color = 0;
            if (info.getStatus() == SmartLockSnapKeyInfo.SnapKeyStatus.notUsed) { // 未使用
                statusRes = R.drawable.pic_defaultpage_temporarykey_useing;
                color = R.color.c10;
            } else if (info.getStatus() == SmartLockSnapKeyInfo.SnapKeyStatus.bUsed) { // 已经使用
                statusRes = R.drawable.pic_defaultpage_temporarykey_used;
                color = R.color.c41;
            } else if (info.getStatus() == SmartLockSnapKeyInfo.SnapKeyStatus.failed) { // 失败状态
                statusRes = R.drawable.pic_defaultpage_temporarykey_failure;
                color = R.color.c42;
            }

            numberTextView.setText(info.getSnapKey());
            // color holds a color resource id, so it is resolved through the context's resources
            // before being applied.
            numberTextView.setTextColor(context.getResources().getColor(color));
            statusImageView.setImageResource(statusRes);

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        // position is captured when the row is bound, so the callback reports the
                        // index the row had at that bind.
                        listener.onItemClick(position);
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
