package com.kingja.loadsir.core;

import com.kingja.loadsir.callback.Callback;

/** Stand-in for LoadSir (not served): picks the state page that a result is shown with. */
public interface Convertor<T> {
    Class<? extends Callback> map(T t);
}
