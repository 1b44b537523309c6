/*
 * Stores and loads the server list in the app's preferences under the ServerConfig key. Reading
 * returns the stored list. When nothing is stored or the stored list is empty, it builds a default
 * list from OEMMoudle addresses and the P2P key and secret, passes it to AppServices' server
 * provider to save, and returns it.
 */
package com.mm.android.appsupport;

import android.content.Context;

import com.mm.android.mobilecommon.entity.ServerInfo;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.services.AppServices;
import com.mm.android.services.config.ServerInfoSource;
import com.mm.easy4ip.dhcommonlib.oem.OEMMoudle;

import java.util.ArrayList;
import java.util.List;

public class ServerInfoProvider implements ServerInfoSource {
    @Override
    public void release() {
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public void saveServerInfos(List<ServerInfo> serverInfos) {
        PreferenceHelper preferenceUtils = PreferenceHelper.getInstance(AppServices.getAppProvider().getAppContext());
        // If no preference helper is available, the list is dropped without saving.
        if (null != preferenceUtils) {
            preferenceUtils.put("ServerConfig", serverInfos);
        }
    }

    @Override
    public List<ServerInfo> getServerInfos() {
        ArrayList<ServerInfo> serverInfos = null;
        PreferenceHelper preferenceUtils = PreferenceHelper.getInstance(AppServices.getAppProvider().getAppContext());
        if (null != preferenceUtils) {
            // The default is an empty list, and the cast expects the stored value to be an
            // ArrayList.
            serverInfos = (ArrayList<ServerInfo>) preferenceUtils.get("ServerConfig", new ArrayList<ServerInfo>());
        }
        // Nothing stored yet: build the default server list and persist it
        if (null == serverInfos || serverInfos.isEmpty()) {
            serverInfos = new ArrayList<>();
            ServerInfo info = new ServerInfo();
            info.setIp(OEMMoudle.getInstance().getP2pAddress());
            info.setPort(OEMMoudle.getInstance().getP2pPort());
            info.setType("p2p");
            info.setP2pAK(AppServices.getP2pConfig().getAppKey());
            info.setP2pSK(AppServices.getP2pConfig().getAppSecret());
            serverInfos.add(info);
            info = new ServerInfo();
            // The pss entry has no address of its own: an empty ip and port 0, with only the P2P
            // key and secret set.
            info.setIp("");
            info.setPort(0);
            info.setType("pss");
            info.setP2pAK(AppServices.getP2pConfig().getAppKey());
            info.setP2pSK(AppServices.getP2pConfig().getAppSecret());
            serverInfos.add(info);
            // If reading the alarm address or a port throws, the list keeps the entries added so
            // far (two, or three if the iOS entry completed), and that list is still saved.
            try {
                info = new ServerInfo();
                info.setIp(OEMMoudle.getInstance().getAlarmAddress());
                info.setPort(OEMMoudle.getInstance().getIosAlarmPort());
                info.setType("p2p-ios-alarm");
                info.setP2pAK(AppServices.getP2pConfig().getAppKey());
                info.setP2pSK(AppServices.getP2pConfig().getAppSecret());
                serverInfos.add(info);

                info = new ServerInfo();
                info.setIp(OEMMoudle.getInstance().getAlarmAddress());
                info.setPort(OEMMoudle.getInstance().getAndroidAlarmPort());
                info.setType("p2p-android-alarm");
                info.setP2pAK(AppServices.getP2pConfig().getAppKey());
                info.setP2pSK(AppServices.getP2pConfig().getAppSecret());
                serverInfos.add(info);
            } catch (Exception e) {
                e.printStackTrace();

            }
            AppServices.getServerProvider().saveServerInfos(serverInfos);
        }
        return serverInfos;
    }
}
