package com.lorreno.lcsdk.utils;

/**
 * Looks up the address of a talk stream.
 */
public class TalkUtils {

    /**
     * The talk protocols, each with the type that the talk-address request sends.
     */
    public enum TalkProType {
        RTSP("talk"), DHHTTP("TSV1");

        private final String request;

        TalkProType(String request) {
            this.request = request;
        }

        public String getRequest() {
            return request;
        }
    }
}
