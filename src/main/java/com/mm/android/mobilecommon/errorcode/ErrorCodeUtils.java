/*
 * Turns an integer error code into text to show. getErrorTipRes is the one table from code to
 * string resource. isKnownError treats any code that falls through to the unknown resource as
 * unknown, so a case added there becomes known everywhere. The getErrorMessage overloads pick the
 * table's text, a formatted "unknown code" text, or an exception's own description.
 */
package com.mm.android.mobilecommon.errorcode;

import android.content.Context;

import com.mm.android.mobilecommon.R;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * The text shown for an error code of the cloud, the device or the connection.
 */
public class ErrorCodeUtils {
    public static final int NETWORK_ERROR = -1;
    public static final int LOGIN_EXPIRED = 401;
    public static final int REQUEST_TIMEOUT = 408;
    public static final int DEVICE_NOT_FOUND = 3001;
    public static final int DEVICE_OFFLINE = 3002;
    public static final int NO_RECORD = 3003;
    public static final int NAME_USED = 3061;
    public static final int WRONG_PASSWORD = 7;

    /**
     * A code is known when the table maps it to anything but the unknown resource: 3002 gives the
     * offline text and true, 500 gives the unknown text and false.
     */
    public static boolean isKnownError(int code) {
        return getErrorTipRes(code) != R.string.mobile_common_error_unknown;
    }

    public static int getErrorTipRes(int code) {
        switch (code) {
            // A lost connection (-1) and a timeout (408) show the same network text.
            case NETWORK_ERROR:
            case REQUEST_TIMEOUT:
                return R.string.mobile_common_error_network;
            case LOGIN_EXPIRED:
                return R.string.mobile_common_error_login_expired;
            case DEVICE_NOT_FOUND:
                return R.string.mobile_common_error_device_not_found;
            case DEVICE_OFFLINE:
                return R.string.mobile_common_error_device_offline;
            case NO_RECORD:
                return R.string.mobile_common_error_no_record;
            case NAME_USED:
                return R.string.mobile_common_error_name_used;
            case WRONG_PASSWORD:
                return R.string.mobile_common_error_wrong_password;
            default:
                return R.string.mobile_common_error_unknown;
        }
    }

    /** The text for the code; an unknown code is named in it. */
    public static String getErrorMessage(int code, Context context) {
        // An unknown code is passed as the format argument, so 500 shows the unknown-code text
        // with 500 in it rather than a bare "unknown error".
        return isKnownError(code) ? context.getString(getErrorTipRes(code)) : context.getString(R.string.mobile_common_error_unknown_code, code);
    }

    public static String getErrorMessage(int code) {
        // Needs the app provider to be set up, since its app context resolves the resources.
        return getErrorMessage(code, UnifiedApi.getAppProvider().getAppContext());
    }

    /** The exception's own description when it has one, else the text for its code. */
    public static String getErrorMessage(BusinessException e, Context context) {
        // The description wins only when it is non-empty and the code is unknown: code 3002 with
        // description "offline" still shows the table's text, while code 500 with description
        // "busy" shows "busy". A null or empty description falls through to the code's text.
        if (e.errorDesc != null && !e.errorDesc.isEmpty() && !isKnownError(e.errorCode)) {
            return e.errorDesc;
        }
        return getErrorMessage(e.errorCode, context);
    }
}
