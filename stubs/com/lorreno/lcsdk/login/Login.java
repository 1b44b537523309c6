package com.lorreno.lcsdk.login;

import com.lorreno.common.log.Logger;
import com.lorreno.common.login.LoginManager;
import com.lorreno.lcsdk.listener.NetsdkLoginAdapt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the P2P login layer (libnetsdk): logs in to the P2P server (reported to
 * LoginListener) and keeps the devices it is told of, but reaches none of them over P2P: every
 * port lookup gives 0 with the device's error 11 (not reachable), every stream goes through the
 * cloud's relay (stream mode 1), and no NetSDK handle is had through it.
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

    /** devList: a JSON array of {"Sn": ...} (or a single such object). */
    public boolean addDevices(String devList) {
        try {
            for (String sn : serials(devList)) {
                getLoginMgr().addDevice(sn);
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public boolean delDevices(String devList) {
        try {
            for (String sn : serials(devList)) {
                getLoginMgr().delDevice(sn);
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    private static String[] serials(String devList) throws JSONException {
        String text = devList.trim();
        JSONArray list = text.startsWith("[") ? new JSONArray(text) : new JSONArray().put(new JSONObject(text));
        String[] serials = new String[list.length()];
        for (int i = 0; i < list.length(); i++) {
            serials[i] = list.getJSONObject(i).getString("Sn");
        }
        return serials;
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

    /** 1 known (not reachable over P2P), 0 unknown. */
    public int getDevState(String devId) {
        return getLoginMgr().isKnown(devId) ? 1 : 0;
    }

    public int getErrNo(String devId) {
        return getLoginMgr().getErrNo(devId);
    }

    public int getP2PLinkType(String devId) {
        return getLoginMgr().getP2PLinkType(devId);
    }

    public int getP2PPort(String devId, int type) {
        return 0;
    }

    public int getP2PPort(String devId, int channelNo, int type) {
        return 0;
    }

    public int getP2PPort(String params, int[] state, int timeout) {
        if (state != null && state.length > 0) {
            state[0] = 11;
        }
        return 0;
    }

    /** 0 P2P, 1 through the relay. */
    public int getStreamMode(String deviceSn, int channelId, int streamType) {
        return 1;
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
