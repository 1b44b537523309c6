/*
 * Screen for reordering devices by dragging and saving the new order. initViews sets up the title
 * bar and a drag-sort list, then asks the presenter to load devices, so it relies on
 * createPresenter having run first. The presenter answers through showDevices and setSaveEnabled.
 * Each completed drag is forwarded to the presenter as a move. The right title button saves and
 * closes the page, and the left one closes it without saving.
 */
package com.mm.android.devicemodule.devicemainpage.p_dragsort;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemainpage.adapter.DeviceSortAdapter;
import com.mm.android.devicemodule.devicemainpage.contract.DeviceSortContract;
import com.mm.android.devicemodule.devicemainpage.presenter.DeviceSortPresenter;
import com.mm.android.mobilecommon.base.mvp.BaseMvpFragmentActivity;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

public class DeviceSortActivity<T extends DeviceSortContract.Presenter> extends BaseMvpFragmentActivity<T> implements
        DeviceSortContract.View, CommonTitle.TitleClickListener, DragSortListView.DropListener {
    protected CommonTitle titleBar;
    protected DragSortListView dragListView;
    protected DeviceSortAdapter adapter;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_device_sort);
    }

    @Override
    public void showDevices(List<DHDevice> allDevices) {
        // The first call creates and attaches the adapter; later calls reuse it and only refresh
        // its data.
        if (adapter == null) {
            createAdapter();
            // Data is set before setAdapter so the list binds to a filled adapter on its first
            // layout.
            adapter.setData(allDevices);
            dragListView.setAdapter(adapter);
        } else {
            adapter.setData(allDevices);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setSaveEnabled(boolean isEnabled) {
        // The icon and the enabled state switch together, so the save button looks and acts the
        // same.
        titleBar.setIconRight(isEnabled?
                R.drawable.mobile_common_nav_icon_save
                :R.drawable.mobile_common_nav_icon_save_disable);
        titleBar.setTitleEnabled(isEnabled, CommonTitle.ID_RIGHT);
    }

    @Override
    protected void initViews() {
        // init titleBar
        titleBar = (CommonTitle) findViewById(R.id.common_title);
        titleBar.initView(R.drawable.mobile_common_nav_icon_back, R.drawable.mobile_common_nav_icon_save_disable, R.string.device_sort);
        titleBar.setOnTitleClickListener(this);

        // default disable
        setSaveEnabled(false);

        // set drag list controller
        dragListView = (DragSortListView) findViewById(R.id.device_list);
        // One controller serves as both float view manager and touch listener, so dragging starts
        // from the handle it names.
        DragSortController dragController = createDragController();
        dragListView.setFloatViewManager(dragController);
        dragListView.setOnTouchListener(dragController);
        dragListView.setDropListener(this);

        ((DeviceSortContract.Presenter)presenter).loadDevices();
    }

    /**
     * Nothing here updates the adapter; the new order reaches the list only through the presenter.
     */
    @Override
    public void drop(int from, int to){
        ((DeviceSortContract.Presenter)presenter).moveDevice(from, to);
    }

    @Override
    public void createPresenter() {
        super.createPresenter();
        // Set before handleIntent, which calls into presenter.
        presenter = (T) new DeviceSortPresenter<>(this);
        handleIntent();
    }

    protected void handleIntent() {
        ((DeviceSortContract.Presenter)presenter).dispatchIntentData(getIntent());
    }

    @Override
    public void onTitleClick(int widgetId) {
        switch (widgetId) {
            case CommonTitle.ID_LEFT:
                finish();
                break;
            // Saves through the presenter, then closes the page straight away.
            case CommonTitle.ID_RIGHT:
                ((DeviceSortContract.Presenter) presenter).saveSort();
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * showDevices calls this only while adapter is null; it is protected so a subclass can supply
     * another adapter.
     */
    protected void createAdapter() {
        adapter = new DeviceSortAdapter(this);
    }

    private DragSortController createDragController() {
        // define the drag controller
        DragSortController dragController = new DragSortController(dragListView);
        dragController.setDragHandleId(R.id.drag_img);
        dragController.setBackgroundColor(getResources().getColor(R.color.c43));
        return dragController;
    }
}
