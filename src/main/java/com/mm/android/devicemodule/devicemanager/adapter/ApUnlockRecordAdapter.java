/*
 * Fills unlock record rows with the record name, a localised label for the key type used and the
 * unlock time. The key type is matched against the password, card and fingerprint types; any other
 * type gets a blank label.
 */
package com.mm.android.devicemodule.devicemanager.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.adapter.CommonAdapter;
import com.mm.android.mobilecommon.common.ViewHolder;
import com.mm.android.mobilecommon.entity.civil.ag.ApUnlockRecordInfo;
import com.mm.android.mobilecommon.entity.device.DHDevice;

import java.text.SimpleDateFormat;
import java.util.List;

public class ApUnlockRecordAdapter extends CommonAdapter<ApUnlockRecordInfo> {

    public ApUnlockRecordAdapter(List<ApUnlockRecordInfo> list, Context context) {
        super(R.layout.item_ap_unlock_record_list, list, context);
    }

    @Override
    public void bindView(ViewHolder holder, ApUnlockRecordInfo data, int position,
                  ViewGroup parent) {
        TextView nameView = (TextView) holder.findView(R.id.tv_name);
        TextView typeView = (TextView) holder.findView(R.id.tv_type);
        TextView timeView = (TextView) holder.findView(R.id.tv_time);

        if (data != null) {
            nameView.setText(data.getName());
            // Starts empty so that an unrecognised or null key type clears the label left from a
            // previously bound record.
            String typeName = "";
            if (data.getType() == DHDevice.KeyType.password) {
                typeName = context.getString(R.string.device_manager_key_type_password);
            } else if (data.getType() == DHDevice.KeyType.card) {
                typeName = context.getString(R.string.device_manager_key_type_card);
            } else if (data.getType() == DHDevice.KeyType.fingerPrint) {
                typeName = context.getString(R.string.device_manager_key_type_fingerprint);
            }
            typeView.setText(typeName);
            // A new formatter is built on each bind, using the default locale and time zone. The
            // pattern gives a two-digit year, month, day and a 24-hour time, and format accepts
            // either a Date or a number of milliseconds.
            timeView.setText(new SimpleDateFormat("yy/MM/dd HH:mm").format(data.getUnlockTime()));
        }
    }

}
