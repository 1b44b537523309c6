/*
 * Shows a web page whose URL comes from the launching intent's "url" extra, under a title bar and
 * a progress bar. The title is read from the "WEBTITLE" extra and, when "isTitleFollowHTML" is
 * true, is replaced by the page's own title after each load. The "HELP" extra adds a second right
 * icon that opens "HELP_URL" in a new instance of this same activity. The back key and the left
 * title icon both step back through the WebView history before closing the activity. On destroy, a
 * "cloud_refresh" MessageEvent is posted on the default EventBus when the URL contains
 * "cloudPage.html".
 */
package com.mm.android.common.customview;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.mm.android.common.R;
import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.common.baseclass.MessageEvent;
import com.mm.android.mobilecommon.widget.CommonTitle;

import org.greenrobot.eventbus.EventBus;

public class CommonWebViewActivity extends BaseActivity implements CommonTitle.TitleClickListener {
    private CommonTitle commonTitle;

    private WebView webView;

    private ProgressBar progressBar;

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is set before super.onCreate, so the base onCreate already has the content
        // view in place; keep this order when editing.
        setContentView(R.layout.common_webview);
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        initTitle();
        // The progress bar is looked up after loading starts, but the chrome client reads it only
        // inside its callbacks.
        initWebView();
        progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
    }

    private void initTitle() {
        commonTitle = (CommonTitle) findViewById(R.id.common_webview_title);
        commonTitle.setTitleTextCenter(getIntent().getStringExtra("WEBTITLE"));
        commonTitle.setIconLeft(R.drawable.common_title_back);
        commonTitle.setIconRight(R.drawable.common_title_close);
        commonTitle.setOnTitleClickListener(this);
        // Without the "HELP" extra the flag defaults to false and the second right icon is left in
        // its layout state.
        boolean showHelp = getIntent().getBooleanExtra("HELP", false);
        if (showHelp) {
            commonTitle.setVisibleRight2(View.VISIBLE);
            commonTitle.setIconRight2(R.drawable.common_nav_help_n);
        }
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.common_webview);
        // This may be null if the extra is missing; onDestroy checks for null before using it.
        url = getIntent().getStringExtra("url");
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        // JavaScript and file access are on, and LOAD_NO_CACHE makes every load skip the HTTP
        // cache.
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // At 100 the bar is hidden. For any other value, such as 40, a hidden bar is shown
                // again and set to 40.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
                else {
                    if (View.GONE == progressBar.getVisibility()
                            || View.INVISIBLE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each link is loaded in this same WebView, and returning true tells the WebView
                // that the app has handled the navigation itself.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                super.onReceivedSslError(view, handler, error);
                // On any certificate error the request is cancelled, so the page does not load.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The extra is read again on every page finish. A null page title becomes an empty
                // string.
                boolean isTitleFollowHTML = getIntent().getBooleanExtra("isTitleFollowHTML", false);
                if (isTitleFollowHTML) {
                    commonTitle.setTitleTextCenter(view.getTitle() == null ? "" : view.getTitle());
                }
            }
        });

        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        if(null != url && url.contains("cloudPage.html")){
            // The MessageEvent is created as an anonymous subclass.
            EventBus.getDefault().post(new MessageEvent("cloud_refresh") {});
        }
        // Loading is stopped and the view is hidden before destroy, and all of this happens before
        // super.onDestroy runs.
        webView.stopLoading();
        webView.setVisibility(View.GONE);
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // The back key goes to the previous page while history exists. Only when there is no
            // history does it fall through to the default back handling.
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTitleClick(int viewId) {
        switch (viewId) {
            // close button
            case CommonTitle.ID_RIGHT:
                finish();
                break;
            // help button
            case CommonTitle.ID_RIGHT_2:
                // "HELP" is not set on this intent, so the help page opens without its own help
                // button.
                Intent intent = new Intent();
                intent.putExtra("url", getIntent().getStringExtra("HELP_URL"));
                intent.putExtra("isTitleFollowHTML", false);
                intent.setClass(this, CommonWebViewActivity.class);
                startActivity(intent);
                break;
            // back button
            case CommonTitle.ID_LEFT:
                // Mirrors the back key: it steps back through history first and closes the
                // activity only when nothing is left.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
