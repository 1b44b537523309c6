/*
 * Edits a schedule that is the same for every day: there is one group holding every Period value,
 * so list 0 is the only list. Its periods are read from the first day and written back to all of
 * them. Each public method forwards to the base class with index 0.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.os.Bundle;

import com.mm.android.devicemodule.devicemanager.contract.CommonPeriodContract;
import com.mm.android.devicemodule.devicemanager.helper.InterfaceConstant;

/**
 * Every day alike: one list of periods for the whole week.
 */
public class CommonPeriodPresenter<T extends CommonPeriodContract.IView> extends BasePeriodPresenter<T> implements CommonPeriodContract.IPresenter {

    public CommonPeriodPresenter(T view) {
        // A single row of all Period values; only slices named after its first value are read in.
        super(view, new InterfaceConstant.Period[][]{InterfaceConstant.Period.values()});
    }

    @Override
    public void parseArguments(Bundle arguments) {
        super.parseArguments(arguments);
        // The view is filled straight after parsing.
        showList(0);
    }

    @Override
    protected void showList(int list) {
        // The argument is ignored because there is only one list.
        viewRef.get().setPeriods(lists.get(0));
    }

    @Override
    public String addPeriod() {
        return addPeriod(0);
    }

    @Override
    public void editPeriod(int position) {
        editPeriod(0, position);
    }

    @Override
    public void deletePeriod(int position) {
        deletePeriod(0, position);
    }
}
