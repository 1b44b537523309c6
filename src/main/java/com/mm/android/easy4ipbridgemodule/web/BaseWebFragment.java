/*
 * Hosts a BridgeWebView in a fragment with its own title bar, sets it up from the fragment
 * arguments, and passes page events, file-chooser requests, activity results and event-bus
 * messages to the page through a WebBridgeHandler. onCreateView builds the web view, its settings
 * and its clients through initViews, and only then does onViewCreated create jsHandler and load
 * currentUrl, so jsHandler is null before that point. A page's file request waits in fileCallbacks
 * or fileCallback until a camera, gallery or activity result delivers a file, or until
 * cancelFileChooser answers null. Closing goes through finishWithResult, which either posts an
 * event for a main-tab page or tears down the web view, lowers a stored nesting counter and
 * finishes the activity.
 */
package com.mm.android.easy4ipbridgemodule.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.telberen.utils.Base64;
import com.mm.android.mobilecommon.R;
import com.mm.android.mobilecommon.base.PermissionCallback;
import com.mm.android.mobilecommon.common.PermissionHelper;
import com.mm.android.mobilecommon.dialog.BottomMenuDialog;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageType;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.ApPairEvent;
import com.mm.android.mobilecommon.eventbus.event.common.RenameSuccessEvent;
import com.mm.android.mobilecommon.jsbridge.BridgeWebView;
import com.mm.android.mobilecommon.takephoto.app.TakePhotoFragment;
import com.mm.android.mobilecommon.takephoto.model.TImage;
import com.mm.android.mobilecommon.takephoto.model.TResult;
import com.mm.android.mobilecommon.takephoto.uitl.TUriParse;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.mobilecommon.utils.FileUtils;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.webview.WebTitleView;
import com.mm.android.mobilecommon.widget.CommonMenu4Lc;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * webview基类
 */

public class BaseWebFragment extends TakePhotoFragment {

    /**
     * Layout container that receives the web view created in initViews; the web view is not
     * declared in the layout.
     */
    private FrameLayout webContainer;
    private BridgeWebView webView;
    private ProgressBar progressBar;
    private WebTitleView titleView;
    /**
     * Updated in onPageStarted and onReceivedTitle, so after navigation it holds the page now
     * shown, not the argument URL.
     */
    private String currentUrl;
    private String initialUrl;
    private String pageTitle;
    /**
     * When true, the next doUpdateVisitedHistory clears the back stack once and resets the flag.
     */
    private boolean needClearHistory;
    /**
     * Set from IS_ICON_DEFAULT; when false, page events stop changing the right-2 button's
     * visibility.
     */
    private boolean showTitleRight2 = true;
    /**
     * Stored under the preference key "WebViewActivityCount", read in initTitleView and written
     * back lowered by one in finishWithResult; at 1 or more it shows the right-2 button and lets
     * non-OK result codes pass to the activity.
     */
    private int webViewActivityCount = 0;
    /**
     * Created in onViewCreated; the title, resume, activity-result and event paths all call into
     * it.
     */
    private WebBridgeHandler jsHandler;
    private String param;
    private com.mm.android.mobilecommon.logcat.LogcatDialog logDialog;

    /**
     * Handed to the page through notifyActivityResult when request code 10085 returns.
     */
    private String pendingParam;
    private String apId;
    private boolean isNoBackDisplay;
    /**
     * A pending file request from onShowFileChooser, answered once with a Uri array or null and
     * then cleared; used from API 21 onward.
     */
    private ValueCallback<Uri[]> fileCallbacks;
    /**
     * The single-Uri callback used on the branches below API 21, answered once and then cleared in
     * the same way.
     */
    private ValueCallback<Uri> fileCallback;
    /**
     * DCIM folder under the external storage root, computed once when the class loads.
     */
    private static final String dcimDirectory = Environment.getExternalStorageDirectory() + "/DCIM";
    private Uri cameraImageUri;
    private boolean isMainTabWebView;
    /**
     * Set false in onPageStarted and true in onPageFinished, so it is true once the current page
     * has finished loading; the right-1 click uses it to choose between the page handler and the
     * bottom menu.
     */
    private boolean isPageLoading = false;
    private boolean isShareVisible = true;
    private String deviceSnCode;
    private String channelIndex;
    /**
     * Counts rapid taps for showLogDialog, together with lastClickTime in milliseconds.
     */
    private int clickCount = 0;
    private long lastClickTime = 0;


    /**
     * Created before initViews so that the image chooser's camera option can request permission.
     */
    private PermissionHelper permissionHelper;

    /**
     * Sets progressBar from the title view before initViews, because initProgressBar and the
     * chrome client use it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.common_fragment_webview, container, false);
        webContainer = (FrameLayout) view.findViewById(R.id.webView);
        titleView = (WebTitleView) view.findViewById(R.id.title_view);
        progressBar = titleView.getProgressBar();
        permissionHelper = new PermissionHelper(this);
        initViews();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built only now, after initViews has created webView; onWebViewCreated also runs at the
        // end of initWebSettings, so the hook is called from both places.
        jsHandler = WebBridgeHandler.create(webView);
        onWebViewCreated(webView);
        webView.loadUrl(currentUrl);

        WebSettings mWebSettings = webView.getSettings();
        String userAgentString = mWebSettings.getUserAgentString();
        // Gives the cache interceptor the same URL and the user agent, which already carries the
        // suffix added in initWebSettings.
        ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst.getInstance().loadUrl(currentUrl, userAgentString);
    }

    /**
     * Called with false at every page start, so the share button stays hidden unless something
     * shows it again.
     */
    private void setShareVisible(boolean shareVisible) {
        isShareVisible = shareVisible;
        titleView.setTitleRight1LlVisiable(isShareVisible);
    }


    /**
     * The web view must exist before the settings and clients are attached; parseArguments runs
     * last and updates the title view and share button, which were found in onCreateView.
     */
    private void initViews() {
        webView = new BridgeWebView(getActivity(), null);
        webContainer.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initTitleView();
        initProgressBar();
        initWebSettings();
        parseArguments();
    }

    /**
     * Without a "url" argument it returns at once, so currentUrl stays null and every other flag
     * keeps its default.
     */
    private void parseArguments() {
        Bundle bundle = getArguments();
        if (bundle == null || !bundle.containsKey("url")) return;

        // Both device blocks can apply; with CHANNEL_INDEX and ap_id both present, channelIndex
        // and apId are both set and deviceSnCode gets the same value twice.
        if (bundle.containsKey("DEVICE_SNCODE") && bundle.containsKey("CHANNEL_INDEX")) {
            deviceSnCode = bundle.getString("DEVICE_SNCODE");
            channelIndex = bundle.getString("CHANNEL_INDEX");
        }

        if (bundle.containsKey("DEVICE_SNCODE") && bundle.containsKey("ap_id")) {
            deviceSnCode = bundle.getString("DEVICE_SNCODE");
            apId = bundle.getString("ap_id");
        }

        currentUrl = bundle.getString("url");
        // initialUrl keeps the start page while currentUrl follows navigation.
        initialUrl = currentUrl;

        if (bundle.containsKey("IS_SUPORT_SHARE")) {
            setShareVisible(bundle.getBoolean("IS_SUPORT_SHARE"));
        }

        if (bundle.containsKey("IS_ICON_DEFAULT")) {
            setShowTitleRight2(bundle.getBoolean("IS_ICON_DEFAULT"));
        }

        if (bundle.containsKey("title")) {
            // setTitle ignores empty text, so an empty title argument leaves the title unset until
            // the page reports one.
            setTitle(bundle.getString("title", ""));
        }

        if (bundle.containsKey("PARAM")){
            param = bundle.getString("PARAM","");
        }

        if (bundle.containsKey("IS_MAIN_TAB_WEBVIEW")) {
            isMainTabWebView = bundle.getBoolean("IS_MAIN_TAB_WEBVIEW");
        }

        if (bundle.containsKey("IS_WEBVIEW_HOME_NOT_DISPLAY_BACK")) {
            isNoBackDisplay = bundle.getBoolean("IS_WEBVIEW_HOME_NOT_DISPLAY_BACK");
        }
    }

    /**
     * The resId values choose the action: 0 steps back or exits, 1 is the right-1 button, 2 is the
     * right-2 button, 4 is a hidden log trigger.
     */
    private void initTitleView() {
        titleView.setTitleListener(new WebTitleView.OnTitleClickListener() {
            @Override
            public void onTitleClick(int resId) {
                if (resId == 0) {
                    if (canWebViewGoBack()) {
                        webView.goBack();
                    } else {
                        exitPage();
                    }
                } else if (resId == 1) {
                    // Once the page has finished loading, the click goes to the page through
                    // jsHandler; while it loads, the bottom menu opens.
                    if (isPageLoading) {
                        if (jsHandler != null) {
                            jsHandler.onTitleRightClick();
                        }
                    } else {
                        showBottomMenu();
                    }

                } else if (resId == 2) {
                    // At nesting level 0 it finishes with RESULT_OK; otherwise it returns 1000,
                    // and a parent that started this activity with request code 1000 calls
                    // finishWithResult(1000) in turn, so the whole chain of web pages closes.
                    if (webViewActivityCount == 0) {
                        exitPage();
                    } else {
                        finishWithResult(1000);
                    }
                } else if (resId == 4) {
                    // The log trigger works only while the "IsIpVisable" preference is true.
                    boolean isIpVisiable = PreferenceHelper.getInstance(getActivity()).getBoolean("IsIpVisable");
                    if (!isIpVisiable) return;
                    showLogDialog();
                }
            }
        });

        // Read once per view; page events later show right-2 when this is at least 1 or the page
        // has history.
        webViewActivityCount = PreferenceHelper.getInstance(getContext()).getInt("WebViewActivityCount", 0);
        titleView.setTitleRight2LlVisiable(webViewActivityCount >= 1);
    }

    private void initProgressBar() {
        progressBar.setMax(100);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.color_progressbar));
    }

    /**
     * A tap within 1000 ms of the one before raises clickCount, and a slower tap resets it to 0.
     * Since lastClickTime starts at 0, the first tap gives 0 and the next four quick taps give 1
     * to 4, so the dialog opens on the fifth tap with every gap under a second. The dialog is
     * created once and reused.
     */
    private void showLogDialog() {
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - lastClickTime;

        lastClickTime = currentTime;

        if (timeDiff < 1000) {
            clickCount++;
        } else {
            clickCount = 0;
        }

        // 连续快速点击4次后显示日志对话框
        if (clickCount >= 4) {
            clickCount = 0;
            if (logDialog == null) {
                logDialog = new com.mm.android.mobilecommon.logcat.LogcatDialog(getActivity(), R.style.mobile_common_Dialog_No_Title);
            }
            logDialog.show();
        }
    }

    private void initWebSettings() {
        WebSettings settings = webView.getSettings();

        // Appends a fixed token to the default user agent, and onViewCreated reads it back from
        // here.
        String userAgent = settings.getUserAgentString();
        userAgent = userAgent + " Imou";
        settings.setUserAgentString(userAgent);

        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        // With the app cache off and LOAD_NO_CACHE, each load goes to the network and skips the
        // HTTP cache.
        settings.setAppCacheEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        // JavaScript and DOM storage must stay on for the bridge pages to run.
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        // Geolocation data is kept in an app-private directory named "geolocation", created on
        // demand.
        settings.setGeolocationDatabasePath(webView.getContext().getDir("geolocation",
                0).getPath());

        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Creates the legacy cookie sync manager before syncing; getInstance without
        // createInstance throws on older platforms.
        CookieSyncManager.createInstance(getActivity());
        CookieSyncManager.getInstance().sync();

        // Subclasses the bridge client; every override calls super so the bridge's own URL
        // handling still runs.
        webView.setWebViewClient(new com.mm.android.mobilecommon.jsbridge.BridgeWebViewClient(webView) {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                isPageLoading = false;
                setShareVisible(false);
                currentUrl = url;
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                isPageLoading = true;

                // Right-2 is shown when this activity is nested or the page can step back; with
                // isNoBackDisplay, the left button appears only when there is history.
                setTitle(view.getTitle());
                if (showTitleRight2) {
                    titleView.setTitleRight2LlVisiable(webViewActivityCount >= 1 || canWebViewGoBack());
                }

                if (isNoBackDisplay) {
                    titleView.setTitleLeftVisiable((canWebViewGoBack()));
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.debug("pay", url);

                String startPara = "momo://";
                if (url.startsWith(startPara)) {
                    boolean isInstall = isMomoInstalled(getContext());
                    if (isInstall) {
                        Intent payIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(payIntent);
                    } else {
                        showToastRes(R.string.momopay_not_install);
                    }
                    return true;
                } else {
                    LogUtils.debug("pay", "load:" + url);
                    return super.shouldOverrideUrlLoading(view, url);
                }

            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                LogUtils.debug("29217", "onReceivedSslError(BaseWebFragment.java:593)------->>Url="+sslError.getUrl()+"    error="+sslError.getPrimaryError());
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // One-shot: clears the history right after the visit that follows setting
                // needClearHistory.
                if (needClearHistory && view != null) {
                    view.clearHistory();
                    needClearHistory = false;
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);

                // The bar is emptied at 100 so nothing stays filled once the page has loaded.
                if (newProgress == 100) {
                    progressBar.setProgress(0);
                }

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setTitle(title);
                // Reads the URL from the web view here because a title can arrive without a new
                // onPageStarted.
                currentUrl = webView.getUrl();
                if (showTitleRight2) {
                    titleView.setTitleRight2LlVisiable(webViewActivityCount >= 1 || canWebViewGoBack());
                }

                if (isNoBackDisplay) {
                    titleView.setTitleLeftVisiable((canWebViewGoBack()));
                }

            }

            @SuppressLint("NewApi")
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

                fileCallbacks = filePathCallback;

                String[] acceptTypes = null;
                if (fileChooserParams != null) {
                    acceptTypes = fileChooserParams.getAcceptTypes();
                }

                if (acceptTypes != null && acceptTypes.length > 0 && acceptTypes[0].equals("image/*")) {
                    showImageChooser();
                } else {
                    cancelFileChooser();
                }

                return true;
            }

        });

        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returns false so the web view's default long-press handling still runs.
                handleLongClick();
                return false;
            }
        });

        onWebViewCreated(webView);
    }

    public static boolean isMomoInstalled(Context context) {
        Uri uri = Uri.parse("momo://");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        return it.resolveActivity(context.getPackageManager()) != null;
    }

    private void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            pageTitle = title;
            titleView.setTitleCenter(title);
        }
    }

    /**
     * With history it steps back and blocks the back press; otherwise it runs exitPage before
     * returning the superclass result.
     */
    @Override
    public boolean isBackPressBlocked() {
        if (canWebViewGoBack()) {
            webView.goBack();
            return true;
        }
        exitPage();
        return super.isBackPressBlocked();
    }

    private void exitPage() {
        finishWithResult(Activity.RESULT_OK);
    }

    /**
     * Example: with the counter at 2 and resultCode 1000, it stores 1, sets result 1000 and
     * finishes. At 0 the activity always gets RESULT_OK. A 1001 request is dropped when the
     * counter is below 1, and a main-tab page only posts EXIT_MAIN_TAB_WEB, leaving the web view
     * and the activity in place.
     */
    private void finishWithResult(int resultCode) {

        if (resultCode == 1001 && webViewActivityCount < 1) {
            return;
        }

        if (isMainTabWebView) {
            ApPairEvent event = new ApPairEvent(ApPairEvent.EXIT_MAIN_TAB_WEB);
            EventBus.getDefault().post(event);
            return;
        }

        if (webView != null) {
            // Loads a blank page before the subclass hook and the clears, so the page stops
            // showing content while it is torn down.
            webView.loadUrl("about:blank");
            onWebViewDestroy(webView);
            webView.stopLoading();
            webView.clearCache(true);
            webView.clearMatches();
            webView.clearFormData();
            webView.clearHistory();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
        }

        // When the fragment is detached, teardown still happens but the counter is not changed and
        // no activity is finished.
        if (getActivity() == null) return;

        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(getContext());
        // The pre-decrement stores the new lower value, so the next web activity opened reads the
        // right nesting level.
        if (webViewActivityCount >= 1) {
            preferenceHelper.putInt("WebViewActivityCount", --webViewActivityCount);
            getActivity().setResult(resultCode);
        } else {
            getActivity().setResult(Activity.RESULT_OK);
        }


        getActivity().finish();

    }

    private boolean canWebViewGoBack() {
        return webView != null && webView.canGoBack();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
            // pauseTimers pauses JavaScript timers for every WebView in the process, not only this
            // one; onResume turns them back on.
            webView.pauseTimers();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
        // Runs even when webView is null, and relies on onViewCreated having created jsHandler.
        jsHandler.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Answers any pending file request with null before the web view is destroyed, so the page
        // is not left waiting.
        cancelFileChooser();
        if (webView != null) {
            clearCookies();
            webView.clearHistory();
            webView.destroy();
            // Set to null so the later null checks in pause, resume and teardown skip the
            // destroyed view.
            webView = null;
        }
    }

    /**
     * Removes every cookie in the app-wide CookieManager, shared with any other WebView in the
     * process.
     */
    public void clearCookies() {
        if (getActivity() != null) {
            CookieSyncManager.createInstance(getActivity());
            CookieManager.getInstance().removeAllCookie();
        }
    }

    /**
     * Offers camera, album and cancel; the listener tells the items apart by their string resource
     * ids, so each item needs a distinct id. The camera needs CAMERA permission and picks only in
     * onGranted, while the album opens without a permission request.
     */
    private void showImageChooser() {
        if (getFragmentManager() == null) {
            return;
        }
        ArrayList<CommonMenu4Lc> buttonList = new ArrayList<>();

        CommonMenu4Lc fromPhotograph = new CommonMenu4Lc();
        fromPhotograph.setStringId(R.string.device_manager_from_photograph);
        fromPhotograph.setColorId(R.color.c40);
        fromPhotograph.setDrawId(R.drawable.greyline_btn);
        fromPhotograph.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_large));
        buttonList.add(fromPhotograph);


        CommonMenu4Lc fromAlbum = new CommonMenu4Lc();
        fromAlbum.setStringId(R.string.user_account_info_select_from_album);
        fromAlbum.setColorId(R.color.c40);
        fromAlbum.setDrawId(R.drawable.greyline_btn);
        fromAlbum.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_large));
        buttonList.add(fromAlbum);


        CommonMenu4Lc cancelMenu = new CommonMenu4Lc();
        cancelMenu.setStringId(R.string.common_cancel);
        cancelMenu.setColorId(R.color.c40);
        cancelMenu.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_large));
        cancelMenu.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dp_10), 0, 0);
        cancelMenu.setDrawId(R.drawable.greyline_btn);
        buttonList.add(cancelMenu);


        BottomMenuDialog bottomMenuDialog = new BottomMenuDialog();
        bottomMenuDialog.setMenuListener(new BottomMenuDialog.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(CommonMenu4Lc button) {
                if (button.getStringId() == R.string.device_manager_from_photograph) {
                    permissionHelper.requestPermissions(new String[]{Manifest.permission.CAMERA}, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            // The capture target Uri comes from the app provider; the result comes
                            // back through onTakeSuccess.
                            getTakePhoto().pickFromCapture(UnifiedApi.getAppProvider().getCaptureUri());
                        }
                    });

                } else if (button.getStringId() == R.string.user_account_info_select_from_album) {
                    getTakePhoto().pickFromGallery();
                } else if (button.getStringId() == R.string.common_cancel) {
                    cancelFileChooser();
                }

            }

        });
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("BUTTON_KEY_LIST", buttonList);
        bottomMenuDialog.setArguments(bundle);
        bottomMenuDialog.setShowCancel(false);
        bottomMenuDialog.show(getFragmentManager().beginTransaction(), bottomMenuDialog.getClass().getSimpleName());

    }

    @Override
    public void onTakeSuccess(TResult result) {
        super.onTakeSuccess(result);

        Log.e("225650", result.toString());
        TImage image = result.getImage();
        // Prefers the compressed file when the photo library produced one.
        String selectPath = image.isCompressed() ? image.getCompressPath() : image.getOriginalPath();

        handleImagePath(selectPath);
    }

    @Override
    public void onTakeFail(TResult result, String msg) {
        super.onTakeFail(result, msg);
        cancelFileChooser();
    }

    @Override
    public void onTakeCancel() {
        super.onTakeCancel();
        cancelFileChooser();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request-code checks run in order, and the 1000 and contact branches return early, so
        // later branches never see those results.
        if (requestCode == 11 && canWebViewGoBack()) {
            webView.goBack();
        }


        // Passes a child page's 1000 or 1001 result up the chain of nested web activities.
        if (requestCode == 1000 && resultCode == 1000) {
            finishWithResult(1000);
            return;
        } else if (requestCode == 1000 && resultCode == 1001) {
            finishWithResult(1001);
            return;
        }

        if (requestCode == 10085) {
            jsHandler.notifyActivityResult(pendingParam);
        }

        if (requestCode == 29297 && resultCode == Activity.RESULT_OK) {
            handleContactPick(data);
            return;
        }

        // Both cases cancel on any result other than OK; the camera branch delivers cameraImageUri
        // and the gallery branch the returned data Uri.
        switch (requestCode) {
            case 29295:
                if (resultCode != Activity.RESULT_OK) {
                    cancelFileChooser();
                } else {
                    handleFileResult(cameraImageUri);
                }
                break;
            case 29296:
                if (resultCode != Activity.RESULT_OK) {
                    cancelFileChooser();
                } else {
                    handleFileResult(data.getData());
                }
                break;
        }
    }

    /**
     * The first query reads the picked contact's _ID; the second lists that contact's phone rows.
     * Each number keeps only ASCII digits and, when longer than 11, its last 11: for example "+12
     * 345-678-901-23" gives "1234567890123", which becomes "34567890123". Any query failure or an
     * empty first cursor returns without notifying the page.
     */
    private void handleContactPick(final Intent data) {

        if (getActivity() == null) {
            return;
        }
        ContentResolver reContentResolverol = getActivity().getContentResolver();
        Uri contactData = data.getData();
        Cursor cursor = null;
        String contactId = "";
        try {
            cursor = getActivity().managedQuery(contactData, null, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
            } else {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            // The managedQuery cursor is closed here only before ICE_CREAM_SANDWICH; on later
            // versions it is left to the activity.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && cursor != null) {
                cursor.close();
            }
            cursor = null;
        }

        ArrayList<String> phones = new ArrayList<>();
        try {
            cursor = reContentResolverol.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String phoneNumber = cursor.getString(
                            cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    StringBuilder pureNum = new StringBuilder();
                    for (int j = 0; j < phoneNumber.length(); j++) {
                        if (phoneNumber.charAt(j) >= 0x30 && phoneNumber.charAt(j) <= 0x39) {
                            pureNum.append(phoneNumber.charAt(j));
                        }
                    }
                    if (pureNum.length() > 11) {
                        pureNum = new StringBuilder(pureNum.substring(pureNum.length() - 11, pureNum.length()));
                    }
                    phones.add(pureNum.toString());
                }
            } else {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            cursor = null;
        }
        // Unless a query failed, the page receives {"result":[{"phone":...},...]}; with no
        // matching rows the array is empty.
        JSONObject object = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (String phone : phones) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("phone", phone);
                jsonArray.put(jsonObject);
            }
            object.put("result", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The JSON reaches the page through the bridge handler as a plain string.
        final String json = object.toString();
        jsHandler.onContactsPicked(json);
    }

    /**
     * Turns a returned Uri into a file and answers the pending callback with a content Uri from
     * FileUtils. A null file returns silently, a path that is not a regular file cancels, and a
     * missing callback returns without a reply.
     */
    private void handleFileResult(Uri uri) {
        File imageFile = TUriParse.getFileFromUri(uri, getActivity());
        if (imageFile == null) return;

        if (imageFile.isFile()) {

            Uri selectFileUri = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (fileCallbacks == null) return;
                selectFileUri = FileUtils.getUriForFile(getContext(), imageFile);
                Uri[] uriArray = new Uri[]{selectFileUri};
                fileCallbacks.onReceiveValue(uriArray);
                fileCallbacks = null;
            } else {
                if (fileCallback == null) return;
                selectFileUri = FileUtils.getUriForFile(getContext(), imageFile);
                fileCallback.onReceiveValue(selectFileUri);
                fileCallback = null;
            }

        } else {
            cancelFileChooser();
        }
    }

    private void handleImagePath(String path) {
        String newPath = path;
        // Rebases any path containing "/easy4ip" onto the external storage root from that segment
        // on: with root "/sdcard", "/storage/x/easy4ip/a.jpg" becomes "/sdcard/easy4ip/a.jpg".
        if (newPath.contains("/easy4ip")) {
            try {
                String sdcardPath = Environment.getExternalStorageDirectory() + "";

                int start = newPath.indexOf("/easy4ip");
                String subPath = newPath.substring(start);
                newPath = sdcardPath + subPath;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        File imageFile = new File(newPath);
        // From here the path is delivered or cancelled as in handleFileResult.
        if (imageFile.isFile()) {

            Uri selectFileUri = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (fileCallbacks == null) return;
                selectFileUri = FileUtils.getUriForFile(getContext(), imageFile);
                Uri[] uriArray = new Uri[]{selectFileUri};
                fileCallbacks.onReceiveValue(uriArray);
                fileCallbacks = null;
            } else {
                if (fileCallback == null) return;
                selectFileUri = FileUtils.getUriForFile(getContext(), imageFile);
                fileCallback.onReceiveValue(selectFileUri);
                fileCallback = null;
            }

        } else {
            cancelFileChooser();
        }
    }

    /**
     * Answers null only through the callback field that matches the running API level, then clears
     * it.
     */
    private void cancelFileChooser() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (fileCallbacks != null) {
                fileCallbacks.onReceiveValue(null);
                fileCallbacks = null;
            }

        } else {
            if (fileCallback != null) {
                fileCallback.onReceiveValue(null);
                fileCallback = null;
            }
        }
    }

    private void showBottomMenu() {
        // Returns without showing anything when the fragment has no fragment manager.
        if (getFragmentManager() == null) {
            return;
        }

        ArrayList<CommonMenu4Lc> buttonList = new ArrayList<>();

        BottomMenuDialog bottomMenuDialog = new BottomMenuDialog();

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("BUTTON_KEY_LIST", buttonList);
        bottomMenuDialog.setArguments(bundle);
        bottomMenuDialog.setShowCancel(true);
        bottomMenuDialog.show(getFragmentManager().beginTransaction(), bottomMenuDialog.getClass().getSimpleName());

    }

    /**
     * Affects only later page-event updates; the visibility set in initTitleView stays until the
     * next page event.
     */
    public void setShowTitleRight2(boolean showTitleRight2) {
        this.showTitleRight2 = showTitleRight2;
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);

        // Only RenameSuccessEvent codes are handled, compared to the enum names without regard to
        // case; the friendAddResult check stands apart from the if/else chain that follows it.
        if (event instanceof RenameSuccessEvent) {
            if (UniAlarmMessageType.friendAddResult.name().equalsIgnoreCase(event.getCode())) {
                jsHandler.onFriendAddResult();
            }
            if (UniAlarmMessageType.friendAddRequest.name().equalsIgnoreCase(event.getCode())) {
                jsHandler.onFriendAddRequest();
            } else if ("event_message_scan_code_result".equals(event.getCode())) {
                String scanUrl = (String) ((RenameSuccessEvent) event).getData();
                String json = scanUrl;
                // The scanned text is sent to the page Base64-encoded from its bytes in the
                // platform default charset.
                json = Base64.encode(json.getBytes());
                jsHandler.onScanCodeResult(json);
            }
        }
    }

    private void handleLongClick() {
        WebView.HitTestResult result = webView.getHitTestResult();
        if (result == null) {
            return;
        }
        // Only image and image-link hits are looked at.
        int type = result.getType();
        if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            // 获取图片的url
            String url = result.getExtra();
        }
    }

    /**
     * Subclass hook with no default behaviour; it is called at the end of initWebSettings and
     * again in onViewCreated.
     */
    protected void onWebViewCreated(BridgeWebView bridgeWebView) {

    }

    /**
     * Subclass hook called from finishWithResult after the blank page loads and before the caches
     * and clients are cleared; onDestroy does not call it.
     */
    protected void onWebViewDestroy(BridgeWebView bridgeWebView) {

    }
}
