package com.lc.lib.rn.download;

/**
 * Constants of the React Native bundle downloads.
 */
public class RNConstants {
    /** Why a bundle is downloaded: downLoad opens the module once its bundle is there. */
    public enum DownLoadBundleScene {
        downLoad
    }
}
