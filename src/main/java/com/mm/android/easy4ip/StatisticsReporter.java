/*
 * Forwards the app's statistics calls to SensorsDataAutoTrackHelper: events pass their id and
 * label unchanged, and page resume and pause both go to trackPage, told apart by a true or false
 * flag.
 */
package com.mm.android.easy4ip;

import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.unifiedapimodule.statistics.StatisticsService;

/**
 * The app's statistics, handed to the analytics SDK.
 */
public class StatisticsReporter implements StatisticsService {
    @Override
    public void onEvent(String eventId, String label) {
        SensorsDataAutoTrackHelper.trackEvent(eventId, label);
    }

    @Override
    public void onPageResume(String pageName) {
        SensorsDataAutoTrackHelper.trackPage(pageName, true);
    }

    @Override
    public void onPagePause(String pageName) {
        SensorsDataAutoTrackHelper.trackPage(pageName, false);
    }
}
