package com.mm.android.mobilecommon.entity.deviceadd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The cloud's catalogue of device types for adding by model: each type (a tab) with its models.
 */
public class DeviceTypeSortInfo implements Serializable {
    private List<DeviceType> typeList = new ArrayList<>();

    public List<DeviceType> getTypeList() {
        return typeList;
    }

    public static class DeviceType implements Serializable {
        private String deviceType;
        private String deviceTypeId;
        /** Constants.DeviceType ordinal: 0 a device, 1 an IoT product line. */
        private int deviceMode;
        private List<String> modelList = new ArrayList<>();

        public String getDeviceType() {
            return deviceType;
        }

        public String getDeviceTypeId() {
            return deviceTypeId;
        }

        public int getDeviceMode() {
            return deviceMode;
        }

        public List<String> getModelList() {
            return modelList;
        }
    }
}
