/*
 * Shows the group-channels layout with only its retry button visible, and sends that button's tap
 * on to the page's reload.
 */
package com.mm.android.mobilecommon.loadsir;

import android.content.Context;
import android.view.View;

import com.kingja.loadsir.callback.Callback;
import com.mm.android.mobilecommon.R;

/** The home page's "loading failed, tap to retry" state; a tap on it reloads. */
public class HomeErrorCallback extends Callback {
    @Override
    protected int onCreateView() {
        return R.layout.loadsir_group_channels;
    }

    @Override
    protected void onViewCreate(Context context, final View view) {
        // The same layout serves the loading state, so its loading tip is hidden here.
        view.findViewById(R.id.refresh_tip).setVisibility(View.GONE);
        View retry = view.findViewById(R.id.error_button);
        retry.setVisibility(View.VISIBLE);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button would keep the tap for itself, so it is passed to the root view,
                // whose click LoadSir turns into a reload.
                view.performClick();
            }
        });
    }
}
