package com.lorreno.videoview;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the play sources: the plain answers for a source that has no such capability, and a
 * bag of named properties kept with the source.
 */
public abstract class LCPlaySource implements PlaybackCamera {
    private transient final Map<String, Object> properties = new HashMap<>();

    @Override
    public void play(PlayController controller) {
    }

    @Override
    public boolean isSame(PlaybackCamera camera) {
        return camera == this;
    }

    @Override
    public boolean isEncrypt() {
        return false;
    }

    @Override
    public void setEncrypt(boolean encrypt) {
    }

    @Override
    public int isHttpPlaySupport() {
        return 0;
    }

    @Override
    public int isHttpTalkSupport() {
        return 0;
    }

    @Override
    public int isReuseSupport() {
        return 0;
    }

    @Override
    public boolean isTalkTypeSupport() {
        return false;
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
    public String getSource() {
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

    public boolean getBooleanProperty(String key) {
        Object value = properties.get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    public void setBooleanProperty(String key, boolean value) {
        properties.put(key, value);
    }
}
