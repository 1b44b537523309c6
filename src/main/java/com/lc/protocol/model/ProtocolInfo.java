package com.lc.protocol.model;

import android.app.Activity;

import com.lc.lib.dispatch.callback.Callback;

/**
 * One protocol of action URLs: its name (the URL path after the prefix), the type its query
 * parameters are read into, and what it does.
 */
public abstract class ProtocolInfo<P> {
    private final String name;
    private final Class<P> paramType;

    protected ProtocolInfo(String name, Class<P> paramType) {
        this.name = name;
        this.paramType = paramType;
    }

    public String getName() {
        return name;
    }

    public Class<P> getParamType() {
        return paramType;
    }

    public abstract void execute(Activity activity, P param, Callback callback);
}
