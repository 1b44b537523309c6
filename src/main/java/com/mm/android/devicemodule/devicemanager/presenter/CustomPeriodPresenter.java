/*
 * Edits each day on its own: there are seven groups of one day each, indexed by ordinal, so list i
 * belongs to the day with ordinal i and nothing is copied between days. day holds the ordinal
 * being shown, and add, edit and delete act on that list. showList also reports every day that has
 * at least one period, so the week view can mark it.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.os.Bundle;

import com.mm.android.devicemodule.devicemanager.contract.CustomPeriodContract;
import com.mm.android.devicemodule.devicemanager.helper.InterfaceConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * Day by day: the week view picks the day whose periods are shown and edited.
 */
public class CustomPeriodPresenter<T extends CustomPeriodContract.IView> extends BasePeriodPresenter<T> implements CustomPeriodContract.IPresenter {
    /**
     * Ordinal of the day being shown; 0 until switchPeriod runs.
     */
    private int day;

    public CustomPeriodPresenter(T view) {
        super(view, days());
    }

    private static InterfaceConstant.Period[][] days() {
        // Each Period value is placed at its own ordinal, which assumes there are exactly seven
        // values.
        InterfaceConstant.Period[][] days = new InterfaceConstant.Period[7][];
        for (InterfaceConstant.Period period : InterfaceConstant.Period.values()) {
            days[period.ordinal()] = new InterfaceConstant.Period[]{period};
        }
        return days;
    }

    @Override
    public void parseArguments(Bundle arguments) {
        super.parseArguments(arguments);
        // After parsing, the page starts on Monday.
        switchPeriod(InterfaceConstant.Period.Monday);
    }

    @Override
    public void switchPeriod(InterfaceConstant.Period period) {
        day = period.ordinal();
        showList(day);
    }

    @Override
    protected void showList(int list) {
        List<InterfaceConstant.Period> marked = new ArrayList<>();
        // Recomputed on every showList, so the marks follow adds and deletes on any day.
        for (InterfaceConstant.Period period : InterfaceConstant.Period.values()) {
            if (!lists.get(period.ordinal()).isEmpty()) {
                marked.add(period);
            }
        }
        viewRef.get().setSelectedDays(marked);
        // The schedule shown is the one of the list just changed or picked, named by the Period
        // with that ordinal.
        viewRef.get().setPeriodSchedule(InterfaceConstant.Period.values()[list], lists.get(list));
    }

    @Override
    public String addPeriod() {
        return addPeriod(day);
    }

    @Override
    public void editPeriod(int position) {
        editPeriod(day, position);
    }

    @Override
    public void deletePeriod(int position) {
        deletePeriod(day, position);
    }
}
