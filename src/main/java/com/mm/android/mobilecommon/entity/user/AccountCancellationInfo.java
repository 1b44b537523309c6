package com.mm.android.mobilecommon.entity.user;

/**
 * What stands in the way of deleting an account: own devices, shared devices, an open-platform
 * account.
 */
public class AccountCancellationInfo {
    private boolean hasBindDev;
    private boolean hasShareDev;
    private boolean openPlatformUser;

    public boolean isHasBindDev() {
        return hasBindDev;
    }

    public boolean isHasShareDev() {
        return hasShareDev;
    }

    public boolean isOpenPlatformUser() {
        return openPlatformUser;
    }
}
