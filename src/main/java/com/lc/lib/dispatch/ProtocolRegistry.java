package com.lc.lib.dispatch;

import com.lc.protocol.model.ProtocolInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The protocols that action URLs can name; the application registers them at the start.
 */
public class ProtocolRegistry {
    private static final ProtocolRegistry INSTANCE = new ProtocolRegistry();
    private final List<ProtocolInfo> protocols = new ArrayList<>();

    public static ProtocolRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(ProtocolInfo protocol) {
        protocols.add(protocol);
    }

    public synchronized Collection<ProtocolInfo> getProtocols() {
        return new ArrayList<>(protocols);
    }
}
