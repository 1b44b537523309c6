/*
 * Starts recorded-video downloads and reports failures to a listener shared by all instances. The
 * static startDownload hands a ready URL straight to DownloadManager. The instance methods store
 * the task's parameters in fields, increase mDownloadTag, and pass that tag and myHandler to
 * RestApi to ask for a record address. When a message arrives, MyHandler drops it unless its arg2
 * equals the current tag. Otherwise it calls startDownloadInside, which picks the DownloadManager
 * entry for the protocol.
 */
package com.lorreno.lcsdk;

import android.os.Handler;
import android.os.Message;

import com.lorreno.common.download.DownloadManager;
import com.lorreno.common.log.Logger;
import com.lorreno.common.rest.client.api.GenerateRecordUrlById_inside;
import com.lorreno.lcsdk.Data.URLData;
import com.lorreno.lcsdk.rest.RestApi;

import java.lang.ref.WeakReference;

public class LCSDK_Download {
	/**
	 * Static, so every instance reports to the same listener. Failures from startDownloadInside
	 * are sent here as state 99.
	 */
	private static LCSDK_DownloadListener mListener = null;
	private static final String tag = "LCSDK_DownLoad";
	
	private String mFilePath;
	private int mId;
	/**
	 * Handler's no-argument constructor binds to the Looper of the thread that builds this object,
	 * so that thread needs a Looper.
	 */
	private MyHandler myHandler = new MyHandler(this);
	private int mHlsType;
	/**
	 * Each start or stop call increases this value. For example, a start sets it to 1 and a later
	 * stopDownload raises it to 2, so the handler ignores a reply whose arg2 is still 1.
	 */
	private int mDownloadTag = 0;	// 用来保证同时只有一个防止startDownload和stopDownload被多次调用；
	private int mEncryptMode;
	private String mPSK;
	private String mUserName;
	private String mPassWord;
	private String mDeviceSn;
	private boolean mIsTls;
	/**
	 * Static, so one timeout applies to both the static and the instance download paths.
	 */
	private static int mTimeOut = 1000;
	
	
	public static void destroyListener() {
		mListener = null;
		// Clears both the local listener and DownloadManager's listener so the two stay in step.
		DownloadManager.destroyListener();
	}
	
	public static boolean setListener(LCSDK_DownloadListener listener) {
		mListener = listener;
		// Returns DownloadManager's result. The local copy is stored whatever that result is.
		return DownloadManager.setListener(listener);
	}

	/**
	 * 设置下载时的超时时间，默认1000ms秒超时
	 * @param timeOut
	 */
	public static void setTimeOut(int timeOut) {
		Logger.d(tag, "LCSDK_Download set download timeout" + timeOut);
		mTimeOut= timeOut;
	}

	public static boolean startDownload(int index,
			String url, String host, int type,String jsonStr,
			String filePath, int encryptMode, String psk, String UserName, String passWord,String deviceSn)
	{
		Logger.d(tag, "Easy4ipSDK_Download, index : " + index + ",FilePath : [" + filePath
				+ "],url : [" + url + "],amazonS3JsonStr : [" +jsonStr+ "],host : [" + host + "],hlsType : [" + type
				+"],PSK : ***" + " passWord : ***" + " deviceSn ："+ deviceSn + " userName "+ UserName);
		// The token is read when this method is called and passed along with the request.
		String token = RestApi.getInstance().getToken();
		return DownloadManager.startDownload(index, filePath, url, host, type, encryptMode, psk, 1,mTimeOut,jsonStr,token,deviceSn,UserName,passWord);
	}
	
	// protocol: 1 设备本地录像, 2 云录像, 6 HTTP
	private void startDownloadInside(String url, String token, int protocol, int msgArg1) {

		// If the URL, file path or key is missing, the listener gets "-1" with state 99 and
		// nothing is started.
		if (url == null || mFilePath == null || mPSK == null) {
			Logger.d(tag, "LCSDK_Download, get url error! param is null");
			if (mListener != null) {
				mListener.onDownloadState(mId, "-1", 99);
			}
			return;
		}
		
		// A reply that is only an optional minus sign and digits, such as "-5" or "404", is
		// treated as an error code. It goes to the listener as the message with state 99 instead
		// of starting a download.
		if (url.matches("^-?\\d+$"))
		{
			if (mListener != null) {
				mListener.onDownloadState(mId, url, 99);
			}
		} else {
			boolean retval = false;
			// Only this branch reads the host from RestApi and uses mHlsType, which only the
			// instance startDownload sets. It passes an empty JSON string.
			if (2 == protocol) {
				String host = RestApi.getInstance().getHost();
				Logger.d(tag, "LCSDK_Download,mId : " +mId
				+ "  mFilePath  : " + mFilePath
				+ "  url ： " + url
				+ " host ： " + host 
				+ " mHlsType : " + mHlsType
				+ " mPSK : ***" + " mDeviceSn : " + mDeviceSn 
				+ " mUserName : " + mUserName+ " mPassWord : ***");

				retval = DownloadManager.startDownload(mId, mFilePath, url, host, mHlsType,
						mEncryptMode, mPSK, 1, mTimeOut,"",token,mDeviceSn,mUserName,mPassWord);
			}
			else if(1 == protocol)
			{
				Logger.d(tag, "LCSDK_Download startDownloadLocal"+" ,mId : " +mId + " FilePath : " + mFilePath+ "  url : " + url+ "  PSK  : ***");
				// mIsTls holds the isForward argument given to startDownLoadHttp or
				// startDownLoadRtsp.
				retval = DownloadManager.startDownloadLocal(mId, mFilePath, url, mUserName, mPassWord, mDeviceSn, mEncryptMode, mPSK, 0, 1, mIsTls,1.0f);
			}
			else if(6 == protocol)
			{
				Logger.d(tag, "LCSDK_Download"+" startDownloadHttp ,mId : " +mId + " FilePath : " + mFilePath+ "  url : " + url + "  PSK  : ***");
				retval = DownloadManager.startDownloadHttp(mId, mFilePath, url, mUserName, mPassWord, mDeviceSn, mEncryptMode, mPSK, 0, 1, mIsTls,1.0f);
			}
			// retval stays false for any protocol other than 1, 2 or 6, so an unknown protocol is
			// also reported as a failure.
			if (!retval && mListener != null) {
					Logger.d(tag, "LCSDK_Download, retval of startDownload is false");
					mListener.onDownloadState(mId, "-1", 99);
			}

		}
	}

	/**
	 * The handler is static and holds only a weak reference, so it does not keep the download
	 * object reachable. Once that object is collected, messages are dropped.
	 */
	static class MyHandler extends Handler {
		private WeakReference<LCSDK_Download> mWeakDownload;
		public MyHandler(LCSDK_Download download) {
			mWeakDownload = new WeakReference<LCSDK_Download>(download);
		}
		@Override
		public void handleMessage(Message msg) {
			Logger.d(tag,"receive the msg");
			LCSDK_Download download = mWeakDownload.get();
			if (download == null) {
				Logger.d(tag, "LCSDK_Download mWeakDownload.get() is null");
				return;
			}
			
			// Any message carrying an older tag is dropped, so only the most recent start call can
			// begin a download.
			if (download.mDownloadTag != msg.arg2)
			{
				Logger.d(tag, "LCSDK_Download,not newest download,maybe call startDownload or stopDownload many times " 
						+" download.mDownloadTag : "+download.mDownloadTag
						+" msg.arg2 : "+ msg.arg2);
				return;
			}
			
			switch (msg.what) {
			case 1:
				// For cases 1 and 6, msg.obj must be a URLData, and a different type would throw
				// ClassCastException. Both cases pass an empty token.
				download.startDownloadInside(((URLData) msg.obj).getUrl(), "", 1, msg.arg1);
			   break;
			case 2:
				// Case 2 expects the cloud-record response, and the token it carries is forwarded
				// to the download.
				GenerateRecordUrlById_inside.ResponseData response = (GenerateRecordUrlById_inside.ResponseData) msg.obj;
				download.startDownloadInside(response.url, response.token, 2, msg.arg1);
			   break;
			case 6:
				download.startDownloadInside(((URLData) msg.obj).getUrl(), "", 6, msg.arg1);
				   break;
			default:
				break;
			}
		}
	}

	/**
	 * 用专有协议下载HTTP/WS服务端上的视频文件
	 * @param id  下载任务ID，唯一标识；
	 * @param deviceID 设备ID
	 * @param channelId 通道ID
	 * @param recordId  录像ID
	 * @param filePath  保存的文件路径，带文件名，视频文件后缀名必须为.lcs，如/aaa/bbb/ccc.lcs
	 * @param encryptMode 1：NONE  2: AES   3: 专有加密
	 * @param encryptKey 加密秘钥，六个中文字符
	 * @param isForward 是否转发
	 * @param userName 用户名
	 * @param password 用户密码
	 * 设备上录像文件下载ok， LCSDK_DownloadListener:: onDownloadState接口会返回对应的index,
	 * msg 返回 recordId，state返回0；设备上录像文件下载fail，LCSDK_DownloadListener:: 
	 * onDownloadState接口会返回对应的index, recordId，state返回错误码；
	 * 
	 * 
	 */
	public void startDownLoadHttp(int id, String deviceID, int channelId, String recordId,String filePath,
			int encryptMode,String encryptKey,boolean isForward,String userName,String password ) {
		
		Logger.d(tag, "startDownLoadHttp start "
				+ ", index : [" + id + "],FilePath : [" + filePath
				+ "],encryptMode : [" + encryptMode + "],deviceSn : [" + deviceID
				+ "],channelId : ["+ channelId + "],fileId : [" + recordId + "],encryptKey : ***");
		// The tag is raised before the fields are replaced, so a reply to an earlier request is
		// ignored once it arrives.
		mDownloadTag++;
		mId = id;
		mFilePath = filePath;
		mEncryptMode = encryptMode;
		mPSK = encryptKey;
		mUserName = userName;
		mPassWord = password;
		mDeviceSn = deviceID;
		mIsTls = isForward;

		// The request tag joins the current time in milliseconds with the task id.
		String requestTag = System.currentTimeMillis() + " id["+mId+"]";
		RestApi.getInstance().GetRecordPlayAddressEx(deviceID,channelId,recordId,encryptMode,1,requestTag, false, mDownloadTag, myHandler, id);
	}
	
	/**
	 * 用专有协议下载RTSP服务端上的视频文件
	 * @param id  下载任务ID，唯一标识；
	 * @param deviceID 设备ID(外网才需要)
	 * @param channelId 通道ID
	 * @param recordId 录像ID /record/videotape_20160817130445_100_0.hik
	 * @param filePath  保存的文件路径，带文件名，视频文件后缀名必须为.lcs，如/aaa/bbb/ccc.lcs
	 * @param encryptMode 1：NONE  2: AES   3: 专有加密 
	 * @param encryptKey 加密秘钥，六个中文字符
	 * @param isForward 是否转发
	 * @param userName 用户名
	 * @param password 用户密码
	 * 
	 * 设备上录像文件下载ok， LCSDK_DownloadListener:: onDownloadState接口会返回对应的index,
	 * id，state返回0；设备上录像文件下载fail，LCSDK_DownloadListener:: onDownloadState接口会
	 * 返回对应的index，recordId，state返回错误码；
	 * 
	 * 
	 */
	public void startDownLoadRtsp(int id, String deviceID, int channelId, String recordId, String filePath,
			int encryptMode,String encryptKey,boolean isForward,String userName,String password) {

		Logger.d(tag, "startDownLoadRtsp start" + ", index : [" + id
				+ "],FilePath : [" + filePath + "],encryptMode : [" + encryptMode
				+ "],deviceSn : [" + deviceID + "],channelId : ["
				+ channelId + "],fileId : [" + recordId + "],encryptKey : ***" + " userName : " + userName+ " passWord : ***");
		mDownloadTag++;
		mId = id;
		mFilePath = filePath;
		mEncryptMode = encryptMode;
		mPSK = encryptKey;
		mUserName = userName;
		mPassWord = password;
		mDeviceSn = deviceID;
		mIsTls = isForward;

		String requestTag = System.currentTimeMillis() + " id["+mId+"]";
		RestApi.getInstance().GetRecordPlayAddressEx(deviceID,channelId,recordId,encryptMode,0,requestTag, false, mDownloadTag, myHandler, id);
	}
	

	/**
	 * @param id 返回事件ID，由调用者自定义
	 * @param deviceId 设备ID
	 * @param channel 手机通道号，默认为0
	 * @param recordId 云录像ID
	 * @param recordType 云录像类型
	 * @param region 云录像存储区域
	 * @param recordPath 云录像存储路径
	 * @param type HLS类型
	 * @param filePath 保存的文件路径，带文件名字，视频文件后缀名必须为.lcs,如/aaa/bbb/ccc.lcs
	 * @param encryptMode 1：NONE  2: AES   3: 专有加密 
	 * @param encryptKey 加密秘钥，六个中文字符，
	 * @param userName 用户名
	 * @param password 用户密码
	 */
	public void startDownload(int id, String deviceId, int channel, long recordId,
			String recordType, String region, String recordPath, int type,
			String filePath,int encryptMode,String encryptKey,String userName,String password) {
		// 添加开始下载接口log
		Logger.d(tag, "LCSDK startDownload start");
		// This path does not set mIsTls, so it keeps the value from an earlier call. The cloud
		// branch does not read it.
		mDownloadTag++;
		mId = id;
		mHlsType = type;
		mFilePath = filePath;
		mEncryptMode = encryptMode;
		mPSK = encryptKey;
		mUserName = userName;
		mPassWord = password;
		mDeviceSn = deviceId;
		RestApi.getInstance().queryGenerateRecordUrlById(deviceId, channel, recordId, recordType, region, recordPath, mDownloadTag, mId ,myHandler);
	}
	
	public boolean stopDownload(int id) {
		// Raising the tag makes the handler drop any address reply still pending, so a stopped
		// task is not started again afterwards.
		mDownloadTag++;
		Logger.d(tag, "LCSDK_Download stopDownload" + id);
		return DownloadManager.stopDownload(id);
	}
	
}
