/*
 * Edits the group list taken from the provider at construction. It clears all ticks, lets the view
 * tick groups, select all, drag to reorder and delete, then saves the order. All edits work on the
 * one groups list, which a successful delete replaces with the list the cloud returns. Both cloud
 * calls use Reply, which dismisses the progress dialog and shows a toast on failure before handing
 * success to onDone.
 */
package com.mm.android.devicehomemodule.presenter;

import android.os.Message;

import com.mm.android.devicehomemodule.constract.GroupEditedContract;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.entity.device.DHGroup;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups as last loaded, ticked, reordered and deleted on the edit page; the order is saved
 * to the cloud.
 */
public class GroupEditedPresenter<T extends GroupEditedContract.IView> extends BasePresenter<T> implements GroupEditedContract.Presenter {
    /**
     * Fetched during field initialisation, before the constructor body clears the ticks.
     */
    private List<DHGroup> groups = UnifiedApi.getDeviceGroupProvider().getDeviceGroups();

    public GroupEditedPresenter(T view) {
        super(view);
        // Clears ticks that could be left on these group objects from an earlier edit.
        for (DHGroup group : groups) {
            group.setSelected(false);
        }
    }

    @Override
    public void loadGroups() {
        viewRef.get().setGroups(groups);
    }

    @Override
    public void updateSelectState() {
        // One tick enables delete; select-all shows as ticked only when every group is ticked, so
        // an empty list never counts as all.
        int selected = selectedIds().size();
        viewRef.get().setDeleteEnabled(selected > 0);
        viewRef.get().setSelectAllState(selected > 0 && selected == groups.size());
    }

    @Override
    public void selectAll(boolean selectAll) {
        for (DHGroup group : groups) {
            group.setSelected(selectAll);
        }
        // Updates only the delete button; the select-all state is left to the view.
        viewRef.get().setDeleteEnabled(selectAll && !groups.isEmpty());
    }

    @Override
    public void moveGroup(int from, int to) {
        // The add index refers to the list after removal; moving 0 to 2 in [A,B,C] gives [B,C,A].
        groups.add(to, groups.remove(from));
        viewRef.get().setGroups(groups);
    }

    @Override
    public void deleteSelectedGroups() {
        showProgressDialog();
        UnifiedApi.getDeviceGroupProvider().deleteGroups(selectedIds(), new Reply() {
            @Override
            @SuppressWarnings("unchecked")
            void onDone(T view, Object result) {
                // The returned list replaces the edited one, and updateSelectState recomputes the
                // buttons from the ticks on the returned groups.
                groups = (List<DHGroup>) result;
                view.setGroups(groups);
                updateSelectState();
                view.notifyGroupChanged();
            }
        });
    }

    @Override
    public void saveGroups() {
        // Ids in the current on-screen order, which sortGroups saves.
        List<Long> ids = new ArrayList<>();
        for (DHGroup group : groups) {
            ids.add(group.getGroupId());
        }
        showProgressDialog();
        UnifiedApi.getDeviceGroupProvider().sortGroups(ids, new Reply() {
            @Override
            void onDone(T view, Object result) {
                view.notifyGroupChanged();
                // The page closes only after a successful save.
                view.finish();
            }
        });
    }

    private List<Long> selectedIds() {
        List<Long> ids = new ArrayList<>();
        for (DHGroup group : groups) {
            if (group.isSelected()) {
                ids.add(group.getGroupId());
            }
        }
        return ids;
    }

    private abstract class Reply extends MessageCallback {
        abstract void onDone(T view, Object result);

        @Override
        protected void handleBusiness(Message msg) {
            T view = viewRef.get();
            // When the view is gone, the progress dialog is not dismissed.
            if (view == null || !view.isViewActive()) {
                return;
            }
            dismissProgressDialog();
            if (msg.what == 1) {
                onDone(view, msg.obj);
            } else {
                view.showToastInfo(ErrorCodeUtils.getErrorMessage(((BusinessException) msg.obj).errorCode));
            }
        }
    }
}
