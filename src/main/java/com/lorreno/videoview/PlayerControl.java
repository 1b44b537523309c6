package com.lorreno.videoview;

/** The controls of the windows a screen plays in. */
public interface PlayerControl {
}
