/*
 * Describes one channel of a playback device: a channel id, stream type and share state bound to
 * an LCDevice, plus capability flags parsed from an ability string. The five-argument constructor
 * turns substrings of that string, together with two preference switches, into the RTSV, TSV,
 * reuse, force-MTS, talk-type, audio-encode and TCM flags. The capability getters report those
 * flags. Password, RTSP credentials, encryption, Easy4ip, P2P and salt are read from or written to
 * the device, with empty or false defaults when no device is set. Equality is by device id,
 * channel id and share state.
 */
package com.lorreno.videoview;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorreno.videoview.command.ChannelCapabilities;
import com.lorreno.videoview.command.PlayCommandTarget;
import com.mm.android.mobilecommon.common.LCConfiguration;
import com.mm.android.mobilecommon.entity.AbilityMatcher;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.unifiedapimodule.UnifiedApi;

public class LCChannel extends LCPlaySource implements PlayCommandTarget,ChannelCapabilities {
    private LCDevice mDevice;
    private String mShareState;
    private int cid;
    private boolean tlsEnable;
    private String mStreamEntryAddr;//流入口ip
    private int mStreamType;

    private boolean mForceMts = false;
    private int isOptRT = 0;//0不支持RTSV,1支持RTSV
    private int isOptTalk = 0;//0不支持TSV,1支持TSV
    /**
     * 1 only when both isOptRT and isOptTalk are 1.
     */
    private int isReuse = 0;
    private boolean isNonPassDevice=false;//是否是非传给设备

    private boolean isTalkTypeSupport;
    private boolean isSupportAudioEncodeControlV2;

    public void setNonPassDevice(boolean nonPassDevice) {
        isNonPassDevice = nonPassDevice;
    }

    public boolean isNonPassDevice() {
        return isNonPassDevice;
    }

    public boolean isSupportAudioEncodeControlV2() {
        return isSupportAudioEncodeControlV2;
    }

    public void setSupportAudioEncodeControlV2(boolean supportAudioEncodeControlV2) {
        isSupportAudioEncodeControlV2 = supportAudioEncodeControlV2;
    }

    public boolean isSupportTCM() {
        return isSupportTCM;
    }

    public void setSupportTCM(boolean supportTCM) {
        isSupportTCM = supportTCM;
    }

    /**
     * When set, getEncryptMode reports 3 whatever the device's encrypt flag.
     */
    private boolean isSupportTCM;

    @Override
    public String toString() {
        // Gson writes every non-transient field, including the nested device, so the device's
        // transient password fields are left out of the text.
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        return gson.toJson(this);
    }

    public LCChannel(LCDevice device, int cid, int streamType, String shareState) {
        this.mDevice = device;
        this.cid = cid;
        this.mStreamType = streamType;
        this.mShareState = shareState;
    }

    public LCChannel(LCDevice device, int cid, int streamType, String shareState, String otherAbility) {
        this(device, cid, streamType, shareState);
        // A null ability string leaves every capability flag at its default of 0 or false.
        if(otherAbility != null) {
            isOptRT = supportRTSV(otherAbility)?1:0;
            //增加一个本地强制RTSP开关
            boolean isForceRTSP = PreferenceHelper.getInstance(UnifiedApi.getAppProvider().getAppContext()).getBoolean("isForceRTSP", false);
            if (isForceRTSP){
                // This override happens before isReuse is computed, so forcing RTSP also makes
                // isReuse 0; "RTSV2" with the switch on gives isOptRT 0.
                isOptRT = 0;//强制MTS
            }
            isOptTalk = supportTSV(otherAbility)?1:0;
            isReuse = isOptRT == 1&&isOptTalk == 1?1:0;
            // The preference below can only turn force-MTS on, never turn off a "Dormant" match.
            mForceMts = otherAbility.contains("Dormant");
            boolean force = PreferenceHelper.getInstance(UnifiedApi.getAppProvider().getAppContext()).getBoolean(LCConfiguration.IS_FORCE_MTS, false);
            if(force) {
                mForceMts = force;
            }
            // True when "CallByRtsp" appears or the TSV check passes.
            isTalkTypeSupport=otherAbility.contains("CallByRtsp")||supportTSV(otherAbility);
            isSupportAudioEncodeControlV2 = otherAbility.contains("AudioEncodeControlV2");
            // Plain substring test, so any ability text containing "TCM" sets it.
            isSupportTCM = otherAbility.contains("TCM");
        }
    }

    private boolean supportRTSV(String ability) {
        // Substring match, so text such as "RTSV10" also counts as containing "RTSV1".
        return ability.contains("RTSV1")||ability.contains("RTSV2");
    }

    private boolean supportTSV(String ability) {
        return AbilityMatcher.containsAny(ability, new String[]{"TSV1", "TSV2"});
    }

    @Override
    public int isHttpPlaySupport() {
        return isOptRT;
    }

    @Override
    public int isHttpTalkSupport() {
        return isOptTalk;
    }

    @Override
    public int isReuseSupport() {
        return isReuse;
    }

    @Override
    public boolean isTalkTypeSupport() {
        return isTalkTypeSupport;
    }

    public void setTlsEnable(boolean tlsEnable) {
        this.tlsEnable = tlsEnable;
    }

    @Override
    public boolean isTlsEnable() {
        return tlsEnable;
    }

    @Override
    public String getStreamEntryAddr() {
        return mStreamEntryAddr;
    }

    public void setStreamEntryAddr(String streamEntryAddr) {
        this.mStreamEntryAddr = streamEntryAddr;
    }

    @Override
    public void setEncrypt(boolean isEncrypt) {

    }

    public void setRTSPAuthPassword(String password){
        // Setters that go through the device do nothing when no device is set.
        if(null == mDevice)
            return;
        mDevice.setRTSPAuthPassword(password);
    }

    public void setRTSPAuthUserName(String userName){
        if(null == mDevice)
            return;
        mDevice.setRTSPAuthUserName(userName);
    }

    public String getRTSPAuthPassword(){
        // Getters that go through the device fall back to "" when no device is set.
        if (mDevice == null) {
            return "";
        }
        return mDevice.getRTSPAuthPassword();
    }

    public String getRTSPAuthUserName(){
        if (mDevice == null) {
            return "";
        }
        return mDevice.getRTSPAuthUserName();
    }

    public boolean isEasy4ip() {
        if (mDevice == null) {
            return false;
        }
        return mDevice.isEasy4ip();
    }

    public void setEasy4ip(boolean easy4ip) {
        if(null == mDevice)
            return ;
        mDevice.setEasy4ip(easy4ip);
    }

    public boolean isForceMts() {
        return mForceMts;
    }

    @Override
    public void play(PlayController playController) {
        playController.startPlay();
    }
    
    public int getEncryptMode() {
        if (mDevice == null) {
            return 0;
        }
        int encrypt;
        // TCM takes precedence over the device flag: no device gives 0, TCM gives 3, otherwise 1
        // if the device is encrypted and 0 if not.
        if(isSupportTCM){
            encrypt = 3;
        }else{
            encrypt = mDevice.isEncrypt() ? 1 : 0;
        }
        return encrypt;
    }

    @Override
    public String getShareState() {
        return mShareState;
    }

    public void setShareState(String shareState) {
        mShareState = shareState;
    }

    public int getChannelId() {
        return cid;
    }

    public int getStreamType() {
        return mStreamType;
    }

    public void setStreamType(int streamType) {
        mStreamType = streamType;
    }

    @Override
    public void setPassword(String password) {
        if(null == mDevice)
            return ;
        mDevice.setPassword(password);
    }


    public void setBackupDid(String backupDid) {
        this.backupDid = backupDid;
    }

    public String getBackupDid() {
        return backupDid;
    }

    public String backupDid;
    public LCDevice getDevice() {
        return mDevice;
    }

    public void setDevice(LCDevice mDevice) {
        this.mDevice = mDevice;
    }

    @Override
    public String getPassword() {
        if (mDevice == null) {
            return "";
        }
        return mDevice.getPassword();
    }

    public String getDeviceId() {
        if (mDevice == null) {
            return "";
        }
        return mDevice.getDeviceId();
    }

    @Override
    public boolean isEncrypt() {
        if (mDevice == null) {
            return false;
        }
        return mDevice.isEncrypt();
    }

    @Override
    public boolean isSame(PlaybackCamera playbackCamera) {
        // Delegates to equals, so only another LCChannel can match.
        return equals(playbackCamera);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof LCChannel))
            return false;
        LCChannel pc = (LCChannel) obj;
        // A missing device counts as id "", so two device-less channels with the same channel id
        // and share state compare equal; TextUtils.equals treats two null share states as equal.
        return  getDeviceId().equals(pc.getDeviceId())
                && getChannelId() == pc.getChannelId()
                && TextUtils.equals(getShareState(), pc.getShareState());
    }

    @Override
    public String getDeviceSn() {
        return getDeviceId();
    }

    @Override
    public int getChannelIndex() {
        return getChannelId();
    }

    @Override
    public boolean isTalkEnabled() {
        if (getDevice() != null) {
            // Reads the device's talk-state property; false when no device is set.
            return getDevice().getBooleanProperty("lc.player.property.TALK_STATE");
        }
        return false;
    }

    public void isP2PDevice(boolean flag){
        if(null == mDevice)
            return ;
        mDevice.isP2PDevice(flag);
    }
    public boolean isP2PDevice(){
        return null == mDevice ? false : mDevice.isP2PDevice();
    }

    public String getSalt(){
        return null == mDevice ? "" : mDevice.getSalt();
    }
}
