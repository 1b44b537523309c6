package com.mm.android.playmodule.liveplaybackmix.event;

import com.mm.android.playmodule.liveplaybackmix.entity.FavAdapterItemBean;

import java.util.ArrayList;

/** The channel's collection points as the settings page leaves them (null when it had none). */
public class FavPointsEvent {
    private final ArrayList<FavAdapterItemBean> points;

    public FavPointsEvent(ArrayList<FavAdapterItemBean> points) {
        this.points = points;
    }

    public ArrayList<FavAdapterItemBean> getPoints() {
        return points;
    }
}
