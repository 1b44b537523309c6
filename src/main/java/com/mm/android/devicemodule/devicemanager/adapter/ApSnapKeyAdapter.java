/*
 * Binds each snap key item to a list row showing the key text, a time string, a title icon and a
 * status icon. Colour and title icon are applied only when the item supplies a nonzero resource
 * id.
 */
package com.mm.android.devicemodule.devicemanager.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.entity.IApSnapKeyItem;
import com.mm.android.mobilecommon.base.adapter.CommonAdapter;
import com.mm.android.mobilecommon.common.ViewHolder;

import java.util.List;

public class ApSnapKeyAdapter extends CommonAdapter<IApSnapKeyItem> {

    public ApSnapKeyAdapter(List<IApSnapKeyItem> list, Context context) {
        super(R.layout.item_ap_snap_key_list, list, context);
    }

    @Override
    public void bindView(ViewHolder holder, IApSnapKeyItem data, int position,
                  ViewGroup parent) {
        TextView tv1 = (TextView) holder.findView(R.id.tv_snapkey);
        TextView tv2 = (TextView) holder.findView(R.id.tv_time);
        ImageView statusImg = (ImageView) holder.findView(R.id.iv_title);

        ImageView stateImg=(ImageView)holder.findView(R.id.iv_status);

        if (data != null) {
            tv1.setText(data.getSnapKey());
            tv2.setText(data.getTimeStr(false));
            // A colour id of 0 means none, and the setColor calls are skipped; both text views
            // then keep whatever colour the row view already had.
            if (data.getStringColorId() != 0) {
                tv1.setTextColor(context.getResources().getColor(data.getStringColorId()));
                tv2.setTextColor(context.getResources().getColor(data.getStringColorId()));
            }
            // A zero title resource likewise leaves the current image in place.
            if(data.getTitleResId()!=0){
                statusImg.setImageResource(data.getTitleResId());
            }
            // The status image is set unconditionally, so the item must always return a usable
            // drawable id.
            stateImg.setImageResource(data.getStatusImgId());
        }
    }

}
