package com.mm.android.mobilecommon.eventbus.event;

/** The detail page's header scrolled: how opaque its title bar now is (0 to 1). */
public class AlphaChangeEvent extends BaseEvent {
    private final float alpha;

    public AlphaChangeEvent(float alpha) {
        super("alpha_change");
        this.alpha = alpha;
    }

    public float getAlpha() {
        return alpha;
    }
}
