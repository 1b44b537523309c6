package com.mm.android.mobilecommon.base.mvp;

import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * A presenter holding its view weakly, so a reply that comes after the screen closed finds none.
 */
public class BasePresenter<T extends IBaseView> implements MvpPresenter {
    protected WeakReference<T> viewRef;

    public BasePresenter(T view) {
        viewRef = new WeakReference<>(view);
    }

    /** Reads what the screen was opened with; subclasses that need it override this. */
    public void parseIntent(Intent intent) {
    }

    public void showProgressDialog() {
        T view = viewRef.get();
        if (view != null && view.isViewActive()) {
            view.showProgressDialog();
        }
    }

    public void dismissProgressDialog() {
        T view = viewRef.get();
        if (view != null) {
            view.dismissProgressDialog();
        }
    }
}
