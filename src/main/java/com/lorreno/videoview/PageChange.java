package com.lorreno.videoview;

/**
 * How the page of windows changed.
 */
public enum PageChange {
    PrePage, NextPage, MaxWindow, ResumeWindow
}
