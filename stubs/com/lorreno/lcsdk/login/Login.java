package com.lorreno.lcsdk.login;

import com.lorreno.common.log.Logger;
import com.lorreno.common.login.LoginManager;
import com.lorreno.lcsdk.listener.NetsdkLoginAdapt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the P2P login layer (libnetsdk): logs in to the P2P server (reported to
 * LoginListener) and keeps the devices it is told of (LoginManager). Only a device registered
 * with its LAN address and reached on the simulated LAN gets a P2P port (stream mode 0); for
 * every other one the port lookup gives 0 with error 11 (not reachable) and its streams go
 * through the cloud's relay (stream mode 1). No NetSDK handle is had through it.
 */
public class Login {
    private static final Login instance = new Login();

    public static Login getInstance() {
        return instance;
    }

    public LoginManager getLoginMgr() {
        return LoginManager.getInstance();
    }

    public boolean initSDK() {
        return true;
    }

    public void initNetWorkComponent() {
    }

    public void init(String serverIp, int port, String clientId, int authType, String status, String token, boolean isRelay) {
        initP2PSeverAfterSDK(serverIp, port, clientId, authType, status, token, isRelay);
    }

    public void initP2PSeverAfterSDK(String serverIp, int port, String clientId, int authType, String status, String token, boolean isRelay) {
        boolean ok = token != null && !token.isEmpty();
        LoginListener.getInstance().onLoginResult(ok ? 0 : -1, ok ? "" : "no token", 0);
    }

    public void initWithoutSrv(String clientId, String status, boolean isRelay) {
    }

    public void uninit() {
        getLoginMgr().delAllDevices();
    }

    public void NotifyLoginResult(String result) {
        Logger.d("LCSDK_Login", "login result " + result);
    }

    public void SetNetSDKLogin(NetsdkLoginAdapt login) {
    }

    public void setClientId(String clientId) {
    }

    public void setMaxDeviceNum(int max) {
    }

    public boolean setSessionInfo(short sessionId, String sessionKey, short sessionPort, String sessionHost, String token) {
        return true;
    }

    /** devList: a JSON array of {"Sn", "Type", and for a LAN device "IP", "Port", "User", "Pwd"}. */
    public boolean addDevices(String devList) {
        try {
            JSONArray list = devices(devList);
            for (int i = 0; i < list.length(); i++) {
                getLoginMgr().addDevice(list.getJSONObject(i));
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public boolean delDevices(String devList) {
        try {
            JSONArray list = devices(devList);
            for (int i = 0; i < list.length(); i++) {
                getLoginMgr().delDevice(list.getJSONObject(i).getString("Sn"));
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    private static JSONArray devices(String devList) throws JSONException {
        String text = devList.trim();
        return text.startsWith("[") ? new JSONArray(text) : new JSONArray().put(new JSONObject(text));
    }

    public void delAllDevices() {
        getLoginMgr().delAllDevices();
    }

    public boolean disConnectAll() {
        return true;
    }

    public boolean reConnectAll() {
        return true;
    }

    public void notifyConnectionChange() {
    }

    public String getDevLogInfo(String devId) {
        return "{\"Sn\":\"" + devId + "\",\"P2P\":" + getDevState(devId) + "}";
    }

    /** 2 reachable, 1 known but not reachable, 0 unknown. */
    public int getDevState(String devId) {
        return getLoginMgr().isReachable(devId) ? 2 : getLoginMgr().isKnown(devId) ? 1 : 0;
    }

    public int getErrNo(String devId) {
        return getLoginMgr().getErrNo(devId);
    }

    public int getP2PLinkType(String devId) {
        return getLoginMgr().getP2PLinkType(devId);
    }

    public int getP2PPort(String devId, int type) {
        return getLoginMgr().getPort(devId);
    }

    public int getP2PPort(String devId, int channelNo, int type) {
        return getLoginMgr().getPort(devId);
    }

    /** params: {"Sn": ...}; state[0] gets the device's error (0, or 11 not reachable). */
    public int getP2PPort(String params, int[] state, int timeout) {
        String sn = params;
        try {
            sn = new JSONObject(params).optString("Sn", params);
        } catch (JSONException e) {
            // a bare serial
        }
        if (state != null && state.length > 0) {
            state[0] = getLoginMgr().isReachable(sn) ? 0 : 11;
        }
        return getLoginMgr().getPort(sn);
    }

    /** 0 P2P, 1 through the relay. */
    public int getStreamMode(String deviceSn, int channelId, int streamType) {
        return getLoginMgr().isReachable(deviceSn) ? 0 : 1;
    }

    public long getNetSDKHandler(String devIdOrParams, int channelOrTimeout, boolean reconnect) {
        return 0;
    }

    public long getNetSDKHandler(String deviceSn, String userName, String password, String domain, int timeout, long context) {
        return 0;
    }

    public long tryNetSDKConnect(String devId, int channel, boolean setByApp, int[] reserved) {
        return 0;
    }
}
