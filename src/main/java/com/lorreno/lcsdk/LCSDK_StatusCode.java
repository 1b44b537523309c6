package com.lorreno.lcsdk;

/**
 * The SDK's codes: the steps of a play or talk request reported as progress events, the stream
 * of a channel, and how a NetSDK handle logs in.
 */
public class LCSDK_StatusCode {

    /**
     * Progress events. Their values lie above every handler message of a play or talk request
     * (0..7), so a handler tells them apart by value.
     */
    public enum LogEventStatus {
        Start(100, "Start"),
        getP2PPortBegin(101, "getP2PPortBegin"),
        getP2PPortOK(102, "getP2PPortOK"),
        getP2PPortFail(103, "getP2PPortFail"),
        getMTSUrlBegin(104, "getMTSUrlBegin"),
        getMTSUrlOK(105, "getMTSUrlOK"),
        getMTSUrlFail(106, "getMTSUrlFail");

        private final int value;
        private final String msg;

        LogEventStatus(int value, String msg) {
            this.value = value;
            this.msg = msg;
        }

        public int getValue() {
            return value;
        }

        public String getMsg() {
            return msg;
        }
    }

    public enum STREAMMODE {
        STREAM_MAIN, STREAM_SUB1, STREAM_SUB2, STREAM_SUB3
    }

    /**
     * How a NetSDK handle logs in to the device; toString gives the mode's number, as the login
     * parameters carry it.
     */
    public enum DHSTREAM_HANDLER_MODE {
        DHHANDLER_COMPAT, DHHANDLER_HIGHLEVEL;

        @Override
        public String toString() {
            return String.valueOf(ordinal());
        }
    }
}
