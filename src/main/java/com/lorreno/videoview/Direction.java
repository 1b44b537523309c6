package com.lorreno.videoview;

/** A PTZ direction picked on the rudder. */
public enum Direction {
    Up, Down, Left, Right, LeftUp, LeftDown, RightUp, RightDown
}
