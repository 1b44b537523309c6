/*
 * Looks up a module's bundle on a new thread by sending a BundleInfoGet request for the module key
 * through RestApi, then posts the outcome to the main looper. The callback gets onSuccess with the
 * response's RNBundleInfo when RestApi's filtration returns 0. Otherwise it gets onFail with that
 * code and the response's description.
 */
package com.lc.lib.rn.react;

import android.os.Handler;
import android.os.Looper;

import com.lc.lib.dispatch.callback.Callback;
import com.lc.lib.rn.dispatch.protocol.param.StartModuleParams;
import com.lorreno.lcsdk.rest.RestApi;
import com.telberen.client.api.app.rn.BundleInfoGet;

import java.io.IOException;

/**
 * Asks the cloud for the current bundle of a module; the callback runs on the main thread with
 * the RNBundleInfo, or with the error code.
 */
public class RNBundleLoader {

    public static void load(final StartModuleParams params, final Callback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                BundleInfoGet request = new BundleInfoGet();
                request.data.moduleKey = params.getModuleKey();
                BundleInfoGet.Response response = null;
                try {
                    response = RestApi.getInstance().request(request, 10000);
                } catch (IOException e) {
                    // An IOException leaves the response null; filtration then decides the code,
                    // and the failure text becomes "no answer".
                    e.printStackTrace();
                }
                final int code = RestApi.getInstance().filtration(response);
                // A zero code whose response carries no data still ends in onFail, with the code
                // "0".
                final RNBundleInfo info = code == 0 ? response.data : null;
                final String desc = response == null ? "no answer" : response.getApiRetDesc();
                // The handler was made on the main looper, so the callback runs on the main thread
                // even though the request ran on this worker thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (info != null) {
                            callback.onSuccess(info);
                        } else {
                            callback.onFail(String.valueOf(code), desc);
                        }
                    }
                });
            }
        }).start();
    }
}
