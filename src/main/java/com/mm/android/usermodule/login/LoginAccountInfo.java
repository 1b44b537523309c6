package com.mm.android.usermodule.login;

import java.io.Serializable;

/**
 * An account that logged in on this phone before, as the login screen lists it.
 */
public class LoginAccountInfo implements Serializable {
    public String userName;

    public LoginAccountInfo(String userName) {
        this.userName = userName;
    }
}
