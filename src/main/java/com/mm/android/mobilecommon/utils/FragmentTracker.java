package com.mm.android.mobilecommon.utils;

import java.util.ArrayList;
import java.util.List;

/** The names of the fragments attached now, in the order they came. */
public final class FragmentTracker {
    private static final List<String> NAMES = new ArrayList<>();

    private FragmentTracker() {
    }

    public static synchronized void add(String name) {
        NAMES.add(name);
    }

    public static synchronized void remove(String name) {
        NAMES.remove(name);
    }

    public static synchronized boolean contains(String name) {
        return NAMES.contains(name);
    }
}
