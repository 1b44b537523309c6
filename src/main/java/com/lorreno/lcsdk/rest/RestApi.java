/*
 * Wraps one shared REST client that asks a server for stream addresses (real-time, talk, and
 * playback by time range or by record) and for server lists. One of the init methods must run
 * first: it builds the client, sets host and credentials, and records which auth mode the proxy
 * path in request should copy. Each address method fills a request object and sends it through
 * request. It reduces the response to one code with filtration, then returns either the resource
 * address or that code as a string. Two methods run on a new thread and hand their result to an
 * Android Handler instead of returning it.
 */
package com.lorreno.lcsdk.rest;

import android.os.Handler;

import com.lorreno.common.log.Logger;
import com.lorreno.common.rest.client.TelberenClientEnvironment_inside;
import com.lorreno.common.rest.client.TelberenClient_inside;
import com.lorreno.common.rest.client.TelberenRequest_inside;
import com.lorreno.common.rest.client.TelberenResponse_inside;
import com.lorreno.common.rest.client.ProxySeverParameter;
import com.lorreno.common.rest.client.api.GenerateRecordUrlById_inside;
import com.lorreno.common.rest.client.api.GetPlaybackTransferStreamUrlByFile_inside;
import com.lorreno.common.rest.client.api.GetPlaybackTransferStreamUrlByTime_inside;
import com.lorreno.common.rest.client.api.GetRealTransferStreamUrl_inside;
import com.lorreno.common.rest.client.api.GetServerConfig_inside;
import com.lorreno.common.rest.client.api.GetTalkTransferStreamUrl_inside;
import com.lorreno.lcsdk.Data.URLData;
import com.lorreno.lcsdk.login.ServerInfo;
import com.lorreno.lcsdk.utils.TalkUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton reached through getInstance. The fields below are shared by every caller, so a later
 * init call changes host and credentials for all later requests.
 */
public class RestApi {
    /**
     * Log tag used by most messages here. request and setUserAuthInfo log under LCSDK instead, and
     * timing lines go to LOG_PLAY_STEP or LOG_TALK_STEP.
     */
    public static final String tag = "LCSDK_RestApi";

    /**
     * While false, each init call builds a new client. This discards the previous client and
     * whatever setUserAuthInfo put on it.
     */
    private boolean mInit = false;
    private TelberenClient_inside mClient;
    private String mHost;
    /**
     * Set by init_Md5 and returned by getToken. Together with mMd5UserName it authenticates proxy
     * clients when mUseMd5 is true.
     */
    private String mPassword = "";
    /**
     * mUserName and mAuthPsw are set by the plain init methods. They are reused for proxy clients
     * when mUseMd5 is false.
     */
    private String mUserName;
    private String mAuthPsw;
    private String mMd5UserName;
    /**
     * Records which init variant ran last: init clears it and init_Md5 sets it. The proxy branch
     * of request reads it to pick the auth call.
     */
    private boolean mUseMd5 = false;

    /**
     * Ten seconds in milliseconds, passed for the real-time and talk address requests.
     */
    public static final int RTSP_TIMEOUT = 10 * 1000;
    /**
     * Sixty seconds in milliseconds, the same value the one-argument request uses as its timeout.
     */
    public static final int DMS_TIMEOUT = 60 * 1000;

    /**
     * volatile so that a thread seeing a non-null reference in the unsynchronized first check also
     * sees the fully constructed object.
     */
    private static volatile RestApi sInstance;

    private RestApi() {
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null. The second
     * check stops two threads that both passed the first check from creating two instances.
     */
    public static RestApi getInstance() {
        if (sInstance == null) {
            synchronized (RestApi.class) {
                if (sInstance == null) {
                    sInstance = new RestApi();
                }
            }
        }
        return sInstance;
    }

    /**
     * HTTP status values; filtration compares the response status against SC_OK.
     */
    public final class HttpCode {
        public static final int SC_OK = 200;
        public static final int Bad_Request = 400;
        public static final int Unauthorized = 401;
        public static final int Not_Found = 404;
        public static final int Forbidden = 403;
        public static final int Precondition_Failed = 412;
        public static final int Service_Unavailable = 503;
        public static final int Internal_Server_Error = 500;
    }

    public void init(String host, int protocol, String name, String psw) {
        mUseMd5 = false;
        // A new client is built when mInit is false or no client exists. Settings held by an
        // earlier client, such as setUserAuthInfo values, do not carry over.
        if (!mInit || null == mClient) {
            mClient = new TelberenClient_inside();
        }
        mClient.setHost(host, protocol);
        if (protocol == TelberenClient_inside.PROTO_HTTP) {
            mHost = "http://" + host;
        } else {
            mHost = "https://" + host;
        }
        mClient.setAuth(name, psw);
        mUserName = name;
        mAuthPsw = psw;
    }

    /**
     * Same steps as the four-argument init, except that user is also passed to the client's
     * setHost.
     */
    public void init(String host, int protocol, String name, String psw, TelberenClientEnvironment_inside.User user) {
        mUseMd5 = false;
        if (!mInit || null == mClient) {
            mClient = new TelberenClient_inside();
        }
        mClient.setHost(host, protocol, user);
        if (protocol == TelberenClient_inside.PROTO_HTTP) {
            mHost = "http://" + host;
        } else {
            mHost = "https://" + host;
        }
        mClient.setAuth(name, psw);
        mUserName = name;
        mAuthPsw = psw;
    }

    /**
     * Sets up MD5 authentication: name and psw go to setAuthWithMd5 and are kept in mMd5UserName
     * and mPassword for proxy clients. mUseMd5 is not cleared first but set at the end, and
     * mUserName and mAuthPsw keep whatever an earlier init stored.
     */
    public void init_Md5(String host, int protocol, String name, String psw) {
        if (!mInit || null == mClient) {
            mClient = new TelberenClient_inside();
        }
        mClient.setHost(host, protocol);
        if (protocol == TelberenClient_inside.PROTO_HTTP) {
            mHost = "http://" + host;
        } else {
            mHost = "https://" + host;
        }
        mPassword = psw;
        mMd5UserName = name;
        mUseMd5 = true;
        mClient.setAuthWithMd5(name, psw);
    }

    /**
     * Sends with a 60 000 ms timeout. Like the two-argument form, it returns null rather than
     * throwing when the client is missing or the send fails.
     */
    @SuppressWarnings("unchecked")
    public <T extends TelberenResponse_inside> T request(TelberenRequest_inside request)
            throws IOException {
        return (T) request(request, 60 * 1000);
    }

    /**
     * The unchecked cast means a mismatch between T and the actual response class surfaces as
     * ClassCastException at the caller's assignment, not inside this method.
     */
    @SuppressWarnings("unchecked")
    public <T extends TelberenResponse_inside> T request(TelberenRequest_inside request, int timeout)
            throws IOException {
        TelberenResponse_inside resp = null;
        if (null == mClient) {
            Logger.e("LCSDK", "request : mClient is null.");
        } else {
            try {
                // A positive keep-alive value selects requestEx, and zero or negative selects the
                // plain request call. An IOException is printed and swallowed, leaving resp null,
                // which filtration reports as -1.
                resp = 0 < request.isKeepAlive()
                        ? mClient.requestEx(request, timeout)
                        : mClient.request(request, timeout);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return (T) resp;
    }

    /**
     * Three routes: with no proxy and keep-alive not positive, mClient.request is used. With a
     * proxy, a fresh client is built for this one call. With no proxy and positive keep-alive,
     * mClient.requestEx is used. Failures return null as in the two-argument form.
     */
    @SuppressWarnings("unchecked")
    public <T extends TelberenResponse_inside> T request(TelberenRequest_inside request, int timeout,
                                                      ProxySeverParameter parameter) throws IOException {
        TelberenResponse_inside resp = null;
        if (null == mClient) {
            Logger.e("LCSDK", "request : mClient is null.");
        } else {
            try {
                if (parameter == null && request.isKeepAlive() <= 0) {
                    resp = mClient.request(request, timeout);
                } else if (parameter != null) {
                    // a proxy server gets its own client with the stored credentials
                    TelberenClient_inside proxyClient = new TelberenClient_inside();
                    proxyClient.setHost(parameter.getHost(), parameter.getProtocol());
                    // The proxy's keep-alive value overwrites the one on the request, so this call
                    // changes the caller's request object.
                    request.setKeepAlive(parameter.getKeepAlive());
                    // The proxy client uses the same auth mode as the most recent init call.
                    if (mUseMd5) {
                        proxyClient.setAuthWithMd5(mMd5UserName, mPassword);
                    } else {
                        proxyClient.setAuth(mUserName, mAuthPsw);
                    }
                    // Proxy calls go through requestEx whatever keep-alive value the parameter
                    // supplied.
                    resp = proxyClient.requestEx(request, timeout);
                } else {
                    resp = mClient.requestEx(request, timeout);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return (T) resp;
    }

    /**
     * Forwards extra user identity to the current client. Call it after init, because with no
     * client the values are only logged and dropped, and a later init may build a new client
     * without them.
     */
    public void setUserAuthInfo(String userDomain, String userRealName, String userRef) {
        if (null != mClient) {
            mClient.setUserAuthInfo(userDomain, userRealName, userRef);
        } else {
            Logger.e("LCSDK", " mClient is null.please call setUserAuthInfo after init function");
        }
    }

    /**
     * Reduces a response to one int. A null response gives -1, which is what request returns on a
     * missing client or IOException. A status other than 200 gives that status. For 200, API codes
     * 0, 1000 and 10000 give 0, and any other API code is returned as is. Example: status 200 with
     * API code 10000 gives 0, and status 401 gives 401. A result of 0 therefore implies a non-null
     * response, which callers rely on before reading resp.data.
     */
    public int filtration(TelberenResponse_inside response) {
        int code = 0;
        if (response == null) {
            code = -1;
        } else {
            int statusCode = response.getCode();
            if (statusCode == HttpCode.SC_OK) {
                switch (response.getApiRetCode()) {
                    case 0: {
                        code = 0;
                        break;
                    }
                    case 10000: {
                        code = 0;
                        break;
                    }
                    case 1000: {
                        code = 0;
                        break;
                    }
                    default: {
                        code = response.getApiRetCode();

                    }
                }
            } else {
                code = statusCode;
            }
        }
        return code;
    }

    /**
     * Blocking call with a 5000 ms timeout. type 0 asks for all, 1 for p2p, and any other value
     * for pss. Returns null on any non-zero code or when the reply lacks data or services. An
     * empty services list gives an empty list.
     */
    public List<ServerInfo> GetServerConfig(int type) {
        List<ServerInfo> serverInfos = null;
        String typeStr = "";
        if (0 == type) {
            typeStr = "all";
        } else if (1 == type) {
            typeStr = "p2p";
        } else {
            typeStr = "pss";
        }

        GetServerConfig_inside request = new GetServerConfig_inside();
        request.data.type = typeStr;

        GetServerConfig_inside.Response resp = null;
        try {
            resp = request(request, 5000);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int ret = filtration(resp);
        if (ret != 0) {
            Logger.d(tag, "AsynGetServerConfig faied" + ret);
            return null;
        } else if ((resp.data != null) && (resp.data.services != null)) {
            // The capacity of 5 is only a sizing hint; the list grows to hold every service
            // element.
            serverInfos = new ArrayList<ServerInfo>(5);

            // Each element's host, type and port are copied into a new ServerInfo in server order.
            int count = resp.data.services.size();

            GetServerConfig_inside.ResponseData.ServicesElement el;
            for (int i = 0; i < count; i++) {
                el = resp.data.services.get(i);
                ServerInfo server = new ServerInfo();
                server.host = el.host;
                server.type = el.type;
                server.port = el.port;
                serverInfos.add(server);
            }

        } else {
            Logger.d(tag, "AsynGetServerConfig success data is null");
            return null;
        }
        return serverInfos;
    }

    /**
     * Scheme prefix plus the host exactly as passed to the last init; null until an init method
     * runs.
     */
    public String getHost() {
        return mHost;
    }

    /**
     * Returns the password given to init_Md5; the plain init methods leave it unchanged.
     */
    public String getToken() {
        return mPassword;
    }

    /**
     * Runs on the calling thread and blocks for up to RTSP_TIMEOUT. The URLData's url holds either
     * the talk stream address or an error code as text: -2 with no client, otherwise the
     * filtration result. The caller must therefore tell codes from addresses. Returns null when
     * the call succeeds but the reply has no data. Returns an URLData without url when the chosen
     * resource field is empty.
     */
    public URLData AsynGetTalkPlayAddress(String deviceSN, int channel, int streamID, int encrypt, String deviceType, String talkType, String type, boolean isDesignFirstFormat, boolean param,boolean isTLS,
                                          String requestId, ProxySeverParameter mParameter, boolean assistStream) {
        Logger.d("LOG_TALK_STEP", "MTS_GetUrlBegin_" + System.currentTimeMillis());
        URLData urlData = new URLData();
        if (null == mClient) {
            Logger.e(tag, "rest need reInit.");
            urlData.setUrl(String.valueOf(-2));
        } else {
            GetTalkTransferStreamUrl_inside request = new GetTalkTransferStreamUrl_inside();
            request.data.deviceId = deviceSN;
            request.data.channelId = String.valueOf(channel);

            // For the RTSP talk protocol the encrypt value is sent unchanged. Otherwise 0 and 3
            // pass through, 1 is sent as 2, and any other value leaves encrypt unset and only
            // logs. Example: encrypt 1 with a non-RTSP type sends 2.
            if(TalkUtils.TalkProType.RTSP.getRequest().equals(type)){
                request.data.encrypt = String.valueOf(encrypt);
            }else {
                if(encrypt == 0 || encrypt == 3){
                    request.data.encrypt = String.valueOf(encrypt) ;
                }else if(encrypt == 1){
                    request.data.encrypt = "2" ;
                }else {
                    Logger.e(tag, "encryptMode is  invalid parmeter");
                }
            }


            request.data.deviceType = deviceType;
            request.data.talkType = talkType;
            request.data.type = type;
            // true sends design second, false sends first.
            if(isDesignFirstFormat){
                request.data.design = "second";
            }else {
                request.data.design = "first";
            }
            // streamId is sent only when param is true; otherwise streamID is ignored.
            if(param){
                request.data.streamId = String.valueOf(streamID);
            }
            request.setRequestId(requestId);
            // The boolean becomes the text true or false.
            request.data.assistStream = String.valueOf(assistStream);
            GetTalkTransferStreamUrl_inside.Response resp = null;
            try {
                // Uses the proxy-aware request, so a non-null mParameter sends this through a
                // separate client to the proxy host.
                resp = request(request, RTSP_TIMEOUT,mParameter);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Logger.d("LOG_TALK_STEP", "MTS_GetUrlEnd_" + System.currentTimeMillis());
            // Records when the reply arrived. It is not set on the no-client path of this method.
            urlData.setCurrentTime(System.currentTimeMillis());
            int ret = filtration(resp);
            if (ret == 0 || ret == 10000) {
                if (resp.data == null) {
                    Logger.d(tag, "AsynGetTalkPlayAddress success data is null");
                    urlData = null;
                } else if(isTLS == true){
                    if (resp.data.tls_resource == null) {
                        Logger.e(tag, "AsynGetTalkPlayAddress success resp.data.tls_resource is null");
                    } else {
                        urlData.setUrl(resp.data.tls_resource);
                        urlData.setSslTime(resp.getSslTime());
                        urlData.setTotalTime(resp.getTotalTime());
                    }
                }else if (resp.data.resource == null) {
                    Logger.e(tag, "AsynGetTalkPlayAddress success resp.data.resource is null");
                } else {
                    urlData.setUrl(resp.data.resource);
                    urlData.setSslTime(resp.getSslTime());
                    urlData.setTotalTime(resp.getTotalTime());
                }
            } else {
                Logger.d(tag, "AsynGetTalkPlayAddress faied : " + ret);
                // Failure code as text: an HTTP 404 reply gives url 404, and a failed send gives
                // -1.
                urlData.setUrl(String.valueOf(ret));
            }

        }
        return urlData;
    }


    /**
     * Blocking request for a live stream address, with the same result convention as the talk
     * method: an address, a code as text, or an URLData with no url when the reply lacks the
     * chosen field. Unlike the talk and playback methods, a success without data still returns the
     * URLData rather than null. currentTime is set even when no client exists.
     */
    public URLData GetRealPlayAddress(String deviceSN, int channel, int stream, int encryptType, int protoType
            , long currentTime, boolean param, String skipAuth,boolean isTLS,
                                      String requestId, ProxySeverParameter parameter,int assistStream) {
        URLData urlData = new URLData();
        Logger.d("LOG_PLAY_STEP", currentTime + "_MTS_GetUrlBegin_" + System.currentTimeMillis());
        Logger.d(tag, "deviceCode:" + deviceSN + ",channelId:" + channel + ",streamMode:" + stream + ",encryptMode:" + encryptType + ",isOPT:" + protoType);
        if (null == mClient) {
            Logger.e(tag, "rest need reInit.");
            urlData.setUrl(String.valueOf(-2));
            urlData.setCurrentTime(System.currentTimeMillis());
        } else {
            GetRealTransferStreamUrl_inside request = new GetRealTransferStreamUrl_inside();
            request.data.deviceId = deviceSN;
            request.data.channelId = String.valueOf(channel);
            request.data.streamId = String.valueOf(stream);

            // protoType 1 adds ownerType base, type RTSV1 and an empty owner, and maps
            // encryptType: 0 and 3 are kept, 1 is sent as 2, and others leave it unset. Any other
            // protoType sends encryptType unchanged and leaves type and owner unset.
            if (protoType == 1) {
                request.data.ownerType = "base";
                request.data.type = "RTSV1";
                if(encryptType == 0 || encryptType == 3){
                    request.data.encrypt = String.valueOf(encryptType) ;
                }else if(encryptType == 1){
                    request.data.encrypt = "2" ;
                }else {
                    Logger.e(tag, "encryptMode is  invalid parmeter");
                }
                request.data.owner = "";
            } else {
                request.data.encrypt = String.valueOf(encryptType);
            }
            // param true sends design second, false sends first.
            if(param){
                request.data.design = "second";
            }else {
                request.data.design = "first";
            }
            request.data.skipAuth = skipAuth;
            // Any non-zero assistStream counts as true; for example, 2 sends true.
            if (assistStream == 0) {
                request.data.assistStream = "false";
            } else {
                request.data.assistStream = "true";
            }
            // The request id is attached before sending so the server side can match this call.
            request.setRequestId(requestId);
            GetRealTransferStreamUrl_inside.Response resp = null;
            try {
                resp = request(request, RTSP_TIMEOUT,parameter);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Logger.d("LOG_PLAY_STEP", currentTime + "_MTS_GetUrlEnd_" + System.currentTimeMillis());
            int ret = filtration(resp);
            urlData.setCurrentTime(System.currentTimeMillis());
            if (ret == 0 || ret == 10000) {
                if (resp.data == null) {
                    Logger.e(tag, "AsynGetRealPlayAddress success data is null");
                } else if(isTLS == true){
                    if (resp.data.tls_resource == null) {
                        Logger.e(tag, "AsynGetRealPlayAddress success resp.data.tls_resource is null");
                    } else {
                        urlData.setUrl(resp.data.tls_resource);
                        urlData.setSslTime(resp.getSslTime());
                        urlData.setTotalTime(resp.getTotalTime());
                    }
                } else if(resp.data.resource == null) {
                    Logger.e(tag, "AsynGetRealPlayAddress success resp.data.resource is null");
                } else {
                    urlData.setUrl(resp.data.resource);
                    urlData.setSslTime(resp.getSslTime());
                    urlData.setTotalTime(resp.getTotalTime());
                }
            } else {
                Logger.d(tag, "GetRealPlayAddress faied : " + ret);
                urlData.setUrl(String.valueOf(ret));
            }
        }
        return urlData;
    }

    /**
     * Plain-string variant of GetRealPlayAddress, with no design or assistStream fields and no
     * proxy route. Returns the resource address, or null when the reply succeeds without data or
     * resource. Returns -2 without a client, or the filtration code as text. Only a code of 0
     * counts as success here.
     */
    public String GetRealPlayAddressByMTS(String deviceSN, int channel, int stream, int encryptType, int protoType
            , long currentTime, String skipAuth,String requestId) {
        Logger.d("LOG_PLAY_STEP", currentTime + "_MTS_GetUrlBegin_" + System.currentTimeMillis());
        Logger.d(tag, "deviceCode:" + deviceSN + ",channelId:" + channel + ",streamMode:" + stream + ",encryptMode:" + encryptType + ",isOPT:" + protoType);
        String urlds = null;
        if (null == mClient) {
            Logger.e(tag, "rest need reInit.");
            urlds =String.valueOf(-2);
        } else {
            GetRealTransferStreamUrl_inside request = new GetRealTransferStreamUrl_inside();
            request.data.deviceId = deviceSN;
            request.data.channelId = String.valueOf(channel);
            request.data.streamId = String.valueOf(stream);

            if (protoType == 1) {
                request.data.ownerType = "base";
                request.data.type = "RTSV1";
                if(encryptType == 0 || encryptType == 3){
                    request.data.encrypt = String.valueOf(encryptType) ;
                }else if(encryptType == 1){
                    request.data.encrypt = "2" ;
                }else {
                    Logger.e(tag, "encryptMode is  invalid parmeter");
                }
                request.data.owner = "";
            } else {
                request.data.encrypt = String.valueOf(encryptType);
            }

            request.data.skipAuth = skipAuth;
            request.setRequestId(requestId);
            GetRealTransferStreamUrl_inside.Response resp = null;
            try {
                // Two-argument request, so the request's own keep-alive value decides between
                // request and requestEx.
                resp = request(request, RTSP_TIMEOUT);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Logger.d("LOG_PLAY_STEP", currentTime + "_MTS_GetUrlEnd_" + System.currentTimeMillis());
            int ret = filtration(resp);
            if (ret == 0) {
                if ((resp.data == null) || (resp.data.resource == null)) {
                    Logger.e(tag, "GetRealPlayAddressByMTS success data is null");
                    urlds = null;
                } else {
                    urlds = resp.data.resource;
                }
            } else {
                Logger.d(tag, "GetRealPlayAddressByMTS faied : " + ret);
                urlds = String.valueOf(ret);
            }
        }
        return urlds;
    }

    /**
     * Playback address for a time range, sent with a 10 000 ms timeout and optionally through a
     * proxy. fileID is sent as streamId. param selects tls_resource over resource. A success
     * without data returns null, as in the talk method.
     */
    public URLData GetRecordPlayAddress(int channel, String deviceSN, String fileID, long startTime, long endTime, int encryptType
            , int protoType, long currentTime, boolean param,String requestId, ProxySeverParameter parameter) {
        Logger.d("LOG_PLAY_STEP", currentTime + "_MTS_GetUrlBegin_" + System.currentTimeMillis());
        URLData urlData = new URLData();

        // startTime and endTime are epoch milliseconds, formatted in the default time zone as
        // underscore-separated fields from year down to second. A new formatter is made per call
        // because SimpleDateFormat keeps mutable state and is not safe to share between threads.
        SimpleDateFormat smf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        String beginTime = smf.format(new java.util.Date(startTime));
        String endT = smf.format(new java.util.Date(endTime));

        if (null == mClient) {
            Logger.e(tag, "rest need reInit.");
            urlData.setUrl(String.valueOf(-2));
        } else {
            GetPlaybackTransferStreamUrlByTime_inside request = new GetPlaybackTransferStreamUrlByTime_inside();
            request.data.deviceId = deviceSN;
            request.data.channelId = String.valueOf(channel);
            request.data.streamId = fileID;
            request.data.startTime = beginTime;
            request.data.endTime = endT;

            // protoType 1 maps encryptType the same way as the live request and sets type PBSV1.
            // Other protoTypes send encryptType unchanged with no type.
            if (protoType == 1) {
                if(encryptType == 0 || encryptType == 3){
                    request.data.encrypt = String.valueOf(encryptType) ;
                }else if(encryptType == 1){
                    request.data.encrypt = "2" ;
                }else {
                    Logger.e(tag, "encryptMode is  invalid parmeter");
                }
                request.data.type = "PBSV1";
            } else {
                request.data.encrypt = String.valueOf(encryptType);
            }
            request.setRequestId(requestId);

            GetPlaybackTransferStreamUrlByTime_inside.Response resp = null;
            try {
                resp = request(request, 10000,parameter);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Logger.d("LOG_PLAY_STEP", currentTime + "_MTS_GetUrlEnd_" + System.currentTimeMillis());

            // Reply time is recorded before the result is checked, so it is set on success and
            // failure alike.
            urlData.setCurrentTime(System.currentTimeMillis());
            int ret = filtration(resp);
            if (ret == 0) {
                if (resp.data == null) {
                    Logger.e(tag, "GetRecordPlayAddress success data is null");
                    urlData = null;
                } else if(param){
                    if (resp.data.tls_resource == null) {
                        Logger.e(tag, "GetRecordPlayAddress success resp.data.tls_resource is null");
                    } else {
                        urlData.setUrl(resp.data.tls_resource);
                        urlData.setSslTime(resp.getSslTime());
                        urlData.setTotalTime(resp.getTotalTime());
                    }
                }else if (resp.data.resource == null) {
                    Logger.e(tag, "GetRecordPlayAddress success resp.data.resource is null");
                } else {
                    urlData.setUrl(resp.data.resource);
                    urlData.setSslTime(resp.getSslTime());
                    urlData.setTotalTime(resp.getTotalTime());
                }
            } else {

                Logger.d(tag, "GetRecordPlayAddress faied" + ret);
                urlData.setUrl(String.valueOf(ret));
            }

        }
        return urlData;
    }

    /**
     * Playback address for one record by its id, blocking for up to 10 000 ms and optionally
     * through a proxy. The result can be null URLData for a success without data, an URLData
     * without url when the chosen field is empty, or the code as text. param picks tls_resource
     * over resource.
     */
    public URLData GetRecordPlayAddressEx(String deviceSN, int channel, String recordID, int encryptType,
                                          int protoType, long currentTime,boolean param ,
                                          String requestId,ProxySeverParameter parameter) {
        URLData urlData = new URLData();
        Logger.d("LOG_PLAY_STEP", currentTime + "_MTS_GetUrlBegin_" + System.currentTimeMillis());
        if (null == mClient) {
            Logger.e(tag, "rest need reInit.");
            urlData.setUrl(String.valueOf(-2));
        } else {
            GetPlaybackTransferStreamUrlByFile_inside request = new GetPlaybackTransferStreamUrlByFile_inside();
            request.data.deviceId = deviceSN;
            request.data.channelId = String.valueOf(channel);
            request.data.recordId = recordID;
            // Same encrypt mapping and PBSV1 type as the time-range playback request.
            if (protoType == 1) {
                if(encryptType == 0 || encryptType == 3){
                    request.data.encrypt = String.valueOf(encryptType) ;
                }else if(encryptType == 1){
                    request.data.encrypt = "2" ;
                }else {
                    Logger.e(tag, "encryptMode is  invalid parmeter");
                }
                request.data.type = "PBSV1";
            } else {
                request.data.encrypt = String.valueOf(encryptType);
            }
            request.setRequestId(requestId);

            GetPlaybackTransferStreamUrlByFile_inside.Response resp = null;

            try {
                resp = request(request, 10000,parameter);
            } catch (IOException e) {
                e.printStackTrace();
            }

            Logger.d("LOG_PLAY_STEP", currentTime + "_MTS_GetUrlEnd_" + System.currentTimeMillis());

            urlData.setCurrentTime(System.currentTimeMillis());
            int ret = filtration(resp);
            if (ret == 0) {
                if (resp.data == null) {
                    Logger.e(tag, "GetRecordPlayAddressEx success data is null");
                    urlData = null;
                } else if(param){
                    if (resp.data.tls_resource == null) {
                        Logger.e(tag, "GetRecordPlayAddressEx success resp.data.tls_resource is null");
                    } else {
                        urlData.setUrl(resp.data.tls_resource);
                        urlData.setSslTime(resp.getSslTime());
                        urlData.setTotalTime(resp.getTotalTime());
                    }
                }else if (resp.data.resource == null) {
                    Logger.e(tag, "GetRecordPlayAddressEx success resp.data.resource is null");
                } else {
                    urlData.setUrl(resp.data.resource);
                    urlData.setSslTime(resp.getSslTime());
                    urlData.setTotalTime(resp.getTotalTime());
                }
            } else {

                Logger.d(tag, "GetRecordPlayAddressEx faied" + ret);
                urlData.setUrl(String.valueOf(ret));
            }

        }
        return urlData;
    }

    /**
     * Starts a new thread per call and looks up the record without a proxy. The URLData is posted
     * to LCSDK_handler, so the result is handled on that handler's thread. The message's what is 6
     * when protoType is 1 and 1 otherwise; arg1 is index and arg2 is target. A success without
     * data posts an URLData without url rather than null. currentTime is used only in the log
     * lines.
     */
    public void GetRecordPlayAddressEx(final String deviceSN, final int channel, final String recordID, final int encryptType,
                                       final int protoType, final String currentTime, final boolean param,final int target,  final Handler LCSDK_handler,final int index) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                URLData urlData = new URLData();
                Logger.d("LOG_PLAY_STEP", currentTime + "_MTS_GetUrlBegin_" + System.currentTimeMillis());
                if (null == mClient) {
                    Logger.e(tag, "rest need reInit.");
                        urlData.setUrl(String.valueOf(-2));
                    // A message carrying -2 is posted on this path too, so the receiver still
                    // hears back when no client exists.
                    LCSDK_handler.obtainMessage(protoType == 1 ? 6 : 1, index, target, urlData).sendToTarget();
                } else {
                    GetPlaybackTransferStreamUrlByFile_inside request = new GetPlaybackTransferStreamUrlByFile_inside();
                    request.data.deviceId = deviceSN;
                    request.data.channelId = String.valueOf(channel);
                    request.data.recordId = recordID;
                    if (protoType == 1) {
                        if(encryptType == 0 || encryptType == 3){
                            request.data.encrypt = String.valueOf(encryptType) ;
                        }else if(encryptType == 1){
                            request.data.encrypt = "2" ;
                        }else {
                            Logger.e(tag, "encryptMode is  invalid parmeter");
                        }
                        request.data.type = "PBSV1";
                    } else {
                        request.data.encrypt = String.valueOf(encryptType);
                    }
                    // No request id is attached on this path.
                    request.setRequestId(null);
                    GetPlaybackTransferStreamUrlByFile_inside.Response resp = null;

                    try {
                        // Two-argument request: no proxy, and the request's keep-alive value
                        // chooses between request and requestEx.
                        resp = request(request, 10000);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Logger.d("LOG_PLAY_STEP", currentTime + "_MTS_GetUrlEnd_" + System.currentTimeMillis());

                    urlData.setCurrentTime(System.currentTimeMillis());
                    int ret = filtration(resp);
                    if (ret == 0) {
                        if (resp.data == null) {
                            Logger.e(tag, "GetRecordPlayAddressEx success data is null");
                        }else if(param){
                            if (resp.data.tls_resource == null) {
                                Logger.e(tag, "GetRecordPlayAddressEx success resp.data.tls_resource is null");
                            } else {
                                urlData.setUrl(resp.data.tls_resource);
                                urlData.setSslTime(resp.getSslTime());
                                urlData.setTotalTime(resp.getTotalTime());
                            }
                        } else if (resp.data.resource == null) {
                            Logger.e(tag, "GetRecordPlayAddressEx success resp.data.resource is null");
                        } else {
                            urlData.setUrl(resp.data.resource);
                            urlData.setSslTime(resp.getSslTime());
                            urlData.setTotalTime(resp.getTotalTime());
                        }
                    } else {
                        Logger.d(tag, "GetRecordPlayAddressEx faied" + ret);
                        urlData.setUrl(String.valueOf(ret));
                    }
                    // Posted once the URLData is filled, whether it holds an address, a code as
                    // text, or no url.
                    LCSDK_handler.obtainMessage(protoType == 1 ? 6 : 1, index, target, urlData).sendToTarget();
                }
            }
        }
        ).start();
    }

    /**
     * Starts a new thread per call to ask the server for a record URL with a 5000 ms timeout and
     * no proxy. The response data is posted to LCSDK_handler with what 2, arg1 0 and arg2 target.
     * The url field of the posted object carries the result. It holds the server's url, an empty
     * string when the reply succeeds without a url, the filtration code as text on failure, or -2
     * without a client.
     */
    public void queryGenerateRecordUrlById(final String deviceSN, final int channel, final long recordID, final String type, final String region, final String recordPath, final int target,  final long currentTime, final Handler LCSDK_handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.d("LOG_PLAY_STEP", currentTime + "_MTS_GetUrlBegin_" + System.currentTimeMillis());
                if (null == mClient) {
                    Logger.e(tag, "rest need reInit.");
                    // A placeholder response is built to carry the -2 code in the same object type
                    // the receiver gets on other paths.
                    GenerateRecordUrlById_inside.Response resp = new GenerateRecordUrlById_inside.Response();
                    resp.data = new GenerateRecordUrlById_inside.ResponseData();
                    resp.data.url = String.valueOf(-2);
                    LCSDK_handler.obtainMessage(2, 0, target, resp.data).sendToTarget();
                } else {
                    GenerateRecordUrlById_inside request = new GenerateRecordUrlById_inside();
                    request.data.deviceId = deviceSN;
                    request.data.channelId = String.valueOf(channel);
                    request.data.recordId = recordID;
                    request.data.type = type;
                    request.data.region = region;
                    request.data.recordPath = recordPath;
                    // Prints the record id to standard output, separately from Logger.
                    System.out.println("recordId:" + recordID);
                    GenerateRecordUrlById_inside.Response resp = null;

                    try {
                        resp = request(request, 5000);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Logger.d("LOG_PLAY_STEP", currentTime + "_MTS_GetUrlEnd_" + System.currentTimeMillis());

                    int ret = filtration(resp);
                    if (ret == 0) {
                        if (resp.data == null || resp.data.url == null) {
                            Logger.d(tag, "queryGenerateRecordUrlById success, but response data is null");
                            if (resp == null) {
                                resp = new GenerateRecordUrlById_inside.Response();

                            }
                            if (resp.data == null) {
                                resp.data = new GenerateRecordUrlById_inside.ResponseData();
                            }
                            // An empty url, not null, tells the receiver that the call succeeded
                            // but no address came back.
                            resp.data.url = "";
                            LCSDK_handler.obtainMessage(2, 0, target, resp.data).sendToTarget();
                        } else {
                            LCSDK_handler.obtainMessage(2, 0, target, resp.data).sendToTarget();
                        }
                    } else {

                        Logger.d(tag, "queryGenerateRecordUrlById faied" + ret);
                        // resp is null after a failed send (code -1), so a response is built to
                        // carry the code. Any data the server returned is replaced by a fresh
                        // object holding only the code.
                        if (resp == null) {
                            resp = new GenerateRecordUrlById_inside.Response();
                        }
                        resp.data = new GenerateRecordUrlById_inside.ResponseData();
                        resp.data.url = String.valueOf(ret);
                        LCSDK_handler.obtainMessage(2, 0, target, resp.data).sendToTarget();
                    }
                }

            }
        }).start();
    }


}
