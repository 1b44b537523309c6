/*
 * React Native module named DHBridgeNative whose postNative lets JavaScript dispatch a URL through
 * ActionHelper and get the outcome as a promise. It uses the module's current activity, falling
 * back to ActivityProvider's when there is none. The callback resolves with the result string or
 * rejects with the given code and message.
 */
package com.lc.lib.rn.react;

import android.app.Activity;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.lc.lib.dispatch.util.ActionHelper;
import com.lc.lib.dispatch.util.LogUtil;
import com.lc.lib.rn.dispatch.callback.ResultCallback;
import com.lc.lib.rn.react.helper.ActivityProvider;

public class DHBridgeNative extends ReactContextBaseJavaModule {

    public DHBridgeNative(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "DHBridgeNative";
    }

    @ReactMethod
    public void postNative(String dp, final Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            activity = ActivityProvider.getActivity();
        }
        // The callback settles the promise; it is rejected when no action takes the URL.
        boolean dispatched = ActionHelper.doAction(activity, dp, new ResultCallback() {
            @Override
            public void onResult(String result) {
                LogUtil.tag("lc-").print("callRectNative--->" + result);
                promise.resolve(result);

            }

            @Override
            public void onFail(String code, String msg) {
                promise.reject(code, msg);
            }
        });
        // When no handler accepts the URL, the promise is rejected here with code "-1". Otherwise
        // settling it is left to the callback.
        if (!dispatched) {
            promise.reject("-1", "no action for " + dp);
        }
    }
}
