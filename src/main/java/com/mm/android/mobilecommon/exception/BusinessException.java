package com.mm.android.mobilecommon.exception;

/**
 * A failed business call: the platform's or the device's error code, and its description.
 */
public class BusinessException extends Exception {
    public int errorCode;
    public String errorDesc;

    public BusinessException(int errorCode) {
        this(errorCode, null);
    }

    public BusinessException(int errorCode, String errorDesc) {
        super(errorDesc == null ? "error " + errorCode : errorDesc);
        this.errorCode = errorCode;
        this.errorDesc = errorDesc;
    }
}
