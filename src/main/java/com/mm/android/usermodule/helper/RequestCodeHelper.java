package com.mm.android.usermodule.helper;

/**
 * The account screens' request codes: one int that holds the account channel (0 phone,
 * 1 &lt;&lt; 30 e-mail) and the operation (0 register, 1 reset password, 2 bind phone, 3 bind
 * e-mail, 4 unbind, 5 change, 6 verify before a change, 7 export, 8 delete the account, 9 cancel a
 * device, 10 verify before an export, 11 set a password).
 */
public class RequestCodeHelper {
    private static final int EMAIL = 1 << 30;

    public static int getRequestCode(int accountChannel, int operateType) {
        return accountChannel | operateType;
    }

    /** 0 for a phone number, 1 &lt;&lt; 30 for an e-mail address. */
    public static int getAccountType(int requestCode) {
        return requestCode & EMAIL;
    }

    public static int getOperateType(int requestCode) {
        return requestCode & ~EMAIL;
    }

    /** The same operation on the other channel (phone to e-mail and back). */
    public static int switchAccountType(int requestCode) {
        return requestCode ^ EMAIL;
    }

    /** A change of an e-mail account goes on with a new e-mail address (the same operation). */
    public static int convertRequestCode(int requestCode) {
        return getRequestCode(EMAIL, getOperateType(requestCode));
    }
}
