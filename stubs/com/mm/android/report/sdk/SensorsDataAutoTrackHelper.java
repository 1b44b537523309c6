/*
 * Stand-in for the analytics SDK (com.mm.android.report.sdk): the program's tracking calls land
 * here and nothing is recorded or sent.
 */
package com.mm.android.report.sdk;

import android.os.Bundle;
import android.view.View;

public class SensorsDataAutoTrackHelper {
    public static void trackViewOnClick(View view) { }

    public static void trackListView(Object parent, View view, int position) { }

    public static void trackExpandableListViewOnGroupClick(Object parent, View view, int groupPosition) { }

    public static void trackExpandableListViewOnChildClick(Object parent, View view, int groupPosition, int childPosition) { }

    public static void trackTabHost(String tabName) { }

    public static void trackRadioGroup(Object group, int checkedId) { }

    public static void trackOnHiddenChanged(Object fragment, boolean hidden) { }

    public static void trackFragmentResume(Object fragment) { }

    public static void onFragmentViewCreated(Object fragment, View view, Bundle savedInstanceState) { }

    public static void trackFragmentSetUserVisibleHint(Object fragment, boolean isVisibleToUser) { }

    public static void trackEvent(String eventId, String label) { }

    public static void trackPage(String pageName, boolean shown) { }
}
