/*
 * Holds a place as three names, with null turned into "" so the comparisons and the name builder
 * never meet null.
 */
package com.mm.android.devicemodule.devicemanager.entity;

import android.text.TextUtils;

import java.io.Serializable;

/** A place: province, city and county (each may be empty), and where it lies. */
public class CityInfo implements Serializable {
    private String province = "";
    private String city = "";
    private String county = "";
    private double latitude;
    private double longitude;

    public CityInfo(String province, String city, String county) {
        this.province = province == null ? "" : province;
        this.city = city == null ? "" : city;
        this.county = county == null ? "" : county;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCounty() {
        return county;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Compares the three names only, not the coordinates; a null other gives false.
     */
    public boolean isSame(CityInfo other) {
        return other != null && province.equals(other.province) && city.equals(other.city) && county.equals(other.county);
    }

    /** "province city county", without the empty parts. */
    public String getName() {
        // A space goes only before a part that follows one already written, so province "A", city
        // "" and county "C" give "A C", and all three empty give "".
        StringBuilder name = new StringBuilder();
        for (String part : new String[]{province, city, county}) {
            if (!TextUtils.isEmpty(part)) {
                name.append(name.length() == 0 ? "" : " ").append(part);
            }
        }
        return name.toString();
    }
}
