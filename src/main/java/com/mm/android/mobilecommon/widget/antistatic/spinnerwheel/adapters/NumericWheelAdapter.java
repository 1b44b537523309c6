package com.mm.android.mobilecommon.widget.antistatic.spinnerwheel.adapters;

import android.content.Context;

import java.util.Locale;

/** The numbers min..max (both included) of a wheel, each written with the format (e.g. "%02d"). */
public class NumericWheelAdapter extends ArrayWheelAdapter<String> {

    public NumericWheelAdapter(Context context, int min, int max, String format) {
        super(context, numbers(min, max, format));
    }

    private static String[] numbers(int min, int max, String format) {
        String[] items = new String[max - min + 1];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.format(Locale.US, format, min + i);
        }
        return items;
    }
}
