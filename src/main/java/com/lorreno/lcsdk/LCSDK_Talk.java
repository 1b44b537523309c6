/*
 * Runs a single voice-talk session over static state. Each start method first calls stopTalk, then
 * builds an AudioTalker and records its protocol code in mCurTalkProtocolType. The URL and
 * handle-key starts run synchronously. The DHHTTP and RTSP starts save their parameters in
 * mTalkParam and hand mHandler to TalkUtils; messages later arriving there either log events or
 * carry the talk URL, from which handleMessage creates and starts the talker. startDHTalk gets a
 * login handle on a worker thread and publishes its talker only if no stopTalk ran meanwhile, as
 * tracked by mTalkGeneration. setListener must come before any start, since every start path
 * returns "-2" without a listener.
 */
package com.lorreno.lcsdk;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lorreno.common.log.Logger;
import com.lorreno.common.rest.client.ProxySeverParameter;
import com.lorreno.common.talk.AudioTalker;
import com.lorreno.common.talk.TalkerParam;
import com.lorreno.lcsdk.Data.LogEvent;
import com.lorreno.lcsdk.Data.TalkParameter;
import com.lorreno.lcsdk.Data.URLData;
import com.lorreno.lcsdk.login.Login;
import com.lorreno.lcsdk.utils.TalkUtils;
import com.lorreno.lcsdk.utils.Utils;

/**
 * 对讲类
 */
public class LCSDK_Talk {
    private static final String tag = "LCSDK";

    /**
     * The one live session: each start method replaces it after stopTalk, and stopTalk destroys it
     * and sets it to null, which handleMessage and the helper methods treat as no session.
     */
    private static AudioTalker mAudioTalker = null;
    /**
     * Filled by startDHHttpTalk or startRtspTalk before the URL request, then read by
     * handleMessage to rebuild credentials, encryption and TLS settings once the URL arrives; it
     * is shared and overwritten by each such start.
     */
    private static TalkParameter mTalkParam = new TalkParameter();

    private static LCSDK_TalkerListener mListener;
    /**
     * Stamped onto each new talker's analysis data at start and read by handleMessage whenever it
     * formats a log event, so set it before starting a session.
     */
    private static String mRequestId = "";

    /**
     * Speech-change settings kept across sessions so setSpeechChangeInside can reapply them after
     * a URL-based talk starts.
     */
    private static boolean mbStart = false;
    private static int mnPitch = 0;
    private static boolean mbQuick = false;

    // 当前对讲协议  1:rtsp 3、5:网络库 6:Dahua
    private static int mCurTalkProtocolType;

    // Incremented by every stopTalk(), guarded by LCSDK_Talk.class.
    private static int mTalkGeneration = 0;

    /**
     * 获取当前流模式
     *
     * @return  0:网络库方式  -1:其它
     */
    public static int getCurStreamMode(){
        // Protocol codes 3 and 5 map to 0; codes 1 and 6, and the initial 0 before any talk, map
        // to -1.
        int nMode = -1;

        if(mCurTalkProtocolType == 5 || mCurTalkProtocolType == 3){
            nMode = 0;
        }

        return nMode;
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that first initializes this class, and handleMessage runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Without a listener nothing could be reported, so the message is dropped.
            if (Utils.checkNUll(mListener)) {
                Logger.e(tag, "talk listener is null");
                return;
            }

            // The session may have been stopped while the request was pending.
            if (mAudioTalker == null) {
                return;
            }

            // Codes at or above the Start event value are log events; anything below carries the
            // outcome of the URL request in msg.obj.
            if (msg.what >= LCSDK_StatusCode.LogEventStatus.Start.getValue()) {
                LCSDK_StatusCode.LogEventStatus[] status = LCSDK_StatusCode.LogEventStatus.values();
                String eventMsg = "";
                // Linear lookup of the event's text; an unmatched code leaves eventMsg empty, but
                // the event is still logged.
                for (int i = 0; i < status.length; i++) {
                    if (status[i].getValue() == msg.what) {
                        eventMsg = status[i].getMsg();
                        break;
                    }
                }
                long times = System.currentTimeMillis();
                String mess = null;
                if (msg.obj != null) {
                    // A Long overrides the event timestamp and a String becomes the message; any
                    // other object falls through with the current time.
                    if (msg.obj instanceof Long) {
                        times = (Long) msg.obj;
                    } else if (msg.obj instanceof String) {
                        mess = (String) msg.obj;
                    } else if (msg.obj instanceof URLData) {
                        times = ((URLData) msg.obj).getCurrentTime();
                        mAudioTalker.onTalkLogMessage(LogEvent.getLogJson(eventMsg, mRequestId, times, null,
                                ((URLData) msg.obj).getSslTime(), (int) ((URLData) msg.obj).getTotalTime()));
                        mAudioTalker.getAnalysisData().setSslcost(((URLData) msg.obj).getSslTime());
                        mAudioTalker.getAnalysisData().setApicost(((URLData) msg.obj).getTotalTime());
                        return;
                    }
                }
                mAudioTalker.onTalkLogMessage(LogEvent.getLogJson(eventMsg, mRequestId, times, mess));
                return;
            }

            // This branch treats msg.obj as a String or null.
            String url = (String) msg.obj;
            if (url != null) {
                // A purely numeric payload such as "-3" or "404" is an error code, passed to
                // onTalkResult instead of being used as a URL.
                if (url.matches("^-?\\d+$")) {
                    mAudioTalker.onTalkResult(url, 99);
                } else {
                    // arg1 holds a TalkProType ordinal: RTSP builds a TalkerParam from the URL and
                    // the saved credentials, while DHHTTP also passes shared-link mode, handle key
                    // and WSSE key; both use sample rate 8000, depth 16, pack type 0 and encode
                    // type 14.
                    if (msg.arg1 == TalkUtils.TalkProType.RTSP.ordinal()) {
                        TalkerParam mTalkerParam = new TalkerParam(url, mTalkParam.getEncryptMode(), mTalkParam.getPSK(),
                                mTalkParam.getUserName(), mTalkParam.getPsw(), mTalkParam.isTls(),
                                mTalkParam.getRequestId(), mTalkParam.getDeviceSn());
                        mTalkerParam.setSampleRate(8000);
                        mTalkerParam.setSampleDepth(16);
                        mTalkerParam.setPackType(0);
                        mTalkerParam.setEncodeType(14);
                        mAudioTalker.create(mTalkerParam);
                    } else if (msg.arg1 == TalkUtils.TalkProType.DHHTTP.ordinal()) {
                        TalkerParam mTalkerParam = new TalkerParam(url, mTalkParam.getEncryptMode(), mTalkParam.getPSK(),
                                mTalkParam.getUserName(), mTalkParam.getPsw(), mTalkParam.getSharedLinkMode(),
                                mTalkParam.getHandleKey(), mTalkParam.isTls(), mTalkParam.getRequestId(),
                                mTalkParam.getDeviceSn(), mTalkParam.getWsseKey());
                        mTalkerParam.setSampleRate(8000);
                        mTalkerParam.setSampleDepth(16);
                        mTalkerParam.setPackType(0);
                        mTalkerParam.setEncodeType(14);
                        mAudioTalker.create(mTalkerParam);
                    }

                    mAudioTalker.setListener(mListener);

                    // 记录当前对讲协议
                    if(msg.what == 0){
                        // With what equal to 0 the protocol code follows arg1, RTSP giving 1 and
                        // DHHTTP giving 6; any other what records code 5, which getCurStreamMode
                        // reports as mode 0.
                        if (msg.arg1 == TalkUtils.TalkProType.RTSP.ordinal()) {
                            mCurTalkProtocolType = 1;
                        } else if (msg.arg1 == TalkUtils.TalkProType.DHHTTP.ordinal()) {
                            mCurTalkProtocolType = 6;
                        }
                    }else{
                        mCurTalkProtocolType = 5;
                    }

                    // startTalk returns 1 on success; only then are the saved speech-change
                    // settings reapplied, otherwise a -1 result is reported through the talker.
                    int ret = mAudioTalker.startTalk();
                    if (ret != 1) {
                        mAudioTalker.onTalkResult("-1", 99);
                    } else {
                        setSpeechChangeInside();
                    }
                }

            } else {
                // A null payload means no URL was obtained and is reported as -1.
                mAudioTalker.onTalkResult("-1", 99);
            }
        }
    };

    /**
     * Starts a talk over a login handle rather than a URL and returns at once: "0" means the
     * worker thread was launched and "-2" means a missing serial or listener; the real outcome
     * reaches the listener later.
     */
    public static String startDHTalk(final String deviceSn, final int channelId, final boolean isTalkWithChannel,
            final boolean isAutoDecideParam){

        stopTalk();
        // Snapshot taken right after this call's own stopTalk; any later stopTalk, including the
        // one inside another start, bumps mTalkGeneration and makes the worker discard its talker.
        final int generation = mTalkGeneration;

        String result = "0";
        if (Utils.checkNUll(deviceSn, mListener)) {
            Logger.d(tag, "LCSDK_Talk playDHRTStream error! param is null");
            result = "-2";
            return result;
        }

        Thread getHandleThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // 拼接登录参数
                StringBuffer paraStr = new StringBuffer();
                // Builds the login request as JSON with an empty user and password; for serial
                // "S1" it begins {"Sn":"S1","Type":0, and ends with the LoginType set by
                // setDHPlayerConnectMode.
                paraStr.append("{\"Sn\":\"").append(deviceSn).append("\",");
                paraStr.append("\"Type\":0, ");
                paraStr.append("\"Port\":0,");
                paraStr.append("\"User\":\"\",");
                paraStr.append("\"Pwd\":\"\",");
                paraStr.append("\"LoginType\":").append(LCSDK_Talk.mLoginType).append("}");
                long netSdkHandler = Login.getInstance().getNetSDKHandler(paraStr.toString(), 15000, false);
                Logger.d(tag, "LCSDK_Talk netSdkHandler is : " + netSdkHandler);

                // A zero handle means login failed; the listener then gets -1 directly, since no
                // talker exists to report it.
                if (netSdkHandler != 0) {
                    TalkerParam mTalkerParam = new TalkerParam(netSdkHandler, isTalkWithChannel, channelId,
                            isAutoDecideParam);
                    mTalkerParam.setSampleRate(0);
                    mTalkerParam.setSampleDepth(0);
                    mTalkerParam.setPackType(0);
                    mTalkerParam.setEncodeType(0);

                    // Kept in a local variable so a stopTalk running meanwhile never touches it;
                    // the check below decides whether it becomes the session.
                    AudioTalker talker = new AudioTalker();

                    talker.create(mTalkerParam);
                    talker.setListener(mListener);
                    talker.getAnalysisData().startTime();
                    talker.getAnalysisData().setRequestid(mRequestId);
                    int ret = talker.startTalk();
                    // Checked under the same lock stopTalk uses: if the generation moved, a newer
                    // stop or start has run, so this talker is stopped and destroyed and nothing
                    // is reported.
                    synchronized (LCSDK_Talk.class) {
                        if (generation != mTalkGeneration) {
                            talker.stopTalk();
                            talker.destroy();
                            return;
                        }
                        // 当前对讲协议类型
                        mCurTalkProtocolType = 3;
                        mAudioTalker = talker;
                    }
                    // Reported after publishing, through the talker: a ret of 1 gives "0", and any
                    // other value gives "-1".
                    talker.onTalkResult(ret != 1 ? "-1" : "0", 3);
                } else if (mListener != null) {
                    mListener.onTalkResult("-1", 3);
                }
            }
        });
        getHandleThread.start();
        return result;
    }
    
    /**
     * 按已保存的参数设置变声
     */
    private static boolean setSpeechChangeInside() {
    	// Applies the saved settings to the current talker; returns false when there is no
    	// session.
    	boolean ret = false;
    	
    	if (mAudioTalker != null) {
			ret = mAudioTalker.setSpeechChange(mbStart, mnPitch, mbQuick);
		}
    	
    	return ret;
    }

    /**
     * 开启音频录制
     * 
     * @return 录制结果，未对讲时返回-1
     */
    public static int startSampleAudio() {
        // Each audio helper below forwards to the current talker and returns -1 when no session
        // exists.
        int ret = -1;
        if (mAudioTalker != null) {
            ret = mAudioTalker.startSampleAudio();
        }

        return ret;
    }

    /**
     * 停止录音和采样
     */
    public static int stopSampleAudio() {
        int ret = -1;
        if (mAudioTalker != null) {
            ret = mAudioTalker.stopSampleAudio();
        }

        return ret;
    }

    /**
     * 开启语音播放
     * 
     * @return 播放结果，未对讲时返回-1
     */
    public static int playSound() {
        int ret = -1;
        if (mAudioTalker != null) {
            ret = mAudioTalker.playSound();
        }
        return ret;
    }

    /**
     * 停止语音播放
     */
    public static int stopSound() {
        int ret = -1;
        if (mAudioTalker != null) {
            ret = mAudioTalker.stopSound();
        }
        return ret;
    }

    /**
     * Talkers already created keep the listener they were given, except that the URL path attaches
     * the current one when the URL arrives.
     */
    public static void setListener(LCSDK_TalkerListener listener) {
        mListener = listener;
    }

    /**
     * 重设音频倍数
     * 
     * @param scaling 采样倍频
     */
    public static boolean setAudioRecScaling(float scaling) {
        boolean ret = false;
        if (mAudioTalker != null) {
            ret = mAudioTalker.setAudioRecScaling(scaling);
        }
        return ret;
    }

    /**
     * 设置sdk内部的请求id
     * 
     * @param requestId
     */
    public static void setRequestId(String requestId) {
        // Read when a talker is created and when handleMessage formats log events, so a change
        // also affects the log entries of a session still waiting for its URL.
        mRequestId = requestId;
    }

    /**
     * 设置对讲变声参数
     */
    public static boolean setSpeechChange(boolean bStart, int nPitch, boolean bQuick) {
        // Values are stored even when no talk is running, so they apply to the next URL-based
        // start; the return reflects only the current talker, false when there is none.
        mbStart = bStart;
        mnPitch = nPitch;
        mbQuick = bQuick;
        return setSpeechChangeInside();
    }

    public static void setDHPlayerConnectMode(LCSDK_StatusCode.DHSTREAM_HANDLER_MODE loginType) {
        // Read only by startDHTalk when it builds the login JSON, so it affects later calls only.
        mLoginType = loginType;
    }

    /**
     * 停止对讲
     */
    public static void stopTalk() {
        // The counter is bumped on every call, even with no session, which invalidates any
        // startDHTalk worker still logging in; the current talker is stopped before it is
        // destroyed and cleared.
        synchronized (LCSDK_Talk.class) {
            mTalkGeneration++;
            if (mAudioTalker != null) {
                mAudioTalker.stopTalk();
                mAudioTalker.destroy();
                mAudioTalker = null;
            }
        }
    }

    public static LCSDK_TalkerListener getListener() {
        return mListener;
    }

    /**
     * 判断操作流的句柄是否正常
     *
     * @return true-正常，false-不正常
     */
    public static boolean isOptHandleOK(String handleKey) {
        boolean bRet = false;

        // False when no session exists; otherwise the talker decides for the given key.
        if (mAudioTalker != null) {
            Logger.d(tag, "LCSDK_Talk handleKey  : " + handleKey);
            bRet = mAudioTalker.isOptHandleOK(handleKey);
        }

        return bRet;
    }

    // 记录当前对讲唯一标识符
    public static long mUUID = 0L;
	/**
	 * Defaults to DHHANDLER_COMPAT until setDHPlayerConnectMode changes it.
	 */
	public static LCSDK_StatusCode.DHSTREAM_HANDLER_MODE mLoginType = LCSDK_StatusCode.DHSTREAM_HANDLER_MODE.DHHANDLER_COMPAT;

    /**
     * 按url开启对讲
     */
    public static String startTalk(String url, int isEncrypt, String psk) {
        // Synchronous start from a ready URL. It returns "0" when the talker's startTalk returns
        // 1, "-1" otherwise, and "-2" for a null URL or a missing listener; none of these calls
        // onTalkResult.
        stopTalk();

        String result = "0";
        if (Utils.checkNUll(url, mListener)) {
            Logger.d(tag, "LCSDK_Talk error ! param is null or not set listener");
            result = "-2";
            return result;
        }

        Logger.d(tag, "LCSDK_Talk startTalk + url:" + url + "  isEncrypt" + isEncrypt);
        TalkerParam mTalkerParam = new TalkerParam(url, isEncrypt, psk);
        mTalkerParam.setSampleRate(8000);
        mTalkerParam.setSampleDepth(16);
        mTalkerParam.setPackType(0);
        mTalkerParam.setEncodeType(14);

        mAudioTalker = new AudioTalker();
        mAudioTalker.create(mTalkerParam);
        mAudioTalker.setListener(mListener);
        mAudioTalker.getAnalysisData().startTime();
        mAudioTalker.getAnalysisData().setRequestid(mRequestId);

        // Recorded before startTalk, so it stays 1 even when the start fails.
        mCurTalkProtocolType = 1;

        int ret = mAudioTalker.startTalk();
        if (ret != 1) {
            result = "-1";
        }

        return result;
    }

    /**
     * talkMode为1时使用DHHTTP对讲，否则使用RTSP对讲
     */
    public static String startTalk(
            String key, int cid, String streamName, String psw, int deviceType, int channelAbilityLen,
           String cTalkChnnelNo, boolean isDigitChannel, String strCloudStreamPath, String talkType,
           int talkMode, int sharedLinkMode, boolean isAudioEncode, boolean isTls, ProxySeverParameter proxySeverParameter, String wsseKey, boolean isSaveReq) {
        // 记录日志
        if (mListener != null) {
            // The Start log event goes to the listener before the previous session is stopped,
            // with timestamp 0 and an empty message.
            mListener.onTalkLogMessage(LogEvent.getLogJson(LCSDK_StatusCode.LogEventStatus.Start.getMsg(), mRequestId, 0, ""));
        }

        stopTalk();

        String result;

        // Only talkMode 1 selects DHHTTP; any other value, such as 0 or 2, falls to RTSP. Both
        // return "0" once the URL request is issued, and the talk result arrives later through
        // mHandler.
        if (talkMode == 1) {// 开启dhhttp对讲
            result = startDHHttpTalk(key, cid, streamName, psw, deviceType, channelAbilityLen, cTalkChnnelNo,
                    isDigitChannel, strCloudStreamPath, talkType, sharedLinkMode, isAudioEncode,
                    isTls, proxySeverParameter, wsseKey, isSaveReq);
        } else {// 开启rtsp对讲
            result = startRtspTalk(key, cid, streamName, psw, deviceType, channelAbilityLen, cTalkChnnelNo,
                    isDigitChannel, strCloudStreamPath, talkType, isAudioEncode, isTls, proxySeverParameter, isSaveReq);
        }

        return result;
    }

    /**
     * 开启DHHTTP对讲
     */
    private static String startDHHttpTalk(String key, int cid, String streamName, String psw,
                                         int deviceType, int channelAbilityLen, String cTalkChnnelNo,
                                         boolean isDigitChannel, String strCloudStreamPath, String talkType,
                                         int sharedLinkMode, boolean isAudioEncode,
                                         boolean isTls, ProxySeverParameter proxySeverParameter, String wsseKey, boolean isSaveReq) {
        // 记录对讲唯一标识符
        mUUID = Utils.generateUUID();
        // Each start gets a new mUUID, logged here and passed both to the saved parameters and to
        // the URL request.
        Logger.d("LOG_TALK_STEP", mUUID + "_TalkBegin_" + System.currentTimeMillis());

        String result = "0";
        // Validation runs after the UUID is generated, so even a rejected call replaces mUUID.
        if (Utils.checkNUll(key, streamName, psw, mListener)) {
            Logger.e(tag, "LCSDK_Talk startDHHttpTalk error ! param is null or not set listener");
            result = "-2";
            return result;
        }
		
		// The talker is created now so it can be handed to TalkUtils, but create() is only called
		// in handleMessage once the URL is known.
		mAudioTalker = new AudioTalker();
		mAudioTalker.setListener(mListener);
		mAudioTalker.getAnalysisData().setCid(String.valueOf(cid));
		mAudioTalker.getAnalysisData().setDid(key);
		mAudioTalker.getAnalysisData().startTime();
		mAudioTalker.getAnalysisData().setRequestid(mRequestId);

        String user = null;
        String password = null;
        // An empty name or an empty password replaces both with the fixed defaults.
        if (!TextUtils.isEmpty(streamName) && !TextUtils.isEmpty(psw)) {
            user = streamName;
            password = psw;
        } else {
            user = "default_user";
            password = "<DEFAULT_PASSWORD>";
        }

        Logger.d(tag, "startDHHttpTalk +" + " deviceSn:" + key +
                ",channelId:" + cid + ",userName:"
                + user + ",subType:" + deviceType
                + ",isEncrypt:" + channelAbilityLen
                + ",forceMts:" + isDigitChannel + ",deviceType:" + strCloudStreamPath
                + ",talkType:" + talkType + ",context:" + mUUID + ",sharedLinkMode : " + sharedLinkMode
                + " isAudioEncode: " + isAudioEncode + " isTls :" + isTls
        );

        // Composite device key: key "S1" and cid 2 give "S1+2".
        String deviceSnAndChanel = key + "+" + cid;

        boolean isSharedLink = false;
        // Any non-zero sharedLinkMode, such as 1 or 2, counts as a shared link for the URL
        // request, while the raw mode is still saved for TalkerParam.
        if (sharedLinkMode != 0) {
            isSharedLink = true;
        }
        // Must come before the URL request, because handleMessage reads these saved values when
        // the reply arrives.
        mTalkParam.saveDHHTTPTalkParameter(
                key, cid, user, password, deviceType, channelAbilityLen, cTalkChnnelNo,
                isDigitChannel, mUUID, sharedLinkMode, deviceSnAndChanel, isTls, mRequestId, wsseKey, isSaveReq
        );

        // Hands over mHandler and the talker; this method returns "0" without waiting for the
        // reply.
        TalkUtils.getDHHTTPTalkUrl(
                key, cid, deviceType, channelAbilityLen, isDigitChannel,
                strCloudStreamPath, talkType, mUUID, mHandler, TalkUtils.TalkProType.DHHTTP, isSharedLink,
                isAudioEncode, isTls, mRequestId, proxySeverParameter, mAudioTalker, isSaveReq
        );

        return result;
    }

    /** 开启RTSP对讲 */
    private static String startRtspTalk(String key, int cid, String streamName, String psw,
                                        int deviceType, int channelAbilityLen, String cTalkChnnelNo,
                                        boolean isDigitChannel, String strCloudStreamPath, String talkType,
                                        boolean isAudioEncode, boolean isTls, ProxySeverParameter proxySeverParameter,
                                        boolean isSaveReq) {
        // 记录对讲唯一标识符
        mUUID = Utils.generateUUID();
        // Same flow as startDHHttpTalk, without shared-link mode or WSSE key: a new mUUID, then
        // validation, a talker with analysis data but no create(), the credential fallback, the
        // saved parameters, and finally the URL request.
        Logger.d("LOG_TALK_STEP", mUUID + "_TalkBegin_" + System.currentTimeMillis());

        String result = "0";
        if (Utils.checkNUll(key, streamName, psw, mListener)) {
            Logger.d(tag, "LCSDK_Talk startTalk error ! param is null or not set listener");
            result = "-2";
            return result;
        }

        mAudioTalker = new AudioTalker();
        mAudioTalker.setListener(mListener);
        mAudioTalker.getAnalysisData().setCid(String.valueOf(cid));
        mAudioTalker.getAnalysisData().setDid(key);
        mAudioTalker.getAnalysisData().startTime();
        mAudioTalker.getAnalysisData().setRequestid(mRequestId);

        String user = null;
        String password = null;
        if (!TextUtils.isEmpty(streamName) && !TextUtils.isEmpty(psw)) {
            user = streamName;
            password = psw;
        } else {
            user = "default_user";
            password = "<DEFAULT_PASSWORD>";
        }

        Logger.d(tag, "startRtspTalk +" + " deviceSn:" + key +
                ",channelId:" + cid + ",userName:"
                + user + ",subType:" + deviceType
                + ",isEncrypt:" + channelAbilityLen
                + ",forceMts:" + isDigitChannel + ",deviceType:" + strCloudStreamPath
                + ",talkType:" + talkType + ",context:" + mUUID + " isAudioEncode: " + isAudioEncode + " isTls :" + isTls
        );
		// Saved before the request so handleMessage can build the RTSP TalkerParam from them.
		mTalkParam.saveRTSPTalkParameter(key, cid, user, password, deviceType, channelAbilityLen,
				cTalkChnnelNo, isDigitChannel, mUUID, isTls, mRequestId, isSaveReq);
		TalkUtils.getRTSPTalkUrl(key, cid, deviceType, channelAbilityLen, isDigitChannel,
				strCloudStreamPath, talkType, mUUID, mHandler, isAudioEncode, isTls, mRequestId, proxySeverParameter, mAudioTalker, isSaveReq);

	    return result;
    }

    /** 通过handleKey开启对讲 */
    public static String startTalkByHandleKey(String handleKey, String talkType) {

        // Synchronous start from an existing handle key; it records protocol code 6, as the DHHTTP
        // path does.
        stopTalk();

        String result = "0";

        if (Utils.checkNUll(mListener)) {
            Logger.e(tag, "LCSDK_Talk startDHHttpTalkByHandleKey error ! param is null or not set listener");
            result = "-2";
            return result;
        }

        // Unlike a missing listener, an empty handle key is also reported to the listener as -1.
        if (handleKey == null || handleKey.length() == 0) {
            Logger.e(tag, "startDHHttpTalkByHandleKey: ! handleKey  is not right");
            mListener.onTalkResult("-1", 5);
            result = "-1";
            return result;
        }

        mAudioTalker = new AudioTalker();
        TalkerParam mTalkerParam = new TalkerParam(2, handleKey, talkType);

        mAudioTalker.create(mTalkerParam);
        mAudioTalker.setListener(mListener);
        mAudioTalker.getAnalysisData().setRequestid(mRequestId);
        mAudioTalker.getAnalysisData().startTime();

        // 记录当前对讲协议
        mCurTalkProtocolType = 6;

        Logger.d(tag, "startDHHttpTalkByHandleKey: ! handleKey : " + handleKey + "  talkType : " + talkType);

        // On failure the talker reports -1 and the call returns "-1"; protocol code 6 stays
        // recorded.
        int ret = mAudioTalker.startTalk();
        if (ret != 1) {
            mAudioTalker.onTalkResult("-1", 99);
            result = "-1";
        }

        return result;
    }

}
