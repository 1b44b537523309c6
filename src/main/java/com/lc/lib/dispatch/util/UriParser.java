package com.lc.lib.dispatch.util;

import android.net.Uri;

import com.lc.lib.dispatch.DispatchManager;
import com.lc.lib.dispatch.bean.UriBean;

/**
 * Tells action URLs ("prefix" + protocol + "?" + query) from other deep links and takes them apart.
 */
public class UriParser {

    /** A URL with a scheme that is not the action prefix is a deep link for the system. */
    public static boolean isNativeUrl(String url) {
        return Uri.parse(url).getScheme() != null
                && !url.startsWith(DispatchManager.getInstance().getConfig().getUrlPrefix());
    }

    public static UriBean parse(String url, String urlPrefix) {
        if (!url.startsWith(urlPrefix)) {
            return null;
        }
        String rest = url.substring(urlPrefix.length());
        int query = rest.indexOf('?');
        String protocol = query < 0 ? rest : rest.substring(0, query);
        if (protocol.isEmpty()) {
            return null;
        }
        return new UriBean(url, protocol, query < 0 ? "" : rest.substring(query + 1));
    }
}
