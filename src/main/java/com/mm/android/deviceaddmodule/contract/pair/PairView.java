package com.mm.android.deviceaddmodule.contract.pair;

import com.mm.android.mobilecommon.entity.AddApResult;

/**
 * The page waiting for a gateway to pair an accessory.
 */
public interface PairView {
    void onPairSuccess(AddApResult result);
}
