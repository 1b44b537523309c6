package com.mm.android.devicemodule.devicemanager.entity;

/**
 * A row of the temporary keys of an accessory lock: the key, its validity and how it shows.
 */
public interface IApSnapKeyItem {
    String getSnapKey();

    /** When the key is valid ("begin - end"; withDate: with the days too). */
    String getTimeStr(boolean withDate);

    /** The colour of the row's texts (0: the layout's). */
    int getStringColorId();

    /** The icon before the key (0: the layout's). */
    int getTitleResId();

    int getStatusImgId();
}
