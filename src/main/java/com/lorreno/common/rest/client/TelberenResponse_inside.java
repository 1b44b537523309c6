/*
 * Holds one API answer. Setters record values from the exchange and the raw body; parse() then
 * reads the body's result object into apiRetCode and apiRetDesc and passes result.data to
 * parseData, which each request's Response subclass overrides to fill its typed data. The body
 * must be set before parse() is called.
 */
package com.lorreno.common.rest.client;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to a TelberenRequest_inside. On HTTP 200 the body is
 * {"id", "result": {"code", "msg", "data"}}: parse() keeps code and msg as the API's return code
 * and text and hands data to parseData.
 */
public class TelberenResponse_inside {
    private int code;
    private String desc;
    private String body;
    private String sessionId;
    private String dateStr;
    private long sslTime;
    private long totalTime;
    /**
     * Stays -1 until parse() reads a code, and goes back to -1 when the body can't be read.
     */
    private int apiRetCode = -1;
    private String apiRetDesc;

    public void parse() {
        try {
            JSONObject result = new JSONObject(body).getJSONObject("result");
            // optInt gives -1 when code is missing or not a number, and optString gives "" when
            // msg is missing.
            apiRetCode = result.optInt("code", -1);
            apiRetDesc = result.optString("msg");
            JSONObject data = result.optJSONObject("data");
            // A missing data, or one that isn't an object, skips parseData, so the subclass's data
            // keeps its earlier value.
            if (data != null) {
                parseData(data);
            }
        } catch (JSONException e) {
            // Reached when the body isn't JSON or lacks a result object.
            apiRetCode = -1;
            apiRetDesc = e.getMessage();
        }
    }

    /**
     * Empty here.
     */
    public void parseData(JSONObject json) {
    }

    /**
     * The response header that carries the server's date.
     */
    public String getDateHeader() {
        return "x-pcs-date";
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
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

    public int getApiRetCode() {
        return apiRetCode;
    }

    public String getApiRetDesc() {
        return apiRetDesc;
    }
}
