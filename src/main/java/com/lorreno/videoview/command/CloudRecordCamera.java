package com.lorreno.videoview.command;

import com.lorreno.videoview.LCPlaySource;

/**
 * Source of a cloud recording; the playback screens fill it in.
 */
public class CloudRecordCamera extends LCPlaySource {
}
