package com.mm.android.mobilecommon.entity.rn;

import android.net.Uri;

import com.google.gson.Gson;
import com.lc.lib.dispatch.DispatchManager;
import com.lc.lib.rn.dispatch.protocol.StartModuleProtocol;

/**
 * Opens the home page of a device's React Native panel: the action URL of the start-module
 * protocol for the module's bundle (moduleKey), with the extend param as JSON.
 */
public class StartRNHomeModule<T> {
    private String moduleKey;
    private T extendParam;

    public String getModuleKey() {
        return moduleKey;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    public T getExtendParam() {
        return extendParam;
    }

    public void setExtendParam(T extendParam) {
        this.extendParam = extendParam;
    }

    protected String getModuleName() {
        return "LorreNoOverseas";
    }

    public String getUrl() {
        return Uri.parse(DispatchManager.getInstance().getConfig().getUrlPrefix() + StartModuleProtocol.NAME).buildUpon()
                .appendQueryParameter("moduleKey", moduleKey)
                .appendQueryParameter("moduleName", getModuleName())
                .appendQueryParameter("extendParam", new Gson().toJson(extendParam))
                .build().toString();
    }
}
