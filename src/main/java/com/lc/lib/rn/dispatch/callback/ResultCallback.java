package com.lc.lib.rn.dispatch.callback;

import com.lc.lib.dispatch.callback.Callback;
import com.lc.lib.dispatch.util.JsonUtil;

/**
 * Hands a dispatched action's result on as text (JSON unless it is text already).
 */
public abstract class ResultCallback implements Callback<Object> {

    public abstract void onResult(String result);

    @Override
    public void onSuccess(Object result) {
        onResult(result == null || result instanceof String ? (String) result : JsonUtil.toJson(result));
    }

    @Override
    public void onFail(String code, String msg) {
    }
}
