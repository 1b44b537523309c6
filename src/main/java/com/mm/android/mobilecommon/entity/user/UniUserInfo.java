package com.mm.android.mobilecommon.entity.user;

import java.io.Serializable;

/**
 * The logged-in user's profile, as the cloud sends it and as the app keeps it.
 */
public class UniUserInfo implements Serializable {

    /** The avatar: its MD5 on the cloud, and the one shown before (to see a change). */
    public static class UserIcon implements Serializable {
        public String avatarMD5;
        public String lastMD5;
    }

    private long userId;
    private String nickName = "";
    private String phone = "";
    private String email = "";
    private String areaCode = "";
    private String country = "";
    private String preCountry = "";
    private String headIconUrl = "";
    private String entryUrl = "";
    private String setPasswordValidCode = "";
    private boolean hasPwd = true;
    private UserIcon userIcon;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPreCountry() {
        return preCountry;
    }

    public void setPreCountry(String preCountry) {
        this.preCountry = preCountry;
    }

    public String getHeadIconUrl() {
        return headIconUrl;
    }

    public String getEntryUrl() {
        return entryUrl;
    }

    public void setEntryUrl(String entryUrl) {
        this.entryUrl = entryUrl;
    }

    public String getSetPasswordValidCode() {
        return setPasswordValidCode;
    }

    public UserIcon getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(UserIcon userIcon) {
        this.userIcon = userIcon;
    }

    /** False for an account made without a password (it must set one after binding). */
    public boolean isHasPwd() {
        return hasPwd;
    }
}
