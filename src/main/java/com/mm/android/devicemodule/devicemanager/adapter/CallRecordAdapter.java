/*
 * Lists call records as rows with a status label and a formatted local time. Answered calls are
 * coloured differently from all other statuses. The divider under the last row is hidden.
 */
package com.mm.android.devicemodule.devicemanager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.adapter.CommonAdapter;
import com.mm.android.mobilecommon.common.ViewHolder;
import com.mm.android.mobilecommon.entity.things.CallRecordInfo;
import com.mm.android.mobilecommon.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CallRecordAdapter extends CommonAdapter<CallRecordInfo> {

    public CallRecordAdapter(List<CallRecordInfo> list, Context context) {
        super(R.layout.item_call_record_list, list, context);
    }

    /**
     * Maps a call status to a string resource. Only answer gets the answered text; call and every
     * other status fall through to the refused text.
     */
    public int getStatusText(CallRecordInfo.CallStatus status) {
        int statusIds;
        switch (status) {
            case call:
                statusIds = R.string.device_manager_call_status_refuse;
                break;
            case answer:
                statusIds = R.string.device_manager_call_status_answer;
                break;
            default:
                statusIds = R.string.device_manager_call_status_refuse;
                break;
        }
        return statusIds;
    }

    @Override
    public void bindView(ViewHolder holder, CallRecordInfo data, int position, ViewGroup parent) {
        TextView callStatusTv = (TextView) holder.findView(R.id.call_record_name);
        TextView callTimeTv = (TextView) holder.findView(R.id.call_record_time);
        if (data != null) {
            // Visibility is set in both branches because a recycled row may have hidden its
            // divider while it was last.
            if (position == getCount() - 1) {
                holder.findView(R.id.divider).setVisibility(View.GONE);//最后一项，隐藏下分割线
            } else {
                holder.findView(R.id.divider).setVisibility(View.VISIBLE);
            }
            callStatusTv.setText(getStatusText(data.getStatus()));
            // The stored local time is a compact string with a literal T between the date and the
            // time. It is parsed here and then reformatted to the short year/month/day hour:minute
            // form.
            Date time = DateUtils.parse(data.getLocalTime(),
                    "yyyyMMdd'T'HHmmss");
            SimpleDateFormat formatter = new SimpleDateFormat("yy/MM/dd HH:mm");
            Date date = new Date(time.getTime());
            callTimeTv.setText(formatter.format(date));
            // Answered calls use colours c40 for the status and c51 for the time; every other
            // status uses c30 for both.
            boolean bIsAnswered = data.getStatus() == CallRecordInfo.CallStatus.answer;
            if (bIsAnswered) {
                callStatusTv.setTextColor(context.getResources().getColor(R.color.c40));
                callTimeTv.setTextColor(context.getResources().getColor(R.color.c51));
            } else {
                callStatusTv.setTextColor(context.getResources().getColor(R.color.c30));
                callTimeTv.setTextColor(context.getResources().getColor(R.color.c30));
            }
        }
    }

}
