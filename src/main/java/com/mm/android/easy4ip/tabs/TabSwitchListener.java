package com.mm.android.easy4ip.tabs;

/**
 * The screen that shows the main tabs: switches to one of them.
 */
public interface TabSwitchListener {
    void switchTab(int index);
}
