package com.mm.android.devicemodule.devicemanager.p_doorlock;

/**
 * A fragment that handles the back key of its host page itself.
 */
public interface KeyBackHandler {
    /** True when the back key was handled. */
    boolean onBackKey();
}
