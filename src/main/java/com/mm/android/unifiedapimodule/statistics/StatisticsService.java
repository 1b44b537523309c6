package com.mm.android.unifiedapimodule.statistics;

/**
 * The app's usage statistics: named events and the pages shown.
 */
public interface StatisticsService {
    void onEvent(String eventId, String label);

    void onPageResume(String pageName);

    void onPagePause(String pageName);
}
