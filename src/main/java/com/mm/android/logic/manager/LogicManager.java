package com.mm.android.logic.manager;

import android.content.Context;
import android.os.Message;

import com.mm.android.logic.db.DatabaseHelper;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * Keeps the locally held account data in step with the cloud.
 */
public class LogicManager {
    private static LogicManager instance;
    private final Context context;

    private LogicManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LogicManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new LogicManager(context);
        }
        return instance;
    }

    /**
     * Opens the account's own database (created or upgraded to the current version), then fetches
     * the account's user info again; the account service keeps the answer.
     */
    public void sync() {
        if (!UnifiedApi.getAccountProvider().isLoggedIn()) {
            return;
        }
        DatabaseHelper.getInstance(context);
        UnifiedApi.getAccountProvider().getUserInfo(new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
            }
        });
    }
}
