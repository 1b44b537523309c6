/*
 * Shows device types in a sticky-header grid and acts as the view side of DeviceTypeContract. On
 * first inflation it builds and starts a DeviceTypePresenterImpl, and every onCreateView asks that
 * presenter to refresh. The presenter's callbacks drive navigation: onStatusChecked moves to the
 * next step with the serial from the shared DeviceAddInfo, showError opens the error page, and
 * onBack goes back through DeviceAddNavigator. Type-list and sort-info results are not used here.
 */
package com.mm.android.deviceaddmodule.p_typechoose;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.lorreno.pulltorefreshlistview.PullToRefreshBase.Mode;
import com.mm.android.deviceaddmodule.R;
import com.mm.android.deviceaddmodule.base.BaseDevAddFragment;
import com.mm.android.deviceaddmodule.contract.DeviceTypeContract.DeviceTypePresenter;
import com.mm.android.deviceaddmodule.contract.DeviceTypeContract.DeviceTypeView;
import com.mm.android.deviceaddmodule.presenter.DeviceTypePresenterImpl;
import com.mm.android.deviceaddmodule.helper.DeviceAddNavigator;
import com.mm.android.deviceaddmodule.model.DeviceAddInfoManager;
import com.mm.android.deviceaddmodule.views.PullToRefreshStickyGridView;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceTypeSortInfo;
import com.mm.android.mobilecommon.widget.sticky.stickygridheaders.StickyGridHeadersGridView;

import java.util.List;

public class TypeChooseFragment extends BaseDevAddFragment implements DeviceTypeView{
    PullToRefreshStickyGridView refreshLayout;
    StickyGridHeadersGridView gridView;
    View rootView;

    DeviceTypePresenter presenter;

    /**
     * Passed as the type argument to navigateToNext; it starts as an empty string rather than
     * null.
     */
    private String currentType = "";

    /**
     * Empty override with no super call; all view setup happens in onCreateView on first
     * inflation.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewDestroyed=false;
        // Reuses the cached root after detaching it from its old parent, because a View can belong
        // to only one parent.
        if(rootView!=null){
            ViewGroup parent= (ViewGroup) rootView.getParent();
            if(parent!=null){
                parent.removeView(rootView);
            }
        }else{
            rootView=inflater.inflate(R.layout.fragment_type_choose,container,false);
            initViews(rootView);
            initData();
        }
        // Runs on every view creation, including the first, right after start(). The presenter is
        // null after onDestroy, so the refresh is then skipped.
        if(presenter!=null) {
            presenter.refresh();
        }
        return rootView;
    }

    @Override
    protected void initViews(View rootView) {
        refreshLayout = (PullToRefreshStickyGridView) rootView.findViewById(R.id.device_type_listview);
        gridView = (StickyGridHeadersGridView) refreshLayout.getRefreshableView();

        // Pulling is disabled, so the wrapper only hosts the grid.
        refreshLayout.setMode(Mode.DISABLED);

        // STRETCH_SPACING puts leftover width into the gaps between columns, so the column width
        // set below stays fixed.
        gridView.setStretchMode(GridView.STRETCH_SPACING);
        /** 屏幕密度 */
        float density = getResources().getDisplayMetrics().density;
        /**根据屏幕宽度设置每列的列宽 每列根据分辨率高宽度来决定宽度 */
        int item_124_height = getResources().getDisplayMetrics().widthPixels / 4;
        // Each column is a quarter of the screen width in pixels: a 1080 px wide screen gives 270
        // px columns, so at most four fit per row.
        gridView.setColumnWidth(item_124_height);
    }

    @Override
    protected void initData() {
        presenter=new DeviceTypePresenterImpl(this);
        presenter.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the presenter stops a later onCreateView from calling refresh on it.
        presenter = null;
    }

    @Override
    public void onBack() {
        DeviceAddNavigator.navigateBack(TypeChooseFragment.this);
    }

    @Override
    public void onTypeListLoaded(List<DeviceTypeSortInfo.DeviceType> typeList) {
    }

    @Override
    public void onStatusChecked(boolean isOnline) {
        // Forwards the presenter's online result with currentType and the serial from the shared
        // DeviceAddInfo; the last argument is false here.
        DeviceAddNavigator.navigateToNext(TypeChooseFragment.this,isOnline,currentType, DeviceAddInfoManager.getInstance().getDeviceAddInfo().getDeviceSn(), false);
    }

    @Override
    public void showError() {
        DeviceAddNavigator.navigateToError(TypeChooseFragment.this);
    }

    @Override
    public void onSortInfoLoaded(DeviceTypeSortInfo sortInfo) {/*ignored*/}
}
