/*
 * The page's name field, the accessory's image, suggested names, and the end of the bind.
 */
package com.mm.android.deviceaddmodule.contract.bindsuccess;

import java.util.List;

/**
 * Naming a paired accessory.
 */
public interface BindSuccessView {
    String getDeviceName();

    void setDeviceName(String text);

    void showDeviceImage(String url);

    void completeBind();

    void showRecommendedNames(List<String> names);
}
