package com.mm.android.devicemodule.devicemanager.presenter;

import android.os.Message;

import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.mvp.IBaseView;

import java.lang.ref.WeakReference;

/**
 * A model reply for a presenter's view: dropped once the view is gone, else handed to onSuccess
 * (the result) or onFailure (the error code).
 */
abstract class ViewReply extends MessageCallback {
    private final WeakReference<IBaseView> view;

    ViewReply(IBaseView view) {
        this.view = new WeakReference<>(view);
    }

    @Override
    protected void handleBusiness(Message msg) {
        IBaseView v = view.get();
        if (v == null || !v.isViewActive()) {
            return;
        }
        if (msg.what == 1) {
            onSuccess(msg.obj);
        } else {
            onFailure(msg.arg1);
        }
    }

    /** A device the account does not own (or does not know) is only shown. */
    static boolean isReadOnly(com.mm.android.mobilecommon.entity.device.DHDevice device) {
        return device == null || (device.getShareStatus() != null && !"owner".equals(device.getShareStatus()));
    }

    abstract void onSuccess(Object result);

    abstract void onFailure(int code);
}
