/*
 * An abstract fragment base shared by the period editing screens. It opens a period picker dialog
 * and sends the picked times to the presenter's checkPeriod, then acts on the code that comes
 * back. It also offers a bottom delete/cancel menu that hands the long-pressed position to the
 * subclass's deletePeriod. Subclasses supply the layout, the presenter and deletePeriod, and every
 * method here dereferences presenter, so it must already be set when they run.
 */
package com.mm.android.devicemodule.devicemanager.p_perioddetail;

import android.os.Bundle;
import android.view.View;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.base.BaseManagerFragment;
import com.mm.android.devicemodule.devicemanager.constract.BaseModeContract;
import com.mm.android.devicemodule.devicemanager.views.PeriodSelectDialog;
import com.mm.android.mobilecommon.base.BaseDialogFragment;
import com.mm.android.mobilecommon.dialog.BottomMenuDialog;
import com.mm.android.mobilecommon.entity.TimeSlice;
import com.mm.android.mobilecommon.widget.CommonMenu4Lc;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseModeSettingFragment<T extends BaseModeContract.Presenter> extends BaseManagerFragment<T> implements BaseModeContract.View, PeriodSelectDialog.OnPeriodSelectedListener {

    /**
     * The picker gets its starting times through the BEGIN_HOUR, BEGIN_MINUTE, END_HOUR and
     * END_MINUTE argument keys. Because this fragment registers itself as the listener, the picker
     * reports back through onPeriodValidated. Showing it through the child fragment manager ties
     * the dialog to this fragment's lifecycle.
     */
    @Override
    public void showPeriodPicker(int startHour, int startMinute, int endHour, int endMinute){
        PeriodSelectDialog dialog = new PeriodSelectDialog();
        dialog.setOnPeriodSelectedListener(this);
        Bundle bundle = new Bundle();
        bundle.putInt("BEGIN_HOUR", startHour);
        bundle.putInt("BEGIN_MINUTE", startMinute);
        bundle.putInt("END_HOUR", endHour);
        bundle.putInt("END_MINUTE", endMinute);
        bundle.putString("commonSelectDialogTitle",getString(R.string.device_manager_period));
        dialog.setArguments(bundle);
        dialog.show(getChildFragmentManager(), "PeriodSelectDialog");
    }

    /**
     * Despite its name, this shows no dialog; it only returns the presenter's current time slices,
     * so a host can read the edited list.
     */
    public List<TimeSlice> showExitConfirmDialog() {
        return presenter.getTimeSlices();
    }
    /**
     * Validity is decided entirely by the presenter; no check is made here.
     */
    public boolean isSettingValid(){
        return presenter.isSettingValid();
    };

    /**
     * Package-private hook called from the delete menu with the list position the user
     * long-pressed.
     */
    abstract void deletePeriod(int pos);


    /**
     * Builds two entries, delete then cancel, and passes them to BottomMenuDialog as a parcelable
     * list under BUTTON_KEY_LIST. The cancel entry gets a top margin to set it apart. pos is final
     * so the anonymous listener can capture it.
     */
    public void showDeleteMenu(final int pos) {
        ArrayList<CommonMenu4Lc> items = new ArrayList<>();

        CommonMenu4Lc delete = new CommonMenu4Lc();
        delete.setStringId(R.string.common_delete);
        delete.setColorId(R.color.c40);
        delete.setDrawId(R.drawable.device_module_greyline_btn);
        delete.setTextSize(getResources().getDimensionPixelSize(R.dimen.t3));
        items.add(delete);

        CommonMenu4Lc cancel = new CommonMenu4Lc();
        cancel.setStringId(R.string.common_cancel);
        cancel.setColorId(R.color.c30);
        cancel.setDrawId(R.drawable.device_module_greyline_btn);
        cancel.setTextSize(getResources().getDimensionPixelSize(R.dimen.t3));
        cancel.setMargins(0, getResources().getDimensionPixelSize(R.dimen.mobile_common_dp_10), 0, 0);
        items.add(cancel);

        BottomMenuDialog dialog = new BottomMenuDialog();
        dialog.setOnMenuClickListener(new BottomMenuDialog.OnMenuClickListener() {
            @Override
            public void onMenuClick(CommonMenu4Lc menu) {
                // Entries are told apart by their string resource id, so tapping cancel falls
                // through and does nothing here.
                if (menu.getStringId() == R.string.common_delete) {
                    deletePeriod(pos);
                }
            }
        });
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("BUTTON_KEY_LIST", items);
        dialog.setArguments(bundle);
        dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
    }

    @Override
    public void onPeriodValidated(int startHour, int startMinute, int endHour, int endMinute, BaseDialogFragment fragment) {
        // The presenter returns a code string. The two known error codes show a toast and leave
        // the picker open so the user can correct the time; any other value, including null,
        // dismisses it. Calling equalsIgnoreCase on the literal means a null code simply compares
        // false.
        String code=presenter.checkPeriod(startHour,startMinute,endHour,endMinute);
        if("TIME_VALIDITY_END_TOO_LITTLE".equalsIgnoreCase(code)){
            showToast(R.string.device_manager_time_set_tenmin_error);
        }else if("TIME_VALIDITY_END_LESS_THAN_START".equalsIgnoreCase(code)){
            showToast(R.string.device_manager_end_time_less_than_start);
        }else{
            fragment.dismiss();
        }
    }

    /**
     * Returns null, so this fragment supplies no anchor view.
     */
    @Override
    protected View createAnchorView(View view) {
        return null;
    }
}
