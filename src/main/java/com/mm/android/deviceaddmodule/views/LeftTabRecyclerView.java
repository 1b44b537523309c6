/*
 * Shows device types in two linked lists: a tab list of categories and a card list of the device
 * types under the selected category. Both lists are built from one DeviceTypeSortInfo. setAdapters
 * must run before setDatas, because setDatas reads the first tab key from the tab adapter.
 * setDatas stores the info, fills the tabs, then fills the cards for that first key. Clicking a
 * tab re-filters the cards from the stored info.
 */
package com.mm.android.deviceaddmodule.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.mm.android.deviceaddmodule.R;
import com.mm.android.deviceaddmodule.adapter.LeftTabAdapter;
import com.mm.android.deviceaddmodule.adapter.RightTabAdapter;
import com.mm.android.deviceaddmodule.entity.DeviceTypeCardInfo;
import com.mm.android.deviceaddmodule.helper.DeviceTypeHelper;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceTypeSortInfo;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.widget.roll.LcRecyclerView;
import com.mm.android.mobilecommon.widget.roll.RollItem;

public class LeftTabRecyclerView extends LinearLayout implements LcRecyclerView.ScrollStateListener<DeviceTypeCardInfo> {
    final static String TAG = "LC_ui_DeviceAddModule_" + LeftTabRecyclerView.class.getSimpleName();
    /**
     * Card list. It is filled through leftAdapter and reports scroll state back to this view.
     */
    LcRecyclerView typeRecyclerView;
    /**
     * Tab list. It is filled through tabAdapter, and its clicks choose which cards are shown.
     */
    TabRecyclerView tabRecyclerView;
    LeftTabAdapter leftAdapter;
    RightTabAdapter tabAdapter;
    private DeviceTypeSortInfo sortInfo;
    /**
     * Key of the last clicked tab. It starts as "0" and is only updated by the tab click listener.
     */
    String selectedType = "0";
    Boolean hasSelection = false;

    public LeftTabRecyclerView(Context context) {
        super(context);
        initView();

    }

    public LeftTabRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LeftTabRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public LeftTabRecyclerView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initView();
    }

    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.chose_type_left_tab_rev_layout, this);
        typeRecyclerView = findViewById(R.id.device_type_choose_recyclerview);
        tabRecyclerView = findViewById(R.id.device_type_tab_choose_list);
        // Registers this view as the card list's scroll state listener.
        typeRecyclerView.setmScrollstateLintener(this);
    }

    /**
     * leftAdapter drives the card list and tabAdapter drives the tab list. Either may be null;
     * then that list keeps its current adapter.
     */
    public void setAdapters(LeftTabAdapter lefAdapter, RightTabAdapter tabAdapter) {
        this.leftAdapter = lefAdapter;
        this.tabAdapter = tabAdapter;


        if (typeRecyclerView != null && leftAdapter != null) {
            typeRecyclerView.setAdapter(leftAdapter);
        }
        if (tabRecyclerView != null && tabAdapter != null) {
            tabRecyclerView.setAdapter(tabAdapter);
        }

        // A tab click takes the string form of the item's data as the key, highlights that tab,
        // and rebuilds the cards from the sortInfo stored by setDatas. A click before setDatas
        // therefore builds cards from null info.
        tabRecyclerView.setItemClickLintener(new RollItem.ItemClickListener() {
            @Override
            public void onItemClick(RollItem item) {
                // Items without data are logged and ignored, so the selection stays as it was.
                if (item == null || item.getData() == null) {
                    LogUtils.debug(TAG, "left tab item click,holder == null or holder.getData() == null");
                    return;
                }
                selectedType = item.getData().toString();
                hasSelection = true;
                tabRecyclerView.selectTab(selectedType);
                setRightData(sortInfo, selectedType);
            }
        });
    }

    public void setLayoutManagers(RecyclerView.LayoutManager layoutManger, RecyclerView.LayoutManager titleLayoutManager) {
        if (typeRecyclerView != null && layoutManger != null) {
            typeRecyclerView.setLayoutManager(layoutManger);
        }
        if (tabRecyclerView != null && titleLayoutManager != null) {
            tabRecyclerView.setLayoutManager(titleLayoutManager);
        }
    }

    /**
     * Does nothing until setDatas has stored info with at least one type. After a 400 ms delay on
     * this view's handler, it highlights the first type's tab. It changes only the highlight, not
     * the card list.
     */
    public void selectDefaultTab() {
        if (sortInfo != null && sortInfo.getTypeList().size() > 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.debug(TAG,"initState(),key == " +sortInfo.getTypeList().get(0).getDeviceType());
                    tabRecyclerView.selectTab(sortInfo.getTypeList().get(0).getDeviceType());
                }
            },400);
        }
    }


    /**
     * Order matters: sortInfo is stored first so that later tab clicks can rebuild cards, and the
     * tabs are filled before tabAdapter.getItem(0) is read as the initial card key.
     */
    public void setDatas(DeviceTypeSortInfo info){
        sortInfo = info;
        setLeftTabData(info);
        setRightData(info,tabAdapter.getItem(0));
    }

    public void setLeftTabData(DeviceTypeSortInfo info){
        // Without a tab adapter, the tab data is not built at all.
        if (tabAdapter!=null){
            tabAdapter.setData(DeviceTypeHelper.buildTabList(info));
        }
    }

    public void setRightData(DeviceTypeSortInfo info, String key){
        // Without a card adapter, the call does nothing.
        if (leftAdapter!=null){
            leftAdapter.setData(DeviceTypeHelper.buildCardList(info,key));
        }
    }
}
