/*
 * Opens the terms of service or the privacy policy in the shared web-view activity, taking each
 * address from WebUrlSource and passing on the caller's title.
 */
package com.mm.android.usermodule.provider;

import android.content.Context;
import android.content.Intent;

import com.mm.android.common.customview.CommonWebViewActivity;
import com.mm.android.services.config.WebUrlSource;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.unifiedapimodule.web.ProtocolProvider;

/**
 * Opens the terms and the privacy policy (addresses from the web URL source) in the web page.
 */
public class PolicyProvider implements ProtocolProvider {

    @Override
    public void openServicePolicy(Context context, String title) {
        open(context, UnifiedApi.get(WebUrlSource.class).getTermsUrl(), title);
    }

    @Override
    public void openPrivacyPolicy(Context context, String title) {
        open(context, UnifiedApi.get(WebUrlSource.class).getPrivacyUrl(), title);
    }

    private static void open(Context context, String url, String title) {
        // The address goes in the "url" extra and the title in "WEBTITLE".
        context.startActivity(new Intent(context, CommonWebViewActivity.class).putExtra("url", url).putExtra("WEBTITLE", title));
    }
}
