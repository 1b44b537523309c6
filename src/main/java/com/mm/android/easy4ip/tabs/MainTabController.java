package com.mm.android.easy4ip.tabs;

/**
 * Keeps the main screen on the tab that the user chose, whether by tapping its indicator or by
 * swiping to its page.
 */
public class MainTabController {
    private final TabSwitchListener listener;

    public MainTabController(TabSwitchListener listener) {
        this.listener = listener;
    }

    public void onTabSelected(int index) {
        listener.switchTab(index);
    }
}
