/*
 * Holds the identity and credentials of one playback device: its id, encrypt flag, password, RTSP
 * credentials, Easy4ip and P2P flags, and a salt. LCChannel reads and writes most of these through
 * its own device reference. isSame matches two devices by id alone.
 */
package com.lorreno.videoview;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mm.android.mobilecommon.utils.CryptoUtils;

public class LCDevice extends LCPlaySource {
    private String did;
    private boolean mIsEncrypt;
    /**
     * Marked transient, so the Gson output of toString leaves these passwords out.
     */
    private transient String mPassword;
    private transient String mRTSPAuthPassword;//RTSP鉴权
    private String mRTSPAuthUserName;//RTSP鉴权
    private int mEasy4ipPlatfrom = 2;//easy4ip的平台
    private boolean isEasy4ip = false;
    private boolean isP2PDevice= false;
    private String mSalt;//加密盐值

    /**
     * When encrypted and no password is given, the password defaults to the device id; otherwise
     * it stays null.
     */
    public LCDevice(String did, boolean isEncrypt) {
        this.did = did;
        mIsEncrypt = isEncrypt;
        if (mIsEncrypt) {
            mPassword = did;
        }
    }

    public LCDevice(String did, boolean isEncrypt, String mPassword) {
        this.did = did;
        mIsEncrypt = isEncrypt;
        this.mPassword = mPassword;
    }

    public LCDevice(String did, boolean isEncrypt, String password, String salt) {
        this.did = did;
        mIsEncrypt = isEncrypt;
        mPassword = password;
        // A null or empty salt is stored as is; any other salt is decrypted with the device id as
        // key.
        mSalt = TextUtils.isEmpty(salt) ? salt :  CryptoUtils.decrypt(salt,did);
    }

    @Override
    public String toString() {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        return gson.toJson(this);
    }

    public String getRTSPAuthPassword() {
        return mRTSPAuthPassword;
    }

    public void setRTSPAuthPassword(String mRTSPAuthPassword) {
        this.mRTSPAuthPassword = mRTSPAuthPassword;
    }

    /**
     * Package-private, so these accessors are reachable from LCChannel in the same package.
     */
    String getRTSPAuthUserName() {
        return mRTSPAuthUserName;
    }

    void setRTSPAuthUserName(String mRTSPAuthUserName) {
        this.mRTSPAuthUserName = mRTSPAuthUserName;
    }

    public String getDeviceId() {
        return did;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getPassword() {
        return mPassword;
    }

    public boolean isEncrypt() {
        return mIsEncrypt;
    }

    public boolean isEasy4ip() {
        return isEasy4ip;
    }

    public void setEasy4ip(boolean easy4ip) {
        isEasy4ip = easy4ip;
    }

    @Override
    public boolean isSame(PlaybackCamera playbackCamera) {
        if(playbackCamera==this) {
            return true;
        }
        if(playbackCamera==null) {
            return false;
        }
        if(!(playbackCamera instanceof LCDevice)) {
            return false;
        }
        LCDevice lcDevice = (LCDevice) playbackCamera;
        // Only the id is compared, so the encrypt flag and credentials do not affect the match.
        if (lcDevice.getDeviceId().equals(did)) {
            return true;
        }
        return false;
    }

    public void isP2PDevice(boolean flag){
        isP2PDevice=flag;
    }
    public boolean isP2PDevice(){
        return isP2PDevice;
    }


    public String getSalt() {
        return mSalt;
    }
}
