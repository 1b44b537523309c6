/*
 * The presenter loads the groups, tracks which are ticked (select-all included), reorders them,
 * deletes the ticked ones and saves. The view shows the groups, enables or disables delete,
 * reflects the select-all state, is told when groups change and can close itself.
 */
package com.mm.android.devicehomemodule.constract;

import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.entity.device.DHGroup;

import java.util.List;

/** Editing the groups at once: tick, reorder, delete, save the order. */
public interface GroupEditedContract {
    interface Presenter extends MvpPresenter {
        void loadGroups();

        void updateSelectState();

        void selectAll(boolean selectAll);

        void moveGroup(int from, int to);

        void deleteSelectedGroups();

        void saveGroups();
    }

    interface IView extends IBaseView {
        void setGroups(List<DHGroup> groups);

        void setDeleteEnabled(boolean enabled);

        void setSelectAllState(boolean selectAll);

        void notifyGroupChanged();

        void finish();
    }
}
