/*
 * Shows help by putting the URL provider's FAQ address under the "url" key of a bundle and handing
 * that bundle to the app provider's goWebView with the calling activity.
 */
package com.mm.android.devicemodule.provider;

import android.app.Activity;
import android.os.Bundle;

import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.unifiedapimodule.help.HelpProvider;

/**
 * The help page is the brand's questions-and-answers web page.
 */
public class HelpProviderImpl implements HelpProvider {
    @Override
    public void showHelp(Activity activity) {
        Bundle data = new Bundle();
        data.putString("url", UnifiedApi.getUrlProvider().getFaqUrl());
        UnifiedApi.getAppProvider().goWebView(activity, data);
    }
}
