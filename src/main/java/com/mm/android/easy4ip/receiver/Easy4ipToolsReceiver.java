/*
 * Handles tool broadcasts in two ways. Both debug actions pass a function number and the extras to
 * DebugFunctionDispatcher. The address-config action switches the entry server: it records the
 * tool launch, enables verbose logging, clears saved server infos and stores the address and
 * request mode. It then chooses an OEM config resource and server environment by matching a hash
 * of the address against known values, loads that config and re-applies server switching.
 */
package com.mm.android.easy4ip.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorreno.lcsdk.LCSDK_Utils;
import com.mm.android.easy4ip.R;
import com.mm.android.easy4ip.debug.DebugFunctionDispatcher;
import com.mm.android.easy4ip.share.session.ServerSwitchHelper;
import com.mm.android.mobilecommon.utils.HashUtils;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.oemconfigmodule.config.OemConfigLoader;
import com.mm.android.services.AppServices;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.easy4ip.dhcommonlib.oem.OEMMoudle;

import java.util.List;

public class Easy4ipToolsReceiver extends BroadcastReceiver {
    public static final String ACTION_CONFIGURATION_DEBUG = "com.android.lc.CONFIGURATION_DEBUG_LOG";
    public static final String ACTION_TEST_FUNC = "com.android.lc.TEST_FUNC";
    public static final String ACTION_ADDRESS_CONFIG = "EASY4IP_TOOLS_ACTION_ADDRESS_CONFIG";

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null || intent.getAction() == null){
            return;
        }
        switch (intent.getAction()){
            case ACTION_TEST_FUNC:
            case ACTION_CONFIGURATION_DEBUG:
                // -1 is used when func_number is absent; both debug actions go to the same
                // dispatcher.
                int functionNum = intent.getIntExtra("func_number", -1);
                DebugFunctionDispatcher.getInstance().dispatch(functionNum, intent.getExtras());
                break;
            case ACTION_ADDRESS_CONFIG:
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    return;
                }
                String utpAddress = extras.getString("utp_address");
                // getInt returns 0 when server_request_mode is absent.
                int serverRequestMode = extras.getInt("server_request_mode");
                // A missing or empty address leaves all settings unchanged.
                if(!TextUtils.isEmpty(utpAddress)){
                    PreferenceHelper.getInstance(context).put("isLaunchAppFromTool", true);
                    LCSDK_Utils.setLogLevel(5);
                    LogUtils.setDebugEnabled(true);
                    // Saved server infos are cleared with null before the new entry server is
                    // stored.
                    AppServices.getServerProvider().saveServerInfos(null);
                    PreferenceHelper.getInstance(context).put("entryServer", utpAddress);
                    PreferenceHelper.getInstance(context).put("serverRequestMode", serverRequestMode);
                    // The hashed entry address selects the matching OEM server configuration
                    String hash = HashUtils.hash(utpAddress, "YOUR_HASH_KEY");
                    // An empty hash skips the environment and config change, though the address
                    // and mode are already saved.
                    if(!TextUtils.isEmpty(hash)){
                        // The default resource is kept for the release match and for unmatched
                        // addresses, which are stored as CUSTOM. Only the testing and dev matches
                        // swap the resource, and each environment is stored as its enum ordinal.
                        int oemConfigResId = R.raw.oem_config_server;
                        if(hash.equalsIgnoreCase("5y5HQ3l4KZmEzsJKOIwMhp+2Ah6cK2/cE8ZEwKUZDxM=")){
                            PreferenceHelper.getInstance(context).put("serverEnvironment", OEMMoudle.ServerEnvironment.RELEASE.ordinal());
                        } else if (hash.equalsIgnoreCase("d854kTOrDyDwdjCpG0IJk84VmZxl/KMJ8QdFc6OJYuY=")
                                || hash.equalsIgnoreCase("mJnr1BnG+zGXG+XWIBZHFZh0bUbaWEsn8IPRyW+H3bc=")
                                || hash.equalsIgnoreCase("FUz3k+nj/H4jFj06z7ZaLqoB4KUya9WcykDu0WCJGYs=")) {
                            oemConfigResId = R.raw.oem_config_server_testing;
                            PreferenceHelper.getInstance(context).put("serverEnvironment", OEMMoudle.ServerEnvironment.TESTING.ordinal());
                        } else if (hash.equalsIgnoreCase("u27HiSagxIL4Mu0QrbZZsBFCpoYgdAYx14xdRTf875Y=")) {
                            oemConfigResId = R.raw.oem_config_server_dev;
                            PreferenceHelper.getInstance(context).put("serverEnvironment", OEMMoudle.ServerEnvironment.DEBUG.ordinal());
                        }else{
                            PreferenceHelper.getInstance(context).put("serverEnvironment", OEMMoudle.ServerEnvironment.CUSTOM.ordinal());
                        }
                        // The chosen config is loaded before ServerSwitchHelper is reset and then
                        // applied with false.
                        OemConfigLoader.load(context.getApplicationContext(), oemConfigResId);
                        ServerSwitchHelper.reset();
                        ServerSwitchHelper.apply(context,false);
                    }
                }
                break;
        }
     }
}
