/*
 * Shows the group list and keeps the last groups the cloud returned, so list positions from the
 * view map to groups. Loading, refreshing and device-list updates all reload through
 * GroupsReply(false). A delete goes through GroupsReply(true), which also posts GroupsLoadedEvent
 * after the new list arrives.
 */
package com.mm.android.devicehomemodule.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.mm.android.devicehomemodule.constract.GroupListContract;
import com.mm.android.devicehomemodule.p_group.GroupManagerActivity;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.entity.device.DHGroup;
import com.mm.android.mobilecommon.eventbus.event.GroupsLoadedEvent;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.unifiedapimodule.UnifiedApi;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the groups from the cloud for the list, opens the group page and deletes a group.
 */
public class GroupListPresenter<T extends GroupListContract.IView> extends BasePresenter<T> implements GroupListContract.Presenter {
    /**
     * Empty until the first successful reply, so positions are checked against it before use.
     */
    private List<DHGroup> groups = new ArrayList<>();

    public GroupListPresenter(T view) {
        super(view);
    }

    @Override
    public void loadGroups() {
        UnifiedApi.getDeviceGroupProvider().loadGroups(new GroupsReply(false));
    }

    @Override
    public void refreshGroups() {
        loadGroups();
    }

    @Override
    public void onDeviceListUpdated() {
        loadGroups();
    }

    @Override
    public void openGroupManager(Activity activity, int position) {
        Intent intent = new Intent(activity, GroupManagerActivity.class);
        // An out-of-range position, for example -1, sends -1, which GroupManagerPresenter treats
        // as a new group; 1 is the request code.
        intent.putExtra("group_id", position >= 0 && position < groups.size() ? groups.get(position).getGroupId() : -1L);
        activity.startActivityForResult(intent, 1);
    }

    @Override
    public void deleteGroup(int position) {
        // An out-of-range position is ignored without showing the progress dialog.
        if (position < 0 || position >= groups.size()) {
            return;
        }
        showProgressDialog();
        UnifiedApi.getDeviceGroupProvider().deleteGroups(
                Collections.singletonList(groups.get(position).getGroupId()), new GroupsReply(true));
    }

    /** Shows the groups the cloud answers with (after a change, other pages are told). */
    private class GroupsReply extends MessageCallback {
        private final boolean changed;

        GroupsReply(boolean changed) {
            this.changed = changed;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void handleBusiness(Message msg) {
            T view = viewRef.get();
            if (view == null || !view.isViewActive()) {
                return;
            }
            // Dismissed before the result check, so the dialog closes on failure too.
            dismissProgressDialog();
            if (msg.what != 1) {
                view.showToastInfo(ErrorCodeUtils.getErrorMessage(((BusinessException) msg.obj).errorCode));
                return;
            }
            // On failure the earlier list is kept.
            groups = (List<DHGroup>) msg.obj;
            view.setGroups(groups);
            if (changed) {
                EventBus.getDefault().post(new GroupsLoadedEvent());
            }
        }
    }
}
