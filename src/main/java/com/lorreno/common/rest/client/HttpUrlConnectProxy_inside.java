/*
 * Java front for a native HTTP client library that is loaded when the class initializes. The
 * native side is addressed through a handle, where 0 means no connection. The constructor splits
 * host and port. createConnection must succeed before setAuth and request do anything. close
 * releases the handle and resets it to 0, after which the object can connect again.
 */
package com.lorreno.common.rest.client;

import com.lorreno.common.log.Logger;

public class HttpUrlConnectProxy_inside {

	private static final String TAG = "lcsdk_HttpUrlConnectProxy_inside";
	/**
	 * Set by createConnection and reset by close; every public method checks it before calling
	 * native code.
	 */
	private long mHandle = 0;
	private int m_iPort;
	private int m_iHttps;
	private String m_strHost;
	
	static {
		// A load failure is only logged, so the class still initializes; the native methods would
		// then throw UnsatisfiedLinkError when called.
		try{
		System.loadLibrary("TelberenClient");
		Logger.d(TAG," TelberenClient 加载成功");
		}
		catch(Throwable e){
			Logger.e(TAG," TelberenClient 库加载异常 " + e.toString());
		}
	}

	private static native long createConnection(String host, int port, int https);
	private static native boolean setAuth(String user,String password,long handle);
	/**
	 * The response object is passed in empty and handed back to the caller afterwards, so its
	 * fields hold only what the native side sets; the boolean reports success.
	 */
	private static native boolean request(long handle,String url,String method, String conentType, String sign, String postBody,boolean supportGzip,HttpUrlConnectProxyResponse_inside rspStr, int timeOutSeconds, int keepAlive);
	private static native void destroy(long handle);	   
	public static native void setCaInfo(boolean enabled,String file);
	   
	   
	public HttpUrlConnectProxy_inside(String host, int https)
	{
		m_iHttps = https;
		// Splits at the first colon, e.g. "api.host:8443" gives host "api.host" and port 8443; a
		// non-numeric port throws NumberFormatException.
		if (host.contains(":")) {//含有端口
			m_strHost = host.substring(0, host.indexOf(":"));
			m_iPort =  Integer.parseInt(host.substring(host.indexOf(":")+1, host.length()));
		}
		else{
			m_strHost = host;
			// Without an explicit port, the default is 80, or 443 when https is positive.
			m_iPort = 80;
			if (https>0) {
				m_iPort = 443;
			}

		}
	   }

	public boolean createConnection(){
		Logger.d(TAG,"HttpUrlConnectProxy_inside createConnection host["+m_strHost +"],port["+m_iPort+"],https["+m_iHttps+"]\n");
		mHandle = createConnection(m_strHost,m_iPort,m_iHttps);
		Logger.d(TAG,"HttpUrlConnectProxy_inside createConnection handle["+mHandle+"]");

		if (0 == mHandle) {
			return false;
		}
		
		return true;
	}
	
	public void setAuth(String user,String password){
		if (0 == mHandle) {
			Logger.e(TAG,"setAuth mHandle is null\n");
			return;
		}
		
		setAuth(user,password,mHandle);
				
	}
	
	/**
	 * Returns null both when no connection exists and when the native request fails, so the caller
	 * cannot tell these apart except through the log.
	 */
	public HttpUrlConnectProxyResponse_inside request(String url, String method, String contentType,String sign, String body,boolean gzip,int timeout,int  keepalive) {
		if (0 == mHandle) {
			Logger.e(TAG,"request mHandle is null\n");
			return null;
		}
		
		HttpUrlConnectProxyResponse_inside resp = new HttpUrlConnectProxyResponse_inside();
		if (!request(mHandle,url,method,contentType,sign,body,gzip,resp,timeout,keepalive)) {
			Logger.e(TAG,"request failed,url[" + url + "]\n");
			return null;
		}

		Logger.d(TAG,"request resp : ["+resp.toString()+"]\n");
		return resp;
	}
	
	public void close(){
		Logger.d(TAG,"request call  closed function \n");
		if (0 == mHandle) {
			Logger.e(TAG,"request mHandle already closed\n");
			return;
		}
		
		destroy(mHandle);
		// Resetting to 0 makes a second close a logged no-op and makes later calls refuse until
		// createConnection runs again.
		mHandle = 0;
	}
	
}
