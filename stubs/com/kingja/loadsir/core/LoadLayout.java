package com.kingja.loadsir.core;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.callback.SuccessCallback;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for LoadSir (not served): holds the target view and shows it or one state page over it. */
public class LoadLayout extends FrameLayout {
    private final Map<Class<? extends Callback>, Callback> callbacks = new HashMap<>();
    private final Callback.OnReloadListener listener;
    private View successView;
    private View shownPage;

    public LoadLayout(Context context, Callback.OnReloadListener listener) {
        super(context);
        this.listener = listener;
    }

    void setSuccessView(View view) {
        successView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    void addCallback(Callback callback) {
        callbacks.put(callback.getClass(), callback);
    }

    void showCallback(Class<? extends Callback> type) {
        if (shownPage != null) {
            removeView(shownPage);
            shownPage = null;
        }
        if (type == SuccessCallback.class || !callbacks.containsKey(type)) {
            successView.setVisibility(VISIBLE);
            return;
        }
        shownPage = callbacks.get(type).getRootView(getContext(), listener);
        successView.setVisibility(INVISIBLE);
        addView(shownPage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
