/*
 * Builds the JSON text of one event with Gson. Each static getLogJson either fills a new LogEvent
 * or takes one the caller filled through setType and the Log setters. It then serializes the
 * fields by name, so the field names are the JSON keys.
 */
package com.lorreno.lcsdk.Data;

import com.google.gson.Gson;

/**
 * One progress event of a play or talk request, as the JSON that listeners receive:
 * {"type", "log": {"time", "requestid", "errcode", "desc", "sslcost", "apicost"}}.
 */
public class LogEvent {
    private String type;
    private Log log = new Log();

    public static class Log {
        private long time;
        private String requestid;
        private String errcode;
        private String desc;
        private Long sslcost;
        /**
         * These are boxed so they stay null unless the six-argument overload sets them. Gson's
         * default leaves nulls out, and a null desc, errcode or requestid is omitted the same way.
         */
        private Integer apicost;

        public Log setErrCode(String errCode) {
            this.errcode = errCode;
            return this;
        }

        public Log setRequestid(String requestid) {
            this.requestid = requestid;
            return this;
        }

        public Log setDesc(String desc) {
            this.desc = desc;
            return this;
        }
    }

    public void setType(String type) {
        this.type = type;
    }

    public Log getLog() {
        return log;
    }

    public static String getLogJson(LogEvent event) {
        // A time of 0 means unset, so the event is stamped with the current time. A caller that
        // passes 0 to an overload therefore also gets now.
        if (event.log.time == 0) {
            event.log.time = System.currentTimeMillis();
        }
        return new Gson().toJson(event);
    }

    public static String getLogJson(String type, String requestId) {
        // Stamps now and passes no desc, so the JSON holds only type, time and, when not null,
        // requestid.
        return getLogJson(type, requestId, System.currentTimeMillis(), null);
    }

    public static String getLogJson(String type, String requestId, long time, String desc) {
        LogEvent event = new LogEvent();
        event.type = type;
        event.log.time = time;
        event.log.requestid = requestId;
        event.log.desc = desc;
        return getLogJson(event);
    }

    /**
     * The one overload that fills sslcost and apicost. For example, sslCost 120 and apiCost 300
     * appear as "sslcost":120 and "apicost":300.
     */
    public static String getLogJson(String type, String requestId, long time, String desc, long sslCost, int apiCost) {
        LogEvent event = new LogEvent();
        event.type = type;
        event.log.time = time;
        event.log.requestid = requestId;
        event.log.desc = desc;
        event.log.sslcost = sslCost;
        event.log.apicost = apiCost;
        return getLogJson(event);
    }
}
