/*
 * Fragment form of the group list, hosted by DeviceListActivity. It reuses the group list layout
 * but hides its title and bottom add bar, and shows a tip container when there are no groups. It
 * also keeps the host's right title text enabled only while at least one group exists. Row taps
 * and the add icon open the group manager through GroupListPresenter, and a long press asks before
 * deleting that group. Groups are loaded in initData, on first visibility, on SortEvent and after
 * a successful return with request code 1, and are refreshed on every onResume.
 */
package com.mm.android.devicehomemodule.p_group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mm.android.devicehomemodule.R;
import com.mm.android.devicehomemodule.base.BaseManagerFragment;
import com.mm.android.devicehomemodule.constract.GroupListContract;
import com.mm.android.devicehomemodule.p_devicelist.DeviceListActivity;
import com.mm.android.devicehomemodule.p_group.adapter.GroupItemAdapter;
import com.mm.android.devicehomemodule.p_group.adapter.HeaderAndFooterAdapter;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.entity.device.DHGroup;
import com.mm.android.mobilecommon.eventbus.event.ApPairEvent;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.GroupsEvent;
import com.mm.android.mobilecommon.eventbus.event.SortEvent;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;

import java.util.List;

public class GroupListFragment<T extends GroupListContract.Presenter> extends BaseManagerFragment<T> implements GroupListContract.IView, GroupItemAdapter.ItemEventListener, CommonTitle.TitleClickListener {
    private CommonTitle titleView;
    private TextView addButton;
    private LinearLayout addContainer;
    private RecyclerView listView;
    private LinearLayout tipContainer;
    private ImageView addIcon;

    private HeaderAndFooterAdapter adapter;
    protected boolean firstLoad = true;
    /**
     * The last list passed to setGroups. If it is null or empty, the edit screen is not opened.
     */
    private List<DHGroup> groups;

    @Override
    public void onMessageEvent(BaseEvent baseEvent) {
        super.onMessageEvent(baseEvent);
        // An ApPairEvent with code devicelite_updated_action tells the presenter the device list
        // changed, a SortEvent reloads the groups, and a GroupsEvent opens the edit screen.
        if (baseEvent instanceof ApPairEvent) {
            if (presenter != null && "devicelite_updated_action".equals(baseEvent.getCode())) {
                ((GroupListContract.Presenter) this.presenter).onDeviceListUpdated();
            }
        } else if (baseEvent instanceof SortEvent) {
            if (presenter != null) {
                ((GroupListContract.Presenter) this.presenter).loadGroups();
            }
        } else if (baseEvent instanceof GroupsEvent) {
            // A GroupsEvent opens GroupEditedActivity only when at least one group is known, the
            // same rule the right title button follows.
            if (groups == null || groups.size() < 1) {
                return;
            }
            startActivity(new Intent(getContext(), GroupEditedActivity.class));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume, including after coming back from the group manager or the
        // edit screen.
        if (presenter != null) {
            ((GroupListContract.Presenter) this.presenter).refreshGroups();
        }
    }

    @Override
    public void createPresenter() {
        super.createPresenter();
        this.presenter = (T) new com.mm.android.devicehomemodule.presenter.GroupListPresenter<>(this);
    }

    /**
     * Starts the first load; setUserVisibleHint may ask for another one the first time the page
     * becomes visible.
     */
    @Override
    protected void initData() {
        ((GroupListContract.Presenter) this.presenter).loadGroups();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the same layout as GroupListActivity; initViews hides the title and add bar
        // that this fragment does not show.
        return inflater.inflate(R.layout.group_list_activity, container, false);
    }


    @Override
    protected View bindContentView(View root) {
        // Returns null because the view comes from onCreateView instead.
        return null;
    }

    @Override
    protected void initViews(View root) {
        titleView = (CommonTitle) root.findViewById(R.id.common_title);
        //左侧返回+标题
        titleView.initView(R.drawable.common_image_nav_back, R.drawable.common_nav_delete_d, R.string.home_group_title_all_group);
        // The title is set up and given a listener but stays hidden.
        titleView.setVisibility(View.GONE);
        titleView.setOnTitleClickListener(this);
        addButton = (TextView) root.findViewById(R.id.group_add_tv);
        addContainer = (LinearLayout) root.findViewById(R.id.group_add_ll);
        addContainer.setVisibility(View.GONE);
        // setTipVisible shows or hides the tip container depending on whether any groups exist.
        tipContainer = (LinearLayout) root.findViewById(R.id.group_tip_container);
        addIcon = (ImageView) root.findViewById(R.id.group_list_add_iv);
        // Passes -1 in place of a row position, the same value the add button uses in
        // GroupListActivity.
        addIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GroupListContract.Presenter) presenter).openGroupManager(getActivity(), -1);
            }
        });
        addIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GroupListContract.Presenter) presenter).openGroupManager(getActivity(), -1);
            }
        });
        listView = (RecyclerView) root.findViewById(R.id.group_list_rv);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Unlike in GroupListActivity, this adapter gets no header row.
        adapter = new HeaderAndFooterAdapter();
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ((GroupListContract.Presenter) presenter).openGroupManager(getActivity(), position);
            }
        });
        // A long press opens the delete dialog for that row and returns true to mark the press as
        // handled.
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                showDeleteDialog(position);
                return true;
            }
        });
        listView.setAdapter(adapter);
    }

    private void showDeleteDialog(final int position) {
        // The row position is captured when the dialog opens. Confirm passes it to deleteGroup,
        // and cancel does nothing. The dialog is shown through the host activity's fragment
        // manager.
        final LCAlertDialog dialog = new LCAlertDialog.Builder(getContext())
                .setTitle(R.string.common_tips)
                .setMessage(R.string.home_group_delete_group_dialog_message)
                .setShowCheckBox(false)
                .setRightButton(R.string.common_confirm, new LCAlertDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(LCAlertDialog dialog, int whichButton, boolean isCheckBoxSelected) {
                        ((GroupListContract.Presenter) presenter).deleteGroup(position);
                    }
                })
                .setLeftButton(R.string.common_cancel, new LCAlertDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(LCAlertDialog dialog, int whichButton, boolean isCheckBoxSelected) {
                    }
                })
                .build();
        dialog.show(getActivity().getSupportFragmentManager(), dialog.getClass().getName());
    }

    @Override
    public void onTitleClick(int id) {
        if (id == CommonTitle.ID_LEFT) {
            finish();
        } else if (id == CommonTitle.ID_RIGHT) {
            // With no groups, the right button does nothing.
            if (groups == null || groups.size() < 1) {
                return;
            }
            startActivity(new Intent(getContext(), GroupEditedActivity.class));
        }
    }

    @Override
    public void setGroups(List<DHGroup> groups) {
        // The list is kept for the empty checks in onTitleClick and in the GroupsEvent branch. For
        // example, an empty list shows the tip and disables the host's right text, while three
        // groups hide the tip and enable it.
        adapter.replaceData(groups);
        this.groups = groups;
        setTipVisible(groups == null || groups.size() == 0);
        // getActivity() returns null while the fragment is detached, so the host is updated only
        // when attached. The cast expects the host to be a DeviceListActivity.
        if (getActivity() != null) {
            ((DeviceListActivity) getActivity()).setRightTextEnabled(groups != null && groups.size() != 0, true);
            LogUtils.debug("225650", "GROUP setAdapterData" + (groups != null && groups.size() != 0));
        }
    }

    public void setTipVisible(boolean visible) {
        tipContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(View view, int position) {
        ((GroupListContract.Presenter) this.presenter).openGroupManager(getActivity(), position);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Nothing happens when the page becomes hidden.
        if (!isVisibleToUser) {
            return;
        }
        // firstLoad limits the load to the first time the page becomes visible. Later visits only
        // bring the host's right text in line with the current groups.
        if (firstLoad) {
            firstLoad = false;
            if (presenter != null) {
                ((GroupListContract.Presenter) this.presenter).loadGroups();
            }
        }
        if (getActivity() != null) {
            ((DeviceListActivity) getActivity()).setRightTextEnabled(groups != null && groups.size() != 0, true);
            LogUtils.debug("225650", "GROUP setUserVisibleHint" + (groups != null && groups.size() != 0));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only for request code 1 with RESULT_OK, the result GroupManagerActivity sets
        // when its save button is pressed.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (presenter != null) {
                ((GroupListContract.Presenter) presenter).loadGroups();
            }
        }
    }
}
