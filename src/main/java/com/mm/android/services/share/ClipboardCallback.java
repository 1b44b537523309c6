/*
 * Interface for copying text for the user, with init and release hooks; copyText and onAction take
 * the caller, request and result codes and answer through a ResultCallback.
 */
package com.mm.android.services.share;

import android.content.Context;

import com.mm.android.mobilecommon.callback.ResultCallback;

/**
 * Copies text for the user.
 */
public interface ClipboardCallback {
    void init(Context context);

    void release();

    void copyText(Context caller, int reqCode, int resultCode, String textToCopy, String content, ResultCallback callback);

    void onAction(Context caller, int reqCode, int resultCode, String id, String type, String content, ResultCallback callback);
}
