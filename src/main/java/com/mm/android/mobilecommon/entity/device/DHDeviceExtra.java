/*
 * ORMLite table row holding data kept on the phone for one device, keyed by deviceId. The class
 * only stores and returns values without checks, so each string stays null until it is set or
 * loaded.
 */
package com.mm.android.mobilecommon.entity.device;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/** Per-device data kept on the phone: the stream keys, the panorama picture. */
@DatabaseTable(tableName = "DHDeviceExtra")
public class DHDeviceExtra implements Serializable {
    public enum DeviceLoginType {SafeMode, CompatibleMode}

    /**
     * Primary key of the table, so the table holds at most one row per device id.
     */
    @DatabaseField(id = true)
    private String deviceId;
    /**
     * The column name is fixed here, so renaming the Java field leaves stored rows readable.
     * Changing the string breaks reading rows already saved under the old column name.
     */
    @DatabaseField(columnName = "PREVIEW_ENCRYPTION")
    private String previewEncryptPassword;
    @DatabaseField(columnName = "CLOUD_ENCRYPTION")
    private String cloudEncryptPassword;
    @DatabaseField
    private String panoUrl;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getPreviewEncryptPassword() {
        return previewEncryptPassword;
    }

    public void setPreviewEncryptPassword(String previewEncryptPassword) {
        this.previewEncryptPassword = previewEncryptPassword;
    }

    public String getCloudEncryptPassword() {
        return cloudEncryptPassword;
    }

    public void setCloudEncryptPassword(String cloudEncryptPassword) {
        this.cloudEncryptPassword = cloudEncryptPassword;
    }

    public String getPanoUrl() {
        return panoUrl;
    }

    public void setPanoUrl(String panoUrl) {
        this.panoUrl = panoUrl;
    }
}
