/*
 * Each ad row's item view is itself an ImageView. The ad's picture URL is loaded into it
 * asynchronously by Universal Image Loader, with the display options from DeviceMainPageHelper.
 * Rows come from BaseRecyclerAdapter with the home_item_advertise layout.
 */
package com.mm.android.devicehomemodule.adpater.home;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.mm.android.devicehomemodule.R;
import com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper;
import com.mm.android.mobilecommon.base.adapter.BaseRecyclerAdapter;
import com.mm.android.mobilecommon.base.adapter.RecyclerViewHolder;
import com.mm.android.mobilecommon.entity.advertise.AdvertiseInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

/** The ads shown beside an empty device list, two to a row. */
public class AdvertiseAdapter extends BaseRecyclerAdapter<AdvertiseInfo> {
    public AdvertiseAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.home_item_advertise);
    }

    @Override
    public void bindItem(RecyclerViewHolder holder, AdvertiseInfo item, int position) {
        ImageLoader.getInstance().displayImage(item.getPicUrl(), (ImageView) holder.itemView, DeviceMainPageHelper.createAdImageOptions());
    }
}
