package com.mm.android.mobilecommon.entity.message;

import java.io.Serializable;

/**
 * A message the platform sends to the user (notices, offers): title, text, time and an optional
 * page to open.
 */
public class UniUserPushMessageInfo implements Serializable {
    private long id;
    private String title;
    private String content;
    private long time;
    private String url;
    private String templateParam;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /** When it was sent, in milliseconds. */
    public long getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }

    public String getTemplateParam() {
        return templateParam;
    }
}
