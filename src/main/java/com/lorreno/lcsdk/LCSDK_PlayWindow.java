/*
 * An Android playback view that turns SDK play requests into player parameters and starts the
 * player. The request kinds are live view, device recordings by time or by file id, cloud
 * recordings, direct URLs, local files and stream handles. The URL-resolving play methods store a
 * VideoPlayParameter, bump mPlayReqTag and ask PlayWindowUtils or RestApi for a URL or handle; the
 * reply comes back to PlayHandler, which drops replies carrying a stale tag and routes the rest to
 * an Inside method that builds a PlayerParam and calls playAsync. Player errors pass through
 * isInterceptOnPlayerResult, which can swallow an error and post message 4 or 7 so that
 * rePlayByMts retries over the other route. Progress events reach the PlayAdaptListener as log
 * JSON, and the metrics gathered in analysisData are reported on stop or on fallback. setListener
 * has to be called before playing, because the handler and reportAnalysisData use mPlayListener
 * without a null check.
 */
package com.lorreno.lcsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lorreno.common.log.Logger;
import com.lorreno.common.play.PlayWindow;
import com.lorreno.common.play.PlayerParam;
import com.lorreno.common.rest.client.ProxySeverParameter;
import com.lorreno.common.rest.client.api.GenerateRecordUrlById_inside;
import com.lorreno.lcsdk.Data.AnalysisData;
import com.lorreno.lcsdk.Data.LogEvent;
import com.lorreno.lcsdk.Data.URLData;
import com.lorreno.lcsdk.Data.VideoPlayParameter;
import com.lorreno.lcsdk.listener.PlayAdaptListener;
import com.lorreno.lcsdk.login.LoginListener;
import com.lorreno.lcsdk.login.LoginObserver;
import com.lorreno.lcsdk.login.ReportService;
import com.lorreno.lcsdk.rest.RestApi;
import com.lorreno.lcsdk.utils.PlayWindowUtils;
import com.lorreno.lcsdk.utils.Utils;

import java.lang.ref.WeakReference;

/**
 * setListener passes this window to the PlayAdaptListener as its PlayStatus, so the adapter can
 * consult isInterceptOnPlayerResult and onPlayBegan.
 */
public final class LCSDK_PlayWindow extends PlayWindow implements PlayAdaptListener.PlayStatus {
    private static final String tag = "LCSDK";
    /**
     * Holds the settings of the latest URL- or handle-resolving request. It is read later by the
     * Inside builders and by rePlayByMts, so a fallback retry reuses the caller's original
     * credentials, stream mode, encryption and request id. It is also where the retry count lives,
     * because rePlayByMts does not replace it.
     */
    private VideoPlayParameter mVideoParam;
    /**
     * Request generation counter. Each URL-resolving play call, each retry and each stop
     * increments it. The value is sent with the lookup and comes back as msg.arg2, so only the
     * reply to the newest request is acted on.
     */
    private int mPlayReqTag = 1000;
    /**
     * Records which route started the stream. Direct and HTTP URL paths use 1, cloud and URL/HLS
     * play use 2, handle login play uses 3, local files use 4 and the p2p reply path uses 5.
     * LoginHandler only reacts while it is 3.
     */
    private int mCurPlayProtocolType;
    private boolean isP2pBegin = false; // 记录是否为p2p拉流
    private boolean mIsUseRep = true; // 首选是否选择上报地址进行请求

    /**
     * Handler() with no Looper argument binds to the thread that constructs the view, so every
     * lookup reply and retry message runs on that thread.
     */
    private PlayHandler mHandler = new PlayHandler(this);
    public PlayAdaptListener mPlayListener;

    /**
     * Receives lookup replies, retry triggers and progress events. It holds the window only
     * through a WeakReference, so queued messages do not keep a discarded view reachable.
     */
    private static class PlayHandler extends Handler {
        private WeakReference<LCSDK_PlayWindow> mWeakPlayWindow;
        public PlayHandler(LCSDK_PlayWindow playWin) {
            mWeakPlayWindow = new WeakReference<LCSDK_PlayWindow>(playWin);
        }
        @Override
        public void handleMessage(Message msg) {
            // A window that has already been collected simply drops the message.
            LCSDK_PlayWindow playWin = mWeakPlayWindow.get();
            if(playWin == null){
                return;
            }
            // The retry triggers 4 and 7 are tested first and are not filtered by request tag.
            // Message 4 forces the MTS route; message 7 lets the stored forceMts setting decide.
            if (msg.what == 4) {
                // retry by MTS
                playWin.rePlayByMts(true);
            } else if (msg.what == 7) {
                // retry by p2p
                playWin.rePlayByMts(false);
            } else if(msg.what >= LCSDK_StatusCode.LogEventStatus.Start.getValue()){
                // The message code is mapped back to its LogEventStatus text by a linear scan. If
                // no enum value matches, the event name stays empty.
                String name = "";
                for (LCSDK_StatusCode.LogEventStatus l:LCSDK_StatusCode.LogEventStatus.values()) {
                    if(l.getValue() == msg.what){
                        name = l.getMsg();
                        break;
                    }
                }
                // The event time defaults to now; a Long payload overrides it with a time captured
                // when the event happened.
                long time = System.currentTimeMillis();
                // Payload types select the log form. A String is sent as an extra detail field. A
                // URLData carries its own timestamp plus SSL and total request times. Both of
                // these return early.
                if(msg.obj != null) {
                    if(msg.obj instanceof Long) {
                        time = (long) msg.obj;
                    } else if(msg.obj instanceof String) {
                        playWin.mPlayListener.onProgressStatus(String.valueOf(playWin.mUUID), LogEvent.getLogJson(name, playWin.mRequestId, time,(String)msg.obj));
                        return;
                    } else if(msg.obj instanceof URLData) {
                        time = ((URLData) msg.obj).getCurrentTime();
                        playWin.mPlayListener.onProgressStatus(String.valueOf(playWin.mUUID), LogEvent.getLogJson(name, playWin.mRequestId, time, null, ((URLData) msg.obj).getSslTime(), (int) ((URLData) msg.obj).getTotalTime()));
                        // The lookup timings are kept in analysisData as well, so they are
                        // included in the session report sent at stop or fallback.
                        playWin.analysisData.setSslcost(((URLData) msg.obj).getSslTime());
                        playWin.analysisData.setApicost(((URLData) msg.obj).getTotalTime());
                        return;
                    }
                }
                // Progress events are not checked against mPlayReqTag, so events from an earlier
                // request still reach the listener.
                playWin.mPlayListener.onProgressStatus(String.valueOf(playWin.mUUID), LogEvent.getLogJson(name, playWin.mRequestId, time,null));
            } else if (playWin.mPlayReqTag == msg.arg2) {
                switch (msg.what)
                {
                    case 0:
                        handleRTPlay(playWin, msg.obj, msg.arg1);
                        break;
                    case 1:
                        handleDevRecordPlay(playWin, msg.obj, msg.arg1);
                        break;
                    case 2:
                        handleCloudPlay(playWin, msg.obj);
                        break;
                    case 3:
                        handleDHPlay(playWin, msg.obj);
                        break;
                    case 5:
                        handleDHHTTPPlay(playWin, msg.obj, msg.arg1);
                        break;
                    case 6:
                        handleDHHTTPDevRecordPlay(playWin, msg.obj, msg.arg1);
                        break;
                    default:
                        break;
                }
                // Only tagged replies that pass the check reach the base Handler.
                super.handleMessage(msg);
            }
        }

        /**
         * Handles the HTTP URL reply. arg 0 marks a URL from the lookup service and arg nonzero
         * marks the p2p route. A null or numeric URL ends the attempt with a failure result and a
         * getMTSUrlFail log event. Otherwise the protocol type is set and playDHHTTPStreamInside
         * builds the player parameters.
         */
        private void handleDHHTTPPlay(LCSDK_PlayWindow playWin, Object obj, int arg) {
            if (arg == 0)
            {
                String url = (String)obj;
                if(url != null) {
                    // A reply that is only an optional minus sign and digits is an error code, not
                    // a URL. For example "-1" or "404" match and are reported as the result code,
                    // while any text containing letters or slashes does not match.
                    if(url.matches("^-?\\d+$")) {
                        //从saas获取urlerror
                        playWin.analysisData.setRes(AnalysisData.PullStreamResult.fail);
                        playWin.onPlayResult("" + playWin.mUUID, url, 99);
                        LogEvent logEvent = new LogEvent();
                        logEvent.setType(LCSDK_StatusCode.LogEventStatus.getMTSUrlFail.getMsg());
                        logEvent.getLog().setErrCode(url).setRequestid(playWin.mRequestId).setDesc("saas errcode");
                        playWin.mPlayListener.onProgressStatus(String.valueOf(playWin.mUUID), LogEvent.getLogJson(logEvent));
                    }else {
                        playWin.mCurPlayProtocolType = 1;
                        playWin.playDHHTTPStreamInside(url,false);
                    }
                }else {
                    //反馈 失败
                    playWin.mPlayListener.onProgressStatus(String.valueOf(playWin.mUUID), LogEvent.getLogJson(LCSDK_StatusCode.LogEventStatus.getMTSUrlFail.getMsg(), playWin.mRequestId));
                    playWin.analysisData.setRes(AnalysisData.PullStreamResult.fail);
                    playWin.onPlayResult("" + playWin.mUUID, "-1", 99);
                }
            } else
            {
                // On the p2p route a null URL is not checked before matches. A numeric reply fails
                // with result type 5 instead of 99.
                String url = (String)obj;
                if(url.matches("^-?\\d+$")) {
                    //p2p拿不到url
                    playWin.analysisData.setRes(AnalysisData.PullStreamResult.fail);
                    playWin.onPlayResult("" + playWin.mUUID, url, 5);
                }else {
                    playWin.mCurPlayProtocolType = 5;
                    playWin.isP2pBegin = true;
                    playWin.playDHHTTPStreamInside(url,true);
                }
            }
        }

        /**
         * The payload is a login handle as a Long. Zero means the handle could not be obtained and
         * gives result -1 with type 3. Any other value starts play through playDHStreamInside,
         * which picks live or playback from mVideoParam.
         */
        private void handleDHPlay(LCSDK_PlayWindow playWin, Object obj) {
            long result = ((Long) obj).longValue();
            if (result != 0)
            {
                playWin.mCurPlayProtocolType = 3;
                playWin.playDHStreamInside(result);
            } else
            {
                playWin.analysisData.setRes(AnalysisData.PullStreamResult.fail);
                playWin.onPlayResult("" + playWin.mUUID, "-1", 3);
            }
        }

        /**
         * Handles the cloud record URL lookup reply (a ResponseData with url and token). A missing
         * response, a numeric url or an empty url fails with type 99. Otherwise the url and token
         * go to playCloudRecordStreamInside.
         */
        private void handleCloudPlay(LCSDK_PlayWindow playWin, Object obj) {
            GenerateRecordUrlById_inside.ResponseData response = (GenerateRecordUrlById_inside.ResponseData)obj;
            if (response != null)
            {
                // The numeric check runs before the empty check; an empty string has no digits, so
                // it falls through to isEmpty and is reported as "-1".
                if(response.url.matches("^-?\\d+$")) {
                    //从saas获取urlerror
                    playWin.analysisData.setRes(AnalysisData.PullStreamResult.fail);
                    playWin.onPlayResult("" + playWin.mUUID, response.url, 99);
                }else if(response.url.isEmpty()){
                    //从saas获取urlerror
                    playWin.analysisData.setRes(AnalysisData.PullStreamResult.fail);
                    playWin.onPlayResult("" + playWin.mUUID, "-1", 99);
                }else {
                    playWin.mCurPlayProtocolType = 2;
                    playWin.playCloudRecordStreamInside(response.url, response.token);
                }
            } else
            {
                playWin.analysisData.setRes(AnalysisData.PullStreamResult.fail);
                playWin.onPlayResult("" + playWin.mUUID, "-1", 99);
            }
        }

        /**
         * Same flow as handleDHHTTPPlay, for playback by time through the HTTP builder.
         */
        private void handleDHHTTPDevRecordPlay(LCSDK_PlayWindow playWin, Object obj, int arg) {
            if (arg == 0)
            {
                String url = (String)obj;
                if(url != null) {
                    if(url.matches("^-?\\d+$")) {
                        //从saas获取urlerror
                        playWin.analysisData.setRes(AnalysisData.PullStreamResult.fail);
                        playWin.onPlayResult("" + playWin.mUUID, url, 99);
                        LogEvent logEvent = new LogEvent();
                        logEvent.setType(LCSDK_StatusCode.LogEventStatus.getMTSUrlFail.getMsg());
                        logEvent.getLog().setErrCode(url).setRequestid(playWin.mRequestId).setDesc("saas errcode");
                        playWin.mPlayListener.onProgressStatus(String.valueOf(playWin.mUUID), LogEvent.getLogJson(logEvent));
                    }else {
                        playWin.mCurPlayProtocolType = 1;
                        playWin.playDHHTTPDevRecordStreamInside(url,false);
                    }
                }else {
                    playWin.mPlayListener.onProgressStatus(String.valueOf(playWin.mUUID), LogEvent.getLogJson(LCSDK_StatusCode.LogEventStatus.getMTSUrlFail.getMsg(), playWin.mRequestId));
                    playWin.analysisData.setRes(AnalysisData.PullStreamResult.fail);
                    playWin.onPlayResult("" + playWin.mUUID, "-1", 99);
                }
            } else
            {
                // On the p2p route no numeric check is made, so whatever string arrives is passed
                // to the builder as a URL.
                String url = (String)obj;
                playWin.mCurPlayProtocolType = 5;
                playWin.isP2pBegin = true;
                playWin.playDHHTTPDevRecordStreamInside(url,true);
            }
        }

        /**
         * Same flow as handleDHHTTPPlay for device record playback, but it ends in
         * playDevRecordStreamInside.
         */
        private void handleDevRecordPlay(LCSDK_PlayWindow playWin, Object obj, int arg) {
            if (arg == 0)
            {
                String url = (String)obj;
                if(url != null) {
                    if(url.matches("^-?\\d+$")) {
                        //从saas获取urlerror
                        playWin.analysisData.setRes(AnalysisData.PullStreamResult.fail);
                        playWin.onPlayResult("" + playWin.mUUID, url, 99);
                        LogEvent logEvent = new LogEvent();
                        logEvent.setType(LCSDK_StatusCode.LogEventStatus.getMTSUrlFail.getMsg());
                        logEvent.getLog().setErrCode(url).setRequestid(playWin.mRequestId).setDesc("saas errcode");
                        playWin.mPlayListener.onProgressStatus(String.valueOf(playWin.mUUID), LogEvent.getLogJson(logEvent));
                    }else {
                        playWin.mCurPlayProtocolType = 1;
                        playWin.playDevRecordStreamInside(url,false);
                    }
                }else {
                    //反馈 失败
                    playWin.mPlayListener.onProgressStatus(String.valueOf(playWin.mUUID), LogEvent.getLogJson(LCSDK_StatusCode.LogEventStatus.getMTSUrlFail.getMsg(), playWin.mRequestId));
                    playWin.analysisData.setRes(AnalysisData.PullStreamResult.fail);
                    playWin.onPlayResult("" + playWin.mUUID, "-1", 99);
                }
            } else
            {
                String url = (String)obj;
                playWin.mCurPlayProtocolType = 5;
                playWin.isP2pBegin = true;
                playWin.playDevRecordStreamInside(url,true);
            }

        }

        /**
         * Live view reply handler. On the arg 0 route the log event is sent before the failure
         * result, unlike the playback handlers.
         */
        private void handleRTPlay(LCSDK_PlayWindow playWin, Object obj, int arg) {
            if (arg == 0)
            {
                String url = (String)obj;
                if(url != null) {
                    if(url.matches("^-?\\d+$")) {
                        //从saas获取urlerror
                        LogEvent logEvent = new LogEvent();
                        logEvent.setType(LCSDK_StatusCode.LogEventStatus.getMTSUrlFail.getMsg());
                        logEvent.getLog().setErrCode(url).setRequestid(playWin.mRequestId).setDesc("saas errcode");
                        playWin.mPlayListener.onProgressStatus(String.valueOf(playWin.mUUID), LogEvent.getLogJson(logEvent));
                        playWin.analysisData.setRes(AnalysisData.PullStreamResult.fail);
                        playWin.onPlayResult("" + playWin.mUUID, url, 99);
                    }else {
                        playWin.mCurPlayProtocolType = 1;
                        playWin.playRTStreamInside(url,false);
                    }
                }else {
                    //反馈 失败
                    playWin.mPlayListener.onProgressStatus(String.valueOf(playWin.mUUID), LogEvent.getLogJson(LCSDK_StatusCode.LogEventStatus.getMTSUrlFail.getMsg(), playWin.mRequestId));
                    playWin.analysisData.setRes(AnalysisData.PullStreamResult.fail);
                    playWin.onPlayResult("" + playWin.mUUID, "-1", 99);
                }
            } else
            {
                // A numeric p2p reply is reported with type 99 here, where handleDHHTTPPlay uses
                // 5.
                String url = (String)obj;
                if(url.matches("^-?\\d+$")) {
                    //p2p拿不到url
                    playWin.analysisData.setRes(AnalysisData.PullStreamResult.fail);
                    // The failure is reported with the numeric reply itself as the result code.
                    playWin.onPlayResult("" + playWin.mUUID, url, 99);
                }else {
                    playWin.mCurPlayProtocolType = 5;
                    playWin.isP2pBegin = true;
                    playWin.playRTStreamInside(url,true);
                }
            }
        }

    }

    public LCSDK_PlayWindow(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public LCSDK_PlayWindow(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public LCSDK_PlayWindow(Context context, boolean bNeedSurfHolder)
    {
        super(context, bNeedSurfHolder);
    }

    /**
     * Each call wraps the listener in a new PlayAdaptListener, replacing the previous one, and
     * registers it as the player listener for callbacks from the base window.
     */
    public void setListener(LCSDK_PlayListener listener) {
        mPlayListener = new PlayAdaptListener(listener, this);
        setPlayerListener(mPlayListener);
    }

    /**
     * Returns -1 until a listener is set, because the index is stored in the adapter. The index is
     * part of mLatestErrorAndWinIndex and of the analysis report.
     */
    public int getIndex() {
        int index = -1;
        if (mPlayListener == null) {
            Logger.d(tag, "Easy4ipSDK_PlayWindow please set listener before setIndex");
        } else {
            index = mPlayListener.getIndex();
        }
        return index;
    }

    /**
     * Without a listener the index is dropped with a log line, so call setListener first.
     */
    public void setIndex(int index) {
        if (mPlayListener == null) {
            Logger.d(tag, "please set listener before setIndex");
        } else {
            mPlayListener.setIndex(index);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Toggles the render view without stopping the stream.
     */
    public void showView(boolean isShow){
        if (isShow) {
            showPlayRander();
        } else {
            hidePlayRander();
        }
    }

    //设备通道实况
    public String playRTStream(String sn,
                             int channelId,
                             String userName,
                             String passwd,
                             LCSDK_StatusCode.STREAMMODE streamMode,
                             int encryptMode,
                             String psk,
                             int sharedLinkMode,
                             boolean isPriv,
                             int forceMts,
                             boolean isTls,
                             boolean isOPT,
                             boolean isThrowP2pAuthErr,
                               ProxySeverParameter proxySeverParameter,
                             String wsseKey) {
        // Device live view start. It returns "-2" right away on a missing sn or psk and "0" once
        // the URL lookup is posted. The stream starts later, when PlayHandler receives the tagged
        // reply, so "0" only means the request was sent.
        mUUID = Utils.generateUUID();
        if(mPlayListener != null) {
            // The Start progress event and the analysis fields are written before the null check,
            // so a rejected call still emits Start.
            mPlayListener.onProgressStatus(String.valueOf(mUUID), LogEvent.getLogJson(LCSDK_StatusCode.LogEventStatus.Start.getMsg(), mRequestId, 0, ""));
        }
        analysisData.startTime();
        analysisData.setDid(sn);
        analysisData.setCid(String.valueOf(channelId));
        Logger.d("LOG_PLAY_STEP", mUUID + "_PlayBegin_" + System.currentTimeMillis());
        if (Utils.checkNUll(sn, psk))
        {
            Logger.d(tag, "LCSDK_PlayWindow playRTStream error! param is null");
            return "-2";
        }
        // false lets auth errors 3 and 401000 trigger a route fallback in
        // isInterceptOnPlayerResult; true passes them to the caller.
        m_isThrowP2pAuthErr = isThrowP2pAuthErr;

        mDeviceSn = sn;
        // Maps the mode enum to the lookup's stream number. MAIN or any unlisted mode gives 0, and
        // SUB1 to SUB3 give 1 to 3.
        int streamType = 0;
        if (streamMode.equals(LCSDK_StatusCode.STREAMMODE.STREAM_SUB1)) {
            streamType = 1;
        } else if (streamMode.equals(LCSDK_StatusCode.STREAMMODE.STREAM_SUB2)) {
            streamType = 2;
        } else if (streamMode.equals(LCSDK_StatusCode.STREAMMODE.STREAM_SUB3)) {
            streamType = 3;
        }

        String psrUsername = userName;
        String psrPassword = passwd;
        // If either credential is empty, both are replaced by the built-in pair, so the saved
        // parameters always carry a user name and password.
        if(TextUtils.isEmpty(userName) || TextUtils.isEmpty(passwd)) {
            psrUsername = "lorreno";
            psrPassword = "DEFAULT_PASSWORD";
        }

        Logger.d(tag, "LCSDK_PlayWindow playRTStream devicesn,channel,streamMode,encryptMode,PSK,userName,psw,isPriv,forceMts,sharedLinkMode,isTls" + sn
                + ":" + channelId + ":" + streamType + ":" + encryptMode + ":***:" + psrUsername + ":***:"
                + sharedLinkMode + ":" + isPriv + ": " + forceMts + ": " + isOPT + " isThrowP2pAuthErr : " + m_isThrowP2pAuthErr + " wsseKey : ***");

        // The bump has to happen before the lookup so that the reply is tagged with the new value
        // and any older reply becomes stale.
        mPlayReqTag++;
        mVideoParam = new VideoPlayParameter();

        // The shared-link handle key has the form sn + "+" + channel; for example, sn "ABC" and
        // channel 2 give "ABC+2".
        String handleKey = sn + "+" + channelId;

        boolean bForceMTS = forceMts != 0;
        // The TLS flag is passed as the string "true" or as an empty string, alongside the
        // boolean.
        String strTLS = "";
        if (isTls)
        {
            strTLS = "true";
        }
        // This is saved before the lookup because the reply handler and any later fallback rebuild
        // the player parameters from it.
        mVideoParam.saveRTStreamParam(sn, channelId, psrUsername, psrPassword, streamType, encryptMode, psk, sharedLinkMode, forceMts, handleKey, strTLS, isOPT, mRequestId, wsseKey , isPriv);
        // Posts the URL lookup; the reply comes back to mHandler tagged with mPlayReqTag, and a
        // result of what 0 goes to handleRTPlay.
        PlayWindowUtils.getRTUrl(sn, channelId, streamType, encryptMode, mPlayReqTag, bForceMTS, mIsUseRep, isOPT ? 1 : 0, mUUID, mHandler, sharedLinkMode != 0, strTLS, isTls, mRequestId, proxySeverParameter, mIsRequestAssistFrame, analysisData);
        return "0";
    }

    //设备通道录像回放 通过时间
    public String playDevRecordStream(String sn,
                                      int channelId,
                                      String subType,
                                      String userName,
                                      String password,
                                      long startTimeSecs,
                                      long endTimeSecs,
                                      int encryptMode,
                                      String psk,
                                      int speed,
                                      int is_opt,
                                      boolean forceMts, boolean isTls, boolean isThrowP2pAuthErr, int retryCount, ProxySeverParameter proxySeverParameter, String wsseKey)
    {
        // Device playback by start and end seconds. The flow matches playRTStream: validate sn and
        // psk, default the credentials, save parameters, bump the tag and post the lookup. Here
        // the analysis fields are written only after validation passes.
        mUUID = Utils.generateUUID();
        if(mPlayListener != null) {
            mPlayListener.onProgressStatus(String.valueOf(mUUID), LogEvent.getLogJson(LCSDK_StatusCode.LogEventStatus.Start.getMsg(), mRequestId, 0, ""));
        }
        Logger.d("LOG_PLAY_STEP", mUUID + "_PlayBegin_" + System.currentTimeMillis());
        if (Utils.checkNUll(sn, psk))
        {
            Logger.e(tag, "LCSDK_PlayWindow playDevRecordStream error!Param is null");
            return "-2";
        }

        m_isThrowP2pAuthErr = isThrowP2pAuthErr;

        String psrUsername = userName;
        String psrPassword = password;
        if (TextUtils.isEmpty(psrUsername) || TextUtils.isEmpty(psrPassword))
        {
            psrUsername = "lorreno";
            psrPassword = "DEFAULT_PASSWORD";
        }

        analysisData.startTime();
        analysisData.setDid(sn);
        analysisData.setCid(String.valueOf(channelId));


        Logger.d(tag, "LCSDK_PlayWindow playDev RecordStream devicesn,channelId,subtype,startTime,endTime,encryptMode,PSK,username,psw,isOPT,forceMts,isTls"
                + sn + ":" + channelId + ":" + subType + ":" + startTimeSecs + ":" + endTimeSecs
                + ":" + encryptMode + ":***:" + psrUsername + ":***:" + is_opt + ":" + forceMts + ":" + isTls + " isThrowP2pAuthErr : " + m_isThrowP2pAuthErr + " wsseKey : ***");
        mPlayReqTag++;
        mVideoParam = new VideoPlayParameter();
        // The caller's retryCount is stored with the parameters. It is the starting value that
        // isInterceptOnPlayerResult increments before deciding whether to retry.
        mVideoParam.saveDevRecordStreamParam(sn, channelId, subType, psrUsername, psrPassword,startTimeSecs, endTimeSecs, encryptMode, psk, speed, is_opt, isTls, mRequestId, retryCount, wsseKey, forceMts);
        PlayWindowUtils.getDevRecordUrl(sn, channelId, subType, startTimeSecs, endTimeSecs, encryptMode, mPlayReqTag, forceMts, mIsUseRep, is_opt, mUUID, mHandler, isTls, mRequestId, proxySeverParameter, analysisData);
        return "0";
    }

    //设备通道录像回放 通过fileId
    public String playDevRecordStreamEx(String sn,
                                        int channelId,
                                        String fileId,
                                        String userName,
                                        String password,
                                        int encryptMode,
                                        String psk,
                                        int speed,
                                        int isOPT,
                                        boolean isForceMts,
                                        long requestTimeout, boolean isTls, boolean isThrowP2pAuthErr, int retryCount, ProxySeverParameter proxySeverParameter, String wsseKey)
    {
        // Device playback by file id. fileId is validated too, and it is saved as the parameter
        // file name, which later makes rePlayByMts pick the Ex lookup path.
        mUUID = Utils.generateUUID();
        if(mPlayListener != null) {
            mPlayListener.onProgressStatus(String.valueOf(mUUID), LogEvent.getLogJson(LCSDK_StatusCode.LogEventStatus.Start.getMsg(), mRequestId, 0, ""));
        }
        Logger.d("LOG_PLAY_STEP", mUUID + "_PlayBegin_" + System.currentTimeMillis());
        if (Utils.checkNUll(sn, fileId, psk))
        {
            Logger.d(tag, "LCSDK_PlayWindow palyDevRecordStreamEx error! param is null");
            return "-2";
        }

        mDeviceSn = sn;
        m_isThrowP2pAuthErr = isThrowP2pAuthErr;

        String psrUsername = userName;
        String psrPassword = password;
        if (TextUtils.isEmpty(psrUsername) || TextUtils.isEmpty(psrPassword))
        {
            psrUsername = "lorreno";
            psrPassword = "DEFAULT_PASSWORD";
        }

        analysisData.startTime();
        analysisData.setDid(mDeviceSn);
        analysisData.setCid(String.valueOf(channelId));

        Logger.d(tag, "LCSDK_PlayWindow playDev Record !devecesn, channelId, fileId,  psk, username, psw, isOPT, forceMts,isTls" + mDeviceSn + " : " + channelId + " : " + fileId + " : "
                + "***:" + psrUsername + ":***:" + isOPT + ":" + isForceMts + ":" + isTls + " isThrowP2pAuthErr : " + m_isThrowP2pAuthErr + " wsseKey : ***");

        mPlayReqTag++;
        mVideoParam = new VideoPlayParameter();
        mVideoParam.saveDevRecordStreamParamEx(mDeviceSn, channelId, fileId,
                psrUsername, psrPassword, encryptMode, psk, speed, isOPT, requestTimeout, isTls, mRequestId, retryCount , wsseKey ,isForceMts);
        PlayWindowUtils.getDevRecordExUrl(mDeviceSn, channelId, fileId, encryptMode, mPlayReqTag, isForceMts, mIsUseRep, isOPT, mUUID, mHandler, isTls, mRequestId, proxySeverParameter, analysisData);
        return "0";
    }

    //通过直接输入url进行拉流
    public String playLiveStream(String url, int channelId)
    {
        // Plays a URL directly, with no lookup, no request tag and no saved parameters. A route
        // fallback cannot rebuild this stream.
        mUUID = Utils.generateUUID();
        Logger.d("LOG_PLAY_STEP", mUUID + "_PlayBegin_" + System.currentTimeMillis());
        if (Utils.checkNUll(url))
        {
            Logger.d(tag, "LCSDK_PlayWindow playLiveStream error! param is null");
            return "-2";
        }
        String slicPrefix = null;
        // For an M3U playlist, segments are resolved against the playlist's directory. For example
        // "a/b/list.m3u8" gives the prefix "a/b/", including the final slash.
        if (url.contains(".m3u"))
        {
            slicPrefix = url.substring(0, url.lastIndexOf("/") + 1);
        }

        String token = RestApi.getInstance().getToken();
        // The current REST token is attached so the player can authorize segment requests.
        PlayerParam param = new PlayerParam(url, slicPrefix, "", 0, 0, 0, channelId, "", token);
        playInsideByParam(param);
        Logger.d(tag, "LCSDK_PlayWindow playLiveStream" + param.toJsonString());
        mCurPlayProtocolType = 2;
        return "0";
    }

    //云录像
    public String playCloudStreamEx(String devId, int channelId, int hlsType, String hlsResolution, int aesMode, int reqTimeout)
    {
        // Cloud playback where devId itself is passed as the slice URL and the prefix is derived
        // from aesMode and devId. It starts play directly, with no lookup.
        mUUID = Utils.generateUUID();
        Logger.d("LOG_PLAY_STEP", mUUID + "_PlayBegin_" + System.currentTimeMillis());
        if (Utils.checkNUll(devId))
        {
            Logger.d(tag, "LCSDK_PlayWindow playHlsStreamEx error! param is null");
            return "-2";
        }

        String sliceUrl = devId;
        analysisData.startTime();
        String slicPrefix = Utils.generateSlicePrefix(aesMode, devId);
        String token = RestApi.getInstance().getToken();
        PlayerParam param = new PlayerParam(sliceUrl, slicPrefix, "", 0, hlsType, reqTimeout, channelId, hlsResolution, token);

        playInsideByParam(param);
        Logger.d(tag, "LCSDK_PlayWindow playHlsStreamEx" + param.toJsonString());
        mCurPlayProtocolType = 2;
        return "0";
    }

    //云录像url
    public String playCloudRecordStream(String deviceSn, int channelId, long recordId, String cloudRecordType, String storageVendor, String recordPath, int hlsType, int offsetTime, int aesMode, String psk, int reqTimeout, int speed, String userName, String passWord)
    {
        // Cloud recording by record id. It saves the parameters and asks RestApi to generate the
        // record URL. The reply, tagged with mPlayReqTag, is what handleCloudPlay reads as a
        // ResponseData.
        mUUID = Utils.generateUUID();
        analysisData.startTime();
        analysisData.setDid(deviceSn);
        analysisData.setCid(String.valueOf(channelId));
        Logger.d("LOG_PLAY_STEP", mUUID + "_PlayBegin_" + System.currentTimeMillis());
        if (Utils.checkNUll(psk))
        {
            Logger.d(tag, "LCSDK_PlayWindow playCloudRecordStream error! param is null");
            return "-2";
        }
        mDeviceSn = deviceSn;
        Logger.i(tag, "playCloudRecordStream deviceSn" + deviceSn
                + " channelId : " + channelId
                + " recordId : " + recordId
                + " cloudRecordType : " + cloudRecordType
                + " recordPath : " + recordPath
                + " hlsType : " + hlsType
                + " encryptMode : " + aesMode
                + " PSK : ***"
                + " timeout : " + reqTimeout
                + " speed : " + speed
                + " userName : " + userName
                + " passWord : ***");

        mPlayReqTag++;
        mVideoParam = new VideoPlayParameter();
        // With encryption off (aesMode zero or negative) the key is dropped, so the player is
        // never given a psk for a clear stream.
        if (aesMode <= 0)
            psk = null;
        mVideoParam.saveCloudRecordStreamParam(recordId, cloudRecordType, hlsType, "", offsetTime, aesMode, psk, reqTimeout, speed, userName, passWord, deviceSn);

        RestApi.getInstance().queryGenerateRecordUrlById(deviceSn, channelId, recordId, cloudRecordType, storageVendor, recordPath, mPlayReqTag, mUUID, mHandler);
        return "0";
    }

    //云录像url
    public String playCloudRecordStream(String url, String sliceUrl, int channelId, String cloudRecordType, int hlsType, int aesMode, String psk, int reqTimeout, int recordSecond, String pauseAnchorTime, String toleranceTime, String deviceSn)
    {
        // Cloud recording from a URL already known to the caller. It starts play directly and uses
        // the current mUUID as the player context without generating a new one.
        if (Utils.checkNUll(url, psk))
        {
            Logger.d(tag, "LCSDK_PlayWindow playCloudRecordStream error! param is null");
            return "-2";
        }
        // Any login observer left from a handle-based stream is removed first, so a disconnect for
        // another device cannot end this stream.
        deleteLoginObserver();
        analysisData.startTime();
        analysisData.setDid(deviceSn);


        String token = RestApi.getInstance().getToken();
        if (aesMode <= 0)
            psk = null;
        PlayerParam param = new PlayerParam(url, sliceUrl, psk, aesMode, hlsType, reqTimeout, channelId, cloudRecordType, token, recordSecond, pauseAnchorTime, toleranceTime, deviceSn);
        playInsideByParam(param);
        mCurPlayProtocolType = 2;
        return "0";
    }

    //大华实况HANDLER
    public String playDHRTStream(String sn,
                                 int channelId,
                                 LCSDK_StatusCode.STREAMMODE streamMode,
                                 String userName,
                                 String passwd)
    {
        // Live view through a device login handle. All four of sn, mode, user and password are
        // required. The lookup posts a Long handle that handleDHPlay turns into play.
        mUUID = Utils.generateUUID();
        Logger.d("LOG_PLAY_STEP", mUUID + "_PlayBegin_" + System.currentTimeMillis());
        if (Utils.checkNUll(sn, streamMode, userName, passwd))
        {
            Logger.d(tag, "lCSDK_PlayWindow playDHRTStream error! param is null");
            return "-2";
        }

        int streamType = 0;
        if (streamMode.equals(LCSDK_StatusCode.STREAMMODE.STREAM_SUB1)) {
            streamType = 1;
        } else if (streamMode.equals(LCSDK_StatusCode.STREAMMODE.STREAM_SUB2)) {
            streamType = 2;
        } else if (streamMode.equals(LCSDK_StatusCode.STREAMMODE.STREAM_SUB3)) {
            streamType = 3;
        }

        Logger.i(tag, "LCSDK_PlayWindow playDHRTStream deviceSn,channelId,streamMode + username,passwd" + sn + ":" + channelId + ":" + streamType + ":"
                + userName + ":***");
        analysisData.startTime();
        analysisData.setDid(sn);
        analysisData.setCid(String.valueOf(channelId));
        // Marked as reported up front, so reportAnalysisData sends nothing for this session.
        analysisData.setReported(true);

        mPlayReqTag++;
        mVideoParam = new VideoPlayParameter();
        mVideoParam.saveDHRTStreamParam(sn, channelId, streamType);
        // mLoginType is passed as its enum string; the reply arrives as what 3 and goes to
        // handleDHPlay.
        PlayWindowUtils.getDHHandle(sn, userName, passwd, mLoginType.toString(), mPlayReqTag, mUUID, mHandler);
        return "0";
    }


    //大华实况HTTP
    public String playRTStream(String sn,
                               int channelId,
                               String subType,
                               String userName,
                               String passwd,
                               String startTime)
    {
        // HTTP live view from sn and subType. The player is started directly with the given start
        // time and protocol type 1, with no lookup or request tag.
        if (Utils.checkNUll(sn, subType))
        {
            Logger.d(tag, "LCSDK_PlayWindow playRTStream error! param is null");
            return "-2";
        }
        deleteLoginObserver();
        PlayerParam param = new PlayerParam(false, sn, userName, passwd, channelId, subType, 0, false,startTime);
        analysisData.startTime();
        analysisData.setDid(sn);
        playInsideByParam(param);
        mCurPlayProtocolType = 1;
        return "0";
    }



    //大华录像回放
    public String playDHDevRecordStream(String sn,
                                        int channelId,
                                        LCSDK_StatusCode.STREAMMODE streamMode,
                                        long startTime,
                                        long endTime,
                                        int recType, String userName, String passwd)
    {
        // Handle-based playback by time. It saves the time range and record type so that
        // playDHDevRecordStreamInside can build the request once the handle arrives.
        mUUID = Utils.generateUUID();
        Logger.d("LOG_PLAY_STEP", mUUID + "_PlayBegin_" + System.currentTimeMillis());
        if (Utils.checkNUll(sn, streamMode, userName, passwd))
        {
            Logger.d(tag, "LCSDK_PlayWindow playDHDevRecrodStream error! param is null");
            return "-2";
        }

        // This path numbers streams 1 for MAIN and 2 for every other mode, unlike the 0 to 3 scale
        // used for live view.
        int streamType = 1;
        if (!streamMode.equals(LCSDK_StatusCode.STREAMMODE.STREAM_MAIN)) {
            streamType = 2;
        }

        Logger.i(tag, "LCSDK_PlayWindow playDHDevRecordStream" + sn + channelId + streamType
                + startTime + endTime + recType + userName + "***");
        analysisData.startTime();
        analysisData.setDid(sn);
        analysisData.setCid(String.valueOf(channelId));
        analysisData.setReported(true);

        mPlayReqTag++;
        mVideoParam = new VideoPlayParameter();
        mVideoParam.saveDHDevRecordStreamParam(sn, channelId, streamType,
                startTime, endTime, recType);
        PlayWindowUtils.getDHHandle(sn, userName, passwd, mLoginType.toString(), mPlayReqTag, mUUID, mHandler);
        return "0";
    }

    //大华录像回放HTTP
    public String playDevRecordStream(String sn,
                                      int channelId,
                                      String subType,
                                      float speed, String userName ,String passwd, String startTime)
    {
        // HTTP playback from sn and subType at a given speed. The first PlayerParam argument is
        // true here and false for the live HTTP variant.
        if (Utils.checkNUll(sn, subType))
        {
            Logger.d(tag, "LCSDK_PlayWindow playDevRecordStream error! param is null");
            return "-2";
        }
        deleteLoginObserver();
        analysisData.startTime();
        analysisData.setDid(sn);
        PlayerParam param = new PlayerParam(true, sn, userName, passwd,channelId, subType, speed, false,startTime);
        playInsideByParam(param);
        mCurPlayProtocolType = 1;
        return "0";
    }

    /**
     * Unregisters this window's login observer from the shared LoginListener and forgets it.
     * Called before each new stream, it keeps at most one observer from this window registered.
     */
    private void deleteLoginObserver() {
        if(mLoginObserver != null){
            LoginListener.getInstance().deleteObserver(mLoginObserver);
            mLoginObserver = null;
        }
    }

    /**
     * The stream mode is refreshed before forwarding, so getCurStreamMode matches the result the
     * caller receives.
     */
    private void onPlayResult(String uuid, String code, int type) {
        mCurStreamMode = mPlayerManager.getStreamMode_2();
        if (mPlayListener == null) {
            Logger.i(tag, "for getting more information,please set listener");
        } else {
            mPlayListener.onPlayerResult(uuid, code, type);
        }
    }

    //大华HANDLER PLAY
    public String PlayStreamByHandle(long handlekey, long sid)
    {
        // A zero handle is reported as failure type 99 using the current mUUID, because a new UUID
        // is generated only after this check.
        if (handlekey == 0)
        {
            Logger.e(tag, "PlayStreamByHandle : handle  is invalid  0 !");
            onPlayResult("" + mUUID, "-1", 99);
            return "-1";
        }
        mUUID = Utils.generateUUID();
        playStreamInsideByHandle(handlekey,sid);
        return "0";
    }

    /**
     * Local file play. It is marked as reported so no analysis is sent, and the protocol type is
     * set to 4.
     */
    public String playLocalFile(String localFile, int channelId)
    {
        mUUID = Utils.generateUUID();
        if (Utils.checkNUll(localFile))
        {
            Logger.d(tag, "LCSDK_PlayWindow playLocalFile error! pararm is null");
            return "-2";
        }
        PlayerParam param = new PlayerParam(localFile);
        analysisData.setReported(true);
        playInsideByParam(param);
        Logger.d(tag, "LCSDK_PlayWindow playLocalFile" + param.toJsonString());
        mCurPlayProtocolType = 4;
        return "0";
    }

    /**
     * Full stop. It resets the assist-frame request and the auth flag, bumps the tag so that
     * pending lookup replies become stale, zeroes mUUID, stops usage reporting and the login
     * observer, then closes and sends the session analysis before the base stop runs.
     */
    @Override
    public int stop()
    {
        mIsRequestAssistFrame = 0;
        m_isThrowP2pAuthErr = true;
        // Without this bump, a URL reply already in the queue would restart play after the stop.
        mPlayReqTag++;
        mUUID = 0;

        if(mReportService != null) {
            mReportService.stopReport();
            mReportService = null;
        }

        if (null != mLoginObserver) {
            LoginListener.getInstance().deleteObserver(mLoginObserver);
            mLoginObserver = null;
        }

        // The view end time is recorded first, so the report sent next includes the final
        // duration.
        analysisData.endView();
        reportAnalysisData();
        return super.stop();
    }

    /**
     * Same cleanup as stop, except that the base asynchronous stop is requested before the login
     * observer is removed. rePlayByMts relies on this method to reset state before a fallback.
     */
    @Override
    public void stopAsync() {
        mIsRequestAssistFrame = 0;
        m_isThrowP2pAuthErr = true;
        mPlayReqTag++;
        mUUID = 0;
        if(mReportService != null) {
            mReportService.stopReport();
            mReportService = null;
        }
        super.stopAsync();
        if(null != mLoginObserver) {
            Logger.d(tag, "LCSDK_PlayWindow deleteObserver");
            LoginListener.getInstance().deleteObserver(mLoginObserver);
            mLoginObserver = null;
        }

        analysisData.endView();
        reportAnalysisData();
    }

    /**
     * Same cleanup as stop; the base stop runs last and is told whether to paint the view black.
     */
    @Override
    public void stopAsyncEx(boolean resetViewToBlack) {
        mIsRequestAssistFrame = 0;
        m_isThrowP2pAuthErr = true;
        mPlayReqTag++;
        mUUID = 0;
        if(mReportService != null) {
            mReportService.stopReport();
            mReportService = null;
        }
        if(null != mLoginObserver) {
            LoginListener.getInstance().deleteObserver(mLoginObserver);
            mLoginObserver = null;
        }

        analysisData.endView();
        reportAnalysisData();

        super.stopAsyncEx(resetViewToBlack);
    }

    /**
     * Takes effect on the next handle-based play call, where it is passed to the handle lookup as
     * a string.
     */
    public void setDHPlayerConnectMode(LCSDK_StatusCode.DHSTREAM_HANDLER_MODE loginType)
    {
        mLoginType = loginType;
    }

    /**
     * Passed as a flag to the URL lookups made by the play methods and fallbacks that follow.
     */
    public void isUseReportSvr(boolean isUse) {
        mIsUseRep = isUse;
    }

    public int getCurStreamMode()
    {
        return mCurStreamMode;
    }

    /**
     * Returns true to swallow a player error so the caller does not see it. It decides between
     * ignoring a reconnect notice, falling back from p2p to MTS, or switching route on retryable
     * codes; anything else returns false and reaches the caller.
     */
    @Override
    public boolean isInterceptOnPlayerResult(String nErrorCode, int nStreamType)
    {
        Logger.d(tag, "onPlayerResult: " + isP2pBegin + " code: " + nErrorCode + " type: " + nStreamType);
        mCurStreamMode = mPlayerManager.getStreamMode_2();
        //此处如果收到网络重连成功消息，直接收消息，不再执行之后的逻辑。
        if(mLatestErrorAndWinIndex.equals("503007_" + getIndex()) && nErrorCode.equals("503001")){
            mLatestErrorAndWinIndex = nErrorCode + "_" + getIndex();
            return true;
        }
        if(nErrorCode.equals("503001")){
            nErrorCode = "503000";
        }
        // The key is the code joined to the window index, for example "503007_2" for window 2.
        mLatestErrorAndWinIndex = nErrorCode + "_" + getIndex();
        boolean bP2pErr = false;
        // Codes 99 and 503007 always count as p2p failures. Codes 3 and 401000 count only while
        // m_isThrowP2pAuthErr is false.
        if ((nErrorCode.equals("99")) || (nErrorCode.equals("503007"))){
            bP2pErr = true;
        }
        if((nErrorCode.equals("3")) || (nErrorCode.equals("401000"))){
            if(!m_isThrowP2pAuthErr){
                bP2pErr = true;
            }else {
                bP2pErr = false;
            }
        }

        Logger.d(tag,"isP2pBegin " + isP2pBegin + " resultSource " + nStreamType + " isP2pErr " + bP2pErr + " code " + nErrorCode);
        // Only results from stream types 0 or 5 during a p2p start qualify. For example,
        // isP2pBegin true, type 5 and code "99" ends the session as failed with stop description
        // "99", reports it, and posts 4 so that rePlayByMts forces MTS.
        if (isP2pBegin && (nStreamType == 0 || nStreamType == 5) && bP2pErr) {
            Logger.d(tag, "p2p error ! run MTS now");
            isP2pBegin = false;
            if (mReportService != null) {
                mReportService.stopReport();
                mReportService = null;
            }
            analysisData.setRes(AnalysisData.PullStreamResult.fail);
            analysisData.endView();
            analysisData.setStopdesc("" + nErrorCode);
            reportAnalysisData();
            mHandler.sendEmptyMessage(4);
            return true;
        }
        // These codes switch routes: a p2p attempt goes to MTS via message 4, and an MTS attempt
        // goes to p2p via message 7. isP2pBegin is flipped even when the retry is then refused.
        if(nErrorCode.equals("408100") || nErrorCode.equals("504015") || nErrorCode.equals("408001") || nErrorCode.equals("408002") || nErrorCode.equals("504008")){
            Logger.d(tag, "retry code" + nErrorCode);
            if(isP2pBegin){
                Logger.d(tag, "p2p error:" + nErrorCode+" ! run MTS now");
                isP2pBegin = false;
                if (mReportService != null) {
                    mReportService.stopReport();
                    mReportService = null;
                }
                if(mVideoParam == null) {
                    Logger.d(tag, "mVideoParam = null");
                    return false;
                }
                // The count lives in mVideoParam, which rePlayByMts does not replace, so it
                // accumulates across fallbacks. Starting from 0, the first retryable error makes
                // it 1 and retries; the next makes it 2 and is passed to the caller.
                mVideoParam.addRetryCount();
                if(mVideoParam.getRetryCount() <= 1) {
                    analysisData.setRes(AnalysisData.PullStreamResult.fail);
                    analysisData.setStopdesc("" + nErrorCode);
                    reportAnalysisData();
                    mHandler.sendEmptyMessage(4);
                    Logger.d(tag, "retry mts code = " + nErrorCode + " request id = " + mVideoParam.getRequestId());
                    return true;
                }
            }else {
                Logger.d(tag, "mts error :" + nErrorCode + "  ! run p2p now");
                isP2pBegin = true;
                if (mReportService != null) {
                    mReportService.stopReport();
                    mReportService = null;
                }
                if(mVideoParam == null) {
                    Logger.d(tag, "mVideoParam = null");
                    return false;
                }
                mVideoParam.addRetryCount();
                if(mVideoParam.getRetryCount() <= 1) {
                    analysisData.setRes(AnalysisData.PullStreamResult.fail);
                    analysisData.setStopdesc("" + nErrorCode);
                    reportAnalysisData();
                    mHandler.sendEmptyMessage(7);
                    Logger.d(tag, "retry p2p code = " + nErrorCode + " request id = " + mVideoParam.getRequestId());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tags the player request with the current mUUID as its context, then starts it asynchronously
     * from the JSON form.
     */
    private void playInsideByParam(PlayerParam param)
    {
        param.setContext(String.valueOf(mUUID));
        playAsync(param.toJsonString());
    }

    /**
     * Builds playback-by-time player parameters from mVideoParam. Both branches pass identical
     * arguments. It starts a ReportService for the device and channel whose last argument is 1
     * when isMts is false, then starts play.
     */
    private void playDevRecordStreamInside(String url, boolean isMts)
    {
        deleteLoginObserver();
        PlayerParam param = null;
        if(isMts)
        {
             param = new PlayerParam(true, url, mVideoParam.getUserName(),
                     mVideoParam.getPassword(), mVideoParam.getEncryptMode(),
                     mVideoParam.getPSK(), mVideoParam.getOffsetTime(), mVideoParam.getEndTime(),
                     mVideoParam.isTls(), mVideoParam.getRequestId(), mVideoParam.getSpeed(), mVideoParam.getDeviceSn());
        }
        else
        {
             param = new PlayerParam(true, url, mVideoParam.getUserName(),
                     mVideoParam.getPassword(), mVideoParam.getEncryptMode(),
                     mVideoParam.getPSK(), mVideoParam.getOffsetTime(), mVideoParam.getEndTime(),
                     mVideoParam.isTls(), mVideoParam.getRequestId(), mVideoParam.getSpeed(), mVideoParam.getDeviceSn());
        }
        mReportService = new ReportService();
        // The stored stream mode is shifted up by one for reporting; for example 0 becomes 1.
        mReportService.startReport(mVideoParam.getDeviceSn(), mVideoParam.getChannelId(),
                mVideoParam.getStreamMode() + 1, !isMts ? 1 : 0);
        playInsideByParam(param);
    }

    /**
     * Playback through a login handle. It registers a new LoginObserver before play, so that a
     * disconnect for the saved device ends the stream with a result through LoginHandler.
     */
    private void playDHDevRecordStreamInside(long lHandle)
    {
        deleteLoginObserver();
         PlayerParam param = new PlayerParam(mVideoParam.getChannelId(),
                mVideoParam.getStreamMode(), lHandle,
                mVideoParam.getStartTime(), mVideoParam.getEndTime(),
                mVideoParam.getRecordType());
        mLoginObserver = new LoginObserver(new LoginHandler(this));
        LoginListener.getInstance().addObserver(mLoginObserver);
        playInsideByParam(param);
    }

    /**
     * Live counterpart of playDHDevRecordStreamInside. It registers the disconnect observer the
     * same way before starting play.
     */
    private void playDHRTStreamInside(long lHandle)
    {
        deleteLoginObserver();
         PlayerParam param = new PlayerParam(mVideoParam.getChannelId(),
                mVideoParam.getStreamMode(), lHandle);
        mLoginObserver = new LoginObserver(new LoginHandler(this));
        LoginListener.getInstance().addObserver(mLoginObserver);
        playInsideByParam(param);
    }

    /**
     * Chooses playback or live from the saved parameters; this is the only point where a handle
     * reply splits by mode.
     */
    private void playDHStreamInside(long lHandle)
    {
        if (mVideoParam.isPlayBack())
            playDHDevRecordStreamInside(lHandle);
        else
            playDHRTStreamInside(lHandle);
    }

    /**
     * Marks the session as pulled by handle, which makes reportAnalysisData skip sending for it.
     */
    private void playStreamInsideByHandle(long handlekey, long sid)
    {
        deleteLoginObserver();
        analysisData.setPullStreamByHandle(true);
        PlayerParam param = new PlayerParam(handlekey,sid);
        playInsideByParam(param);
    }

    /**
     * Fallback lookup for playback by time. MTS is forced if either the original request or this
     * call asks for it, so message 7 still uses MTS when the caller set forceMts. The tag is
     * bumped so the reply from the failed attempt is ignored, and no proxy is passed.
     */
    private void playDevRecordStreamByMts(boolean forceMts)
    {
        boolean bForceMTS = mVideoParam.isForceMts() || forceMts;
        Logger.i(tag, "play Dev Record Stream by" + (bForceMTS ? "MTS" : "p2p"));
        mPlayReqTag++;
        analysisData.setDid(mVideoParam.getDeviceSn());
        analysisData.setCid(String.valueOf(mVideoParam.getChannelId()));
        PlayWindowUtils.getDevRecordUrl(mVideoParam.getDeviceSn(), mVideoParam.getChannelId(), mVideoParam.getSubType(),
                mVideoParam.getStartTime(), mVideoParam.getEndTime(), mVideoParam.getEncryptMode(), mPlayReqTag, bForceMTS, mIsUseRep, mVideoParam.getIsOPT(), mUUID, mHandler, mVideoParam.isTls(), mVideoParam.getRequestId(), null, analysisData);
    }


    /**
     * Fallback lookup for playback by file id, built the same way as playDevRecordStreamByMts.
     */
    private void playDevRecordExStreamByMts(boolean forceMts)
    {
        boolean bForceMTS = mVideoParam.isForceMts() || forceMts;
        Logger.i(tag, "play Dev RecordEx Stream by" + (bForceMTS ? "MTS" : "p2p"));
        mPlayReqTag++;
        analysisData.setDid(mVideoParam.getDeviceSn());
        analysisData.setCid(String.valueOf(mVideoParam.getChannelId()));
        PlayWindowUtils.getDevRecordExUrl(mVideoParam.getDeviceSn(), mVideoParam.getChannelId(),
                mVideoParam.getFileName(), mVideoParam.getEncryptMode(), mPlayReqTag, bForceMTS, mIsUseRep, mVideoParam.getIsOPT(), mUUID, mHandler, mVideoParam.isTls(), mVideoParam.getRequestId(), null, analysisData);
    }

    /**
     * Live fallback lookup. It uses the MTS-specific URL call with the saved skip-auth setting and
     * the current assist-frame request.
     */
    private void playRTStreamByMts(boolean forceMts)
    {
        boolean bForceMTS = mVideoParam.isForceMts() || forceMts;
        Logger.d(tag, "LCSDK_PlayWindow playRtStreamBy " + (bForceMTS ? "MTS" : "p2p"));
        mPlayReqTag++;
        analysisData.startTime();
        analysisData.setDid(mVideoParam.getDeviceSn());
        analysisData.setCid(String.valueOf(mVideoParam.getChannelId()));
        PlayWindowUtils.getRTUrlByMTS(mVideoParam.getDeviceSn(), mVideoParam.getChannelId(), mVideoParam.getStreamMode(),
                mVideoParam.getEncryptMode(), mPlayReqTag, bForceMTS, mVideoParam.getIsOPT(), mUUID, mHandler, false, mVideoParam.getSkipAuth(), mVideoParam.getRequestId(), mIsRequestAssistFrame, analysisData);
    }

    /**
     * Builds live-view player parameters from mVideoParam and the resolved URL. Both branches are
     * identical. It starts usage reporting whose last argument is 1 when isMts is false.
     */
    private void playRTStreamInside(String url, boolean isMts)
    {
        deleteLoginObserver();
        PlayerParam param = null;
        if(isMts)
        {
             param = new PlayerParam(false, url, mVideoParam.getUserName(),
                     mVideoParam.getPassword(), mVideoParam.getEncryptMode(), mVideoParam.getPSK(), 0,
                     mVideoParam.isTls(), mVideoParam.getRequestId(), mVideoParam.getDeviceSn());
        }
        else
        {
            param = new PlayerParam(false, url, mVideoParam.getUserName(),
                    mVideoParam.getPassword(), mVideoParam.getEncryptMode(), mVideoParam.getPSK(), 0,
                    mVideoParam.isTls(), mVideoParam.getRequestId(), mVideoParam.getDeviceSn());
        }
        mReportService = new ReportService();
        mReportService.startReport(mVideoParam.getDeviceSn(), mVideoParam.getChannelId(),
                mVideoParam.getStreamMode() + 1, !isMts ? 1 : 0);
        playInsideByParam(param);
    }

    private void playDHHTTPDevRecordStreamInside(String url, boolean isMts)
    {
        deleteLoginObserver();
        PlayerParam param = null;
        if(isMts)
        {
            param = new PlayerParam(true, url, mVideoParam.getUserName(),
                    mVideoParam.getPassword(), mVideoParam.getEncryptMode(),
                    mVideoParam.getPSK(), mVideoParam.getOffsetTime(),
                    mVideoParam.getDeviceSn(), "", mVideoParam.isTls(), mVideoParam.getRequestId(), mVideoParam.getSpeed(), mVideoParam.getWsseKey());
        }
        else
        {
            param = new PlayerParam(true, url, mVideoParam.getUserName(),
                    mVideoParam.getPassword(), mVideoParam.getEncryptMode(),
                    mVideoParam.getPSK(), mVideoParam.getOffsetTime(),
                    mVideoParam.getDeviceSn(), "", mVideoParam.isTls(), mVideoParam.getRequestId(), mVideoParam.getSpeed(), mVideoParam.getWsseKey());
        }

        mReportService = new ReportService();
        mReportService.startReport(mVideoParam.getDeviceSn(), mVideoParam.getChannelId(),
                mVideoParam.getStreamMode() + 1, !isMts ? 1 : 0);

        playInsideByParam(param);

    }

    //大华设备HTTP handleKey直连接
    private void playDHHTTPStreamInsideByHandleKey(String streamHandle) {
        deleteLoginObserver();
        PlayerParam param = null;
        // Builds a handle-key-only request; the remaining fields are blank or zero, and 2 is
        // passed in the shared-link mode position.
        param = new PlayerParam(false, "", "",
                "", 0,
                "", 0,
                "", "", 2, streamHandle, false);
        // The key has the form "sn+channel". For example "ABC+2" gives sn "ABC", and parseInt
        // reads "+2" as 2. Without a plus sign the stream plays without usage reporting.
        if (streamHandle.contains("+")) {
            String sn = streamHandle.substring(0, streamHandle.indexOf("+"));
            int channel = Integer.parseInt(streamHandle.substring(streamHandle.indexOf("+"), streamHandle.length()));
            mReportService = new ReportService();
            mReportService.startReport(sn, channel, 1, 1);
        }
        playInsideByParam(param);
    }

    /**
     * HTTP live builder. It passes the shared-link mode, handle key and wsse key from mVideoParam.
     * Here the reporting flag is 1 when isMts is true, the reverse of the other builders.
     */
    private void playDHHTTPStreamInside(String url, boolean isMts)
    {
        deleteLoginObserver();
        PlayerParam param = null;
        if(isMts)
        {
            param = new PlayerParam(false, url, mVideoParam.getUserName(),
                    mVideoParam.getPassword(), mVideoParam.getEncryptMode(),
                    mVideoParam.getPSK(), 0,
                    mVideoParam.getDeviceSn(), "", mVideoParam.getSharedLinkMode(),  mVideoParam.getHandleKey(), mVideoParam.isTls(), mVideoParam.getRequestId(), mVideoParam.getWsseKey());
        }
        else
        {
            param = new PlayerParam(false, url, mVideoParam.getUserName(),
                    mVideoParam.getPassword(), mVideoParam.getEncryptMode(),
                    mVideoParam.getPSK(), 0,
                    mVideoParam.getDeviceSn(), "", mVideoParam.getSharedLinkMode(),  mVideoParam.getHandleKey(), mVideoParam.isTls(), mVideoParam.getRequestId(), mVideoParam.getWsseKey());
        }
        mReportService = new ReportService();
        mReportService.startReport(mVideoParam.getDeviceSn(), mVideoParam.getChannelId(),
                mVideoParam.getStreamMode() + 1, isMts ? 1:0);
        playInsideByParam(param);
    }

    /**
     * Cloud builder. The REST host is used as the slice prefix, and the token comes from the
     * lookup reply rather than the stored session token.
     */
    private void playCloudRecordStreamInside(String url, String token)
    {
        deleteLoginObserver();
        String slicePrefix = RestApi.getInstance().getHost();

        PlayerParam param = new PlayerParam(url, slicePrefix, mVideoParam.getPSK(), mVideoParam.getEncryptMode(),
                mVideoParam.getOffsetTime(), mVideoParam.getTimeout(),
                mVideoParam.getHlsType(), mVideoParam.getExtraInfo(), token, mVideoParam.getSpeed(), mVideoParam.getUserName(), mVideoParam.getPassword(), mVideoParam.getDeviceSn());
        playInsideByParam(param);
    }

    private void rePlayByMts(boolean forceMts)
    {
        // forceMts true comes from message 4, the p2p-to-MTS case; false comes from message 7.
        if (forceMts) {
            Logger.d(tag, "LCSDK_PlayWindow p2p error! now mts");
        } else {
            Logger.d(tag, "LCSDK_PlayWindow replayByMts isMts = false");
        }

        Logger.d(tag, "rePlay" + mVideoParam.isPlayBack());
        // Must come first. stopAsync bumps the tag, clears the UUID and resets the auth flag, and
        // the lines after it give the replay a new UUID and override that reset.
        stopAsync();
        mUUID = Utils.generateUUID();
        m_isThrowP2pAuthErr = false;
        analysisData.startTime();
        // A stored file name means the request came from playDevRecordStreamEx, so the file-id
        // lookup is used; other playback goes through the time-based lookup, and everything else
        // through live view.
        if (mVideoParam.isPlayBack() && mVideoParam.getFileName() != null) {
            playDevRecordExStreamByMts(forceMts);
        } else if (mVideoParam.isPlayBack()) {
            playDevRecordStreamByMts(forceMts);
        } else {
            playRTStreamByMts(forceMts);
        }
    }

    /**
     * The id goes into every log event and into the parameters saved at play time, so set it
     * before calling a play method.
     */
    public void setRequestId(String requestId) {
        mRequestId = requestId;
        analysisData.setRequestid(mRequestId);
    }

    /**
     * Called when frames start. Clearing isP2pBegin means later errors on this stream no longer
     * trigger the p2p fallback; it also records the start cost and marks the session successful.
     */
    @Override
    public void onPlayBegan() {
        isP2pBegin = false;
        mCurStreamMode = mPlayerManager.getStreamMode_2();
        analysisData.costTime();
        analysisData.setRes(AnalysisData.PullStreamResult.success);
    }

    /**
     * Receives disconnect notices for a device through LoginObserver; msg.obj carries the device
     * sn.
     */
    private static class LoginHandler extends Handler{
        private WeakReference<LCSDK_PlayWindow> mWeakPlayWindow;
        public LoginHandler(LCSDK_PlayWindow playWin) {
            mWeakPlayWindow = new WeakReference<LCSDK_PlayWindow>(playWin);
        }
        @Override
        public void handleMessage(Message msg) {
            Logger.d(tag, "LCSDK_PlayWindow receive netsdk disconnect callback");

            LCSDK_PlayWindow playWin = mWeakPlayWindow.get();
            if (playWin == null)
                return;
            // It acts only while a handle-based stream is playing (protocol type 3) and only for
            // the sn saved in mVideoParam; then it reports failure type 3.
            if(playWin.mCurPlayProtocolType == 3
                    && playWin.mVideoParam.getDeviceSn().equals((String)msg.obj)) {
                playWin.onPlayResult("" + playWin.mUUID, "-1", 3);
            }
        }
    }

    private LoginObserver mLoginObserver;

    /**
     * Sent with every progress event; empty until setRequestId is called.
     */
    public String mRequestId = "";
    public String mDeviceSn = "";
    /**
     * Reset to true by every stop, and set to false by rePlayByMts so that auth errors during a
     * fallback can trigger another route change.
     */
    private boolean m_isThrowP2pAuthErr = true;

    /**
     * The last error code and window index, in the form "code_index", compared in
     * isInterceptOnPlayerResult to detect a reconnect right after a network error.
     */
    private String mLatestErrorAndWinIndex = "";
    /**
     * Passed to live URL lookups and to the live fallback; reset to 0 by every stop.
     */
    public int mIsRequestAssistFrame = 0;
    private int mCurStreamMode = -1;//当前播放码流 0主码流，1辅码流

    /**
     * Zero after any stop, and replaced when a play request or a fallback replay starts.
     */
    public long mUUID;
    private ReportService mReportService;

    /**
     * Per-session metrics. They are filled by the play methods, handler and callbacks and sent by
     * reportAnalysisData.
     */
    public AnalysisData analysisData = new AnalysisData();
    /**
     * The handle login mode used by default until setDHPlayerConnectMode changes it.
     */
    public LCSDK_StatusCode.DHSTREAM_HANDLER_MODE mLoginType = LCSDK_StatusCode.DHSTREAM_HANDLER_MODE.DHHANDLER_COMPAT;

    /**
     * Takes effect on the next live lookup or live fallback, not on a stream already playing.
     */
    public void requestRTStreamAssistFrame(int isRequestAssistFrame) {
        Logger.d(tag, "requestRTStreamAssistFrame" + isRequestAssistFrame);
        mIsRequestAssistFrame = isRequestAssistFrame;
    }

    /**
     * Sends the session metrics to the listener at most once per reported flag. Sessions started
     * by handle or marked reported (local files and login-handle streams) are skipped, as is any
     * session with no result set yet.
     */
    private void reportAnalysisData(){
        // Locked on analysisData so that the check and the setReported(true) that follows form one
        // step.
        synchronized(analysisData) {
            if(!analysisData.isReported() && !analysisData.isPullStreamByHandle()) {
                if (analysisData.getRes().isEmpty() == false) {
                    mPlayListener.onDataAnalysis(getIndex(), analysisData.jsonString());
                    analysisData.setReported(true);
                }
            }
        }

    }

    @Override
    public boolean isOptHandleOK(String handleKey) {
        return super.isOptHandleOK(handleKey);
    }

    @Override
    public void setRenderPrivateData(boolean mEnable) {
        Logger.d(tag, "call function setRenderPrivateData, the parameter bEnable is: " + mEnable);
        super.setRenderPrivateData(mEnable);
    }

    /**
     * Logs the saved stream mode before delegating; this reads mVideoParam, which is assigned only
     * after a URL- or handle-resolving play call.
     */
    @Override
    public long getStreamHandle(long[] sids) {
        Logger.d("LCSDK", "shared handler stream mode is" + String.valueOf(mVideoParam.getStreamMode()));
        return super.getStreamHandle(sids);
    }
}
