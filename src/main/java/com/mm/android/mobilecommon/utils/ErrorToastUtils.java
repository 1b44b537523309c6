package com.mm.android.mobilecommon.utils;

import android.content.Context;
import android.widget.Toast;

import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.unifiedapimodule.UnifiedApi;

/** Shows the text of a known error code as a toast. */
public final class ErrorToastUtils {
    private ErrorToastUtils() {
    }

    public static void show(String errorCode) {
        Context context = UnifiedApi.getAppProvider().getAppContext();
        Toast.makeText(context, ErrorCodeUtils.getErrorMessage(Integer.parseInt(errorCode), context), Toast.LENGTH_SHORT).show();
    }
}
