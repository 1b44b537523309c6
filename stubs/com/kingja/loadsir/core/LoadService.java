package com.kingja.loadsir.core;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.callback.SuccessCallback;

/** Stand-in for LoadSir (not served): switches a registered target between itself and the state pages. */
public class LoadService<T> {
    private final LoadLayout layout;
    private final Convertor<T> convertor;

    LoadService(LoadLayout layout, Convertor<T> convertor) {
        this.layout = layout;
        this.convertor = convertor;
    }

    public void showCallback(Class<? extends Callback> callback) {
        layout.showCallback(callback);
    }

    public void showSuccess() {
        layout.showCallback(SuccessCallback.class);
    }

    /** Shows the page that the convertor picks for result. */
    public void showWithConvertor(T result) {
        layout.showCallback(convertor.map(result));
    }

    public LoadLayout getLoadLayout() {
        return layout;
    }
}
