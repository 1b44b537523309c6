/*
 * Lists all device groups below a header row inflated from group_list_my_device_item. Tapping a
 * row asks the GroupListPresenter to open the group manager for that position; the add button does
 * the same with -1. The right title button starts GroupEditedActivity and the left one closes the
 * screen. Groups are refreshed on every onResume and when an ApPairEvent with code
 * devicelite_updated_action arrives. The presenter sends the result back through setGroups.
 */
package com.mm.android.devicehomemodule.p_group;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mm.android.devicehomemodule.R;
import com.mm.android.devicehomemodule.constract.GroupListContract;
import com.mm.android.devicehomemodule.p_group.adapter.GroupItemAdapter;
import com.mm.android.devicehomemodule.p_group.adapter.HeaderAndFooterAdapter;
import com.mm.android.mobilecommon.base.mvp.BaseMvpFragmentActivity;
import com.mm.android.mobilecommon.entity.device.DHGroup;
import com.mm.android.mobilecommon.eventbus.event.ApPairEvent;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.widget.CommonTitle;

import java.util.List;

public class GroupListActivity<T extends GroupListContract.Presenter> extends BaseMvpFragmentActivity<T> implements GroupListContract
        .IView, GroupItemAdapter.ItemEventListener, CommonTitle.TitleClickListener {
    private CommonTitle titleView;
    private TextView addButton;
    private RecyclerView listView;
    private HeaderAndFooterAdapter adapter;

    @Override
    public void onMessageEvent(BaseEvent baseEvent) {
        super.onMessageEvent(baseEvent);
        // Only an ApPairEvent whose code equals devicelite_updated_action triggers an update here.
        // Every event still reaches the base class first.
        if (baseEvent instanceof ApPairEvent) {
            if ("devicelite_updated_action".equals(baseEvent.getCode())) {
                ((GroupListContract.Presenter) this.presenter).onDeviceListUpdated();
            }
        }
    }

    @Override
    protected void onResume() {
        // Because onResume runs again when the user comes back from the edit screen or the group
        // manager, changes made there show up.
        super.onResume();
        ((GroupListContract.Presenter) this.presenter).refreshGroups();
    }

    @Override
    public void createPresenter() {
        super.createPresenter();
        this.presenter = (T) new com.mm.android.devicehomemodule.presenter.GroupListPresenter<>(this);
    }

    @Override
    protected void initData() {
        this.adapter = new HeaderAndFooterAdapter();
        // The header is added once, before initViews attaches the adapter, so it sits above all
        // group rows.
        View headerView = LayoutInflater.from(this).inflate(R.layout.group_list_my_device_item, listView,
                false);
        adapter.addHeaderView(headerView);

        // The adapter position is passed unchanged to openGroupManager, together with this
        // activity as the context.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ((GroupListContract.Presenter) presenter).openGroupManager(GroupListActivity.this, position);
            }
        });
    }

    @Override
    protected boolean initDataFirst() {
        return true;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.group_list_activity);
    }

    @Override
    protected void initViews() {
        titleView = (CommonTitle) findViewById(R.id.common_title);
        //左侧返回+标题
        titleView.initView(R.drawable.common_image_nav_back, R.drawable.common_nav_delete_d, R.string.home_group_title_all_group);
        titleView.setOnTitleClickListener(this);
        addButton = (TextView) findViewById(R.id.group_add_tv);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GroupListContract.Presenter) presenter).openGroupManager(GroupListActivity.this, -1);
            }
        });
        listView = (RecyclerView) findViewById(R.id.group_list_rv);
        listView.setLayoutManager(new LinearLayoutManager(this));
        // Attaches the adapter created in initData, so initData must already have run.
        listView.setAdapter(adapter);
    }

    @Override
    public void onTitleClick(int id) {
        if (id == CommonTitle.ID_LEFT) {
            finish();
        } else if (id == CommonTitle.ID_RIGHT) {
            startActivity(new Intent(this, GroupEditedActivity.class));
        }
    }

    @Override
    public void setGroups(List<DHGroup> groups) {
        // replaceData swaps the adapter's whole list and redraws it; the header row is kept.
        adapter.replaceData(groups);
    }

    @Override
    public void onItemClick(View view, int position) {
        ((GroupListContract.Presenter) this.presenter).openGroupManager(this, position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the base class; no result is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
