package com.kingja.loadsir.callback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Stand-in for LoadSir (not served): one state page (loading, error, empty ...) that a LoadService
 * shows in place of its target view. A subclass names its layout; a tap on the page reloads
 * unless onReloadEvent takes the tap itself.
 */
public abstract class Callback {

    public interface OnReloadListener {
        void onReload(View v);
    }

    private View rootView;

    /** The page's layout; 0 for none (the target itself, SuccessCallback). */
    protected abstract int onCreateView();

    /** Called once the page is built, to bind its views. */
    protected void onViewCreate(Context context, View view) {
    }

    /** True when the page handled the tap itself (then no reload). */
    protected boolean onReloadEvent(Context context, View view) {
        return false;
    }

    /** The page, built on first use for context; its taps go to listener. */
    public View getRootView(final Context context, final OnReloadListener listener) {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(onCreateView(), null);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!onReloadEvent(context, rootView) && listener != null) {
                        listener.onReload(v);
                    }
                }
            });
            onViewCreate(context, rootView);
        }
        return rootView;
    }
}
