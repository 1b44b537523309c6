/*
 * Stand-in for the CacheWebView library's interceptor (ren.yale.android.cachewebviewlib), which no
 * registry serves. It keeps the page and user agent that the web view loads; nothing is cached.
 */
package ren.yale.android.cachewebviewlib;

public class WebViewCacheInterceptorInst {
    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();
    private String url;
    private String userAgent;

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    public void loadUrl(String url, String userAgent) {
        this.url = url;
        this.userAgent = userAgent;
    }
}
