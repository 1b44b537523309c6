/*
 * Builds the type page's content from one DeviceTypeSortInfo: buildTabList gives one tab title per
 * type in catalogue order, and buildCardList gives the cards under the picked tab.
 */
package com.mm.android.deviceaddmodule.helper;

import com.mm.android.deviceaddmodule.entity.DeviceTypeCardInfo;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceTypeSortInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the type catalogue into the type page's tabs (the types) and cards (a type's models).
 */
public class DeviceTypeHelper {

    public static List<String> buildTabList(DeviceTypeSortInfo info) {
        List<String> tabs = new ArrayList<>();
        for (DeviceTypeSortInfo.DeviceType type : info.getTypeList()) {
            tabs.add(type.getDeviceType());
        }
        return tabs;
    }

    /**
     * Each card pairs one model with its type's id and add mode. If several types share the key,
     * all their models are listed. An unknown key yields an empty list.
     */
    public static List<DeviceTypeCardInfo> buildCardList(DeviceTypeSortInfo info, String key) {
        List<DeviceTypeCardInfo> cards = new ArrayList<>();
        for (DeviceTypeSortInfo.DeviceType type : info.getTypeList()) {
            if (type.getDeviceType().equals(key)) {
                for (String model : type.getModelList()) {
                    cards.add(new DeviceTypeCardInfo(type.getDeviceTypeId(), model, type.getDeviceMode()));
                }
            }
        }
        return cards;
    }
}
