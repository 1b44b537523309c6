package com.mm.android.unifiedapimodule.web;

import android.content.Context;

/**
 * The platform's terms of service and privacy policy pages, opened under the given title.
 */
public interface ProtocolProvider {
    void openServicePolicy(Context context, String title);

    void openPrivacyPolicy(Context context, String title);
}
