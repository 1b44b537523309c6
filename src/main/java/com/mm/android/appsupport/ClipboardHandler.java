/*
 * Copies text to the system clipboard and confirms it with a short toast; init, release and
 * onAction do nothing.
 */
package com.mm.android.appsupport;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import com.mm.android.mobilecommon.callback.ResultCallback;
import com.mm.android.services.share.ClipboardCallback;

public class ClipboardHandler implements ClipboardCallback {
    @Override
    public void release() {
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public void copyText(Context caller, int reqCode, int resultCode, String textToCopy, String content, ResultCallback callback) {
        // caller must not be null, because it supplies both the clipboard service and the toast's
        // text.
        ClipboardManager cmb = (ClipboardManager) caller.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(textToCopy);
        Toast.makeText(caller, caller.getString(R.string.common_copy_success), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAction(Context caller, int reqCode, int resultCode, String id, String type, String content, ResultCallback callback) {

    }
}
