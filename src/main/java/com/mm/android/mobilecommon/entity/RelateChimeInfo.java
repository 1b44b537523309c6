/*
 * An immutable pair of chime id and bell name. Equality and hash use only the id, so two entries
 * for the same chime with different names count as one in sets and list lookups.
 */
package com.mm.android.mobilecommon.entity;

import java.io.Serializable;

/**
 * A chime that a doorbell rings: its device id and name.
 */
public class RelateChimeInfo implements Serializable {
    private final String chimeId;
    private final String bellName;

    public RelateChimeInfo(String chimeId, String bellName) {
        this.chimeId = chimeId;
        this.bellName = bellName;
    }

    public String getChimeId() {
        return chimeId;
    }

    public String getBellName() {
        return bellName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RelateChimeInfo && chimeId.equals(((RelateChimeInfo) o).chimeId);
    }

    @Override
    public int hashCode() {
        return chimeId.hashCode();
    }
}
