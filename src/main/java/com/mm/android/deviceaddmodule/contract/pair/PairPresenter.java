package com.mm.android.deviceaddmodule.contract.pair;

/**
 * Asks the gateway to pair the accessory and waits for it.
 */
public interface PairPresenter {
    void startPair();

    void stopPair();
}
