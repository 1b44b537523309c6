package com.mm.android.mobilecommon.eventbus.event.user;

/**
 * Asks the main screen to show one of its prompts.
 */
public class UiActionEvent {
    public static final String SHOW_SECOND_FINGERPRINT = "SHOW_SECOND_FINGERPRINT";
    public static final String SHOW_THIRD_FINGERPRINT = "SHOW_THIRD_FINGERPRINT";

    private final String action;

    public UiActionEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
