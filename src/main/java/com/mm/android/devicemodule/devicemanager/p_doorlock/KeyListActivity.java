/*
 * Shows a door lock's keys grouped in an expandable list and opens an editor for a tapped key. The
 * presenter loads the groups and pushes them back through refreshGroups and setEmptyVisible, and
 * all groups are expanded after each refresh. initData has to run before initViews because it
 * creates the adapter that initViews attaches to the list. A tapped child is sent to
 * KeyEditActivity with request code 211, and the key returned under that code goes back to the
 * presenter together with a delete flag.
 */
package com.mm.android.devicemodule.devicemanager.p_doorlock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;

import com.lorreno.pulltorefreshlistview.PullToRefreshBase;
import com.lorreno.pulltorefreshlistview.PullToRefreshExpandableListView;
import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.adapter.DevKeyExpandableAdapter;
import com.mm.android.devicemodule.devicemanager.base.BaseDeviceActivity;
import com.mm.android.devicemodule.devicemanager.contract.DevKeyContract;
import com.mm.android.devicemodule.devicemanager.entity.DevKeyGroupInfo;
import com.mm.android.devicemodule.devicemanager.presenter.DevKeyPresenter;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.entity.things.DevKeyInfo;
import com.mm.android.mobilecommon.widget.CommonTitle;

import java.util.ArrayList;
import java.util.List;

public class KeyListActivity<T extends DevKeyContract.Presenter> extends BaseDeviceActivity<T> implements ExpandableListView.OnChildClickListener
        , ExpandableListView.OnGroupClickListener, DevKeyContract.DevKeyView, CommonTitle.TitleClickListener {

    protected View emptyView;
    protected PullToRefreshExpandableListView pullToRefreshList;
    protected ExpandableListView listView;

    /**
     * Created in initData over an empty group list and the presenter's channel; refreshGroups
     * later swaps in the loaded groups.
     */
    protected DevKeyExpandableAdapter adapter;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_key_list);
    }

    @Override
    public void refreshGroups(List<DevKeyGroupInfo> groups) {
        adapter.setGroups(groups);
        adapter.notifyDataSetChanged();
        // Expanding runs after notifyDataSetChanged so getGroupCount already counts the new
        // groups; with three groups, indexes 0, 1 and 2 are expanded, and with none the loop does
        // nothing.
        expandAllGroups();
    }

    private void expandAllGroups() {
        int groupCount = adapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            listView.expandGroup(i);
        }
    }

    @Override
    public void setEmptyVisible(boolean visible) {
        if (visible) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        emptyView = findViewById(R.id.key_list_empty);
        pullToRefreshList = (PullToRefreshExpandableListView) findViewById(R.id.key_list);
        // Pulling is switched off, so the widget only serves as the holder of the expandable list.
        pullToRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        listView = pullToRefreshList.getRefreshableView();
        listView.setOnChildClickListener(this);
        listView.setOnGroupClickListener(this);
        listView.setAdapter(adapter);
        // Request the key list shortly after the views are set up
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The request is skipped once the presenter reports it is already loaded.
                if (!presenter.isLoaded()) {
                   presenter.loadKeys();
                }
            }
        },100);
    }

    @Override
    public void onError(int errorCode) {
        showToastInfo(ErrorCodeUtils.getErrorMessage(errorCode, this));
    }

    @Override
    public void createPresenter() {
        presenter = (T) new DevKeyPresenter(this);
    }

    @Override
    protected boolean initDataFirst() {
        // Answers true: adapter is created in initData and read in initViews, so data setup has to
        // come first.
        return true;
    }

    @Override
    protected void initData() {
        // The presenter is given the launching intent before its channel is asked for to build the
        // adapter.
        presenter.init(getIntent());
        adapter = new DevKeyExpandableAdapter(this, new ArrayList<DevKeyGroupInfo>(), presenter.getChannel());
    }

    @Override
    public void onTitleClick(int position) {
        switch (position) {
            case CommonTitle.ID_LEFT:
                finish();
                break;
        }
    }

    @Override
    protected View initTitle() {
        CommonTitle commonTitle = (CommonTitle) findViewById(R.id.key_list_title);
        commonTitle.initView(R.drawable.mobile_common_title_back, 0, R.string.device_manager_keys_manager);
        commonTitle.setOnTitleClickListener(this);
        return commonTitle;
    }

    @Override
    public void bindListeners() {

    }

    @Override
    public void finishPage() {
        finish();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the editor started in onChildClick (code 211) that ended with
        // RESULT_OK are handled; a missing delete flag reads as false.
        if (resultCode == RESULT_OK && requestCode == 211) {
            DevKeyInfo keyInfo = (DevKeyInfo) data.getSerializableExtra("DEV_KEYS_KEY_INFO");
            boolean isDelete = data.getBooleanExtra("DEV_KEYS_IS_DELETE", false);
            presenter.onKeyResult(keyInfo,isDelete);
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        // The editor receives the channel and the tapped key, the key under the same extra name
        // this class reads back in onActivityResult; returning true marks the tap as handled.
        Bundle bundle = new Bundle();
        bundle.putSerializable("DHCHANNEL_INFO", presenter.getChannel());
        bundle.putSerializable("DEV_KEYS_KEY_INFO", presenter.getKey(groupPosition, childPosition));
        Intent intent = new Intent(this, KeyEditActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 211);
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true consumes the group tap, so the user cannot collapse a group and every
        // group stays expanded.
        return true;
    }
}
