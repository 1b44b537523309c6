/*
 * Turns Me tab actions into navigation. onFunctionClick maps an entry's type string to a fragment
 * hosted in BaseSingleFragmentActivity, an activity, an ARouter route or a cloud web page. onClick
 * handles the header and support views. The presenter also loads the avatar with a plain HTTP
 * download on a new thread and posts the decoded bitmap back to the main thread for the view.
 * Unknown types and unknown view ids do nothing.
 */
package com.mm.android.easy4ip.me.presenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mm.android.common.baseclass.BaseSingleFragmentActivity;
import com.mm.android.devicehomemodule.p_devicelist.DeviceListActivity;
import com.mm.android.easy4ip.R;
import com.mm.android.oemconfigmodule.app.AppConfig;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * What the Me tab's entries do: each function type opens its screen.
 */
public class MeTabPresenter implements View.OnClickListener {
    /**
     * Fragment class names, passed as strings to BaseSingleFragmentActivity through its CLASS_NAME
     * extra.
     */
    public static final String LOCAL_FILE_FRAGMENT = "com.mm.android.easy4ip.me.localfile.LocalFileFragment";
    public static final String DOWNLOAD_LIST_FRAGMENT = "com.mm.android.playmodule.downloadmanager.ui.DownloadTaskFragment";
    public static final String FEEDBACK_FRAGMENT = "com.mm.android.easy4ip.feedback.MyFeedbackViewFragment";

    private final Context context;
    private final MeTabView view;
    /**
     * Bound to the main looper so avatar results reach the view on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MeTabPresenter(Context context, MeTabView view) {
        this.context = context;
        this.view = view;
    }

    public void onFunctionClick(String type) {
        // Types are matched exactly and case-sensitively; a null type throws NullPointerException
        // at the switch.
        switch (type) {
            case "LocalFile":
                openFragment(LOCAL_FILE_FRAGMENT);
                break;
            case "DownloadList":
                openFragment(DOWNLOAD_LIST_FRAGMENT);
                break;
            case "MyDevice":
                context.startActivity(new Intent(context, DeviceListActivity.class));
                break;
            case "MoreService":
                openWebPage(UnifiedApi.getUrlProvider().getIftttUrl());
                break;
            case "MyCloud":
                openWebPage(UnifiedApi.getUrlProvider().getPlanUrl());
                break;
            case "AIHumanDetection":
                openWebPage(UnifiedApi.getUrlProvider().getAiDetectionUrl("", ""));
                break;
            case "OrderForm":
                openWebPage(UnifiedApi.getUrlProvider().getOrderUrl());
                break;
            case "Tool":
                ARouter.getInstance().build("/DeviceLogModule/activity/UploadDeviceLogActivity").navigation(context);
                break;
            case "Geofence":
                // Geofence support is checked on each click, and the view decides how to open the
                // settings or explain that they are unsupported.
                if (AppConfig.getInstance().isGeofenceSupported()) {
                    view.openGeofence();
                } else {
                    view.showGeofenceUnsupportedDialog();
                }
                break;
            default:
                break;
        }
    }

    private void openFragment(String className) {
        Intent intent = new Intent(context, BaseSingleFragmentActivity.class);
        intent.putExtra(BaseSingleFragmentActivity.CLASS_NAME, className);
        context.startActivity(intent);
    }

    /** A cloud web page, titled as the page is. */
    private void openWebPage(String url) {
        // An empty WEBTITLE together with isTitleFollowHTML set to true leaves the title to the
        // loaded page.
        ARouter.getInstance().build("/app/activity/MyCloudWebViewActivity").withString("WEBTITLE", "")
                .withString("url", url).withBoolean("isTitleFollowHTML", true).navigation(context);
    }

    /** Downloads the avatar on a worker thread and shows it when it arrives. */
    public void loadAvatar(final String url) {
        // Each call starts its own thread, so results reach showAvatar in the order the downloads
        // finish, not the order of the calls.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                // A failed download posts nothing, so the view is left as it was.
                if (bitmap != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.showAvatar(bitmap);
                        }
                    });
                }
            }
        }).start();
    }

    private static Bitmap download(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten-second limits on both connecting and reading stop a slow server from holding the
            // thread indefinitely.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // try-with-resources closes the stream and finally disconnects, whether decoding
            // succeeds or throws.
            try (InputStream in = connection.getInputStream()) {
                // decodeStream returns null for data it cannot decode, which loadAvatar treats the
                // same as a failure.
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Any error, such as a malformed URL, a timeout or an HTTP failure, yields null.
            return null;
        }
    }

    /**
     * The settings entry, the avatar and the nickname open the account's safety settings; help and
     * support opens the support page in the feedback page.
     */
    @Override
    public void onClick(View v) {
        // All three views open the same page, with false passed to openAccountSafety.
        if (v.getId() == R.id.me_settings || v.getId() == R.id.me_user_photo || v.getId() == R.id.me_nick_name) {
            UnifiedApi.getAccountProvider().openAccountSafety(false);
        } else if (v.getId() == R.id.me_support) {
            // The feedback fragment receives the support page's address in the url extra.
            context.startActivity(new Intent(context, BaseSingleFragmentActivity.class).putExtra(BaseSingleFragmentActivity.CLASS_NAME,
                    FEEDBACK_FRAGMENT).putExtra("url", UnifiedApi.getUrlProvider().getSupportUrl()));
        }
    }
}
