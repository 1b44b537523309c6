/*
 * Edits one group: its name and which devices belong to it. Two expandable lists are shown, one
 * for devices in the group and one for devices that can be selected; each ExpandableItemAdapter is
 * set as the other's source adapter. The GroupManagerPresenter reads its parameters from the
 * launching intent and loads devices in initData, and it calls setItems, which builds both
 * adapters. initViews then attaches those adapters, so setItems must already have run when
 * initViews starts. Saving sets RESULT_OK and hands the shown name to the presenter; leaving with
 * unsaved changes asks for confirmation first.
 */
package com.mm.android.devicehomemodule.p_group;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.mm.android.devicehomemodule.R;
import com.mm.android.devicehomemodule.constract.GroupManagerContract;
import com.mm.android.devicehomemodule.p_group.adapter.ExpandableItemAdapter;
import com.mm.android.mobilecommon.base.mvp.BaseMvpFragmentActivity;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.widget.CommonTitle;

import java.util.ArrayList;

public class GroupManagerActivity<T extends GroupManagerContract.Presenter> extends BaseMvpFragmentActivity<T> implements GroupManagerContract
        .IView, CommonTitle.TitleClickListener {

    private RecyclerView groupRecyclerView;
    private RecyclerView selectRecyclerView;
    private ExpandableItemAdapter groupAdapter;
    private ExpandableItemAdapter selectAdapter;
    private CommonTitle titleView;
    private RelativeLayout nameLayout;
    private TextView nameView;
    private View groupEmptyView;
    private View selectEmptyView;
    /**
     * Becomes true once the user changes the name or the membership. It decides whether the
     * unsaved-changes dialog appears, and setSaveEnabled(false) resets it.
     */
    private boolean modified = false;

    @Override
    public void createPresenter() {
        super.createPresenter();
        this.presenter = (T) new com.mm.android.devicehomemodule.presenter.GroupManagerPresenter<>(this);
    }


    @Override
    protected boolean initDataFirst() {
        return true;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.group_manager_activity);
    }

    @Override
    protected void initViews() {
        titleView = (CommonTitle) findViewById(R.id.common_title);
        //左侧返回+标题
        titleView.initView(R.drawable.common_image_nav_back, R.drawable.common_nav_save, R.string
                .home_group_title_manager_group);
        titleView.setOnTitleClickListener(this);
        groupRecyclerView = (RecyclerView) findViewById(R.id.group_manager_rv);
        selectRecyclerView = (RecyclerView) findViewById(R.id.group_manager_select_rv);
        nameLayout = (RelativeLayout) findViewById(R.id.group_manager_name_rl);
        // Tapping the name row marks the screen as modified before the rename request, so a rename
        // cancelled later still counts as a change. The trimmed current name is passed to the
        // presenter.
        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSaveEnabled(true);
                ((GroupManagerContract.Presenter) presenter).modifyGroupName(GroupManagerActivity.this, nameView.getText().toString().trim());
            }
        });
        nameView = (TextView) findViewById(R.id.group_manager_name);

        groupRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        groupEmptyView = LayoutInflater.from(this).inflate(R.layout.group_device_list_empty,
                groupRecyclerView, false);
        // groupAdapter and selectAdapter stay null until setItems runs. The empty views show while
        // a list has no items.
        groupAdapter.setEmptyView(groupEmptyView);
        groupRecyclerView.setAdapter(groupAdapter);

        selectRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        selectEmptyView = LayoutInflater.from(this).inflate(R.layout.group_device_list_empty_select,
                selectRecyclerView, false);
        selectAdapter.setEmptyView(selectEmptyView);
        selectRecyclerView.setAdapter(selectAdapter);

        ((GroupManagerContract.Presenter) presenter).initViewData();
    }

    /**
     * Hands the launching intent to the presenter, then loads devices. The presenter's setItems
     * callback creates the adapters that initViews needs.
     */
    @Override
    protected void initData() {
        ((GroupManagerContract.Presenter) presenter).initParams(getIntent());
        ((GroupManagerContract.Presenter) presenter).loadDevices();
    }

    @Override
    public void setItems(ArrayList<MultiItemEntity> _groups, ArrayList<MultiItemEntity>
            _selects) {
        // Both adapters are rebuilt on every call, and each is then set as the other's source
        // adapter.
        groupAdapter = new ExpandableItemAdapter(_groups, 1);
        selectAdapter = new ExpandableItemAdapter(_selects, 0);

        groupAdapter.setSourceAdapter(selectAdapter);
        selectAdapter.setSourceAdapter(groupAdapter);

        // A child click in either list enables the save button and sets modified.
        groupAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                setSaveEnabled(true);
            }
        });
        selectAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                setSaveEnabled(true);
            }
        });

        // Both lists start fully expanded.
        groupAdapter.expandAll();
        selectAdapter.expandAll();
    }

    @Override
    public void onTitleClick(int id) {
        if (id == CommonTitle.ID_LEFT) {
            // Going back with unsaved changes asks for confirmation; without changes the screen
            // closes at once.
            if (modified) {
                showUnsavedDialog();
            } else {
                finish();
            }
        } else if (id == CommonTitle.ID_RIGHT) {
            // RESULT_OK is set before the presenter saves, so the caller gets RESULT_OK when this
            // screen finishes.
            setResult(Activity.RESULT_OK);
            ((GroupManagerContract.Presenter) presenter).saveGroup(nameView.getText().toString());
        }
    }

    @Override
    public void setName(String name) {
        nameView.setText(name);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request that ends with RESULT_OK is treated as a rename, and the modify_name extra
        // replaces the shown name.
        if (resultCode == Activity.RESULT_OK) {
            String name = data.getStringExtra("modify_name");
            setName(name);
        }
    }

    @Override
    public void setSaveEnabled(boolean enabled) {
        // The save state and the modified flag change together. When disabled, the
        // common_nav_save_d icon is shown and the right button is turned off.
        modified = enabled;
        if (enabled) {
            titleView.setIconRight(R.drawable.common_nav_save);
        } else {
            titleView.setIconRight(R.drawable.common_nav_save_d);
        }
        titleView.setTitleEnabled(enabled, CommonTitle.ID_RIGHT);
    }

    @Override
    public void setTitleText(int res) {
        titleView.setTitleTextCenter(res);
    }

    private void showUnsavedDialog() {
        final LCAlertDialog dialog = new LCAlertDialog.Builder(activityContext)
                .setTitle(R.string.common_tips)
                .setMessage(R.string.device_manager_not_saved_tip)
                .setShowCheckBox(false)
                .setRightButton(R.string.device_manager_exit, new LCAlertDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(LCAlertDialog dialog, int whichButton, boolean
                            isCheckBoxSelected) {
                        // Exit leaves without saving by finishing the activity; cancel keeps the
                        // user on the screen.
                        finish();
                    }
                }).setLeftButton(R.string.common_cancel, new LCAlertDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(LCAlertDialog dialog, int whichButton, boolean
                            isCheckBoxSelected) {

                    }
                }).
                        build();
        dialog.show(getSupportFragmentManager(), dialog.getClass().getName());
    }

}
