package com.mm.android.mobilecommon.entity.ring;

import java.util.ArrayList;
import java.util.List;

/**
 * The quick replies a doorbell can play to its visitor.
 */
public class RingstoneConfig {
    private List<RingBean> list = new ArrayList<>();

    public List<RingBean> getList() {
        return list;
    }

    public static class RingBean {
        private int index;
        private String name;

        public int getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }
    }
}
