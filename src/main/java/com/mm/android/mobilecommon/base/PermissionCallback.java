package com.mm.android.mobilecommon.base;

import com.mm.android.mobilecommon.common.PermissionHelper;

/**
 * A permission callback that only needs onGranted: a denial shows PermissionHelper's dialog and
 * its ignore button does nothing more.
 */
public interface PermissionCallback extends PermissionHelper.PermissionCallback {
    @Override
    default boolean shouldSkip() {
        return false;
    }

    @Override
    default void onIgnored() {
    }
}
