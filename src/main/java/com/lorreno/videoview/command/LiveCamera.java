/*
 * A live-stream play source holding a URL, an HLS type, a cover URL and a stream type. Playing it
 * calls the controller's live playback, and getSource reports the URL. There is no constructor,
 * the setters return nothing, and every field starts null or 0 until it is set.
 */
package com.lorreno.videoview.command;

import com.lorreno.videoview.LCPlaySource;
import com.lorreno.videoview.PlayController;

public class LiveCamera extends LCPlaySource {
    private String coverUrl;
    private int streamType;

    @Override
    public String toString() {
        // Lists cover URL first, then each remaining field on a new line prefixed with "--".
        return "coverUrl = " + coverUrl + "\n--url = " + url + "\n--hlsType = " + hlsType + "\n--streamType = " + streamType;
    }

    @Override
    public void play(PlayController cellWindow) {
        cellWindow.playLive();
    }

    private String url;
    private int hlsType;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getHlsType() {
        return hlsType;
    }

    public void setHlsType(int hlsType) {
        this.hlsType = hlsType;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    @Override
    public String getSource() {
        return url;
    }
}
