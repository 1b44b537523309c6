package com.lorreno.videoview;

/**
 * A PTZ move.
 */
public enum Direction {
    Up, Down, Left, Right, ZoomIn, ZoomOut
}
