package com.mm.android.mobilecommon.base.mvp;

/**
 * A screen's presenter; the MVP base fragments and activities create it through createPresenter.
 */
public interface MvpPresenter {
    /** The screen's view is gone. */
    default void destroy() {
    }
}
