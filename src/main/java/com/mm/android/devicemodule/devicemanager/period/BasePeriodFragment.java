/*
 * Shared base for the period-editing fragments: it opens a time picker preloaded with a period's
 * start and end, has the presenter check the picked times, and offers a bottom delete menu for a
 * list row. The presenter owns the time slices, and getTimeSlices and hasTimeSlices only read from
 * it, so the host activity can collect the result or detect edits. The fragment registers itself
 * as the picker's listener. A confirmed delete reaches the subclass through onPeriodClick, with
 * the row position captured when the menu was opened.
 */
package com.mm.android.devicemodule.devicemanager.period;

import android.os.Bundle;
import android.view.View;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.base.BaseDeviceFragment;
import com.mm.android.devicemodule.devicemanager.contract.BasePeriodContract;
import com.mm.android.devicemodule.devicemanager.views.TimeSelectDialog;
import com.mm.android.mobilecommon.base.BaseDialogFragment;
import com.mm.android.mobilecommon.dialog.BottomMenuDialog;
import com.mm.android.mobilecommon.entity.TimeSlice;
import com.mm.android.mobilecommon.widget.CommonMenu4Lc;

import java.util.ArrayList;
import java.util.List;

/**
 * T is bound to BasePeriodContract.IPresenter so that checkPeriod, getTimeSlices and isModified
 * are available to every subclass.
 */
public abstract class BasePeriodFragment<T extends BasePeriodContract.IPresenter> extends BaseDeviceFragment<T> implements BasePeriodContract.IView, TimeSelectDialog.OnTimeSelectedListener {

    /** Called when deleting the period at the given position was confirmed. */
    abstract void onPeriodClick(int position);

    public List<TimeSlice> getTimeSlices(){
        return presenter.getTimeSlices();
    }

    @Override
    public void showPeriodDialog(int sh, int sm, int eh, int em) {
        // The four values travel in the dialog's arguments under fixed keys; e.g.
        // showPeriodDialog(8, 0, 18, 30) opens the picker at 08:00 to 18:30.
        TimeSelectDialog dialog = new TimeSelectDialog();
        dialog.setOnTimeSelectedListener(this);
        Bundle bundle = new Bundle();
        bundle.putInt("BEGIN_HOUR", sh);
        bundle.putInt("BEGIN_MINUTE", sm);
        bundle.putInt("END_HOUR", eh);
        bundle.putInt("END_MINUTE", em);
        bundle.putString("commonSelectDialogTitle", getString(R.string.device_manager_period));
        dialog.setArguments(bundle);
        // Using the child fragment manager ties the dialog to this fragment rather than to the
        // activity.
        dialog.show(getChildFragmentManager(), "PeriodSelectDialog");
    }

    @Override
    public void checkPeriodResult(int sh, int sm, int eh, int em, BaseDialogFragment dialog) {
        // checkPeriod returns an error code string: the two known codes keep the dialog open and
        // show a toast, while any other value, null included, dismisses it.
        String result = presenter.checkPeriod(sh, sm, eh, em);
        if ("TIME_VALIDITY_END_TOO_LITTLE".equalsIgnoreCase(result)) {
            showToastInfo(R.string.device_manager_time_set_tenmin_error);
        } else if ("TIME_VALIDITY_END_LESS_THAN_START".equalsIgnoreCase(result)) {
            showToastInfo(R.string.device_manager_end_time_less_than_start);
        } else {
            dialog.dismiss();
        }
    }

    @Override
    protected View initTitle(View inflate) {
        // Returning null means the fragment supplies no title view of its own.
        return null;
    }

    /**
     * Builds a two-entry menu, Delete above Cancel; the position is final so the click listener
     * can capture it.
     */
    public void showDeleteMenu(final int position) {
        ArrayList<CommonMenu4Lc> menuList = new ArrayList<>();
        CommonMenu4Lc delete = new CommonMenu4Lc();
        delete.setStringId(R.string.common_delete);
        delete.setColorId(R.color.c40);
        delete.setDrawId(R.drawable.device_module_greyline_btn);
        delete.setTextSize(getResources().getDimensionPixelSize(R.dimen.t3));
        menuList.add(delete);

        CommonMenu4Lc cancel = new CommonMenu4Lc();
        cancel.setStringId(R.string.common_cancel);
        cancel.setColorId(R.color.c30);
        cancel.setDrawId(R.drawable.device_module_greyline_btn);
        cancel.setTextSize(getResources().getDimensionPixelSize(R.dimen.t3));
        // The top margin sets Cancel apart from Delete.
        cancel.setMargins(0, getResources().getDimensionPixelSize(R.dimen.mobile_common_dp_10), 0, 0);
        menuList.add(cancel);

        BottomMenuDialog bottomMenuDialog = new BottomMenuDialog();
        bottomMenuDialog.setMenuListener(new BottomMenuDialog.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(CommonMenu4Lc menu) {
                // Entries are told apart by their string resource id, so Cancel falls through and
                // does nothing beyond closing the menu.
                if (menu.getStringId() == R.string.common_delete) {
                    onPeriodClick(position);
                }
            }
        });
        Bundle b = new Bundle();
        // The menu entries reach the dialog only through this parcelable list in its arguments.
        b.putParcelableArrayList("BUTTON_KEY_LIST", menuList);
        bottomMenuDialog.setArguments(b);
        bottomMenuDialog.show(getChildFragmentManager(), bottomMenuDialog.getClass().getSimpleName());
    }

    /**
     * Returns the presenter's modified flag; PeriodSettingActivity.confirmExit uses it to decide
     * whether to ask before leaving.
     */
    public boolean hasTimeSlices() {
        return presenter.isModified();
    }
}
