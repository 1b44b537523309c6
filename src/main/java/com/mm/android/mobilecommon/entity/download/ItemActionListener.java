package com.mm.android.mobilecommon.entity.download;

/**
 * Hears an action on a list's item (T): which action, and the item's position in arg2.
 */
public interface ItemActionListener<T> {
    void onItemAction(int actionID, int arg1, int arg2);
}
