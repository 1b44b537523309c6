package com.mm.android.easy4ip.me.settings.model;

/**
 * The user that a cloud-services page shares a device with by SMS.
 */
public class UserShareBean {
    private String phone;

    public String getPhone() {
        return phone;
    }
}
