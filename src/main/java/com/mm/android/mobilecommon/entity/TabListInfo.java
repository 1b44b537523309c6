package com.mm.android.mobilecommon.entity;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mm.android.mobilecommon.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/** The main page's tabs as last configured, cached as JSON under TAB_LIST_CACHE. */
public class TabListInfo {
    public static class TabListBean {
        private String iconName;

        public String getIconName() {
            return iconName;
        }
    }

    /** The cached tabs; empty when none was cached. */
    public static List<TabListBean> getTabListFormCache(Context context) {
        String json = PreferenceHelper.getInstance(context).getString("TAB_LIST_CACHE", "");
        List<TabListBean> tabs = json.isEmpty() ? null : new Gson().<List<TabListBean>>fromJson(json, new TypeToken<List<TabListBean>>() {
        }.getType());
        return tabs == null ? new ArrayList<TabListBean>() : tabs;
    }
}
