/*
 * Carries the request id and timestamp for a bind-device event, plus a fixed topic string in bust.
 * toString serializes the whole object, including bust and any subclass fields, to JSON and passes
 * the bytes to a.a, returning its result.
 */
package com.mm.android.mobilecommon.jjevent.bean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mm.android.mobilecommon.jjevent.a.a;

import java.io.Serializable;

public class BindDeviceBaseBean implements Serializable {

    // Topic
    protected final String bust = "ClientBindDevice";
    // 客户端请求ID
    protected String requestid;
    // 时间戳
    protected long time;

    public BindDeviceBaseBean() {

    }

    public String getRequestid() {
        return requestid;
    }

    public void setRequestid(String requestid) {
        this.requestid = requestid;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // 序列化为 JSON 后再编码
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String json = gson.toJson(this);
        return a.a(json.getBytes());
    }
}
