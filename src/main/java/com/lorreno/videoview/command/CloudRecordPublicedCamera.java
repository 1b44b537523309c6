/*
 * A play source for a public cloud recording. It holds a URL, an HLS type, a start time, a slice
 * prefix value and a timeout, plus a cover URL and a stream type. Playing it hands control to the
 * controller's public cloud record playback. The constructor fills the five playback fields, and
 * their setters return this so calls can be chained. The cover URL and stream type setters return
 * nothing, and those two fields stay null and 0 until they are set.
 */
package com.lorreno.videoview.command;

import com.lorreno.videoview.LCPlaySource;
import com.lorreno.videoview.PlayController;

public class CloudRecordPublicedCamera extends LCPlaySource {
    private String coverUrl;
    private int streamType;

    @Override
    public String toString() {
        // Starts with the cover URL and puts each other field on its own line prefixed with "--",
        // so all seven fields appear.
        return "coverUrl = " + coverUrl + "\n--url = " + url + "\n--hlsType = " + hlsType + "\n--startTime"
                + " = " + startTime + "\n--sliceprefixST = " + sliceprefixST + "\n--timeOut = " + timeOut
                + "\n--streamType = " + streamType;
    }

    @Override
    public void play(PlayController cellWindow) {
        // Only dispatches: none of this object's fields are passed in the call.
        cellWindow.playPublicCloudRecord();
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /**
     * Leaves coverUrl null and streamType 0; set them afterwards through their own setters.
     */
    public CloudRecordPublicedCamera(String url, int hlsType, int startTime,
                                     int sliceprefixST, int timeOut) {
        super();
        this.url = url;
        this.hlsType = hlsType;
        this.startTime = startTime;
        this.sliceprefixST = sliceprefixST;
        this.timeOut = timeOut;
    }

    private String url;
    private int hlsType;
    private int startTime;
    private int sliceprefixST;
    private int timeOut;

    public String getUrl() {
        return url;
    }

    /**
     * Returns this so setters chain, e.g. source.setUrl(u).setTimeOut(t).setStartTime(s).
     */
    public CloudRecordPublicedCamera setUrl(String url) {
        this.url = url;
        return this;
    }

    public int getHlsType() {
        return hlsType;
    }

    public CloudRecordPublicedCamera setHlsType(int hlsType) {
        this.hlsType = hlsType;
        return this;
    }

    public int getStartTime() {
        return startTime;
    }

    public CloudRecordPublicedCamera setStartTime(int startTime) {
        this.startTime = startTime;
        return this;
    }

    public int getSliceprefixST() {
        return sliceprefixST;
    }

    public CloudRecordPublicedCamera setSliceprefixST(int sliceprefixST) {
        this.sliceprefixST = sliceprefixST;
        return this;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public CloudRecordPublicedCamera setTimeOut(int timeOut) {
        this.timeOut = timeOut;
        return this;
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }
}
