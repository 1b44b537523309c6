package com.mm.android.mobilecommon.base.mvp;

import android.content.Context;

/**
 * What a presenter may ask of its screen; the MVP base fragments and activities implement it.
 */
public interface IBaseView {
    Context getContextInfo();

    boolean isViewActive();

    void showToastInfo(int resId);

    void showToastInfo(String text);

    void showProgressDialog();

    void dismissProgressDialog();
}
