package com.tbruyelle.rxpermissions2;

/**
 * Stand-in for RxPermissions' Permission (not served by a registry): one permission and whether
 * it is granted.
 */
public class Permission {
    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
