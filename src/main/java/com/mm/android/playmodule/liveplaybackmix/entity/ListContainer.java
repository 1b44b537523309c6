package com.mm.android.playmodule.liveplaybackmix.entity;

import java.util.ArrayList;
import java.util.List;

/** A list kept as a window property, refilled in place when a new reply comes. */
public class ListContainer<T> {
    private final List<T> list = new ArrayList<>();

    public void setServices(List<T> items) {
        list.clear();
        if (items != null) {
            list.addAll(items);
        }
    }

    public List<T> getList() {
        return list;
    }

    public boolean isNone() {
        return list.isEmpty();
    }
}
