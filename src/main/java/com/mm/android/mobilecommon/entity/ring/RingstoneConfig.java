package com.mm.android.mobilecommon.entity.ring;

import java.util.ArrayList;
import java.util.List;

/**
 * The rings of a device (its quick replies to a visitor, its alarm tones) and the one in use.
 */
public class RingstoneConfig {
    private List<RingBean> list = new ArrayList<>();
    private int ringIndex = -1;

    public List<RingBean> getList() {
        return list;
    }

    public void setList(List<RingBean> list) {
        this.list = list;
    }

    /** The index of the ring in use, -1 for none. */
    public int getRingIndex() {
        return ringIndex;
    }

    public void setRingIndex(int ringIndex) {
        this.ringIndex = ringIndex;
    }

    /** A ring the device came with, or one the user recorded. */
    public enum RingType {preset, custom}

    public static class RingBean {
        private int index;
        private String name;
        private String ringMode;

        public int getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }

        /** The RingType's name. */
        public String getRingMode() {
            return ringMode;
        }
    }
}
