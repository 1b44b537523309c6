package com.kingja.loadsir.core;

import android.view.View;
import android.view.ViewGroup;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.callback.SuccessCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for LoadSir (not served): a set of state pages. register puts a LoadLayout where the
 * target view stood in its parent (same index and layout parameters), holding the target, and
 * answers the LoadService that switches between the target and the pages.
 */
public class LoadSir {
    private final List<Callback> callbacks;
    private final Class<? extends Callback> defaultCallback;

    private LoadSir(Builder builder) {
        callbacks = builder.callbacks;
        defaultCallback = builder.defaultCallback;
    }

    public LoadService register(View target, Callback.OnReloadListener listener) {
        return register(target, listener, null);
    }

    public <T> LoadService<T> register(View target, Callback.OnReloadListener listener, Convertor<T> convertor) {
        ViewGroup parent = (ViewGroup) target.getParent();
        LoadLayout layout = new LoadLayout(target.getContext(), listener);
        if (parent != null) {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            parent.addView(layout, index, params);
        }
        layout.setSuccessView(target);
        for (Callback callback : callbacks) {
            layout.addCallback(callback);
        }
        LoadService<T> service = new LoadService<>(layout, convertor);
        if (defaultCallback != null && defaultCallback != SuccessCallback.class) {
            service.showCallback(defaultCallback);
        }
        return service;
    }

    public static class Builder {
        private final List<Callback> callbacks = new ArrayList<>();
        private Class<? extends Callback> defaultCallback;

        public Builder addCallback(Callback callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder setDefaultCallback(Class<? extends Callback> callback) {
            defaultCallback = callback;
            return this;
        }

        public LoadSir build() {
            return new LoadSir(this);
        }
    }
}
