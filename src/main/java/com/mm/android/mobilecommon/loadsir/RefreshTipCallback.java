package com.mm.android.mobilecommon.loadsir;

import android.content.Context;
import android.view.View;

import com.kingja.loadsir.callback.Callback;
import com.mm.android.mobilecommon.R;

/** The home page's "loading" state, shown until the groups arrive. */
public class RefreshTipCallback extends Callback {
    @Override
    protected int onCreateView() {
        return R.layout.loadsir_group_channels;
    }

    @Override
    protected void onViewCreate(Context context, View view) {
        view.findViewById(R.id.refresh_tip).setVisibility(View.VISIBLE);
        view.findViewById(R.id.error_button).setVisibility(View.GONE);
    }

    /** A tap while loading starts no second load. */
    @Override
    protected boolean onReloadEvent(Context context, View view) {
        return true;
    }
}
