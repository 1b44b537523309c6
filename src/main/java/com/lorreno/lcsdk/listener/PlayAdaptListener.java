/*
 * Bridges playback-engine callbacks to one play window's LCSDK_PlayListener, tagging each event
 * with the window's position in its batch. Each session-bound callback parses the session id as a
 * long and forwards only if the window is still reachable and its mUUID matches, so events for any
 * other session are dropped. It also feeds the window's AnalysisData: received bytes add to flow,
 * and a failing result or the end of play produces an analysis report. The reported flag, checked
 * under a lock on that object, stops a second report.
 */
package com.lorreno.lcsdk.listener;

import com.lorreno.common.log.Logger;
import com.lorreno.common.play.IPlayListener;
import com.lorreno.lcsdk.Data.AnalysisData;
import com.lorreno.lcsdk.LCSDK_Login;
import com.lorreno.lcsdk.LCSDK_PlayListener;
import com.lorreno.lcsdk.LCSDK_PlayWindow;

import java.lang.ref.WeakReference;

public class PlayAdaptListener extends IPlayListener{
	
	private static final String tag = "LCSDK";
	

	/**
	 * 播放窗口播放开始或结束的状态接口
	 */
    public interface PlayStatus {
		void onPlayBegan();//播放开始/恢复;
		boolean isInterceptOnPlayerResult(String result,int resultSource);//是否拦截onPlayerResult回调，不回调给应用程序。
	}
    
	private LCSDK_PlayListener mListener;
	/**
	 * Held weakly so this listener does not keep a closed window alive; once the reference is
	 * cleared, session-bound callbacks forward nothing to the app.
	 */
	private WeakReference<LCSDK_PlayWindow> mWeakPlayWindow;
    /**
     * Stays 0 until setIndex is called; this is the index passed back to the app in each callback.
     */
    private int mIndex;//在一批播放窗口中的顺序
	
	public PlayAdaptListener(LCSDK_PlayListener playListener,LCSDK_PlayWindow playStatus){
		mListener = playListener;
		mWeakPlayWindow = new WeakReference<LCSDK_PlayWindow>(playStatus);
	}

	public int getIndex() {
		return mIndex;
	}

	public void setIndex(int mIndex) {
		this.mIndex = mIndex;
	}

    /**
     * 播放中状态回调
     */
	@Override
	public void onPlayBegan(String sessionID){
		LCSDK_PlayWindow playWnd = mWeakPlayWindow.get();

		// Session ids must be numeric, since Long.parseLong throws NumberFormatException
		// otherwise; this holds here and in every handler below that parses one.
		long uuid = Long.parseLong(sessionID);
		if(playWnd != null && playWnd.mUUID == uuid) {
			playWnd.onPlayBegan();
			mListener.onPlayBegan(mIndex);

		}
	}
    
	@Override
	public void onPlayerResult(String sessionID, String sResult, int resultSource) {
		super.onPlayerResult(sessionID, sResult, resultSource);
		Logger.d(tag, "onPlayerResult context " + sessionID + " index " + mIndex + " code " + sResult + " resultSource " + resultSource);
		
		LCSDK_PlayWindow PlayWnd = mWeakPlayWindow.get();

		long uuid = Long.parseLong(sessionID);
		if(PlayWnd != null && PlayWnd.mUUID == uuid) 
		{
			// An intercepted result is dropped entirely: the app is not notified and no failure
			// report is produced.
			if (PlayWnd.isInterceptOnPlayerResult(sResult,resultSource))
			{
				return;
			}
			
			// 适配ldp，把mts错误码转换到老媒体服错误码
			if ( sResult.equals("408002") ||sResult.equals("504008") ||sResult.equals("408001")) {
				sResult = "1";
			}
			
			// These remaps run before both the app callback and isFaile. For example, "504015"
			// with source 5 becomes "504000", which isFaile counts as a failure.
			if (sResult.equals("408100")) {
				sResult = "408000";
			}
			
			if (sResult.equals( "504015")) {
				sResult = "504000";
			}
			mListener.onPlayerResult(mIndex,sResult,resultSource);

			// 分析数据回调
			synchronized (PlayWnd.analysisData) {

                // Only the first failure after a reset is reported; later failing results and
                // onPlayFinished see isReported and send nothing.
                if(!PlayWnd.analysisData.isReported()) {
                    // 这里处理播放错误事件
                    if (AnalysisData.isFaile(resultSource, sResult)) {
                        PlayWnd.analysisData.setRes(AnalysisData.PullStreamResult.fail);

                        PlayWnd.analysisData.endView();
                        // Source 99 results go to mtsInfo and all others to stopdesc, so each
                        // failure report carries the code in exactly one of them.
                        if (resultSource == 99) {
                        	PlayWnd.analysisData.setMtsInfo("" + sResult);
                        }else {
                        	PlayWnd.analysisData.setStopdesc("" + sResult);
                        }

						// The flag is set after the callback but inside the lock, so a concurrent
						// onPlayFinished waiting on the same object finds it set.
						mListener.onDataAnalysis(mIndex,PlayWnd.analysisData.jsonString());
                        PlayWnd.analysisData.setReported(true);

                    }
                }
            }
			
		}
	}
	@Override
	public void onPlayFinished(String sessionID) {
		LCSDK_PlayWindow PlayWnd = mWeakPlayWindow.get();

		long uuid = Long.parseLong(sessionID);
		if(PlayWnd != null && PlayWnd.mUUID == uuid) {
			mListener.onPlayFinished(mIndex);

			//播放结束时 分析数据
			PlayWnd.analysisData.endView();
			synchronized (PlayWnd.analysisData) {
				 if(!PlayWnd.analysisData.isReported()) { //防止多次上报

					 mListener.onDataAnalysis(mIndex,PlayWnd.analysisData.jsonString());
					 PlayWnd.analysisData.setReported(true);

				 }
			}

		}
	}
	@Override
	public void onPlayerTime(String sessionID, long nTimestamp) {
		LCSDK_PlayWindow PlayWnd = mWeakPlayWindow.get();

		long uuid = Long.parseLong(sessionID);
		if(PlayWnd != null && PlayWnd.mUUID == uuid) {
			mListener.onPlayerTime(mIndex,nTimestamp);
		}
	}
	@Override
	public void onResolutionChanged(String sessionID, int nWidth, int nHeight) {
		LCSDK_PlayWindow PlayWnd = mWeakPlayWindow.get();

		long uuid = Long.parseLong(sessionID);
		if(PlayWnd != null && PlayWnd.mUUID == uuid) {
			mListener.onResolutionChanged(mIndex,nWidth, nHeight);
		}
	}
	@Override
	public void onFrameLost(String sessionID) {
		LCSDK_PlayWindow PlayWnd = mWeakPlayWindow.get();

		long uuid = Long.parseLong(sessionID);
		if(PlayWnd != null && PlayWnd.mUUID == uuid) {
			mListener.onFrameLost(mIndex);
		}
	}
	@Override
	public void onNetworkDisconnected(String sessionID) {
		LCSDK_PlayWindow PlayWnd = mWeakPlayWindow.get();

		long uuid = Long.parseLong(sessionID);
		if(PlayWnd != null && PlayWnd.mUUID == uuid) {
			mListener.onNetworkDisconnected(mIndex);
		}
		
	}

	@Override
	public void onIVSInfo(String sessionID, String result, long infoType, long type, long frameID) {
		super.onIVSInfo(sessionID,result,infoType,type,frameID);
		LCSDK_PlayWindow PlayWnd = mWeakPlayWindow.get();

		long uuid = Long.parseLong(sessionID);
		if(PlayWnd != null && PlayWnd.mUUID == uuid) {
			// 类型7按原始IVS信息回调
			if (infoType == 7) {
				mListener.onIVSRawInfo(mIndex, result, infoType, type, frameID);
			}else {
				mListener.onIVSInfo(mIndex, result, infoType, type, frameID);
			}

		}
	}

	@Override
	public void onIVSRawInfo(String sessionID, String result, long unused, long type, long frameID) {
		super.onIVSRawInfo(sessionID,result,unused,type,frameID);
		LCSDK_PlayWindow PlayWnd = mWeakPlayWindow.get();

		long uuid = Long.parseLong(sessionID);
		if(PlayWnd != null && PlayWnd.mUUID == uuid) {
			mListener.onIVSRawInfo(mIndex, result, unused, type, frameID);
		}
	}

	/**
	 * 读取到的文件长度
	 * @param sessionID
	 * @param size
	 */
	@Override
	public void onFileTime(String sessionID, long size, long time) {
		LCSDK_PlayWindow PlayWnd = mWeakPlayWindow.get();

		long uuid = Long.parseLong(sessionID);
		if(PlayWnd != null && PlayWnd.mUUID == uuid) {
			mListener.onFileTime(mIndex,size, time);
		}
	}

	@Override
	public void onBadFile(String sessionID) {
		LCSDK_PlayWindow PlayWnd = mWeakPlayWindow.get();

		long uuid = Long.parseLong(sessionID);
		if(PlayWnd != null && PlayWnd.mUUID == uuid) {
			mListener.onBadFile(mIndex);
		}	
	}

	@Override
	public void onRecordStop(String sessionID, int error) {
		LCSDK_PlayWindow PlayWnd = mWeakPlayWindow.get();

		long uuid = Long.parseLong(sessionID);
		if(PlayWnd != null && PlayWnd.mUUID == uuid) {
			mListener.onRecordStop(mIndex,error);
		}
	}

	@Override
	public void onStreamLogInfo(String sessionID, String sLogInfo) {
		super.onStreamLogInfo(sessionID, sLogInfo);
		LCSDK_PlayWindow PlayWnd = mWeakPlayWindow.get();

		long uuid = Long.parseLong(sessionID);
		if(PlayWnd != null && PlayWnd.mUUID == uuid) {
			mListener.onStreamLogInfo(mIndex,sLogInfo);
		}		
	}

	@Override
	public void onConnectInfoConfig(String context, String sCmsIp, String sCguid, int port, int isSsl) {
		super.onConnectInfoConfig(context, sCmsIp, sCguid, port, isSsl);
		LCSDK_PlayWindow PlayWnd = mWeakPlayWindow.get();

		long uuid = Long.parseLong(context);
		if(PlayWnd != null && PlayWnd.mUUID == uuid) {
			// Narrows isSsl and port to short for the login singleton and ties the session info to
			// the window's device serial.
			LCSDK_Login.getInstance().setSessionInfo((short)isSsl, sCguid, (short)port, sCmsIp, PlayWnd.mDeviceSn);
		}	
	}	

	@Override
	public void onDataAnalysis(int result, String analysisInfo){
		super.onDataAnalysis(result,analysisInfo);
		mListener.onDataAnalysis(result, analysisInfo);
	}
	@Override
	public void onProgressStatus(String context, String progress) {
		super.onProgressStatus(context,progress);

		LCSDK_PlayWindow PlayWnd = mWeakPlayWindow.get();

		long uuid = Long.parseLong(context);
		if(PlayWnd != null && PlayWnd.mUUID == uuid) {

			mListener.onProgressStatus(mIndex, progress);

		}
	}

	@Override
	public void onReceiveData(String context, int length){
		LCSDK_PlayWindow PlayWnd = mWeakPlayWindow.get();

		long uuid = Long.parseLong(context);
		if(PlayWnd != null && PlayWnd.mUUID == uuid) {
			// Counted for every matching chunk before the app is notified, so flow covers all data
			// received for this session.
			PlayWnd.analysisData.appendFlow(length);
			mListener.onReceiveData(mIndex, length);
		}
	}

	@Override
	public void onStreamCallback(String context, byte[] data, int length) {
		// Only the base handling runs; nothing reaches the app listener.
		super.onStreamCallback(context,data,length);
	}
}
