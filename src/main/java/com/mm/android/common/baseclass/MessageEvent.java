package com.mm.android.common.baseclass;

/**
 * An EventBus event named by its key; posted as an anonymous subclass.
 */
public abstract class MessageEvent {
    private final String key;

    public MessageEvent(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
