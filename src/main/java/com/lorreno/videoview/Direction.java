package com.lorreno.videoview;

/**
 * A PTZ move: the eight ways of the rudder, and zoom.
 */
public enum Direction {
    Up, Down, Left, Right, LeftUp, LeftDown, RightUp, RightDown, ZoomIn, ZoomOut
}
