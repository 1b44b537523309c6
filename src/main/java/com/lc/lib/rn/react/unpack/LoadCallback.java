package com.lc.lib.rn.react.unpack;

/**
 * Told when a bundle file has been loaded, or failed to load.
 */
public interface LoadCallback {
    void onLoadFinished(boolean loaded, String path);
}
