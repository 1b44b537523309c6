package com.mm.android.services.config;

import android.content.Context;

import com.mm.android.mobilecommon.entity.ServerInfo;

import java.util.List;

/**
 * The platform's server list as the app keeps it.
 */
public interface ServerInfoSource {
    void init(Context context);

    void release();

    void saveServerInfos(List<ServerInfo> serverInfos);

    List<ServerInfo> getServerInfos();
}
