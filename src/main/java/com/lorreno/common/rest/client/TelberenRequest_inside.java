package com.lorreno.common.rest.client;

import com.lorreno.common.rest.utils.Utils_inside;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * A request of the cloud API. build() fills the URI and body: every API call is a POST of
 * {"id", "method", "params"} to /api/&lt;method&gt;. sign() adds the x-pcs-* headers: the login
 * name, the date (the server answers 412 with its own date when it is stale), a nonce and
 * x-pcs-signature = md5hex(key \n METHOD \n uri \n date \n nonce \n body), where key is the
 * client's password as set (setAuth keeps the MD5 of the password).
 */
public abstract class TelberenRequest_inside {
    public enum Method { GET, POST }

    private String uri;
    private String body = "";
    private Method method = Method.POST;
    private String requestId;
    private int keepAlive = 0;

    public abstract boolean build();

    public abstract TelberenResponse_inside createResponse();

    /**
     * Builds the call of the API method apiMethod with the JSON object json as its params.
     */
    protected boolean buildApi(String apiMethod, String json, String id) {
        try {
            JSONObject call = new JSONObject();
            call.put("id", id == null ? "" : id);
            call.put("method", apiMethod);
            call.put("params", new JSONObject(json));
            uri = "/api/" + apiMethod;
            body = call.toString();
            method = Method.POST;
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public String getUri() {
        return uri;
    }

    public Method getMethod() {
        return method;
    }

    public String getBody() {
        return body;
    }

    public String getContentType() {
        return "application/json; charset=utf-8";
    }

    public boolean isSupportGzip() {
        return true;
    }

    /**
     * Above 0, the request goes through the keep-alive transport (HttpUrlConnectProxy_inside).
     */
    public int isKeepAlive() {
        return keepAlive;
    }

    public void setKeepAlive(int keepAlive) {
        this.keepAlive = keepAlive;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public static String formatDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis));
    }

    private Map<String, String> signHeaders(String httpMethod, String username, String password, String dateStr,
                                            String sessionId, String requestId) {
        String date = dateStr != null ? dateStr : formatDate(System.currentTimeMillis());
        String nonce = UUID.randomUUID().toString();
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("x-pcs-username", username);
        headers.put("x-pcs-date", date);
        headers.put("x-pcs-nonce", nonce);
        headers.put("x-pcs-signature", Utils_inside.md5hex(password + "\n" + httpMethod + "\n" + uri + "\n" + date + "\n" + nonce + "\n" + body));
        if (sessionId != null) {
            headers.put("x-pcs-session-id", sessionId);
        }
        if (requestId != null) {
            headers.put("x-pcs-request-id", requestId);
        }
        return headers;
    }

    public boolean sign(HttpURLConnection conn, String username, String password, String dateStr, String sessionId, String requestId) {
        if (uri == null || username == null || password == null) {
            return false;
        }
        for (Map.Entry<String, String> header : signHeaders(conn.getRequestMethod(), username, password, dateStr, sessionId, requestId).entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        return true;
    }

    /**
     * The same headers as lines "name: value\r\n", for the keep-alive transport.
     */
    public String sign(String uri, String method, String username, String password, String dateStr, String sessionId, String requestId) {
        if (uri == null || username == null || password == null) {
            return null;
        }
        StringBuilder lines = new StringBuilder();
        for (Map.Entry<String, String> header : signHeaders(method, username, password, dateStr, sessionId, requestId).entrySet()) {
            lines.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        return lines.toString();
    }

    /**
     * Signs as the app (key and secret) on behalf of the access token's user.
     */
    public boolean signForThird(HttpURLConnection conn, String username, String password, String appkey, String appsecret,
                                String dateStr, String accessToken) {
        if (!sign(conn, appkey, Utils_inside.md5hex(appsecret), dateStr, null, requestId)) {
            return false;
        }
        conn.setRequestProperty("x-pcs-access-token", accessToken);
        return true;
    }
}
