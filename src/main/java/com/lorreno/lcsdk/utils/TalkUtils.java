/*
 * Finds a talk stream's address on a new thread for each request. It first tries for a P2P port
 * through the shared pool with a time limit, and otherwise asks the cloud for a talk address. Both
 * public entry points feed one private method. The handler gets timing events and then one final
 * result message, and the talker's analysis data records the P2P state and, on the cloud path, the
 * MTS link.
 */
package com.lorreno.lcsdk.utils;

import android.os.Handler;

import com.lorreno.common.log.Logger;
import com.lorreno.common.rest.client.ProxySeverParameter;
import com.lorreno.common.talk.AudioTalker;
import com.lorreno.lcsdk.Data.AnalysisData;
import com.lorreno.lcsdk.Data.URLData;
import com.lorreno.lcsdk.LCSDK_StatusCode;
import com.lorreno.lcsdk.rest.CustomExecutor;
import com.lorreno.lcsdk.rest.GetTalkP2PUrlTask;
import com.lorreno.lcsdk.rest.RestApi;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Looks up the address of a talk stream off the caller's thread: a P2P port first (unless MTS
 * is forced), else the cloud's talk address. The result goes to the handler as what 0 (cloud) or
 * 1 (P2P), arg1 the TalkProType's ordinal, obj the address (an error code as text, or null).
 * Progress events go first, with their LogEventStatus value as what.
 */
public class TalkUtils {

    /**
     * The talk protocols, each with the type that the talk-address request sends.
     */
    public enum TalkProType {
        /**
         * The ordinal, not the request string, goes out as the result's arg1, so reordering these
         * constants changes what receivers see.
         */
        RTSP("RTSP"), DHHTTP("TSV1");

        private final String request;

        TalkProType(String request) {
            this.request = request;
        }

        public String getRequest() {
            return request;
        }
    }

    /**
     * The protocol comes from the caller, so this method can also serve RTSP; sharedLink reaches
     * both the P2P address and the cloud request.
     */
    public static void getDHHTTPTalkUrl(String deviceSn, int channelId, int subType, int encryptMode, boolean forceMts,
                                        String deviceType, String talkType, long context, Handler handler, TalkProType proType,
                                        boolean sharedLink, boolean audioEncode, boolean tls, String requestId,
                                        ProxySeverParameter proxy, AudioTalker talker, boolean saveReq) {
        getTalkUrl(deviceSn, channelId, subType, encryptMode, forceMts, deviceType, talkType, context, handler, proType,
                sharedLink, audioEncode, tls, requestId, proxy, talker, saveReq);
    }

    public static void getRTSPTalkUrl(String deviceSn, int channelId, int subType, int encryptMode, boolean forceMts,
                                      String deviceType, String talkType, long context, Handler handler, boolean audioEncode,
                                      boolean tls, String requestId, ProxySeverParameter proxy, AudioTalker talker, boolean saveReq) {
        // Always RTSP with no shared link, so a P2P hit builds a plain buildP2pUrl address.
        getTalkUrl(deviceSn, channelId, subType, encryptMode, forceMts, deviceType, talkType, context, handler, TalkProType.RTSP,
                false, audioEncode, tls, requestId, proxy, talker, saveReq);
    }

    /**
     * saveReq keeps what the cloud lookup cost in the talk's analysis data.
     */
    private static void getTalkUrl(final String deviceSn, final int channelId, final int subType, final int encryptMode,
                                   final boolean forceMts, final String deviceType, final String talkType, final long context,
                                   final Handler handler, final TalkProType proType, final boolean sharedLink,
                                   final boolean audioEncode, final boolean tls, final String requestId,
                                   final ProxySeverParameter proxy, final AudioTalker talker, final boolean saveReq) {
        // A new thread runs each call because the P2P wait and the cloud request both block;
        // messages reach the handler's thread in the order they were sent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int port = 0;
                // This is sent even when forceMts skips P2P, so a receiver always sees a P2P begin
                // followed by OK or Fail.
                handler.obtainMessage(LCSDK_StatusCode.LogEventStatus.getP2PPortBegin.getValue(), System.currentTimeMillis()).sendToTarget();
                if (!forceMts) {
                    GetTalkP2PUrlTask task = new GetTalkP2PUrlTask(deviceSn, channelId, context);
                    try {
                        Future<Integer> p2p = CustomExecutor.getInstance().sumbit(task);
                        // Waits at most P2P_WITHRELAY_TIMEOUT ms. A timeout, an interrupt or a
                        // task failure lands in the catch and leaves port at 0, which sends the
                        // request to the cloud.
                        port = p2p.get(PlayWindowUtils.P2P_WITHRELAY_TIMEOUT, TimeUnit.MILLISECONDS);
                    } catch (Exception e) {
                        Logger.d("LCSDK_Talk", "no P2P port: " + e);
                    }
                    // This runs after the wait whether or not it succeeded, so the analysis
                    // records whatever state the task holds at that moment.
                    talker.getAnalysisData().setP2pInfo("" + task.getP2pState());
                }
                if (port > 0) {
                    handler.obtainMessage(LCSDK_StatusCode.LogEventStatus.getP2PPortOK.getValue(), System.currentTimeMillis()).sendToTarget();
                    // Port 5000, channel 1 and stream 0 give a /live/1/0 path on the local port,
                    // with the shared flag added for DHHTTP; the assist frame is always 0 here.
                    handler.obtainMessage(1, proType.ordinal(), 0, proType == TalkProType.DHHTTP
                            ? Utils.buildDHHTTPP2pUrl(port, channelId, subType, encryptMode, sharedLink, 0)
                            : Utils.buildP2pUrl(port, channelId, subType, encryptMode, 0)).sendToTarget();
                    return;
                }
                handler.obtainMessage(LCSDK_StatusCode.LogEventStatus.getP2PPortFail.getValue(), System.currentTimeMillis()).sendToTarget();
                handler.obtainMessage(LCSDK_StatusCode.LogEventStatus.getMTSUrlBegin.getValue(), System.currentTimeMillis()).sendToTarget();
                // The link is marked as MTS before the request, so it is recorded even when the
                // lookup fails.
                talker.getAnalysisData().setLink(AnalysisData.LinkType.MTS.toString());
                URLData urlData = RestApi.getInstance().AsynGetTalkPlayAddress(deviceSn, channelId, subType, encryptMode, deviceType,
                        talkType, proType.getRequest(), audioEncode, sharedLink, tls, requestId, proxy, false);
                // A null URLData and a URLData without a URL both count as failure and end as a
                // null obj.
                String url = urlData == null ? null : urlData.getUrl();
                if (url != null) {
                    // With saveReq the whole URLData goes as obj, otherwise only its current time,
                    // so a receiver must read obj according to how saveReq was set.
                    handler.obtainMessage(LCSDK_StatusCode.LogEventStatus.getMTSUrlOK.getValue(),
                            saveReq ? urlData : (Object) urlData.getCurrentTime()).sendToTarget();
                } else {
                    handler.obtainMessage(LCSDK_StatusCode.LogEventStatus.getMTSUrlFail.getValue(), System.currentTimeMillis()).sendToTarget();
                }
                // Sent after OK or Fail, with the URL or null as obj, so receivers treat null as a
                // failed lookup.
                handler.obtainMessage(0, proType.ordinal(), 0, url).sendToTarget();
            }
        }).start();
    }
}
