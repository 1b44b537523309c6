package com.mm.android.mobilecommon.utils;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * The cities a device's time zone is picked by (the platform's time zone regions, a city being
 * the last part of a region's name) and the zones (distinct UTC offsets) a device takes. A city's
 * id is its place in the list, which runs by offset, then name.
 */
public class CityHelper {
    public static class City implements Serializable {
        private final int id;
        private final String name;
        private final String timeZone;

        City(int id, String name, String timeZone) {
            this.id = id;
            this.name = name;
            this.timeZone = timeZone;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /** "GMT+08:00" */
        public String getTimeZone() {
            return timeZone;
        }
    }

    public static class Zone {
        private final int id;
        private final String name;

        Zone(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    private static final CityHelper HELPER = new CityHelper();
    private final List<City> cities = new ArrayList<>();
    private final List<Zone> zones = new ArrayList<>();

    public static CityHelper getHelper() {
        return HELPER;
    }

    private synchronized void load() {
        if (!cities.isEmpty()) {
            return;
        }
        List<TimeZone> regions = new ArrayList<>();
        for (String id : TimeZone.getAvailableIDs()) {
            if (id.matches("(Africa|America|Asia|Atlantic|Australia|Europe|Indian|Pacific)/[A-Za-z_]+")) {
                regions.add(TimeZone.getTimeZone(id));
            }
        }
        Collections.sort(regions, (a, b) -> a.getRawOffset() != b.getRawOffset() ? Integer.compare(a.getRawOffset(), b.getRawOffset())
                : a.getID().compareTo(b.getID()));
        for (TimeZone region : regions) {
            String offset = offset(region.getRawOffset());
            String name = region.getID().substring(region.getID().lastIndexOf('/') + 1).replace('_', ' ');
            cities.add(new City(cities.size(), name, "GMT" + offset));
            if (zones.isEmpty() || !zones.get(zones.size() - 1).getName().equals("GMT" + offset)) {
                zones.add(new Zone(zones.size(), "GMT" + offset));
            }
        }
    }

    private static String offset(int millis) {
        int minutes = Math.abs(millis) / 60000;
        return String.format(java.util.Locale.US, "%s%02d:%02d", millis < 0 ? "-" : "+", minutes / 60, minutes % 60);
    }

    public List<City> getCityList(Context context) {
        load();
        return cities;
    }

    public List<Zone> getZoneList(Context context) {
        load();
        return zones;
    }

    /** The city of an id (the first city for an unknown one). */
    public City getCityByIndex(Context context, int index) {
        load();
        return cities.get(index >= 0 && index < cities.size() ? index : 0);
    }

    /** Where the city of an id stands in the list. */
    public int getListIndex(Context context, int areaIndex) {
        return getCityByIndex(context, areaIndex).getId();
    }
}
