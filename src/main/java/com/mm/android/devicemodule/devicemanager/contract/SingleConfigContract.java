package com.mm.android.devicemodule.devicemanager.contract;

import com.mm.android.mobilecommon.base.mvp.IBaseView;

/**
 * A page that sets one value of a device, picked from a wheel.
 */
public interface SingleConfigContract {
    interface IView extends IBaseView {
        void showItemLoading(boolean loading);

        void showValue(String value);

        void dismissPickerDialog();

        void showLoadFailed();

        void closePage();

        void setItemClickable(boolean clickable);
    }
}
