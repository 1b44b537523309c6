/*
 * Handles the "rn/startModule" action. It first asks RNBundleLoader for the module's current
 * bundle information. On success it starts RNBundleDownloader in the downLoad scene, which fetches
 * the bundle file if needed and then opens the module. The caller's callback mirrors only the
 * lookup, so it hears success once the download has been started, not once the module is open.
 */
package com.lc.lib.rn.dispatch.protocol;

import android.app.Activity;

import com.lc.lib.dispatch.callback.Callback;
import com.lc.lib.rn.dispatch.protocol.param.StartModuleParams;
import com.lc.lib.rn.download.RNBundleDownloader;
import com.lc.lib.rn.download.RNConstants;
import com.lc.lib.rn.react.RNBundleInfo;
import com.lc.lib.rn.react.RNBundleLoader;
import com.lc.protocol.model.ProtocolInfo;

/**
 * Opens a React Native module: looks up its bundle, then downloads it and starts the RN host.
 */
public class StartModuleProtocol extends ProtocolInfo<StartModuleParams> {
    public static final String NAME = "rn/startModule";

    public StartModuleProtocol() {
        super(NAME, StartModuleParams.class);
    }

    @Override
    public void execute(final Activity activity, final StartModuleParams param, final Callback callback) {
        RNBundleLoader.load(param, new Callback() {
            @Override
            public void onSuccess(Object result) {
                // The cast holds because RNBundleLoader reports success only with an RNBundleInfo.
                RNBundleDownloader.startDownload(activity, RNConstants.DownLoadBundleScene.downLoad, param, (RNBundleInfo) result);
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFail(String code, String msg) {
                // A failed lookup passes its code and text through unchanged, and nothing is
                // downloaded.
                if (callback != null) {
                    callback.onFail(code, msg);
                }
            }
        });
    }
}
