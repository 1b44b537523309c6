package com.lorreno.videoview;

/** How the shown page of windows changed. */
public enum PageChange {
    NextPage, PrePage, MaxWindow, ResumeWindow
}
