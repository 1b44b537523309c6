/*
 * Client for a signed REST API with two transports. request and requestOnce use HttpURLConnection,
 * while requestEx and requestOnceEx use the native proxy. Host, credentials, session and app keys
 * are stored by the setters and read on every attempt, so they must be set before requesting. Each
 * attempt builds and signs the request, sends it, and copies the code, message, body, session id,
 * server date and timings into a response created by the request object. A 412, or a 401 on a
 * /device URI, is retried once with the server's date. A reflection-based overload maps a
 * RequestData object to its enclosing request class and records failures per thread.
 */
package com.lorreno.common.rest.client;

import com.lorreno.common.log.Logger;
import com.lorreno.common.rest.utils.BaseLogger_inside;
import com.lorreno.common.rest.utils.Utils_inside;
import com.lorreno.common.rest.utils.ssl.TrustAllX509TrustManager_inside;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class TelberenClient_inside {
	


	private static class SingletonHolder {
		/**
		 * Created once, when the holder class is first touched; if creation or init throws, the
		 * trace is printed and context stays null.
		 */
		private static SSLContext context = null;

		static{
			try {
				context = SSLContext.getInstance("TLS");
				context.init(null, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * protoType is compared against these values to choose https; a host ending in ":443" uses
	 * https regardless.
	 */
	public static int PROTO_HTTP = 0;
	public static int PROTO_HTTPS = 1;
	
	private BaseLogger_inside logger = TelberenClientEnvironment_inside.getLogger();
	
	private String host;
	private String username = "";
	private String password = "";
	private String sessionid = null;
	private int protoType;
	private String appkey = "";
	private String appsecret = "";
	private String accessToken = "";
	
	/**
	 * Per-thread, so concurrent callers of request(Object, int) each see only their own last
	 * failure; a successful call does not reset them, so a value may come from an earlier failure
	 * on the same thread.
	 */
	private ThreadLocal<Integer> errorCode = new ThreadLocal<Integer>();
	private ThreadLocal<String> errorDesc = new ThreadLocal<String>();
	
	/**
	 * dateStr is null on the first attempt and carries the server date on a retry; returns null
	 * when building or signing fails.
	 */
	private TelberenResponse_inside requestOnce(TelberenRequest_inside httpRequest, int timeout, String dateStr) throws IOException {
		TelberenResponse_inside rst;
		if (!httpRequest.build()) {
			Logger.e("LCSDK", "request build fail.");
			return null;
		}
		Logger.d("HttpRequest", httpRequest.getBody().toString());
		Logger.i("LCSDK", "Request : " + httpRequest.getUri());
		HttpURLConnection conn;
		
	    //设置重定向　
	    HttpURLConnection.setFollowRedirects(true);
	    // These setters are static, so they change redirect handling for every connection in the
	    // process, not just this one.
	    HttpsURLConnection.setFollowRedirects(true);
		long t_now;
		NoSSLv3SocketFactory ssl_factory=null;

    	// A new factory per call; its getSslEnd is read after the response to compute ssl_cost
    	// against this call's start time.
    	ssl_factory = new NoSSLv3SocketFactory();

		
		if (host.endsWith(":443")||protoType==PROTO_HTTPS) {
			URL url = new URL("https://"+host+httpRequest.getUri());
			HttpsURLConnection httpsConn = (HttpsURLConnection)url.openConnection();
			
			httpsConn.setSSLSocketFactory(ssl_factory);

			conn = httpsConn;
			
		} else {
			URL url = new URL("http://"+host+httpRequest.getUri());
			conn = (HttpURLConnection)url.openConnection();
		}
		
		// Any method other than GET or POST is sent as GET; only POST gets a Content-Type.
		switch(httpRequest.getMethod()) {
		case GET:
			conn.setRequestMethod("GET");
			break;
		case POST:
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", httpRequest.getContentType());
			break;
		default:
			conn.setRequestMethod("GET");
			break;
		}
	
		// The signing scheme follows the global user type from the environment: lorreNo signs with
		// username, password and session id, while any other type uses app key, app secret and
		// access token.
		if (TelberenClientEnvironment_inside.getClient_ua_user() == TelberenClientEnvironment_inside.User.lorreNo) {
			if (!httpRequest.sign(conn, username, password, dateStr, sessionid,httpRequest.getRequestId())) {
				Logger.e("LCSDK", "sign request sign fail");
				return null;
			}
		} else {
			if (!httpRequest.signForThird(conn, username, password, appkey, appsecret, dateStr,accessToken)) {
				Logger.e("LCSDK", "signForThird request sign fail.");
				return null;
			}
		}
		
		// Applied to both connect and read, in milliseconds; zero or a negative value leaves the
		// connection defaults.
		if (timeout > 0) {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
		}

		//添加Accept-Encoding
		conn.setRequestProperty("Accept-Encoding", "gzip");
        //关闭长连接
		conn.setRequestProperty("Connection", "close");

		// The start time is taken just before getOutputStream or connect, so both costs include
		// connection setup.
		StringBuffer body = new StringBuffer();
		Logger.d("LCSDK", "rest request Method["+conn.getRequestMethod()+"]");
		if (conn.getRequestMethod() == "POST") {

			conn.setDoOutput(true);
			 t_now = System.currentTimeMillis();
			OutputStream os = conn.getOutputStream();
			try {
				os.write(httpRequest.getBody().getBytes("UTF-8"));
			} finally {
				os.close();
			}
			
		}
		else{
			 t_now = System.currentTimeMillis();
			conn.connect();
		}
		
		String utf8body = "";
		int responseCode = conn.getResponseCode();
		long t_now1 = System.currentTimeMillis();
		//ssl耗时统计
		long ssl_cost = ssl_factory.getSslEnd()-t_now;
		//总耗时统计
		long api_cost = t_now1-t_now;
		// For example, a start at 1000 ms, an SSL end at 1120 and a response at 1400 give ssl_cost
		// 120 and api_cost 400.
		logger.d("httpRequest code:["+responseCode+"]");

		// The body is read only for 200; any other code leaves it empty. readLine drops line
		// breaks, so "a\nb" is stored as "ab".
		if (responseCode == HttpURLConnection.HTTP_OK) {

			InputStream is = null;
			is = conn.getInputStream();
			// The stream is decompressed only when the server's Content-Encoding mentions gzip,
			// which the Accept-Encoding header above invites.
			if (conn.getContentEncoding()!=null && conn.getContentEncoding().contains("gzip")) {
				is = new GZIPInputStream(conn.getInputStream());
			}
			BufferedReader bufferReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

			String line = "";
			try {
				while ((line = bufferReader.readLine()) != null) {
					body.append(line);
				}
			} finally {
				bufferReader.close();
			}
			utf8body = body.toString();

		} else {
			Logger.e("LCSDK", "httpRequest error code:" + responseCode);
		}

		rst = httpRequest.createResponse();
		rst.setCode(conn.getResponseCode());
		rst.setDesc(conn.getResponseMessage());
		rst.setBody(utf8body);
		rst.setSessionId(conn.getHeaderField("x-pcs-session-id"));
		// The response type names the header that carries the server date; the stored date changes
		// only when that header is present.
		String date = conn.getHeaderField(rst.getDateHeader());
		if (date != null) {
			rst.setDateStr(date);
		}
		rst.setSslTime(ssl_cost);
		rst.setTotalTime(api_cost);
		conn.disconnect();
		return rst;
	}

	/**
	 * Same flow as requestOnce over the native proxy, except that signing returns a value for the
	 * proxy to send and always uses the username/password/session scheme, whatever the global user
	 * type.
	 */
	private TelberenResponse_inside requestOnceEx(TelberenRequest_inside httpRequest, int timeout, String dateStr) throws IOException {
		TelberenResponse_inside rst;
		if (!httpRequest.build()) {
			logger.e("request build fail.");
			return null;
		}
		logger.i("Request : " + httpRequest.getUri());
		
		// A new proxy per attempt; once createConnection succeeds, every exit path calls close, so
		// no native handle outlives the call.
		HttpUrlConnectProxy_inside conn = new HttpUrlConnectProxy_inside(this.host,this.protoType);
		String method_type = "GET";
		String url = "";
		String CT = null;
		if (this.host.endsWith(":443")||this.protoType==PROTO_HTTPS) {	
			
			url = "https://"+this.host+httpRequest.getUri();

		}else{
			url = "http://"+this.host+httpRequest.getUri();
		}
		switch(httpRequest.getMethod()) {
		case GET:
			method_type = "GET";
			break;
		case POST:
			method_type = "POST";
			CT = httpRequest.getContentType();
			break;
		default:
			method_type = "GET";
			break;
		}
		String sign = null;
		// An empty or null signature aborts before any connection is made.
		sign = httpRequest.sign(httpRequest.getUri(),method_type,username, password, dateStr, sessionid,httpRequest.getRequestId());

		if (sign==null || sign.length()<=0) {
			logger.e("request sign fail.");
			return null;
		}
		
		if (!conn.createConnection()) {
			logger.e("request createConnection fail.");
			return null;
		}
		
		conn.setAuth(username, password);
		HttpUrlConnectProxyResponse_inside rsp = conn.request(url, method_type, CT, sign, httpRequest.getBody(), httpRequest.isSupportGzip(),timeout,httpRequest.isKeepAlive());
		if (rsp==null) {
			logger.e("request failed\n");
			conn.close();
			return null;
		}
		// The code arrives as text and is parsed here, so a response without a code throws
		// NumberFormatException.
		int responseCode = rsp.getRespCode();
		logger.d("httpRequest code:["+responseCode+"]");
		if (responseCode == HttpURLConnection.HTTP_OK) {
			logger.d("full response body: "+rsp.getBody());
		} else {
			logger.e( "httpRequest error code:" + responseCode);
		}
	
		rst = httpRequest.createResponse();
		rst.setCode(rsp.getRespCode());
		rst.setDesc(rsp.getRespMsg());
		rst.setBody(rsp.getBody());
		rst.setSessionId(rsp.getSessionId());
		// getDate returns an empty string rather than null when no date header was found, so
		// setDateStr runs on every attempt here.
		String date = rsp.getDate();
		if (date != null) {
			rst.setDateStr(date);
		}
		rst.setSslTime(rsp.getSslCost());
		rst.setTotalTime(rsp.getApiCost());
		conn.close();
		return rst;
	}	
	
	public int getErrorCode() {
		Integer code = this.errorCode.get();
		// 0 means no error has been recorded on this thread.
		return code == null ? 0 : code;
	}
	
	public String getErrorDesc() {
		return this.errorDesc.get();
	}
	
	/**
	 * Makes at most two attempts: a retry happens only for 412, or for 401 on a URI starting with
	 * "/device", and only when the first response carried a date. parse runs only on a final 200.
	 * The result is cast unchecked to T, so a wrong T fails at the caller.
	 */
	public <T extends TelberenResponse_inside> T request(TelberenRequest_inside httpRequest, int timeout) throws IOException {
		TelberenResponse_inside rst = requestOnce(httpRequest, timeout, null);
		if (rst != null) {
			if (rst.getCode() == 412) {
				if (rst.getDateStr() != null) {
					Logger.w("LCSDK", "Response 412, request again with date[" + rst.getDateStr() + "]");
					rst = requestOnce(httpRequest, timeout, rst.getDateStr());
				}
			} else if (rst.getCode() == 401 && httpRequest.getUri().startsWith("/device")) {
				if (rst.getDateStr() != null) {
					Logger.w("LCSDK", "Dms response 401, request again with date[" + rst.getDateStr() + "]");
					rst = requestOnce(httpRequest, timeout, rst.getDateStr());
				}
			}
			if (rst != null) {
				Logger.i("LCSDK", "Response: " + rst.getCode() + " " + rst.getDesc());
				if (rst.getCode() == 200) {
					rst.parse();
				}
			}
		}
		
		return (T) rst;
	}
	
	@SuppressWarnings("unchecked")
	public <T> T request(Object input, int timeout) throws IOException {
		String requestDataName = input.getClass().getName();
		// The input must be a nested class named RequestData, e.g. com.x.GetFoo$RequestData leads
		// to com.x.GetFoo being loaded, created through its no-arg constructor and given the input
		// in its public data field.
		if (!requestDataName.endsWith("$RequestData")) {
			this.errorCode.set(-1);
			this.errorDesc.set("wrong input object");
			return null;
		}
		String requestName = requestDataName.substring(0, requestDataName.length() - "$RequestData".length());
		try { 
			@SuppressWarnings("rawtypes")
			Class cl = Class.forName(requestName);
			TelberenRequest_inside request = (TelberenRequest_inside)cl.newInstance();
			Field data_field = request.getClass().getField("data");
			data_field.set(request, input);
			TelberenResponse_inside rst = request(request, timeout);
			if (rst != null) {
				if (rst.getCode() == 200) {

					// An HTTP 200 counts as success only if the API return code is 1000 or 0; the
					// response's public data field is then returned.
					if(rst.getApiRetCode() == 1000 || rst.getApiRetCode() == 0){
						Field data_field2 = rst.getClass().getField("data");
						Object rst_obj = data_field2.get(rst);
						return (T)rst_obj;
					} else {
						this.errorCode.set(rst.getApiRetCode());
						this.errorDesc.set(rst.getApiRetDesc());
					}
				}else {
					this.errorCode.set(rst.getCode());
					this.errorDesc.set(rst.getDesc());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.errorCode.set(-1);
			this.errorDesc.set(e.toString());
		}
		// Also reached when request returned null after a build or sign failure; in that case no
		// error code is recorded.
		return null;
	}
	
	/**
	 * The same retry and parse rules as request, over the native transport.
	 */
	public <T extends TelberenResponse_inside> T requestEx(TelberenRequest_inside httpRequest, int timeout) throws IOException {
		TelberenResponse_inside rst = requestOnceEx(httpRequest, timeout, null);
		if (rst != null) {
			if (rst.getCode() == 412) {
				if (rst.getDateStr() != null) {
					Logger.w("LCSDK", "requestEx Response 412, request again with date[" + rst.getDateStr() + "]");
					rst = requestOnceEx(httpRequest, timeout, rst.getDateStr());
				}
			} else if (rst.getCode() == 401 && httpRequest.getUri().startsWith("/device")) {
				if (rst.getDateStr() != null) {
					Logger.w("LCSDK", "requestEx Dms response 401, request again with date[" + rst.getDateStr() + "]");
					rst = requestOnceEx(httpRequest, timeout, rst.getDateStr());
				}
			}
			if (rst != null) {
				Logger.i("LCSDK", "Response: " + rst.getCode() + " " + rst.getDesc());
				if (rst.getCode() == 200) {
					rst.parse();
				}
			}
		}
		
		return (T) rst;
	}
	
	public void setAuth(String username, String password) {
		this.username = username;
		// Stores the lowercase hex MD5 of the password; setAuthWithMd5 stores its value as given,
		// and setDomainAuth joins domain and user name as "domain/user".
		this.password = Utils_inside.md5hex(password).toLowerCase(Locale.US);
	}
	
	public void setAuthWithMd5(String username, String password) {
		this.username = username;
		this.password = password;
	}
	
	public void setDomainAuth(String domain, String username, String password) {
		this.username = domain + "/" + username;
		this.password = password;
	}
	
	public void setHost(String host,int protocolType) {
		this.host = host;
		this.protoType = protocolType;
		// Also hands the host to the trust manager through a static setter, so that value is
		// shared by all clients.
		TrustAllX509TrustManager_inside.setHost(this.host);
	}

	public void setHost(String host,int protocolType, TelberenClientEnvironment_inside.User client_ua_user) {
		this.host = host;
		this.protoType = protocolType;
		// The user type is global and decides which signing scheme requestOnce uses for every
		// client.
		TelberenClientEnvironment_inside.setClient_ua_user(client_ua_user);
		TrustAllX509TrustManager_inside.setHost(this.host);
	}
	
	public void setSessionId(String sessionid) {
		this.sessionid = sessionid;
	}
	
	/**
	 * These values are used only by the signForThird path in requestOnce.
	 */
	public void setUserAuthInfo(String appkey,String appsecret,String access_token){
		this.accessToken = access_token;
		this.appkey = appkey;
		this.appsecret = appsecret;
	}

}
