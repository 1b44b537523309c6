package com.lorreno.pulltorefreshlistview;

/**
 * Part of the pull-to-refresh stand-in: which ends of the list may be pulled.
 */
public enum Mode {
    DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

    boolean fromStart() {
        return this == PULL_FROM_START || this == BOTH;
    }

    boolean fromEnd() {
        return this == PULL_FROM_END || this == BOTH;
    }
}
