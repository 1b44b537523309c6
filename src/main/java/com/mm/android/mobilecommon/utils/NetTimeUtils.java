/*
 * Copies a Date's fields, read in the phone's default time zone, into a NET_TIME record.
 */
package com.mm.android.mobilecommon.utils;

import com.company.NetSDK.NET_TIME;

import java.util.Calendar;
import java.util.Date;

/**
 * Turns phone times into the device SDK's calendar time.
 */
public class NetTimeUtils {
    public static NET_TIME fromDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        NET_TIME time = new NET_TIME();
        time.dwYear = calendar.get(Calendar.YEAR);
        // Calendar counts months from 0 and NET_TIME from 1, so March reads 2 here and is stored
        // as 3.
        time.dwMonth = calendar.get(Calendar.MONTH) + 1;
        time.dwDay = calendar.get(Calendar.DAY_OF_MONTH);
        time.dwHour = calendar.get(Calendar.HOUR_OF_DAY);
        time.dwMinute = calendar.get(Calendar.MINUTE);
        time.dwSecond = calendar.get(Calendar.SECOND);
        return time;
    }
}
