/*
 * The subclass passes groups, one array of days per list, and the constructor creates one empty
 * list per group so that their indexes line up. parseArguments fills each list from the incoming
 * slices of its group's first day, and getTimeSlices copies each list onto every day of its group.
 * Adding or editing takes two steps: addPeriod or editPeriod records the target list and index and
 * opens the dialog, then checkPeriod validates the chosen times and stores them there. checkPeriod
 * therefore has to follow one of those two calls. Every store or delete sets modified.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.os.Bundle;

import com.mm.android.devicemodule.devicemanager.contract.BasePeriodContract;
import com.mm.android.devicemodule.devicemanager.helper.InterfaceConstant;
import com.mm.android.devicemodule.devicemanager.helper.PasswordFilterHelper;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.entity.TimeSlice;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * What the three ways of editing a weekly schedule share. A mode shows the week as lists, each
 * standing for a group of days (every day; workdays and weekend; each day); a list holds the
 * periods of its first day, and the week it gives back has them on every day of its group. At
 * most six periods a day, each at least ten minutes long.
 */
public abstract class BasePeriodPresenter<T extends BasePeriodContract.IView> extends BasePresenter<T> implements BasePeriodContract.IPresenter {
    private static final int MAX_PERIODS = 6;
    private static final int MIN_MINUTES = 10;
    /**
     * Each row is one group of days; the first entry of a row decides which incoming slices the
     * list reads and which period name new slices get.
     */
    private final InterfaceConstant.Period[][] groups;
    /**
     * lists.get(i) belongs to groups[i].
     */
    protected final List<List<TimeSlice>> lists = new ArrayList<>();
    private boolean modified;
    /**
     * The list that checkPeriod writes to, set by addPeriod or editPeriod.
     */
    private int editingList;
    /** The period being edited, or -1 while one is added. */
    private int editingIndex;

    BasePeriodPresenter(T view, InterfaceConstant.Period[][] groups) {
        super(view);
        this.groups = groups;
        for (int i = 0; i < groups.length; i++) {
            lists.add(new ArrayList<TimeSlice>());
        }
    }

    /** Shows the list again after it changed. */
    protected abstract void showList(int list);

    @Override
    public void parseArguments(Bundle arguments) {
        // Null arguments or a missing key leave every list empty.
        List<TimeSlice> slices = arguments == null ? null : (List<TimeSlice>) arguments.getSerializable("TIME_SLICES_LIST");
        for (int i = 0; i < groups.length; i++) {
            lists.get(i).clear();
            for (TimeSlice slice : slices == null ? new ArrayList<TimeSlice>() : slices) {
                // Only the group's first day is read, ignoring case: for a group of Monday to
                // Friday, only Monday's periods are kept and the other four days are dropped.
                if (groups[i][0].name().equalsIgnoreCase(slice.getPeriod())) {
                    lists.get(i).add(slice);
                }
            }
        }
    }

    @Override
    public ArrayList<TimeSlice> getTimeSlices() {
        // Built fresh on each call, with new TimeSlice objects, so the result shares no slices
        // with the lists.
        ArrayList<TimeSlice> week = new ArrayList<>();
        for (int i = 0; i < groups.length; i++) {
            for (InterfaceConstant.Period day : groups[i]) {
                for (TimeSlice slice : lists.get(i)) {
                    // For example, a group of seven days whose list holds two periods adds
                    // fourteen slices.
                    week.add(new TimeSlice(day.name(), slice.getBeginTime(), slice.getEndTime()));
                }
            }
        }
        return week;
    }

    @Override
    public boolean isModified() {
        return modified;
    }

    protected String addPeriod(int list) {
        // With six periods already in the list, the error key is returned and no dialog opens.
        if (lists.get(list).size() >= MAX_PERIODS) {
            return "TIME_VALIDITY_MAX";
        }
        editingList = list;
        // -1 tells checkPeriod to append instead of replacing.
        editingIndex = -1;
        // A new period starts out as the whole day, 00:00 to 23:59.
        viewRef.get().showPeriodDialog(0, 0, 23, 59);
        return null;
    }

    protected void editPeriod(int list, int position) {
        editingList = list;
        editingIndex = position;
        TimeSlice slice = lists.get(list).get(position);
        long begin = PasswordFilterHelper.parseTime(slice.getBeginTime());
        long end = PasswordFilterHelper.parseTime(slice.getEndTime());
        // The arithmetic treats the parsed value as seconds since midnight: "08:30:00" gives
        // 30600, so hour 8 and minute 30.
        viewRef.get().showPeriodDialog((int) (begin / 3600), (int) (begin / 60 % 60), (int) (end / 3600), (int) (end / 60 % 60));
    }

    protected void deletePeriod(int list, int position) {
        // Editing state is left as it was; a later checkPeriod uses whatever addPeriod or
        // editPeriod set last.
        lists.get(list).remove(position);
        modified = true;
        showList(list);
    }

    @Override
    public String checkPeriod(int beginHour, int beginMinute, int endHour, int endMinute) {
        // Both times are turned into minutes since midnight so they can be compared.
        int begin = beginHour * 60 + beginMinute;
        int end = endHour * 60 + endMinute;
        // Equal times pass this check but fail the next one.
        if (end < begin) {
            return "TIME_VALIDITY_END_LESS_THAN_START";
        }
        // 08:00 to 08:09 spans 9 minutes and is rejected; 08:00 to 08:10 passes.
        if (end - begin < MIN_MINUTES) {
            return "TIME_VALIDITY_END_TOO_LITTLE";
        }
        // The slice is named after the group's first day, which is the day parseArguments reads
        // back.
        TimeSlice slice = new TimeSlice(groups[editingList][0].name(), time(beginHour, beginMinute), time(endHour, endMinute));
        if (editingIndex < 0) {
            lists.get(editingList).add(slice);
        } else {
            lists.get(editingList).set(editingIndex, slice);
        }
        modified = true;
        showList(editingList);
        return null;
    }

    private static String time(int hour, int minute) {
        // Locale.US keeps the digits ASCII, and seconds are always 00: hour 8, minute 5 gives
        // "08:05:00".
        return String.format(Locale.US, "%02d:%02d:00", hour, minute);
    }
}
