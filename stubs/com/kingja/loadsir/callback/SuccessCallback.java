package com.kingja.loadsir.callback;

/** Stand-in for LoadSir (not served): the state in which the target view itself is shown. */
public class SuccessCallback extends Callback {
    @Override
    protected int onCreateView() {
        return 0;
    }
}
