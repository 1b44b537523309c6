/*
 * The presenter turns a bind error code into the view's tips, given as resource ids or with the
 * second as text.
 */
package com.mm.android.deviceaddmodule.contract;

/**
 * Why an IoT bind failed.
 */
public interface IotBindFailedContract {
    interface View2 {
        void showErrorTips(int tip1, int tip2, int tip3, String imgUrl, boolean showNext);

        void showErrorTextTips(int tip1, String tip2, int tip3, String imgUrl, boolean showNext);
    }

    interface Presenter {
        void dispatchErrorParams(int errorCode);
    }
}
