package com.mm.android.mobilecommon.okhttp.client;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The app's one OkHttp client, for plain HTTP transfers such as picture uploads.
 */
public class HttpClientProvider {
    private static final HttpClientProvider INSTANCE = new HttpClientProvider();
    private final OkHttpClient client = new OkHttpClient();

    public static HttpClientProvider getInstance() {
        return INSTANCE;
    }

    /** A POST of bytes to url. */
    public static Request buildRequest(String url, byte[] bytes) {
        return new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/octet-stream"), bytes)).build();
    }

    public Call newCall(Request request) {
        return client.newCall(request);
    }
}
