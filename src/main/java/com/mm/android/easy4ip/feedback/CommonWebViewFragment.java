/*
 * Adds title-bar navigation to the shared web fragment. The left button steps back in the web
 * history or closes the activity, and the right button closes the activity. The second right
 * button opens the HELP_URL argument in a new web activity. The BridgeWebView is captured in
 * onWebViewCreated and torn down from onDestroy through initViews. Methods that use it must
 * therefore expect null before creation and after teardown.
 */
package com.mm.android.easy4ip.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.easy4ipbridgemodule.web.BaseWebFragment;
import com.mm.android.mobilecommon.common.PermissionHelper;
import com.mm.android.mobilecommon.jsbridge.BridgeWebView;
import com.mm.android.common.customview.CommonWebViewActivity;
import com.mm.android.mobilecommon.widget.CommonTitle;

public class CommonWebViewFragment extends BaseWebFragment implements CommonTitle.TitleClickListener{
    /**
     * Fragment arguments read in onCreate. The second right title button reads HELP_URL from them.
     */
    private Bundle bundle;
    protected BridgeWebView webView2;

    private PermissionHelper helper;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new PermissionHelper(this);
        bundle = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown runs after the base onDestroy. Here initViews releases the web view rather than
        // building anything.
        initViews();
    }

    /**
     * Loading is stopped and the cache cleared before destroy(), and the clients are detached
     * afterwards. Setting the field to null makes later calls to this method and to parseArguments
     * return early.
     */
    protected void initViews() {
        if (webView2 == null) {
            return;
        }
        onWebViewDestroy(webView2);
        webView2.stopLoading();
        webView2.clearCache(true);
        webView2.setVisibility(View.GONE);
        webView2.destroy();
        webView2.setWebChromeClient(null);
        webView2.setWebViewClient(null);
        webView2 = null;
    }

    @Override
    protected void onWebViewCreated(BridgeWebView webView) {
        webView2 = webView;
    }

    /**
     * Always reports the click as handled, even when there is no web view to act on.
     */
    public boolean onLeftClick() {
        parseArguments();
        return true;
    }

    @Override
    public void onTitleClick(int id) {
        switch (id) {
            case CommonTitle.ID_LEFT:
                parseArguments();
                break;
            case CommonTitle.ID_RIGHT:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            case CommonTitle.ID_RIGHT_2:
                Intent intent = new Intent();
                intent.putExtra("url", bundle.getString("HELP_URL"));
                // The help page keeps its own title instead of following the HTML title.
                intent.putExtra("isTitleFollowHTML", false);
                intent.setClass(getActivity(), CommonWebViewActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Back behavior shared by the left button and onLeftClick. It goes back in the web history
     * when it can, otherwise it closes the host activity, and it does nothing once the web view is
     * gone.
     */
    private void parseArguments() {
        if (webView2 == null) {
            return;
        }
        if (webView2.canGoBack()) {
            webView2.goBack();
        } else {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    protected void onWebViewDestroy(BridgeWebView webView) {

    }
}
