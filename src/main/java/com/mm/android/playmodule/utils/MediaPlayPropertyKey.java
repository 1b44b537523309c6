package com.mm.android.playmodule.utils;

/**
 * Markers of a window's query state, kept by their simple names as window properties: Querying
 * means a query is on its way, QueryFinished that its reply came.
 */
public final class MediaPlayPropertyKey {
    private MediaPlayPropertyKey() {
    }

    public static final class Querying {
    }

    public static final class QueryFinished {
    }
}
