/*
 * Holds the outcome of one native HTTP request: status code, status message, body, the raw header
 * block, the server date and session id taken from that block, and two timing values. The native
 * request fills it through the setters, and the client then copies the values through the getters
 * into its own response object.
 */
package com.lorreno.common.rest.client;

import com.lorreno.common.log.Logger;

public class HttpUrlConnectProxyResponse_inside {

	private static final String TAG = "lcsdk_HttpUrlConnectProxyResponse_inside";
	private String  resp_content ="";
	/**
	 * Kept as text; getRespCode parses it, so the empty default makes that getter throw
	 * NumberFormatException if no code was ever set.
	 */
	private String  resp_code ="";
	private String  resp_header ="";
	private String  resp_msg ="";
	private String   m_strSession = "";
	private String   m_strDate = "";
	private int   m_iSslCost = 0;
	private int   m_iApiCost = 0;
	
	public int getApiCost() {
		return m_iApiCost;
	}
	public String getBody() {
		return resp_content;
	}
	public String getDate() {
		return m_strDate;
	}
	public int getRespCode() {
		// Converts the stored text on each call, e.g. "200" gives 200; non-numeric text throws
		// NumberFormatException.
		return Integer.parseInt(resp_code);
	}
	public String getRespMsg() {
		return resp_msg;
	}
	public String getSessionId() {
		return m_strSession;
	}
	public int getSslCost() {
		return m_iSslCost;
	}
	public void setApiCost(int apiCost) {
		m_iApiCost = apiCost;
	}
	public void setRespCode(String code) {
		resp_code = code;
	}
	public void setRespContent(String content) {
		resp_content = content;
	}
	/**
	 * Expects the header block as CRLF-terminated "name: value" lines; names match
	 * case-sensitively and need exactly one space after the colon.
	 */
	public void setRespHeader(String header) {
		Logger.d(TAG," rspHeader : "+ header);
		resp_header = header;
		
		if (resp_header.contains("x-pcs-date: ")) {//x-pcs-date
			int start = resp_header.indexOf("x-pcs-date: ");
			int datestart = start + "x-pcs-date: ".length();
			// The value runs up to the next CRLF, e.g. "x-pcs-date: D\r\n" gives datestart 12 and
			// the value "D"; with no CRLF after the value, indexOf returns -1 and substring
			// throws.
			int dateend = resp_header.indexOf("\r\n", datestart);
			m_strDate = resp_header.substring(datestart, dateend);
		}
		// x-hs-date is read only when x-pcs-date produced no value, so x-pcs-date wins when both
		// are present.
		if (m_strDate.length()<=0 && resp_header.contains("x-hs-date: ")) {//x-hs-date
			int start = resp_header.indexOf("x-hs-date: ");
			int datestart = start + "x-hs-date: ".length();
			int dateend = resp_header.indexOf("\r\n", datestart);
			m_strDate = resp_header.substring(datestart, dateend);			
		}
		
		// Same extraction as the date: the text after the name, up to the next CRLF.
		if (resp_header.contains("x-pcs-session-id: ")) {
			int start = resp_header.indexOf("x-pcs-session-id: ");
			int sessionstart = start + "x-pcs-session-id: ".length();
			int sessionend = resp_header.indexOf("\r\n", sessionstart);
			m_strSession = resp_header.substring(sessionstart, sessionend);
		}

		
	}
	public void setRespMsg(String msg) {
		resp_msg = msg;
	}
	
	public void setSslCost(int sslCost) {
		m_iSslCost = sslCost;
	}
	
	//格式化输出
	@Override
	public String toString() {
		return "HttpUrlConnectProxyResponse_inside{" +
				"resp_content='" + resp_content + '\'' +
				", resp_code='" + resp_code + '\'' +
				", resp_header='" + resp_header + '\'' +
				", resp_msg='" + resp_msg + '\'' +
				", m_strSession='" + m_strSession + '\'' +
				", m_strDate='" + m_strDate + '\'' +
				", m_iSslCost=" + m_iSslCost +
				", m_iApiCost=" + m_iApiCost +
				'}';
	}

}
