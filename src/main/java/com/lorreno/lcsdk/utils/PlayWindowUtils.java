/*
 * Resolves play URLs for live video and device recordings on background threads and hands them to
 * the caller's Handler. Each URL method first asks for a P2P port through a GetP2PUrlTask on
 * CustomExecutor and waits a bounded time. With a positive port it builds a local P2P URL with
 * Utils; otherwise it fetches a server URL through a REST task. Replies carry arg1 1 for P2P and 0
 * for the fallback, arg2 carries playReqTag, and obj carries the URL, or null on failure.
 * AnalysisData records the link type and states, and getDHHandle instead posts a NetSDK handle.
 */
package com.lorreno.lcsdk.utils;

import android.os.Handler;

import com.lorreno.common.log.Logger;
import com.lorreno.common.login.LoginManager;
import com.lorreno.common.rest.client.ProxySeverParameter;
import com.lorreno.lcsdk.Data.AnalysisData;
import com.lorreno.lcsdk.Data.URLData;
import com.lorreno.lcsdk.LCSDK_Login;
import com.lorreno.lcsdk.LCSDK_StatusCode;
import com.lorreno.lcsdk.login.Login;
import com.lorreno.lcsdk.rest.CustomExecutor;
import com.lorreno.lcsdk.rest.GetP2PUrlTask;
import com.lorreno.lcsdk.rest.GetRTRestUrlByMTSTask;
import com.lorreno.lcsdk.rest.GetRTRestUrlTask;
import com.lorreno.lcsdk.rest.GetRecordExRestUrlTask;
import com.lorreno.lcsdk.rest.GetRecordRestUrlTask;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class PlayWindowUtils {

	private static final String tag = "LCSDK";
	
	public final static int PROTOCOL_RTSP = 1;
	public final static int PROTOCOL_HLS  = 2;
	public final static int PROTOCOL_NETSDK = 3;
	public final static int PROTOCOL_LOCAL = 4;
	public final static int PROTOCOL_P2P = 5;
	
	public final static int PROTOCOL_DHHTTP = 6;
	
	public final static int SUB_TYPE_MTS = 0;
	public final static int SUB_TYPE_P2P = 1;
	
	public  final static int USE_SIGNAL_LINK=0;
	public  final static int USE_SHARE_MAIN_LINK=1;	
	public  final static int USE_SHARE_SUB_LINK=2;
	/**
	 * Milliseconds to wait for the P2P port future: the shorter value is used when LCSDK_Login
	 * reports no relay, the longer when it reports relay.
	 */
	public  final static int P2P_WITHOUTRELAY_TIMEOUT = 50;
	public final static int P2P_WITHRELAY_TIMEOUT = 5000;
	
	public final static int TYPE_PLAY_RT = 0;
	public final static int TYPE_PLAY_DEV_RECORD = 1;
	public final static int TYPE_PLAY_CLOUD_RECORD = 2;
	public final static int TYPE_PLAY_DH_RT = 3;
	public final static int TYPE_RE_PLAY = 4;
	public final static int TYPE_PLAY_DHHTTP = 5;
	public final static int TYPE_PLAY_DEV_RECORD_DHHTTP = 6;
	public final static int TYPE_RE_PLAY_P2P = 7;
	
	/**
	 * Seconds to wait for a REST URL future; a slower answer throws TimeoutException and ends in
	 * the failure reply with a null URL.
	 */
	public final static  int RTSP_TIMEOUT = 10;
	/**
	 * Passed straight to Login.getNetSDKHandler as its wait limit.
	 */
	public final static int GETNETSDKHANDLE_TIMEOUT = 15000; 
	
	/**
	 * Runs the blocking NetSDK login on a new thread, then posts the handle as obj of a message
	 * with what 3, arg1 0 and arg2 playReqTag.
	 */
	public static void getDHHandle(final String deviceSn,final String usename,final String password, final String domain,final int playReqTag, final long context, final Handler handler) {
		new Thread(

				new Runnable() {
					@Override
					public void run() {
						Long netSdkHandler = Login.getInstance().getNetSDKHandler(deviceSn, usename, password, domain, GETNETSDKHANDLE_TIMEOUT, context);
						Logger.d(tag, "netSdkHandler is" + netSdkHandler);
						handler.obtainMessage(3, 0, playReqTag, netSdkHandler).sendToTarget();
					}
				}).start();

	}
	
	/**
	 * Unlike getRTUrl, this starts the MTS REST request at the same time as the P2P request rather
	 * than after it fails, so the server URL may already be ready when the fallback is needed.
	 * When P2P succeeds, the MTS future is left unread. The what code is 5 when ctlType is 1, else
	 * 0.
	 */
	public static void getRTUrlByMTS(final String deviceSn,final int channelId,final int streamType,
			final int connectType,final int playReqTag,final boolean isFlowPoor,final int ctlType, final long context,final Handler handler, final boolean useSharedLink, final String skipAuth, final String requestId, final int assistFrame, final AnalysisData analysisData) {
		new Thread(

				new Runnable() {
					@SuppressWarnings("unused")
					@Override
					public void run() {	
		Future p2pFullUrl = null;
		GetP2PUrlTask getP2PUrlTask = new GetP2PUrlTask(deviceSn, channelId, streamType, context);
		// With isFlowPoor set, no P2P request is made, p2pFullUrl stays null and the port stays 0,
		// so only the MTS path can run.
		if(!isFlowPoor)
		{
			p2pFullUrl = CustomExecutor.getInstance().sumbit(getP2PUrlTask);
		}
		
		Future rtsp;
			rtsp = CustomExecutor.getInstance().sumbit(
					new GetRTRestUrlByMTSTask(deviceSn, channelId, streamType, connectType, ctlType, context, skipAuth, requestId));

		int p2pPort =0;
		try {
			if(p2pFullUrl!=null)
			{
				// Waits up to 5 seconds whatever the relay mode; a timeout or task failure jumps
				// to the outer catch, leaving p2pPort at 0 and skipping the P2P state record.
				p2pPort =(Integer) p2pFullUrl.get(5, TimeUnit.SECONDS);
			}
			else
			{
				p2pPort = 0;
			}
			try {
				int p2pState = getP2PUrlTask.getP2pState();
				analysisData.setP2pInfo(""+p2pState);
			} catch (Exception e) {
			}
		} catch (Exception e) {
			// no P2P port in time: fall back to the MTS address
		}
		try {
			// Only a positive port counts as success; a 0 from the task, a skipped request or a
			// timeout all route to MTS.
			if (p2pPort > 0) {
				String p2pUrl = "";
				// ctlType 1 selects the DHHTTP URL form, which also takes useSharedLink; any other
				// value uses the plain P2P form.
				if(ctlType == 1){
					p2pUrl = Utils.buildDHHTTPP2pUrl(p2pPort, channelId, streamType, connectType, useSharedLink,assistFrame);
				}else{
					p2pUrl = Utils.buildP2pUrl(p2pPort, channelId, streamType, connectType,assistFrame);
				}
				// The recorded link type comes from LoginManager's P2P link type for the device,
				// not from the task.
				int p2pSubType = LoginManager.getInstance().getP2PLinkType(deviceSn);
				analysisData.setLink(AnalysisData.LinkType.init(p2pSubType).toString());
				Logger.d(tag, "LCSDK_PlayWindow p2pUrl" + p2pUrl);
				handler.obtainMessage(
						ctlType == 1 ? 5
								: 0, 1, playReqTag, p2pUrl).sendToTarget();
			} else {
	
				// Blocks up to RTSP_TIMEOUT seconds on the MTS request that was already started
				// above.
				String rtspUrl = (String) rtsp.get(RTSP_TIMEOUT, TimeUnit.SECONDS);
				analysisData.setLink(AnalysisData.LinkType.MTS.toString());
				Logger.d(tag, "LCSDK_PlayWindow rtspUrl" + rtspUrl);
				handler.obtainMessage(
						ctlType == 1 ? 5
								: 0, 0, playReqTag, rtspUrl).sendToTarget();
	
			}
		} catch (Exception e) {
			// Any failure in URL building or in the MTS wait posts a null URL with arg1 0 and sets
			// MTS info to -1, so the caller still gets a reply for this playReqTag.
			Logger.d(tag, "receive an exception" + e);
			analysisData.setMtsInfo("-1");
			handler.obtainMessage(ctlType == 1 ? 5
					: 0, 0, playReqTag, null).sendToTarget();
			e.printStackTrace();
		}

		}
	}).start();
	
	}
	
	/**
	 * Live-view variant that tries P2P first with a relay-dependent wait, and only then starts the
	 * MTS REST request. Along the way it posts LogEventStatus progress messages for the begin, OK
	 * and fail of each stage, as well as the final reply with what 5 or 0.
	 */
	public static void getRTUrl(final String deviceSn,final int channelId,final int streamType,
			final int connectType,final int playReqTag,final boolean isFlowPoor,final boolean isUseRep,final int ctlType, final long context,final Handler handler, final boolean useSharedLink, final String skipAuth, final boolean isTls, final String requestId, final ProxySeverParameter serverParams, final int assistFrame, final AnalysisData analysisData) {
		new Thread(

				new Runnable() {
					@SuppressWarnings("unused")
					@Override
					public void run() {	
		Future p2pFullUrl = null;
		GetP2PUrlTask getP2PUrlTask = new GetP2PUrlTask(deviceSn, channelId, streamType, context);
		if(!isFlowPoor)
		{
			// With isUseRep set, P2P is attempted only when Login reports stream mode 0 for this
			// device, channel and stream; otherwise the MTS path runs.
			if(!isUseRep)
			{
				p2pFullUrl = CustomExecutor.getInstance().sumbit(getP2PUrlTask);
			}
			else if(Login.getInstance().getStreamMode(deviceSn, channelId, streamType) == 0)
			{
				p2pFullUrl = CustomExecutor.getInstance().sumbit(getP2PUrlTask);
			}
		}
		else
		{
			// Flow-poor requests mark the link as MTS up front, since no P2P attempt is made.
			analysisData.setLink(AnalysisData.LinkType.MTS.toString());
		}
		
		handler.obtainMessage(LCSDK_StatusCode.LogEventStatus.getP2PPortBegin.getValue(),
				System.currentTimeMillis()).sendToTarget();
		int p2pPort =0;
		try {
			LCSDK_Login loginManager = LCSDK_Login.getInstance();
			// Relay mode picks the wait: 5000 ms with relay, 50 ms without. Example: without
			// relay, a task that needs 60 ms times out here, p2pPort stays 0, and the request
			// falls through to MTS.
			boolean relay = loginManager.isRelay();
			if(p2pFullUrl!=null)
			{
				if(relay){
					p2pPort =(Integer) p2pFullUrl.get(P2P_WITHRELAY_TIMEOUT, TimeUnit.MILLISECONDS);
				}else{
					p2pPort =(Integer) p2pFullUrl.get(P2P_WITHOUTRELAY_TIMEOUT, TimeUnit.MILLISECONDS);
				}
				
			}
			else
			{
				p2pPort = 0;
			}
			int p2pState = getP2PUrlTask.getP2pState();
			analysisData.setP2pInfo(""+p2pState);
		} catch (Exception e) {
			// A timeout lands here, leaving p2pPort at 0 and the P2P state unrecorded.
			Logger.d(tag, e.toString());
		}
		try {
			Logger.d(tag, " p2pPort  : " + p2pPort);
			if (p2pPort > 0) {
				handler.obtainMessage(LCSDK_StatusCode.LogEventStatus.getP2PPortOK.getValue(),
						System.currentTimeMillis()).sendToTarget();
				String p2pUrl = "";
				if(ctlType == 1){
					p2pUrl = Utils.buildDHHTTPP2pUrl(p2pPort, channelId, streamType, connectType, useSharedLink,assistFrame);
				}else{
					p2pUrl = Utils.buildP2pUrl(p2pPort, channelId, streamType, connectType,assistFrame);
				}
				int p2pSubType = LoginManager.getInstance().getP2PLinkType(deviceSn);
				analysisData.setLink(AnalysisData.LinkType.init(p2pSubType).toString());
				Logger.d(tag, "LCSDK_PlayWindow p2pUrl  " + p2pUrl);
				handler.obtainMessage(
						ctlType == 1 ? 5
								: 0, 1, playReqTag, p2pUrl).sendToTarget();
			} else {
				Login.getInstance().getLoginMgr().getErrNo(deviceSn);
				analysisData.setLink(AnalysisData.LinkType.MTS.toString());
				handler.obtainMessage(LCSDK_StatusCode.LogEventStatus.getP2PPortFail.getValue(),
						System.currentTimeMillis()).sendToTarget();
				handler.obtainMessage(LCSDK_StatusCode.LogEventStatus.getMTSUrlBegin.getValue(),
						System.currentTimeMillis()).sendToTarget();
				// The MTS task starts only now, so the worst-case delay is the P2P wait plus
				// RTSP_TIMEOUT seconds.
				Future rtspUrl = CustomExecutor.getInstance().sumbit(
						new GetRTRestUrlTask(deviceSn, channelId, streamType, connectType,ctlType, context, useSharedLink, skipAuth, isTls, requestId, serverParams, assistFrame));
				
				URLData rtspUrlData = (URLData) rtspUrl.get(RTSP_TIMEOUT, TimeUnit.SECONDS);
				
				// getMTSUrlOK carries the whole URLData, while the final reply below carries only
				// its URL string.
				if(rtspUrlData!= null && rtspUrlData.getUrl() != null){
					handler.obtainMessage(LCSDK_StatusCode.LogEventStatus.getMTSUrlOK.getValue(),
						rtspUrlData).sendToTarget();
				}
				
				// If the task returned null, this getUrl call throws and control goes to the
				// catch, which posts getMTSUrlFail and a null URL.
				Logger.d(tag, "LCSDK_PlayWindow rtspUrl  " + rtspUrlData.getUrl());
				handler.obtainMessage(
						ctlType == 1 ? 5
								: 0, 0, playReqTag, rtspUrlData.getUrl()).sendToTarget();
	
			}
		} catch (Exception e) {
			Logger.d(tag, "receive an exception" + e);
			analysisData.setMtsInfo("-1");
			handler.obtainMessage(
					LCSDK_StatusCode.LogEventStatus.getMTSUrlFail.getValue(),
					e.toString()).sendToTarget();
			handler.obtainMessage(ctlType == 1 ? 5
					: 0, 0, playReqTag, null).sendToTarget();
			e.printStackTrace();
		}

		}
	}).start();
	
	}

	/**
	 * Device-recording variant keyed by channel, record type and a start and end time. It uses
	 * stream 0 for the P2P request and for the stream-mode check, and it posts what 6 for ctlType
	 * 1, else 1, which differ from the live codes 5 and 0.
	 */
	public static void getDevRecordUrl(final String deviceSn,final int channelNu,final String recordType,
			final long startTime,final long endTime,final int connectType,
			final int playReqTag,final boolean isFlowPoor,final boolean isUseRep,final int ctlType, final long context,final Handler handler, final boolean isTls, final String requestId, final ProxySeverParameter serverParams, final AnalysisData analysisData) {
		new Thread(

				new Runnable() {
					@SuppressWarnings("unused")
					@Override
					public void run() {	
		Future p2pFullUrl = null;
		GetP2PUrlTask getP2PUrlTask = new GetP2PUrlTask(deviceSn, channelNu, 0, context);
		if(!isFlowPoor)
		{
			if(!isUseRep)
			{
				p2pFullUrl = CustomExecutor.getInstance().sumbit(getP2PUrlTask);
			}
			else if(Login.getInstance().getStreamMode(deviceSn, channelNu, 0) == 0)
			{
				p2pFullUrl = CustomExecutor.getInstance().sumbit(getP2PUrlTask);
			}
		}

		handler.obtainMessage(LCSDK_StatusCode.LogEventStatus.getP2PPortBegin.getValue(),
				System.currentTimeMillis()).sendToTarget();
		int p2pPort =0;
		try {
			LCSDK_Login loginManager = LCSDK_Login.getInstance();
			boolean relay = loginManager.isRelay();
			if(p2pFullUrl!=null)
			{
				if(relay){
				p2pPort =(Integer) p2pFullUrl.get(P2P_WITHRELAY_TIMEOUT, TimeUnit.MILLISECONDS);
				}else{
				p2pPort =(Integer) p2pFullUrl.get(P2P_WITHOUTRELAY_TIMEOUT, TimeUnit.MILLISECONDS);
				}
			}
			else
			{
				p2pPort = 0;
			}
			try {
				int p2pState = getP2PUrlTask.getP2pState();
				analysisData.setP2pInfo(""+p2pState);
			} catch (Exception e) {
			}
		} catch (Exception e) {
			// no P2P port in time: fall back to the MTS address
		}

		try {
			if (p2pPort > 0) {
				handler.obtainMessage(LCSDK_StatusCode.LogEventStatus.getP2PPortOK.getValue(),
						System.currentTimeMillis()).sendToTarget();
				String p2pUrl = "";
				if(ctlType == 1){
					// The P2P recording URL is built locally from the port plus the same channel,
					// record type and time range that the REST fallback sends.
					p2pUrl = Utils.buildDHHTTPDevRecordUrl(p2pPort, channelNu, recordType, startTime, endTime, connectType);
				}else{
					p2pUrl = Utils.buildDevRecordUrl(p2pPort, channelNu, recordType, startTime, endTime, connectType);
				}
				
				int p2pSubType = LoginManager.getInstance().getP2PLinkType(deviceSn);
				analysisData.setLink(AnalysisData.LinkType.init(p2pSubType).toString());
				Logger.d(tag, "LCSDK_PlayWindow p2pUrl" + p2pUrl);
				handler.obtainMessage(
						ctlType == 1 ? 6
								: 1, 1, playReqTag, p2pUrl).sendToTarget();
			} else {
				handler.obtainMessage(LCSDK_StatusCode.LogEventStatus.getP2PPortFail.getValue(),
						System.currentTimeMillis()).sendToTarget();
				handler.obtainMessage(LCSDK_StatusCode.LogEventStatus.getMTSUrlBegin.getValue(),
						System.currentTimeMillis()).sendToTarget();
				// The link is set to MTS before the REST call, so it stays MTS even if that call
				// fails.
				analysisData.setLink(AnalysisData.LinkType.MTS.toString());
				Future rtspUrl =CustomExecutor.getInstance().sumbit(
						new GetRecordRestUrlTask(deviceSn, channelNu, recordType, startTime, endTime, connectType, ctlType, context, isTls, requestId, serverParams));
				
				URLData rtspUrlData = (URLData) rtspUrl.get(RTSP_TIMEOUT, TimeUnit.SECONDS);
				
				if(rtspUrlData!= null && rtspUrlData.getUrl() != null){
					handler.obtainMessage(LCSDK_StatusCode.LogEventStatus.getMTSUrlOK.getValue(),
						rtspUrlData).sendToTarget();
				}
				
				Logger.d(tag, "LCSDK_PlayWindow rtspUrl" + rtspUrlData.getUrl());
				handler.obtainMessage(
						ctlType == 1 ? 6
								: 1, 0, playReqTag, rtspUrlData.getUrl()).sendToTarget();
	
			}
		} catch (Exception e) {
			// MTS info -1 marks the failed fallback for analysis, and the reply below uses the
			// recording what code with a null URL.
			analysisData.setMtsInfo("-1");
			handler.obtainMessage(
					LCSDK_StatusCode.LogEventStatus.getMTSUrlFail.getValue(),
					e.toString()).sendToTarget();
			handler.obtainMessage(ctlType == 1 ? 6
					: 1, 0, playReqTag, null).sendToTarget();
			e.printStackTrace();
		}

		}
	}).start();
	}
	
	/**
	 * Recording variant that addresses a recording by fileId rather than by time range; its flow,
	 * waits and message codes match getDevRecordUrl.
	 */
	public static void getDevRecordExUrl(final String deviceSn,final int channelNu,final String fileId,
			final int connectType,
			final int playReqTag,final boolean isFlowPoor,final boolean isUseRep,final int ctlType, final long context,final Handler handler, final boolean isTls, final String requestId, final ProxySeverParameter serverParams, final AnalysisData analysisData) {
		new Thread(

				new Runnable() {
					@SuppressWarnings("unused")
					@Override
					public void run() {	
		Future p2pFullUrl = null;
		GetP2PUrlTask getP2PUrlTask = new GetP2PUrlTask(deviceSn, channelNu, 0, context);
		if(!isFlowPoor)
		{
			if(!isUseRep)
			{
				p2pFullUrl = CustomExecutor.getInstance().sumbit(getP2PUrlTask);
			}
			else if(Login.getInstance().getStreamMode(deviceSn, channelNu, 0) == 0)
			{
				p2pFullUrl = CustomExecutor.getInstance().sumbit(getP2PUrlTask);
			}
		}

		handler.obtainMessage(LCSDK_StatusCode.LogEventStatus.getP2PPortBegin.getValue(),
				System.currentTimeMillis()).sendToTarget();
		int p2pPort =0;
		try {
			LCSDK_Login loginManager = LCSDK_Login.getInstance();
			boolean relay = loginManager.isRelay();
			if(p2pFullUrl!=null)
			{
				if(relay){
				p2pPort =(Integer) p2pFullUrl.get(P2P_WITHRELAY_TIMEOUT, TimeUnit.MILLISECONDS);
				}else{
				p2pPort =(Integer) p2pFullUrl.get(P2P_WITHOUTRELAY_TIMEOUT, TimeUnit.MILLISECONDS);
				}
			}
			else
			{
				p2pPort = 0;
			}
			try {
				int p2pState = getP2PUrlTask.getP2pState();
				analysisData.setP2pInfo(""+p2pState);
			} catch (Exception e) {
			}
		} catch (Exception e) {
			// no P2P port in time: fall back to the MTS address
		}

		try {
			if (p2pPort > 0) {
				handler.obtainMessage(LCSDK_StatusCode.LogEventStatus.getP2PPortOK.getValue(),
						System.currentTimeMillis()).sendToTarget();
				String p2pUrl = "";
				if(ctlType == 1){
					// Only the port, fileId and connectType go into the P2P URL; channelNu is used
					// only for the P2P request and the stream-mode check.
					p2pUrl = Utils.buildDHHTTPDevRecordUrlEx(p2pPort, fileId, connectType);
				}else{
					p2pUrl = Utils.buildDevRecordUrlEx(p2pPort, fileId, connectType);
				}
				int p2pSubType = LoginManager.getInstance().getP2PLinkType(deviceSn);
				analysisData.setLink(AnalysisData.LinkType.init(p2pSubType).toString());
				Logger.d(tag, "LCSDK_PlayWindow p2pUrl   : " + p2pUrl);
				handler.obtainMessage(
						ctlType == 1 ? 6
								: 1, 1, playReqTag, p2pUrl).sendToTarget();
			} else {
				handler.obtainMessage(LCSDK_StatusCode.LogEventStatus.getP2PPortFail.getValue(),
						System.currentTimeMillis()).sendToTarget();
				handler.obtainMessage(LCSDK_StatusCode.LogEventStatus.getMTSUrlBegin.getValue(),
						System.currentTimeMillis()).sendToTarget();
				Future rtspUrl =CustomExecutor.getInstance().sumbit(
						new GetRecordExRestUrlTask(deviceSn, channelNu, fileId,
								 connectType, ctlType, context, isTls, requestId, serverParams));
				URLData rtspUrlData = (URLData) rtspUrl.get(RTSP_TIMEOUT, TimeUnit.SECONDS);				
				if(rtspUrlData!= null && rtspUrlData.getUrl() != null){
					handler.obtainMessage(LCSDK_StatusCode.LogEventStatus.getMTSUrlOK.getValue(),
						rtspUrlData).sendToTarget();
					// Here the MTS link type is recorded only when a URL came back, whereas
					// getDevRecordUrl sets it before the call.
					analysisData.setLink(AnalysisData.LinkType.MTS.toString());
				}
				
				Logger.d(tag, "LCSDK_PlayWindow rtspUrl  :  " + rtspUrlData.getUrl());
				handler.obtainMessage(
						ctlType == 1 ? 6
								: 1, 0, playReqTag, rtspUrlData.getUrl()).sendToTarget();
	
			}
		} catch (Exception e) {
			// This failure path posts getMTSUrlFail and a null URL, but unlike the other methods
			// it leaves MTS info in AnalysisData unchanged.
			handler.obtainMessage(
					LCSDK_StatusCode.LogEventStatus.getMTSUrlFail.getValue(),
					e.toString()).sendToTarget();
			handler.obtainMessage(ctlType == 1 ? 6
					: 1, 0, playReqTag, null).sendToTarget();
			e.printStackTrace();
		}

		}
	}).start();
	}
}
