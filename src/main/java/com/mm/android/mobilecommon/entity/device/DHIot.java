/*
 * Smart-home product of the account: ids, name, icon, status and share status as strings, plus a
 * Properties object that holds its switch value. isShare reads shareStatus to tell an owned
 * product from any other share state.
 */
package com.mm.android.mobilecommon.entity.device;

import com.mm.android.mobilecommon.entity.DataInfo;

/** A smart-home (IoT) product of the account. */
public class DHIot extends DataInfo {
    /** The product's properties by id; 1001 is its switch (1 on). */
    public static class Properties implements java.io.Serializable {
        /**
         * Boxed Integer, so it is null when the source gave no 1001 value; unboxing it into an int
         * then throws.
         */
        private Integer _$1001;

        public Integer get_$1001() {
            return _$1001;
        }

        public void set_$1001(Integer value) {
            _$1001 = value;
        }
    }

    private String deviceId;
    private String productId;
    private String name;
    private String productIcon;
    private String status;
    private String shareStatus;
    /**
     * Null until set, so check it before asking for the switch value.
     */
    private Properties properties;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProductIcon() {
        return productIcon;
    }

    public void setProductIcon(String productIcon) {
        this.productIcon = productIcon;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getShareStatus() {
        return shareStatus;
    }

    public void setShareStatus(String shareStatus) {
        this.shareStatus = shareStatus;
    }

    /**
     * False for null, for an empty string, or for "owner" in any case ("OWNER" too). Any other
     * non-empty value, say "share", gives true.
     */
    public boolean isShare() {
        return shareStatus != null && shareStatus.length() > 0 && !"owner".equalsIgnoreCase(shareStatus);
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }
}
