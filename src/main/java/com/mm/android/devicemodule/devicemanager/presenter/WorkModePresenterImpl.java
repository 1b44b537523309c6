/*
 * Splits the week into two groups for the base period presenter and maps each boolean workday flag
 * to a group index: true is 0, false is 1. loadData parses the arguments and then shows both
 * groups. Adding, editing and deleting defer to the base presenter's index-based methods.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.os.Bundle;

import com.mm.android.devicemodule.devicemanager.contract.WorkModeContract;
import com.mm.android.devicemodule.devicemanager.helper.InterfaceConstant;

/**
 * Workdays and weekend: list 0 is Monday to Friday, list 1 Saturday and Sunday.
 */
public class WorkModePresenterImpl<T extends WorkModeContract.WorkModeView> extends BasePeriodPresenter<T> implements WorkModeContract.WorkModePresenter {

    public WorkModePresenterImpl(T view) {
        // Group order fixes the indices: showList, checkValidity, selectPeriod and deletePeriod
        // all rely on 0 being workdays and 1 the weekend.
        super(view, new InterfaceConstant.Period[][]{
                {InterfaceConstant.Period.Monday, InterfaceConstant.Period.Tuesday, InterfaceConstant.Period.Wednesday,
                        InterfaceConstant.Period.Thursday, InterfaceConstant.Period.Friday},
                {InterfaceConstant.Period.Saturday, InterfaceConstant.Period.Sunday}});
    }

    @Override
    public void loadData(Bundle arguments) {
        // Arguments must be parsed before either list is shown, since the lists are filled from
        // them.
        parseArguments(arguments);
        showList(0);
        showList(1);
    }

    @Override
    protected void showList(int list) {
        // Any index other than 0 shows the weekend list.
        if (list == 0) {
            viewRef.get().showWorkdayTimeSlices(lists.get(0));
        } else {
            viewRef.get().showWeekendTimeSlices(lists.get(1));
        }
    }

    @Override
    public String checkValidity(boolean workday) {
        // Returns whatever text addPeriod yields for that group.
        return addPeriod(workday ? 0 : 1);
    }

    @Override
    public void selectPeriod(boolean workday, int position) {
        editPeriod(workday ? 0 : 1, position);
    }

    @Override
    public void deletePeriod(boolean workday, int position) {
        deletePeriod(workday ? 0 : 1, position);
    }
}
