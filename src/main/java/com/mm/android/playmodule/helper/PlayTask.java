package com.mm.android.playmodule.helper;

/**
 * Something that lives as long as a play screen: refreshed when tasks are added, released when
 * the screen goes.
 */
public interface PlayTask {
    void refresh();

    void release();
}
