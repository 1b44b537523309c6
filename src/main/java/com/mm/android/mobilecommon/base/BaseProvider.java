package com.mm.android.mobilecommon.base;

import android.content.Context;

/**
 * Base of a registered service that keeps the application context it was started with.
 */
public class BaseProvider {
    protected Context context;

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void release() {
    }
}
