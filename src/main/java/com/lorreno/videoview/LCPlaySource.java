/*
 * Gives play sources neutral answers for the PlaybackCamera queries it implements (null strings,
 * false flags, zero support values and channel 0), so a subclass overrides only what applies. A
 * per-object map stands behind the property getter and setter.
 */
package com.lorreno.videoview;

import java.util.HashMap;
import java.util.Map;

/**
 * The base of every play source: no encryption, no password, channel 0, and a map of named
 * properties, unless a source says otherwise.
 */
public abstract class LCPlaySource implements PlaybackCamera {
    /**
     * The field is transient, so Java serialization of a source leaves the properties out.
     */
    private final transient Map<String, Object> properties = new HashMap<>();

    /** A source that is not played itself (a device, whose channels are) does nothing. */
    @Override
    public void play(PlayController playController) {
    }

    @Override
    public boolean isSame(PlaybackCamera camera) {
        // The comparison is by identity only: two sources for the same device and channel are
        // still not the same.
        return camera == this;
    }

    @Override
    public String getSource() {
        return null;
    }

    @Override
    public boolean isEncrypt() {
        return false;
    }

    @Override
    public void setEncrypt(boolean encrypt) {
    }

    @Override
    public String getPassword() {
        return null;
    }

    @Override
    public void setPassword(String password) {
    }

    @Override
    public String getShareState() {
        return null;
    }

    @Override
    public String getDeviceSn() {
        return null;
    }

    @Override
    public int getChannelIndex() {
        return 0;
    }

    @Override
    public boolean isTlsEnable() {
        return false;
    }

    @Override
    public String getStreamEntryAddr() {
        return null;
    }

    @Override
    public boolean isSupportSpeedChange() {
        return false;
    }

    @Override
    public boolean isTalkEnabled() {
        return false;
    }

    /**
     * This returns 0 rather than 1, so a check for 1 reads the source as not supported.
     */
    public int isHttpPlaySupport() {
        return 0;
    }

    public int isHttpTalkSupport() {
        return 0;
    }

    @Override
    public int isReuseSupport() {
        return 0;
    }

    public boolean isTalkTypeSupport() {
        return false;
    }

    @Override
    public boolean getBooleanProperty(String key) {
        // True only for a stored Boolean.TRUE; a missing key, a null value or the string "true"
        // all give false.
        return Boolean.TRUE.equals(properties.get(key));
    }

    @Override
    public void setProperty(String key, Object value) {
        // A null value is stored as given and reads back as false.
        properties.put(key, value);
    }
}
