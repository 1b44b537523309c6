/*
 * Edits the list of device groups in bulk. The user can tick groups one at a time or all at once,
 * delete the ticked groups after a confirmation dialog, drag rows by their handle to reorder them,
 * and save with the right title button. Every action goes to a GroupEditedPresenter, which updates
 * the screen through setGroups, setDeleteEnabled, setSelectAllState and notifyGroupChanged. The
 * list view and setGroups share the GroupAdapter built in initData, so that adapter must exist
 * before initViews attaches it.
 */
package com.mm.android.devicehomemodule.p_group;

import android.view.View;
import android.widget.TextView;

import com.mm.android.devicehomemodule.R;
import com.mm.android.devicehomemodule.constract.GroupEditedContract;
import com.mm.android.devicehomemodule.p_group.adapter.GroupAdapter;
import com.mm.android.mobilecommon.base.mvp.BaseMvpFragmentActivity;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.entity.device.DHGroup;
import com.mm.android.mobilecommon.eventbus.event.GroupsLoadedEvent;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GroupEditedActivity<T extends GroupEditedContract.Presenter> extends BaseMvpFragmentActivity<T> implements GroupEditedContract.IView, CommonTitle
        .TitleClickListener, DragSortListView.DropListener {
    private CommonTitle titleView;
    private TextView deleteButton;
    private DragSortListView listView;
    private GroupAdapter adapter;
    /**
     * Tracks the left title icon and is true while the select-all icon shows. onTitleClick toggles
     * it, and the presenter overwrites it through setSelectAllState.
     */
    private boolean selectAll = false;


    @Override
    public void createPresenter() {
        super.createPresenter();
        this.presenter = (T) new com.mm.android.devicehomemodule.presenter.GroupEditedPresenter<>(this);
    }


    @Override
    protected void initData() {
        adapter = new GroupAdapter(GroupEditedActivity.this);
        // Every tick change in a row is reported to the presenter, so it can recompute the
        // selection state.
        adapter.setListener(new GroupAdapter.AdapterListener() {
            @Override
            public void onSelectionChanged() {
                ((GroupEditedContract.Presenter) presenter).updateSelectState();
            }
        });
    }

    @Override
    protected boolean initDataFirst() {
        return true;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.group_edited_activity);
    }

    @Override
    protected void initViews() {
        titleView = (CommonTitle) findViewById(R.id.common_title);
        titleView.initView(R.drawable.common_nav_icon_select, R.drawable.common_nav_save, R.string.common_groups);
        titleView.setOnTitleClickListener(this);
        deleteButton = (TextView) findViewById(R.id.group_delete_tv);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        listView = (DragSortListView) findViewById(R.id.device_list);
        DragSortController controller = createDragController();
        listView.setFloatViewManager(controller);
        listView.setOnTouchListener(controller);
        listView.setDropListener(this);
        ((GroupEditedContract.Presenter) presenter).loadGroups();
        listView.setAdapter(adapter);
        // The delete button starts disabled until the presenter enables it.
        setDeleteEnabled(false);
    }

    @Override
    public void onTitleClick(int id) {
        // The left button flips selectAll. From false to true it shows the select-all icon; from
        // true to false it restores the plain icon. The new flag goes to presenter.selectAll, then
        // the adapter is redrawn so the checkboxes match.
        if (id == CommonTitle.ID_LEFT) {
            if (selectAll) {
                selectAll = false;
                titleView.setIconLeft(R.drawable.common_nav_icon_select);
            } else {
                selectAll = true;
                titleView.setIconLeft(R.drawable.common_nav_icon_selectall);
            }
            ((GroupEditedContract.Presenter) presenter).selectAll(selectAll);
            adapter.notifyDataSetChanged();
        } else if (id == CommonTitle.ID_RIGHT) {
            ((GroupEditedContract.Presenter) presenter).saveGroups();
        }
    }

    @Override
    public void setGroups(List<DHGroup> groups) {
        // With no adapter yet, a new one is created, filled and attached. Otherwise the data is
        // swapped in place and the list is redrawn.
        if (adapter == null) {
            adapter = new GroupAdapter(this);
            adapter.setData(groups);
            listView.setAdapter(adapter);
        } else {
            adapter.setData(groups);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setDeleteEnabled(boolean enabled) {
        deleteButton.setEnabled(enabled);
        // Besides blocking clicks, the text colour switches between c30 when enabled and c52 when
        // disabled, so the state can be seen.
        if (enabled) {
            deleteButton.setTextColor(getResources().getColor(R.color.c30));
        } else {
            deleteButton.setTextColor(getResources().getColor(R.color.c52));
        }
    }

    @Override
    public void setSelectAllState(boolean selectAll) {
        // Keeps the local flag in step with the presenter, so the next left-button tap toggles
        // from the state the presenter reported.
        this.selectAll = selectAll;
        if (this.selectAll) {
            titleView.setIconLeft(R.drawable.common_nav_icon_selectall);
        } else {
            titleView.setIconLeft(R.drawable.common_nav_icon_select);
        }
    }

    @Override
    public void notifyGroupChanged() {
        // Posts a GroupsLoadedEvent on the default EventBus so other subscribers can react to the
        // changed groups.
        EventBus.getDefault().post(new GroupsLoadedEvent());
    }

    private void showDeleteDialog() {
        // Only the confirm button acts, by calling deleteSelectedGroups on the presenter; the
        // cancel handler is empty. The dialog is shown with its class name as the fragment tag.
        final LCAlertDialog dialog = new LCAlertDialog.Builder(activityContext)
                .setTitle(R.string.common_tips)
                .setMessage(R.string.home_group_delete_group_dialog_message)
                .setShowCheckBox(false)
                .setRightButton(R.string.common_confirm, new LCAlertDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(LCAlertDialog dialog, int whichButton, boolean isCheckBoxSelected) {
                        ((GroupEditedContract.Presenter) presenter).deleteSelectedGroups();
                    }
                }).setLeftButton(R.string.common_cancel, new LCAlertDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(LCAlertDialog dialog, int whichButton, boolean isCheckBoxSelected) {

                    }
                }).
                        build();
        dialog.show(getSupportFragmentManager(), dialog.getClass().getName());
    }

    private DragSortController createDragController() {
        // A drag starts only from the view with id drag_img inside a row, and the floating row is
        // drawn with background colour c43.
        DragSortController controller = new DragSortController(listView);
        controller.setDragHandleId(R.id.drag_img);
        controller.setBackgroundColor(getResources().getColor(R.color.c43));
        return controller;
    }

    @Override
    public void drop(int from, int to) {
        ((GroupEditedContract.Presenter) presenter).moveGroup(from, to);
    }
}
