/*
 * Process-wide SDK setup: loads the netsdk and CommonSDK native libraries and sets a default log
 * level, then routes log settings to Logger, and the level also to LoginManager. It also holds a
 * global save-stream flag and wraps device upgrade and upgrade-progress queries, each resolving
 * the device's upgrade port through LoginManager before calling ClientInterface.
 */
package com.lorreno.lcsdk;

import com.lorreno.common.HttpWsseClient.ClientInterface;
import com.lorreno.common.log.Logger;
import com.lorreno.common.login.LoginManager;

/**
 * 用于开启日志相关的功能
 */
public class LCSDK_Utils {

    /**
     * Global flag with only a getter and setter; false until set.
     */
    private static boolean saveStreamFlag = false;

    public static boolean getSaveStreamFlag(){
        return saveStreamFlag;
    }

    public static void setSaveStreamFlag(boolean flag){
        saveStreamFlag = flag;
    }


    /**
     * 加载netsdk与CommonSDK库，并设置默认log级别
     */
    public static void initSDK() {
        // The libraries load in this order, and since loadLibrary throws on failure, the default
        // level is set only when both load.
        System.loadLibrary("netsdk");
        System.loadLibrary("CommonSDK");
        Logger.d("LCSDK_Utils", "start load CommonSDK\n");
        // 默认log级别
        Logger.setLogLevel(6, "");
    }

    /**
     * 设置log的路径、文件长度及文件个数
     * 
     * @param path log所在的路径 fileSize 文件的长度 fileCount 文件最大的个数
     */
    public static void setLogFile(String path, int fileSize, int fileCount) {
        Logger.setLogFile(path, fileSize, fileCount);
    }

    /**
     * @param loglevel
     *            v方式最低阀值日志等级
     */
    public static void setLogLevel(int loglevel) {
        // The same level goes to Logger and to LoginManager, so both log at one threshold.
        Logger.setLogLevel(loglevel, "");
        LoginManager.getInstance().setLogLevel(loglevel);
    }
    
    /**
     * 拓展设置日志级别
     * @param logLevel
     */
    public static void setExtendLogLevel(int logLevel) {
        Logger.setExtendLogLevel(logLevel);
    }

    /**
     * 设备升级
     */
    public static String upgradeDevice(String url, String deviceSN, String userName, String password) {
        // The port is looked up for the serial on every call rather than stored.
        int port = LoginManager.getInstance().getUpgradePort(deviceSN, 9990, 15000);
        return ClientInterface.upgradeDevice(url, port, false, deviceSN, userName, password);
    }

    /**
     * 查询升级进度
     */
    public static String queryUpgradeProcess(String url, String deviceSN, String userName, String password) {
        int port = LoginManager.getInstance().getUpgradePort(deviceSN, 9990, 15000);
        return ClientInterface.queryUpgradeProcess(url, port, false, deviceSN, userName, password);
    }
}
