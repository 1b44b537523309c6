package com.lorreno.videoview;

/** Where a screen's records come from. */
public interface RecordSource {
}
