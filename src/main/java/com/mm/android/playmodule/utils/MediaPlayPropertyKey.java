package com.mm.android.playmodule.utils;

/**
 * Markers of a window's query state, kept by their simple names as window properties: a means a
 * query is on its way, b that its reply came.
 */
public final class MediaPlayPropertyKey {
    private MediaPlayPropertyKey() {
    }

    public static final class a {
    }

    public static final class b {
    }
}
