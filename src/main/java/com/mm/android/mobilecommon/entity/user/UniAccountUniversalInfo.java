/*
 * Carries the input of one account operation: the phone number or e-mail, what it is for (Usage),
 * verification codes, passwords, a merge flag and device-cancel details. Two factories fill
 * account, type and usage for a phone or an e-mail; everything else comes through setters. Being
 * Serializable it can be passed whole, but originalPassword is transient and drops out of any
 * serialized copy.
 */
package com.mm.android.mobilecommon.entity.user;

import java.io.Serializable;

/**
 * An account (phone number or e-mail) as an account operation takes it: what it is used for, the
 * code sent to it, and for cancelling a device, which one.
 */
public class UniAccountUniversalInfo implements Serializable {

    public enum AccountType {
        /**
         * The number in brackets is the numeric form of the type, kept in the public field type;
         * for example Email.type is 1.
         */
        Phone(0), Email(1);

        public final int type;

        AccountType(int type) {
            this.type = type;
        }
    }

    public enum Usage {
        Register, ResetPassword, BindAccount, ChangeAccount, ExportAccountInfo, AccountCancellation, DeviceCancel, CloudStorage
    }

    /**
     * An enum with no constants, so a variable of this type can only hold null.
     */
    public enum ThirdAccountType {
    }

    private String account;
    private AccountType accountType;
    /**
     * Starts empty rather than null; createChangeEmailInfo leaves it so, while
     * createChangePhoneInfo overwrites it with the user's area code.
     */
    private String areaCode = "";
    private Usage usage;
    private String valideCode;
    private String setPasswordValideCode;
    private int merge;
    private String cancelDeviceSn;
    private String cancelDevicesProductID;
    private String cancelDevicesType;
    private String password;
    /**
     * Java serialization skips transient fields, so a deserialized copy has originalPassword null.
     */
    private transient String originalPassword;
    private String export;

    /**
     * Reads phone and area code from userInfo, so a null userInfo throws NullPointerException;
     * codes, passwords and device fields stay null.
     */
    public static UniAccountUniversalInfo createChangePhoneInfo(UniUserInfo userInfo, Usage usage) {
        UniAccountUniversalInfo info = new UniAccountUniversalInfo();
        info.account = userInfo.getPhone();
        info.areaCode = userInfo.getAreaCode();
        info.accountType = AccountType.Phone;
        info.usage = usage;
        return info;
    }

    /**
     * Leaves areaCode at its empty default, since an e-mail has none; the email string is stored
     * as given, even when null.
     */
    public static UniAccountUniversalInfo createChangeEmailInfo(String email, Usage usage) {
        UniAccountUniversalInfo info = new UniAccountUniversalInfo();
        info.account = email;
        info.accountType = AccountType.Email;
        info.usage = usage;
        return info;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public void setAccountType(AccountType accountType) {
        this.accountType = accountType;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public Usage getUsage() {
        return usage;
    }

    public void setUsage(Usage usage) {
        this.usage = usage;
    }

    public String getValideCode() {
        return valideCode;
    }

    public void setValideCode(String valideCode) {
        this.valideCode = valideCode;
    }

    public void setSetPasswordValideCode(String setPasswordValideCode) {
        this.setPasswordValideCode = setPasswordValideCode;
    }

    public void setMerge(int merge) {
        this.merge = merge;
    }

    public String getCancelDeviceSn() {
        return cancelDeviceSn;
    }

    public void setCancelDeviceSn(String cancelDeviceSn) {
        this.cancelDeviceSn = cancelDeviceSn;
    }

    public String getCancelDevicesProductID() {
        return cancelDevicesProductID;
    }

    public void setCancelDevicesProductID(String cancelDevicesProductID) {
        this.cancelDevicesProductID = cancelDevicesProductID;
    }

    public String getCancelDevicesType() {
        return cancelDevicesType;
    }

    public void setCancelDevicesType(String cancelDevicesType) {
        this.cancelDevicesType = cancelDevicesType;
    }

    public String getSetPasswordValideCode() {
        return setPasswordValideCode;
    }

    public int getMerge() {
        return merge;
    }

    /** The password as the cloud takes it (PasswordUtils.encodePassword). */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** The password as typed (kept on the phone only). */
    public void setOriginalPassword(String originalPassword) {
        this.originalPassword = originalPassword;
    }

    /** Where an export of the account's data is sent (an e-mail address). */
    public String getExport() {
        return export;
    }

    public void setExport(String export) {
        this.export = export;
    }
}
