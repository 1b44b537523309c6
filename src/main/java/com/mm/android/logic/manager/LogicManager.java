package com.mm.android.logic.manager;

import android.content.Context;
import android.os.Message;

import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * Keeps the locally held account data in step with the cloud.
 */
public class LogicManager {
    private static LogicManager instance;

    private LogicManager() {
    }

    public static synchronized LogicManager getInstance(Context context) {
        if (instance == null) {
            instance = new LogicManager();
        }
        return instance;
    }

    /** Fetches the account's user info again; the account service keeps the answer. */
    public void sync() {
        if (!UnifiedApi.getAccountProvider().isLoggedIn()) {
            return;
        }
        UnifiedApi.getAccountProvider().getUserInfo(new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
            }
        });
    }
}
