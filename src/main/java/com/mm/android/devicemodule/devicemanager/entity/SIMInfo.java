/*
 * A mutable, Serializable holder for the five SIM data settings. Every field starts as "", so a
 * fresh object never returns null. Each setter stores what it is given, null included, so a getter
 * returns null after a null has been set.
 */
package com.mm.android.devicemodule.devicemanager.entity;

import java.io.Serializable;

/** A cellular device's SIM data settings: APN, its authentication mode, user, password and dial number. */
public class SIMInfo implements Serializable {
    private String apn = "";
    private String authMode = "";
    private String userName = "";
    private String userPW = "";
    private String number = "";

    public String getApn() {
        return apn;
    }

    public void setApn(String apn) {
        this.apn = apn;
    }

    public String getAuthMode() {
        return authMode;
    }

    public void setAuthMode(String authMode) {
        this.authMode = authMode;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPW() {
        return userPW;
    }

    public void setUserPW(String userPW) {
        this.userPW = userPW;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
