/*
 * Shows the list of IoT product types for the device being added and lets the user pick one. The
 * presenter created in initData loads pages by offset and calls back showTypes, which replaces or
 * extends the adapter's rows, and stopRefresh, which ends the pull-to-refresh spinner. Pull-down
 * reloads from offset 0, while pull-up asks for the next page starting at the current row count.
 * Tapping a row writes its product id into the shared DeviceAddInfo held by DeviceAddInfoManager
 * and then hands navigation to DeviceAddNavigator.
 */
package com.mm.android.deviceaddmodule.p_iot.typechoose;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorreno.pulltorefreshlistview.PullToRefreshBase;
import com.lorreno.pulltorefreshlistview.PullToRefreshListView;
import com.mm.android.deviceaddmodule.R;
import com.mm.android.deviceaddmodule.base.BaseDevAddFragment;
import com.mm.android.deviceaddmodule.contract.IotTypeContract;
import com.mm.android.deviceaddmodule.helper.DeviceAddHelper;
import com.mm.android.deviceaddmodule.helper.DeviceAddNavigator;
import com.mm.android.deviceaddmodule.model.DeviceAddInfoManager;
import com.mm.android.deviceaddmodule.presenter.IotTypePresenter;
import com.mm.android.mobilecommon.base.adapter.BaseListAdapter;
import com.mm.android.mobilecommon.common.ViewHolder;
import com.mm.android.mobilecommon.entity.deviceadd.IotTypeModelInfo.IotTypeMode;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class IotTypeChooseFragment extends BaseDevAddFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, IotTypeContract.View {

    /**
     * Inflated once and kept when the view is re-created, so initViews and initData run only on
     * the first onCreateView.
     */
    View rootView;

    protected PullToRefreshListView listView;
    BaseListAdapter<IotTypeMode> adapter;
    IotTypeContract.Presenter presenter;
    private TextView productNameView;

    public static IotTypeChooseFragment newInstance() {
        IotTypeChooseFragment fragment = new IotTypeChooseFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // viewDestroyed comes from the base class; it is reset here because both the cached path
        // and the fresh path return a live view.
        viewDestroyed = false;
        // A reused rootView may still be attached to its old container, and a view can have only
        // one parent, so it is detached before being returned again.
        if (null != rootView) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_iot_type_choose, container, false);
            initViews(rootView);
            initData();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Switches the shared title bar to its IoT mode every time the view is created, including
        // when the cached rootView is reused.
        DeviceAddHelper.setTitleMode(DeviceAddHelper.TitleMode.IOT);
    }

    @Override
    protected void initViews(View rootView) {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.list_view);

        listView.setOnRefreshListener(this);
        // Labels for the top (pull-down) header are set first, then those for the bottom (pull-up)
        // footer; the boolean pair picks which end each proxy covers.
        listView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.mobile_common_pull_down_to_refresh));
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.mobile_common_data_loading));
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.mobile_common_release_to_refresh));
        listView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.mobile_common_release_to_load));
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.mobile_common_release_to_load));
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.mobile_common_data_loading_more));

        // The adapter starts empty, and rows arrive only through showTypes.
        adapter = new TypeAdapter(R.layout.list_item_add_device_iot_type_choose, new ArrayList<IotTypeMode>(), getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        productNameView = rootView.findViewById(R.id.tv_product_name);
        // The header text is read once from the shared DeviceAddInfo when the views are built, and
        // nothing here updates it later.
        productNameView.setText(DeviceAddInfoManager.getInstance().getDeviceAddInfo().getModelName());
    }

    @Override
    protected void initData() {
        presenter = new IotTypePresenter(this);
        // Loads the first page with offset 0 and no load-more flag, so showTypes clears the rows
        // before adding.
        presenter.loadIotTypes(0,false);
    }

    @Override
    public void showTypes(List<IotTypeMode> types,boolean isLoadMore) {
        // A fresh load replaces the rows and a load-more appends them. Example: with 20 rows
        // shown, a pull-up that returns 10 more leaves the list holding 30.
        if(!isLoadMore){
            adapter.clearData();
        }
        adapter.addData(types);
        adapter.notifyDataSetChanged();
    }

    @Override
    @SensorsDataInstrumented
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The list reports click positions one ahead of the adapter index, so position is adapter
        // item position - 1. Tracking uses the same shifted index.
        IotTypeMode itemData = adapter.getItem(position - 1);
        String productId = itemData.getProductId();
        // The product id is written into the shared add-info before navigation, so it is already
        // set when gotoPageAfterIotTypeChoose runs.
        DeviceAddInfoManager.getInstance().getDeviceAddInfo().setProductId(productId);
        DeviceAddNavigator.gotoPageAfterIotTypeChoose(this);
        SensorsDataAutoTrackHelper.trackListView(adapterView, view, position - 1);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        presenter.loadIotTypes(0,false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The next offset is the number of rows already shown, and it falls back to 0 when the
        // adapter is missing or empty. Example: 20 loaded rows give loadIotTypes(20, true).
        int index = 0;
        if (null != adapter && adapter.getCount() > 0) {
            index = adapter.getCount();
        }
        presenter.loadIotTypes(index,true);
    }

    private class TypeAdapter extends BaseListAdapter<IotTypeMode> {

        private TypeAdapter(int layoutRes, List<IotTypeMode> data, Context context) {
            super(layoutRes, data, context);
        }

        @Override
        public void bindView(ViewHolder holder, IotTypeMode item, int position, ViewGroup parent) {
            ImageView iconView = (ImageView) holder.findView(R.id.iv_icon);
            TextView nameView = (TextView) holder.findView(R.id.tv_name);
            nameView.setText(item.getName());
            // With a non-empty icon URL, the image loads at 60 dp square with the default icon as
            // placeholder. Otherwise, loading null into the same view makes Glide show the
            // placeholder and replaces any request still bound to a recycled row.
            if (null != item.getIcon() && !"".equals(item.getIcon())){
                Glide.with(IotTypeChooseFragment.this.getContext())
                        .load(item.getIcon())
                        .override(ClickUtils.dp2px(IotTypeChooseFragment.this.getContext(), 60), ClickUtils.dp2px(IotTypeChooseFragment.this.getContext(), 60))
                        .placeholder(R.drawable.iot_icon_default)
                        .into(iconView);
            } else {
                Glide.with(IotTypeChooseFragment.this.getContext())
                        .load((String) null)
                        .placeholder(R.drawable.iot_icon_default)
                        .into(iconView);
            }
        }
    }

    @Override
    public void stopRefresh() {
        // Part of the View contract; it ends the refresh animation for either pull direction.
        listView.onRefreshComplete();
    }
}
