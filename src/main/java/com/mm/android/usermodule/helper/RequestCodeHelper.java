package com.mm.android.usermodule.helper;

/**
 * The account screens' request codes: one int that holds the account channel (0 phone,
 * 1 &lt;&lt; 30 e-mail) and the operation (bind, change, password, ...).
 */
public class RequestCodeHelper {

    public static int getRequestCode(int accountChannel, int operateType) {
        return accountChannel | operateType;
    }
}
