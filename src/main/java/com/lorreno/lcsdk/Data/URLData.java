package com.lorreno.lcsdk.Data;

/**
 * A stream address from the cloud, or an error code as text in url; with when it came
 * (currentTime) and what the lookup cost (sslTime, totalTime in ms).
 */
public class URLData {
    private String url;
    private long currentTime;
    private long sslTime;
    private long totalTime;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public long getSslTime() {
        return sslTime;
    }

    public void setSslTime(long sslTime) {
        this.sslTime = sslTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }
}
